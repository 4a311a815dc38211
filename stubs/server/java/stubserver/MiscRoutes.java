package stubserver;

/**
 * Endpoints of the misc part of the app.
 */
class MiscRoutes {

    static void register(ShopServer server) {
    }
}
