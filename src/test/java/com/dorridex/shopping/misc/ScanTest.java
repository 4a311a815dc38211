/*
 * Robolectric tests of making a QR code and reading codes back through the scanner screen, which
 * is built on the journeyapps barcode library. A code made by ZxingTestActivity is saved as a PNG
 * in the cache folder, picked through a simulated gallery and decoded by ScanActivity, and the
 * result is fed back to the screen that asked for it. Permission prompts are answered by answer(),
 * which takes the request Robolectric records as a started intent and returns a result the way the
 * system does. A newly opened scanner asks for the camera first, so that request must be answered
 * before any later one can be reached.
 */
package com.dorridex.shopping.misc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.ScanActivity;
import com.dorridex.shopping.activity.ui.ZxingTestActivity;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestSupport {

    /**
     * This is the storage permission that the scanner's gallery button asks for.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /** ZxingTestActivity makes the sample QR code with its logo; ScanActivity reads it from a gallery picture and the content shows. */
    @Test
    public void qrCodeMadeThenScannedFromGallery() throws Exception {
        ZxingTestActivity zxing = open(ZxingTestActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZxingTestActivity.class));
        zxing.findViewById(R.id.btn_test).performClick();
        // The generated code is read straight off the image view's bitmap.
        Bitmap qr = ((BitmapDrawable) ((ImageView) zxing.findViewById(R.id.pic_test)).getDrawable()).getBitmap();
        assertEquals(300, qr.getWidth());
        // The centre pixel (150,150) of the 300-pixel code matches the logo asset's top-left
        // pixel, which shows that the logo is drawn over the middle.
        assertEquals(logoColour(zxing), qr.getPixel(150, 150));
        zxing.findViewById(R.id.btn_test2).performClick();
        Intent scan = nextStarted();
        // The lookup default is true, so this check passes only if the extra is present and set to
        // false.
        assertFalse(scan.getBooleanExtra(Intents.Scan.ORIENTATION_LOCKED, true));
        ScanActivity scanner = open(ScanActivity.class, scan);

        pickFromGallery(scanner, save(qr, "qr.png"));
        // Decoding completes later, so the test waits until the scanner finishes, which marks that
        // its result has been set.
        waitUntil("decoded", scanner::isFinishing);
        ShadowActivity result = shadowOf(scanner);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        String content = result.getResultIntent().getStringExtra("SCAN_RESULT");
        // Only the start and end of the decoded content are compared.
        assertTrue(content.startsWith("示例钱包欢迎您：{\"type\": \"124\"") && content.endsWith("\"is_pro\":0}"));

        // The scanner's result is handed back to the screen that started it, as the system would
        // deliver it.
        shadowOf(zxing).receiveResult(scan, Activity.RESULT_OK, result.getResultIntent());
        assertEquals(content, ((TextView) zxing.findViewById(R.id.tv_test)).getText().toString());
        assertEquals("扫描成功", lastToast());
    }

    /** A gallery picture without a code says it cannot be read and the scanner stays open. */
    @Test
    public void pictureWithoutCodeCannotBeRead() throws Exception {
        ScanActivity scanner = open(ScanActivity.class, scanIntent());
        // A plain white 200-pixel square holds no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pickFromGallery(scanner, save(blank, "blank.png"));
        waitUntil("refusal", () -> "无法解析".equals(lastToast()));
        // A failed read leaves the scanner open for another try.
        assertFalse(scanner.isFinishing());
    }

    /** The camera permission answer reaches the scanner (CaptureManager), which opens the camera; storage denial offers the settings. */
    @Test
    public void permissionAnswersReachScanner() {
        // setup() runs the screen from create through resume, and during that the scanner asks for
        // the camera.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, scanIntent()).setup();
        ScanActivity scanner = controller.get();
        assertEquals(CaptureManager.getCameraPermissionReqCode(), shadowOf(scanner).getLastRequestedPermission().requestCode);
        DecoratedBarcodeView barcodeView = scanner.findViewById(R.id.dbv);
        // No camera is opened until the permission is granted.
        assertNull(barcodeView.getBarcodeView().getCameraInstance());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answer(scanner, true));
        assertNotNull(barcodeView.getBarcodeView().getCameraInstance());

        scanner.findViewById(R.id.pick_pic_tv).performClick();
        // Denying storage from the gallery button shows a dialog whose message is built from the
        // app name.
        assertArrayEquals(new String[]{READ}, answer(scanner, false));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scanner.getString(R.string.open_cunchu_str, scanner.getString(R.string.app_name)), shadowOf(dialog).getMessage());
        // The dialog itself starts nothing; no settings screen opens until the user acts on it.
        assertNull(nextStarted());
        // The screen is taken through pause, stop and destroy, so its lifecycle ends in order.
        controller.pause().stop().destroy();
    }

    /** Answers the screen's pending permission request as the system's dialog does; returns the permissions asked. */
    private static String[] answer(Activity activity, boolean grant) {
        // Robolectric records a permission request as a started intent carrying the names asked
        // for, so the pending request is the next started intent.
        Intent request = nextStarted();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A new int array is all zeros, which equals PERMISSION_GRANTED; for a grant it is sent as
        // it is, and the app is granted the permissions too so that later checks pass.
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            // For a refusal, every entry becomes PERMISSION_DENIED.
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    private static Intent scanIntent() {
        // The intent comes from the sample screen's scan button, so the scanner gets the same
        // extras as in real use.
        ZxingTestActivity zxing = open(ZxingTestActivity.class, new Intent(RuntimeEnvironment.getApplication(), ZxingTestActivity.class));
        zxing.findViewById(R.id.btn_test2).performClick();
        return nextStarted();
    }

    /** The user declines the camera, taps the gallery button, allows storage and picks the picture in the device's gallery app. */
    private static void pickFromGallery(ScanActivity scanner, File picture) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(scanner.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        // Declining the pending camera request first lets the storage request that follows be the
        // next one answered.
        answer(scanner, false);
        scanner.findViewById(R.id.pick_pic_tv).performClick();
        assertArrayEquals(new String[]{READ}, answer(scanner, true));
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked picture comes back as a file URI.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static File save(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the saved code keeps every pixel; the quality argument is ignored
        // for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static int logoColour(Activity activity) throws Exception {
        // This reads the top-left pixel of the bundled logo asset.
        return BitmapFactory.decodeStream(activity.getAssets().open("erweima_center.png")).getPixel(0, 0);
    }
}
