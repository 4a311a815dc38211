/*
 * Exercises the delivery-address screens through the two-hour shops' address picker and the map
 * screen, using Robolectric shadows to grant permissions and supply locations. openPicker opens
 * the shops screen, waits until an address is shown and returns the picker dialog's list.
 * editFromPicker follows a row's edit link into the form. The test opens each activity separately,
 * so it hands the map screen's result to the form itself with receiveResult.
 */
package com.dorridex.shopping.twohour;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.*;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.contacts.NewContactsActivity;
import com.dorridex.shopping.activity.ui.map.LocationDemo;
import com.dorridex.shopping.activity.ui.map.LocationInfo;
import com.dorridex.shopping.activity.ui.twohour.TwoHourActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** NewContactsActivity and LocationDemo: adding, editing and deleting delivery addresses. */
public class NewContactsTest extends TwoHourTestSupport {

    /**
     * The test grants both location permissions together so that the map screen may read a
     * location.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location at(double latitude, double longitude) {
        // Builds a GPS location at the given coordinates, which the tests use as the last known
        // location and as a live update.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The two-hour shops' address picker, once the addresses are in. */
    private static ListView openPicker() {
        final TwoHourActivity shops = open(TwoHourActivity.class, intent(TwoHourActivity.class).putExtra("busiType", "TWO_HOURS"));
        // The shops screen shows an address only after the user's addresses have loaded; opening
        // the picker earlier could show an empty list.
        waitUntil("addresses", () -> text(shops, R.id.location_tv).startsWith("北京市"));
        click(shops, R.id.location_tv);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.th_address_lv);
    }

    private static NewContactsActivity editFromPicker(int index) {
        // Each picker row has its own edit link, and tapping it starts the form for that address.
        row(openPicker(), index).findViewById(R.id.th_edit_tv).performClick();
        return open(NewContactsActivity.class, nextStarted());
    }

    /** Add from the picker: name, phone, a place picked on the map, detail, default; it then comes first. */
    @Test
    public void addDefaultAddressPickedOnTheMap() {
        loginAs("13800000001");
        openPicker();
        ShadowDialog.getLatestDialog().findViewById(R.id.th_add_address_tv).performClick();
        NewContactsActivity form = open(NewContactsActivity.class, nextStarted());
        assertTrue(form.findViewById(R.id.is_def_tv).isSelected());
        type(form, R.id.name_et, "小红");
        // A seven-digit phone number is refused. Eleven digits pass on to the next check, which
        // requires a place picked on the map.
        type(form, R.id.tel_et, "1391234");
        click(form, R.id.next_btn);
        assertEquals("电话号码格式不正确", lastToast());
        type(form, R.id.tel_et, "13912345678");
        click(form, R.id.next_btn);
        assertEquals("请通过地图选择位置", lastToast());

        click(form, R.id.area_et);
        Intent map = nextStarted();
        shadowOf(app()).grantPermissions(LOCATION);
        // The permission and last known location are set before the map screen opens, so it shows
        // that position at once, formatted to six decimals.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(39.915, 116.404));
        LocationDemo demo = open(LocationDemo.class, map);
        assertEquals("39.915000, 116.404000", text(demo, R.id.coord_tv));
        type(demo, R.id.city_et, "北京市");
        type(demo, R.id.address_et, "东城区东长安街1号");
        click(demo, R.id.ok_btn);
        // The test delivers the map screen's result code and intent to the form, which then fills
        // the area and the detailed address from them.
        shadowOf(form).receiveResult(map, shadowOf(demo).getResultCode(), shadowOf(demo).getResultIntent());
        assertEquals("北京市", text(form, R.id.area_et));
        assertEquals("东城区东长安街1号", text(form, R.id.address_et));
        click(form, R.id.next_btn);
        waitUntil("saved", form::isFinishing);
        JsonObject saved = server.store.get("addresses", "addressee", "小红");
        assertEquals("39.915", saved.get("latitude").getAsString());
        // Saved as the default, the new address is listed first in the picker, carrying the
        // default mark.
        assertEquals("小红 13912345678 [默认]", rowText(openPicker(), 0, R.id.th_name_tv));
    }

    /** LocationDemo asks for the permission, refuses OK until located, then returns the place it got. */
    @Test
    public void locationDemoWaitsForALocation() {
        LocationDemo demo = open(LocationDemo.class, intent(LocationDemo.class));
        // The map screen asks for both location permissions when it opens.
        assertEquals(2, shadowOf(demo).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app()).grantPermissions(LOCATION);
        // The test delivers the grant itself by calling the callback with request code 1.
        demo.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("正在定位…", text(demo, R.id.coord_tv));
        click(demo, R.id.ok_btn);
        assertEquals("请先定位", lastToast());
        shadowOf(locationManager()).simulateLocation(at(39.9, 116.3));
        // The simulated update has to be handled before OK is tapped again; until then OK is
        // refused.
        idle();
        click(demo, R.id.ok_btn);
        // The result carries the coordinates as a LocationInfo under the data extra.
        LocationInfo info = (LocationInfo) shadowOf(demo).getResultIntent().getSerializableExtra("data");
        assertEquals(39.9, info.latitude, 1e-9);
        assertEquals(116.3, info.longitude, 1e-9);
    }

    /** Edit (startForEdit from the picker) makes another address the default; delete removes one. */
    @Test
    public void editAndDeleteFromThePicker() {
        loginAs("13800000001");
        // Row 1 is the second address, A102, which is not the default.
        NewContactsActivity edit = editFromPicker(1);
        assertEquals("修改收货地址", text(edit, R.id.title_tv));
        assertEquals("海淀区中关村大街1号", text(edit, R.id.address_et));
        assertFalse(edit.findViewById(R.id.is_def_tv).isSelected());
        click(edit, R.id.is_def_tv);
        click(edit, R.id.next_btn);
        waitUntil("updated", edit::isFinishing);
        // Making A102 the default also clears A101's flag in the store.
        assertEquals("YES", server.store.get("addresses", "deliveryAddressId", "A102").get("defaultFlag").getAsString());
        assertEquals("NO", server.store.get("addresses", "deliveryAddressId", "A101").get("defaultFlag").getAsString());

        // With A102 now listed first, row 1 holds A101 (朝阳区建国路88号), and that is the address
        // deleted.
        NewContactsActivity delete = editFromPicker(1);
        assertEquals("朝阳区建国路88号", text(delete, R.id.address_et));
        click(delete, R.id.del_tv);
        waitUntil("deleted", delete::isFinishing);
        assertEquals(1, server.store.where("addresses", "userId", "U1001").size());
    }
}
