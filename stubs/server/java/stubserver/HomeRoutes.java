package stubserver;

/**
 * Endpoints of the home part of the app.
 */
class HomeRoutes {

    static void register(ShopServer server) {
    }
}
