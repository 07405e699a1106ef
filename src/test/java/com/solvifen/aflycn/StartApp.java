/*
 * Makes one manual run. It builds the activity that the launcher intent names and lets requests
 * and delayed posts play out. It then prints the visible texts of the screen it reaches, and of
 * any dialog still showing, to stdout and saves them as one PNG. draw() measures a view to a fixed
 * width and a chosen height mode before it renders; printTexts walks the view tree depth-first.
 */
package com.solvifen.aflycn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does (README: "Start"): the backend stand-in runs on
 * loopback, Robolectric plays the phone. Prints the texts of the screen the app reaches and writes
 * a PNG of it to target/screen.png. Not part of `mvn test` (its name matches no test pattern).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launch = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launch, launcher).setup().get();
        // Settles, moves the looper clock on by two seconds so posts delayed up to that long run,
        // then settles again for any requests those posts started.
        settle();
        advance(2000);
        settle();

        View screen = activity.getWindow().getDecorView();
        // Taken before drawing; only a dialog that is still showing gets printed and drawn over
        // the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(screen);
        Bitmap bitmap = draw(screen, 1080, 1920, View.MeasureSpec.EXACTLY);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("== dialog");
            printTexts(dialogView);
            Canvas canvas = new Canvas(bitmap);
            // A translucent black layer over the screen behind the dialog; alpha 0x66 is 102 of
            // 255, about 40% opacity.
            canvas.drawColor(0x66000000);
            Bitmap dialogBitmap = draw(dialogView, 960, 1400, View.MeasureSpec.AT_MOST);
            // The left offset of 60 centres the 960-wide dialog in 1080 (60 + 960 + 60); the top
            // offset centres by height, so a 400-high dialog sits at (1920 - 400) / 2 = 760.
            canvas.drawBitmap(dialogBitmap, 60, (1920 - dialogBitmap.getHeight()) / 2f, null);
        }
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screen written to " + out.getAbsolutePath());
    }

    private static Bitmap draw(View view, int width, int height, int heightMode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, heightMode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The bitmap takes the measured height, not the requested one, so an AT_MOST dialog gives
        // a bitmap only as tall as its content.
        Bitmap bitmap = Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void printTexts(View view) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
