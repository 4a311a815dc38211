package com.dorridex.shopping.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorridex.shopping.AppTestSupport;
import com.dorridex.shopping.R;
import com.dorridex.shopping.activity.ui.set.IntroPageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): boots the app as Android does — the manifest's application, then the launcher
 * activity — against the stub server, lets the welcome delay pass, prints each screen that comes up and saves a
 * screenshot of the last one to target/start/last-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        List<Activity> screens = boot();
        File png = screenshot(screens.get(screens.size() - 1), new File("target/start/last-screen.png"));
        System.out.println("[start] screenshot of the last screen: " + png.getAbsolutePath());
    }

    /**
     * Starts the launcher activity and follows every screen started after it, as a first-time user who skips the
     * guide pages; a screen that finishes hands its result back to the screen that started it. Returns the screens
     * in the order they came up.
     */
    public static List<Activity> boot() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        List<Activity> screens = new ArrayList<>();
        Deque<Activity> stack = new ArrayDeque<>();
        Deque<Intent> intents = new ArrayDeque<>();
        Intent next = main;
        while (true) {
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity screen = Robolectric.buildActivity(type, next).setup().get();
                screens.add(screen);
                stack.push(screen);
                intents.push(next);
                System.out.println("[start] screen: " + type.getName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Activity top = stack.peek();
            if (top instanceof IntroPageActivity && !top.isFinishing()) {
                System.out.println("[start] first launch: the user taps skip on the guide pages");
                top.findViewById(R.id.skip_tv).performClick();
            }
            while (!stack.isEmpty() && stack.peek().isFinishing()) {
                Activity done = stack.pop();
                Intent doneIntent = intents.pop();
                if (!stack.isEmpty()) {
                    shadowOf(stack.peek()).receiveResult(doneIntent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            next = nextStarted();
            while (next != null && next.getComponent() == null) {
                next = nextStarted();
            }
            if (next == null && (stack.isEmpty() || !stack.peek().isFinishing())) {
                return screens;
            }
        }
    }

    /** Draws the screen's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
