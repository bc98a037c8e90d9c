/*
 * Prints what the app shows first when launched under Robolectric with native graphics against a
 * local BackendServer. It launches the launcher activity and follows each screen that finishes to
 * the activity it started, until one stays. It then prints that activity's class and visible texts
 * and writes its window as a PNG.
 */
package com.TelnoFen.node;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.TelnoFen.node.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test; surefire's default pattern skips it): runs the
 * backend stand-in, launches the launcher activity, follows it to the first screen that stays, prints
 * that screen's activity and visible texts and saves its picture as target/start.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = Harness.start();
        try {
            Activity screen = Harness.launch();
            // Each finishing screen has started another, and Harness.start builds that one from
            // its intent.
            while (screen.isFinishing()) {
                screen = Harness.start(shadowOf(screen).getNextStartedActivity());
            }
            Harness.waitFor(() -> true);
            View root = screen.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("Screen: " + screen.getClass().getName());
            for (String t : texts) System.out.println("  " + t);
            // Needs a laid-out window, since createBitmap rejects a width or height of zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, which under Maven is the module
            // folder.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start.png");
        } finally {
            // The server stops even when launching or drawing throws.
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first in child order and collects each visible text.
     */
    private static void collect(View v, List<String> texts) {
        // A hidden view's children are never visited, so a whole hidden subtree adds nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty EditText with a hint X is listed as [X], so blank input fields still show
            // up.
            if (text.isEmpty() && v instanceof EditText && t.getHint() != null) text = "[" + t.getHint() + "]";
            if (!text.isEmpty()) texts.add(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
