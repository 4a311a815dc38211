/*
 * Robolectric tests for creating discovery posts and replacing the discovery banner picture,
 * driving the real activities and checking both the screen and the rows the stub server stored.
 * The first test goes from the discovery screen's floating button, through its label sub-buttons,
 * into a new-post screen and publishes. The second checks the post screen's input rules on their
 * own. The third drives the banner's choice dialog through a denied and then a granted permission
 * request. picture and pickPictures are the shared helpers: picture copies a bundled PNG to a temp
 * file, and pickPictures feeds such files back as the image picker's result.
 */
package com.dorridex.shopping.discovery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.discovery.DiscoveryManagerActivity;
import com.dorridex.shopping.activity.ui.discovery.NewDiscoveryActivity;
import com.dorridex.shopping.util.UserManager;
import com.google.gson.JsonObject;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discovery posts: the floating menu, publishing with pictures, replacing the banner picture. */
public class DiscoveryPostTest extends AppTestSupport {

    /**
     * The three permissions the picture pickers request, in the order the banner test expects in
     * the request; granting them up front lets a picker open without a prompt.
     */
    private static final String[] PICTURE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /** Job: the floating menu has one button per label; one opens a new post for that label, which is published with its pictures. */
    @Test
    public void floatingMenuOpensNewPostThatIsPublishedWithPictures() throws Exception {
        DiscoveryManagerActivity a = DiscoveryListTest.openDiscovery();
        ViewGroup content = a.findViewById(android.R.id.content);
        // The button is found by type among the content root's children; the loop keeps the last
        // match, and if there is none the click below fails with a null pointer.
        FloatingActionButton button = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FloatingActionButton) {
                button = (FloatingActionButton) content.getChildAt(i);
            }
        }
        // Clicking opens the menu; idle() then lets pending work run so the sub-buttons are
        // attached before they are read.
        button.performClick();
        idle();
        TextView food = null;
        ArrayList<String> labels = new ArrayList<>();
        // The sub-buttons are attached to the same content root, and each one's first child is its
        // text label; labels are collected in child order so the list can be compared exactly.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SubActionButton) {
                TextView label = (TextView) ((ViewGroup) content.getChildAt(i)).getChildAt(0);
                labels.add(label.getText().toString());
                // food keeps its earlier value unless this label matches, so it ends as the
                // matching label or as null.
                food = "美食".contentEquals(label.getText()) ? label : food;
            }
        }
        // The comparison is on a list, so the three labels must appear in exactly this order, not
        // just as a set.
        assertEquals(Arrays.asList("美食", "活动", "闲置"), labels);
        food.performClick();
        assertEquals("美食", lastToast());
        // The started intent carries the label's type code in its data extra, and the published
        // tip later shows the same code as typeCode.
        Intent started = nextStarted();
        assertEquals("FOOD", started.getStringExtra("data"));

        NewDiscoveryActivity post = open(NewDiscoveryActivity.class, started);
        ((EditText) post.findViewById(R.id.edit_et)).setText("新开的饺子馆");
        pickPictures(post, picture(), picture());
        // Two picked pictures give three grid cells; the extra one is the add cell, the last
        // position, which pickPictures clicks.
        assertEquals(3, ((GridView) post.findViewById(R.id.gridview)).getAdapter().getCount());
        post.findViewById(R.id.subit_btn).performClick();
        // Publishing is asynchronous, so the test waits for the screen to finish instead of
        // asserting right after the click.
        waitUntil("published", post::isFinishing);
        assertEquals("发表成功", lastToast());
        // The stored row is found by its content, so this relies on the text being unique in the
        // tips table; the two image URLs match the two pictures.
        JsonObject tip = server.store.find("tips", "content", "新开的饺子馆");
        assertEquals("FOOD", Store.str(tip, "typeCode"));
        assertEquals(2, tip.getAsJsonArray("imgUrls").size());
    }

    /** Rules of a new post: text is required, an emoji is taken out, and a failed picture upload says so and publishes nothing. */
    @Test
    public void newPostRefusesEmptyTextAndReportsFailedUpload() throws Exception {
        loginAs("13800000001");
        NewDiscoveryActivity post = open(NewDiscoveryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewDiscoveryActivity.class).putExtra("data", "ACTIVITY"));
        // Submitting with empty text must show the toast and nothing else.
        post.findViewById(R.id.subit_btn).performClick();
        assertEquals("内容不能为空", lastToast());
        EditText text = post.findViewById(R.id.edit_et);
        text.setText("周日踢球");
        // The cursor is set at index 2 and a surrogate-pair emoji is inserted there; the field is
        // expected to drop it, so the text reads as before.
        text.setSelection(2);
        text.getText().insert(2, "\uD83D\uDE00");
        assertEquals("周日踢球", text.getText().toString());
        // The picture is picked while the file exists and deleted afterwards, so the picker
        // accepts the path but the upload on submit cannot read it.
        File gone = picture();
        pickPictures(post, gone);
        gone.delete();
        post.findViewById(R.id.subit_btn).performClick();
        // After the failure toast the screen stays open and the tips table still holds 12 rows, so
        // nothing was inserted.
        waitUntil("upload failed", () -> "文件上传失败".equals(lastToast()));
        assertFalse(post.isFinishing());
        assertEquals(12, server.store.table("tips").size());
    }

    /** Job: replace the banner picture: one picture, uploaded, set as the user's tips picture, and shown. */
    @Test
    public void bannerPictureIsUploadedSetAndShown() throws Exception {
        DiscoveryManagerActivity a = DiscoveryListTest.openDiscovery();
        ImageView banner = a.findViewById(R.id.top_img);
        // Clicking the banner opens a choice dialog, and item 0 leads to the permission request.
        banner.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(PICTURE_PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        // All three permissions are denied; a dialog must still be showing rather than the picker
        // opening.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With the permissions granted in the shadow application, the same two clicks skip the
        // request and start the picker for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PICTURE_PERMISSIONS);
        banner.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // The banner picker allows a single picture, where a post allows 9.
        assertEquals(1, picker.intent.getIntExtra("max_select_count", 0));
        // The result carries the temp file's path under select_result, the same key pickPictures
        // uses.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picture().getPath()))));
        // Two waits: first the server stores a non-empty tipsImg for user U1001, then the banner
        // holds a bitmap whose width equals the view's width.
        waitUntil("banner saved", () -> !Store.str(server.store.userById("U1001"), "tipsImg").isEmpty());
        waitUntil("banner shown", () -> banner.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == banner.getWidth());
        // The stored URL is read once it is saved; after runStartedServices() runs the services
        // the screen started, the user cached by UserManager must carry the same tipsImg.
        String url = Store.str(server.store.userById("U1001"), "tipsImg");
        runStartedServices();
        waitUntil("user info", () -> url.equals(UserManager.getInstance(a).getUser().getTipsImg()));
    }

    /** Answers the picker that the screen's add cell opens with the given pictures (permissions granted). */
    private static void pickPictures(NewDiscoveryActivity post, File... pictures) {
        // Granting first means the add cell's click goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PICTURE_PERMISSIONS);
        GridView grid = post.findViewById(R.id.gridview);
        // The add cell is the adapter's last position; its view is built from the adapter with a
        // null convertView and clicked directly.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();
        // A post accepts up to 9 pictures in one pick.
        assertEquals(9, picker.intent.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<>();
        for (File picture : pictures) {
            paths.add(picture.getPath());
        }
        // The activity receives RESULT_OK with these paths, as if the picker had returned them.
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    /**
     * Each call makes a new temp PNG holding the bytes of the bundled tips1.png, so several
     * pictures in one test are distinct files.
     */
    private static File picture() throws Exception {
        File file = File.createTempFile("pic", ".png");
        try (InputStream in = DiscoveryPostTest.class.getResourceAsStream("/stubserver/pages/tips1.png")) {
            // REPLACE_EXISTING is needed because createTempFile has already created the empty
            // file, and Files.copy would otherwise throw.
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
