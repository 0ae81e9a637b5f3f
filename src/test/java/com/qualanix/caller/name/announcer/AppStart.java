/*
 * Launches the app's entry activity under Robolectric and lets the main looper run its immediate
 * work. It then prints every visible, non-empty text in tree order and draws the window into a
 * PNG. The configured qualifiers fix a 360 by 640 dp screen at xhdpi, so the picture's size is the
 * decor view's layout at that density.
 */
package com.qualanix.caller.name.announcer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host as Android would: launches the manifest's MAIN/LAUNCHER activity,
 * prints the activity in front and its texts, and writes target/screen.png. Run it with
 * `mvn -q test -Dtest=AppStart`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        idle(0);

        System.out.println("In front: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // Native graphics mode makes the draw produce real pixels; the bitmap takes the decor
        // view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void printTexts(View view) {
        // Returning here skips a hidden view's whole subtree, so texts under a gone container are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
