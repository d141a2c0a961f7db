/*
 * Launches the app from SplashActivity and follows each activity it starts, building the next one
 * from its recorded intent until no further start is recorded. Idling the main looper for set
 * spans moves the clock on, so delayed splash steps run without real waiting. The last screen
 * reached is then described by its visible texts, any dialog still showing, and a PNG drawn from
 * its decor view.
 */
package com.telsabex.callshow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.telsabex.callshow.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host as a device does (README): the launcher activity, the permission
 * explainer closed as a user would, the splash left to finish; then prints the texts of the screen
 * it reaches and saves a screenshot to target/screen.png. Run on its own with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs posted work so a permission dialog fragment, if the splash adds one, is attached
        // before the lookup by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment explainer = (DialogFragment) ((SplashActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("permission");
        if (explainer != null) {
            explainer.getView().findViewById(R.id.close_dialog).performClick();
        }
        // Three seconds of looper time let the splash's delayed steps run before its started
        // activity is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each screen may start another at once, so the chain is followed until a screen records
        // no next start.
        while (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            next = shadowOf(activity).getNextStartedActivity();
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : TestSupport.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // Only the latest dialog is reported, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            for (String text : TestSupport.visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
        // The bitmap takes the decor view's laid-out size, which the qualifiers fix; native
        // graphics mode makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is why the printed location starts
        // with app.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: app/target/screen.png");
    }
}
