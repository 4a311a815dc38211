package stubserver;

/**
 * Endpoints of the account part of the app.
 */
class AccountRoutes {

    static void register(ShopServer server) {
    }
}
