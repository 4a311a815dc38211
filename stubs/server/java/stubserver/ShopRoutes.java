package stubserver;

/**
 * Endpoints of the shop part of the app.
 */
class ShopRoutes {

    static void register(ShopServer server) {
    }
}
