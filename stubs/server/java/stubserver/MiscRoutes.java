package stubserver;

import com.google.gson.JsonObject;

/**
 * Endpoints of the misc part of the app: the weather service stand-in, answering from its own table by city.
 */
class MiscRoutes {

    static void register(ShopServer server) {
        server.route("/weather", request -> {
            String city = request.required("city");
            JsonObject row = server.store.find("weather", "city", city);
            if (row == null) {
                throw ApiException.param("没有该城市的天气");
            }
            return row;
        });
    }
}
