package stubserver;

/**
 * Endpoints of the twohour part of the app.
 */
class TwoHourRoutes {

    static void register(ShopServer server) {
    }
}
