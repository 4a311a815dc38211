package stubserver;

/**
 * Endpoints of the discovery part of the app.
 */
class DiscoveryRoutes {

    static void register(ShopServer server) {
    }
}
