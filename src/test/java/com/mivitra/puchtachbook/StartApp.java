/*
 * Runs the app from its launcher entry and follows each screen it opens. Each screen's class,
 * title and shown texts are printed, until a screen opens nothing more within the wait; that
 * screen is drawn to a PNG. Native graphics mode makes the drawing give real pixels.
 */
package com.mivitra.puchtachbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (README): launches MainActivity as the launcher does, follows the screens it
 * opens, prints each one's class, title and visible texts, and saves the last one as
 * target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The same intent the launcher sends, with an explicit class so Robolectric can build it.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.mivitra.puchtachbook", MainActivity.class.getName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        while (activity != null) {
            show(activity);
            Intent next = null;
            // Waits up to 50 × 100 ms, about 5 s, for the screen to start another one. It sleeps
            // for real time and idles the looper between checks.
            for (int i = 0; i < 50 && next == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            }
            // Nothing started within the wait, so this is the last screen.
            if (next == null) {
                save(activity);
                return;
            }
            // The next activity is built from the class named in its intent and given that intent.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + " | title: " + activity.getTitle());
        texts(activity.getWindow().getDecorView(), "   ");
    }

    private static void texts(View view, String indent) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) return;
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, which an unlaid-out view would give,
        // so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, written under the working directory's target folder.
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/last-screen.png");
    }
}
