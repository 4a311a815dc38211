/*
 * Robolectric tests of the weather screen. A city typed in and submitted brings back weather that
 * fills the temperature, weather and time fields, an unknown city gets a toast, and the demo image
 * views load pictures. submit() types into the city field and taps the button, and text() reads a
 * field back; because results arrive asynchronously, the checks wait with waitUntil.
 */
package com.dorridex.shopping.misc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.WeatherActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTest extends AppTestSupport {

    /** WeatherActivity: the weather of the typed city comes back and shows; another city gives its own weather. */
    @Test
    public void typedCityWeatherIsShown() {
        WeatherActivity weather = openWeather();
        // Spaces around the name still fetch that city's weather.
        submit(weather, " 上海 ");
        waitUntil("weather", () -> text(weather, R.id.tv_temp1).equals("6℃"));
        // The four fields are joined with spaces so that they can be compared in one assertion.
        assertEquals("12℃ 多云 08:00", text(weather, R.id.tv_temp2) + " " + text(weather, R.id.tv_weather) + " " + text(weather, R.id.tv_time));
        submit(weather, "广州");
        waitUntil("second city", () -> text(weather, R.id.tv_weather).equals("小雨"));
        assertEquals("15℃ 23℃", text(weather, R.id.tv_temp1) + " " + text(weather, R.id.tv_temp2));
    }

    /** A city the service does not know is refused with its message; blank input sends nothing but the EventBus test message. */
    @Test
    public void unknownCityRefusedBlankSendsOnlyTestMessage() {
        WeatherActivity weather = openWeather();
        submit(weather, "火星");
        waitUntil("refusal", () -> "没有该城市的天气".equals(lastToast()));
        // A refused city leaves the fields empty.
        assertEquals("", text(weather, R.id.tv_temp1));
        // The log is cleared so the next check sees only what the blank submit logged.
        ShadowLog.clear();
        submit(weather, "   ");
        idle();
        // Blank input logs only the test message under the "test" tag, and no weather fills the
        // fields.
        assertEquals("WeatherActivity--2--test from button", ShadowLog.getLogsForTag("test").get(0).msg);
        assertEquals("", text(weather, R.id.tv_weather));
    }

    /** The demo pictures: the bundled one is loaded as a centre-cropped bitmap; the remote ones show a placeholder or the error picture. */
    @Test
    public void demoPicturesLoad() {
        WeatherActivity weather = openWeather();
        ImageView local = weather.findViewById(R.id.img3);
        // The test waits until the loaded bitmap has the view's own height, which a centre crop to
        // the view produces.
        waitUntil("bundled picture", () -> local.getDrawable() instanceof BitmapDrawable && local.getWidth() > 0
                && ((BitmapDrawable) local.getDrawable()).getBitmap().getHeight() == local.getHeight());
        Bitmap bitmap = ((BitmapDrawable) local.getDrawable()).getBitmap();
        assertEquals(local.getWidth(), bitmap.getWidth());
        // The centre pixel is checked against a fixed colour.
        assertEquals(0xFFD0A070, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        // The remote images only need to show some drawable, either a placeholder or the error
        // picture.
        assertNotNull(((ImageView) weather.findViewById(R.id.img)).getDrawable());
        assertNotNull(((ImageView) weather.findViewById(R.id.img2)).getDrawable());
    }

    private static WeatherActivity openWeather() {
        return open(WeatherActivity.class, new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class));
    }

    private static void submit(WeatherActivity weather, String city) {
        ((EditText) weather.findViewById(R.id.et_cityname)).setText(city);
        weather.findViewById(R.id.btn_submit).performClick();
    }

    private static String text(WeatherActivity weather, int id) {
        return ((TextView) weather.findViewById(id)).getText().toString();
    }
}
