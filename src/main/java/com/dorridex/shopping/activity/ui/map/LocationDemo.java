/*
 * Lets the user pick a location and returns it to the caller. It checks fine location permission,
 * then uses a last known fix from an enabled provider or asks for one fresh update. It shows the
 * coordinates and reverse-geocodes them on a background thread into the editable city and address
 * fields. The shared info object collects the fix and, on OK, the edited text. It goes back in the
 * extra "data", and OK is refused until a fix has set latitude.
 */
package com.dorridex.shopping.activity.ui.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.BaseActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 选择位置：用本机定位得到坐标（可重新定位），由坐标查出城市和地址（可修改），确定后返回 extra "data" = LocationInfo
 */
public class LocationDemo extends BaseActivity implements LocationListener {

    /**
     * Matched in onRequestPermissionsResult; a result with any other code falls into the branch
     * that shows the enable-location hint.
     */
    private static final int REQUEST_LOCATION = 1;
    private EditText cityEdit;
    private EditText addressEdit;
    private TextView coordText;
    private LocationManager locationManager;
    /**
     * Shared result object: latitude stays null until onLocationChanged stores a fix, and the OK
     * handler checks exactly that before returning it.
     */
    private LocationInfo info = new LocationInfo();

    /**
     * The caller gets RESULT_OK and a LocationInfo under "data" in onActivityResult for
     * requestCode; a back press returns no data.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LocationDemo.class), requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_location_demo;
    }

    @Override
    public void initViews(Context context, View view) {
        cityEdit = (EditText) findViewById(R.id.city_et);
        addressEdit = (EditText) findViewById(R.id.address_et);
        coordText = (TextView) findViewById(R.id.coord_tv);
        // Both locate and onDestroy use this manager, so it has to be set before either of them
        // runs.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.locate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null latitude means no fix has been stored yet; returning here stops an empty
                // location from being sent back.
                if (info.latitude == null) {
                    showToast("请先定位");
                    return;
                }
                // The text is read only at confirm time, so any user edits replace the geocoded
                // city and address.
                info.city = cityEdit.getText().toString();
                info.addStr = addressEdit.getText().toString();
                // LocationInfo is Serializable, which is what lets putExtra carry the whole object
                // in the intent.
                setResult(RESULT_OK, new Intent().putExtra("data", info));
                finish();
            }
        });
    }

    @Override
    public void loadData() {
        // Locates as soon as the screen loads; the locate button repeats the same steps later on
        // demand.
        locate();
    }

    private void locate() {
        // Only the fine permission is checked; if it is missing, both permissions are requested
        // and the method stops, resuming through onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // Passing true lists enabled providers only; they are tried in list order, and the first
        // non-null last known location is used at once.
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                onLocationChanged(location);
                return;
            }
        }
        // An empty list means every provider is off; otherwise one update is requested from the
        // first enabled provider, and the null looper makes the callback arrive on the calling
        // thread.
        if (providers.isEmpty()) {
            showToast("定位失败，请打开定位服务");
        } else {
            coordText.setText("正在定位…");
            locationManager.requestSingleUpdate(providers.get(0), this, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, which belongs to fine location, the first
        // permission requested. A grant runs locate again, while a denial or an empty result array
        // shows the hint naming the app.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            showToast(getString(R.string.open_location_str, getString(R.string.app_name)));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The coordinates are stored before geocoding, so OK works even if the lookup fails or
        // finds nothing. With Locale.US the point stays a dot: 31.2304, 121.4737 shows as
        // "31.230400, 121.473700".
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        info.latitude = latitude;
        info.longitude = longitude;
        coordText.setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
        // Geocoder lookups can block, so this runs on a new thread; each fix starts its own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one address, with Chinese-language results.
                    List<Address> list = new Geocoder(LocationDemo.this, Locale.CHINA).getFromLocation(latitude, longitude, 1);
                    // A null or empty result leaves the city and address fields as they were.
                    if (list != null && !list.isEmpty()) {
                        final Address address = list.get(0);
                        // Views may only be changed on the main thread, so the address is posted
                        // back through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cityEdit.setText(address.getLocality());
                                addressEdit.setText(address.getAddressLine(0));
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The three status callbacks are required by LocationListener and do nothing here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        // Unregisters this listener, so a pending single update stops calling back into a
        // destroyed screen.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
