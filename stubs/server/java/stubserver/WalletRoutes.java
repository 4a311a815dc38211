package stubserver;

/**
 * Endpoints of the wallet part of the app.
 */
class WalletRoutes {

    static void register(ShopServer server) {
    }
}
