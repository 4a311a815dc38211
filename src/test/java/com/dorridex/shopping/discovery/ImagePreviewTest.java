/*
 * Robolectric tests for the full-screen picture preview that is reached from a tip row on the
 * discovery screen. openSecondPictureOfT101 clicks the second picture of tip T101 in the list at
 * index 1 and opens the started intent as an ImagePreviewActivity; both tests start from it. One
 * test checks the pager's first page, the indicator and the tap that closes the preview. The other
 * drives the storage permission request, first denied and then granted, and checks that one file
 * was saved and one toast was shown.
 */
package com.dorridex.shopping.discovery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.discovery.DiscoveryManagerActivity;
import com.dorridex.shopping.activity.ui.photo.ImagePreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tip's pictures full screen (ImagePreviewActivity, opened from the tip's row). */
public class ImagePreviewTest extends AppTestSupport {

    /**
     * The storage permissions the save button requests, in request order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Job: tapping a tip's second picture shows its pictures from that one, with dots; a tap closes. */
    @Test
    public void tipPictureOpensPreviewFromTappedOneAndTapCloses() {
        ImagePreviewActivity preview = openSecondPictureOfT101();
        ViewPager pager = preview.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is the tapped second picture, so the pager opens on it and not on the first.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.indicator).getVisibility());
        // Tapping the page on screen must finish the preview with RESULT_OK.
        shown(pager).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    /** Job: save the shown picture (the second, blue one) once the storage permission is granted; a lasting refusal points to the settings. */
    @Test
    public void saveAsksForStorageThenSavesShownPictureOnce() {
        ImagePreviewActivity preview = openSecondPictureOfT101();
        preview.findViewById(R.id.save_img).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(preview).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));
        // Both permissions are denied; the test only checks that a dialog now exists.
        preview.onRequestPermissionsResult(asked.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        preview.findViewById(R.id.save_img).performClick();
        asked = shadowOf(preview).getLastRequestedPermission();
        // The permissions are granted in the shadow application before the result arrives, and
        // toasts are reset so the final count covers only this save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ShadowToast.reset();
        preview.onRequestPermissionsResult(asked.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil("saved", () -> {
            // Each poll moves the main looper on by 100 ms so the save's posted work and its toast
            // can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "保存成功".equals(lastToast());
        });
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file must be in the public pictures directory, so one save writes one file.
        assertEquals(1, saved.length);
        // The pixel at (32, 32) must have a green channel equal to the expected value within a
        // tolerance of 8, which shows that the shown picture is the one saved.
        int pixel = BitmapFactory.decodeFile(saved[0].getPath()).getPixel(32, 32);
        assertEquals(0x86, Color.green(pixel), 8);
        // Another second of looper time must not bring a second toast, so the save reports only
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    private static ImagePreviewActivity openSecondPictureOfT101() {
        DiscoveryManagerActivity a = DiscoveryListTest.openDiscovery();
        // Waits for 6 rows in the list at index 1 before looking up the row of T101.
        waitUntil("food tips", () -> DiscoveryListTest.count(DiscoveryListTest.list(a, 1)) == 6);
        // The row's picture container holds one child per picture; child 1 is the second picture.
        ViewGroup pictures = DiscoveryListTest.row(DiscoveryListTest.list(a, 1), "T101").findViewById(R.id.tips_pics_layout);
        pictures.getChildAt(1).performClick();
        Intent intent = nextStarted();
        return open(ImagePreviewActivity.class, intent);
    }

    /**
     * The page on screen is the child whose left edge equals the pager's horizontal scroll offset;
     * if none matches, an AssertionError fails the test.
     */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}
