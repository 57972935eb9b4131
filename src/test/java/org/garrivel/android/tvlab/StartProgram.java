/*
 * Follows the launch chain in Robolectric: each activity is built from the current intent, and the
 * intent that activity starts becomes the next one to build, until an activity starts none. The
 * last activity reached is printed, its visible texts are walked depth first, and its decor view
 * is drawn into a bitmap written as a PNG file.
 */
package org.garrivel.android.tvlab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program in Robolectric (tools/start.sh): the manifest's MAIN/LAUNCHER activity, then
 * each activity it opens; prints the activity on screen with its texts and saves a screenshot to
 * target/start-screen.png. Not a test: Surefire's name patterns leave it out of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // An activity already finishing after onCreate is not moved further through its
            // lifecycle, but the activity it started is still followed.
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            // Running the queued main-looper tasks lets posted work and activity starts happen
            // before the next started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            activity = controller.get();
            // Reading the next started intent consumes it, so each started activity is followed
            // once.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("On screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 does not change PNG output, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so a hidden view and its whole subtree are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, as it appears on screen; a view with neither
            // text nor hint prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
