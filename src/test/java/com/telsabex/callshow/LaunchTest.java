/*
 * Drives the launcher activity under Robolectric from its first start, through the permission
 * explainer dialog, to the main screen with its two tabs. Both tests build the splash, call
 * explainer to reach the dialog, then leave it either by closing it or by granting through the
 * system request. They finish in assertReachesMain, which moves the main looper's clock in two
 * steps. Those steps pin the start of the main activity between 1.9 s and 2.1 s, then check the
 * main screen's tabs and first video.
 */
package com.telsabex.callshow;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.telsabex.callshow.view.activity.MainActivity;
import com.telsabex.callshow.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's first start, through the permission explainer and the splash ad gate. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private DialogFragment explainer(SplashActivity splash) {
        // Runs the posted work that adds the dialog fragment; without this idle, findFragmentByTag
        // finds nothing yet.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("permission");
        assertNotNull("the permission explainer shows on the first launch", dialog);
        return dialog;
    }

    /** The splash ad stand-in has no ad, so the splash waits its 2 s and opens the main screen. */
    private void assertReachesMain(SplashActivity splash) {
        // Peeking rather than popping after 1900 ms proves nothing started early, and the next 200
        // ms step crosses the 2 s mark, so the main intent must appear between 1.9 s and 2.1 s.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the very intent the splash started, so any extras it carries reach the main
        // activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_text)).getText());
        assertEquals("我的", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_text)).getText());
        View root = main.getWindow().getDecorView();
        // Waits until the first video's page text is shown, then checks that the loading-failure
        // string is absent, so a failed download fails the test rather than passing unseen.
        TestSupport.waitFor(() -> TestSupport.visibleTexts(root).contains("设为壁纸"));
        assertFalse("nothing failed while the first video downloads",
                TestSupport.visibleTexts(root).contains(main.getString(R.string.video_loading_faild)));
    }

    @Test
    public void closingTheExplainerLeadsToMainWithHomeAndAboutTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DialogFragment dialog = explainer(splash);
        // The explainer lists exactly three permissions in its RecyclerView.
        assertEquals(3, ((android.support.v7.widget.RecyclerView) dialog.getView().findViewById(R.id.permission_list))
                .getAdapter().getItemCount());

        dialog.getView().findViewById(R.id.close_dialog).performClick();
        assertReachesMain(splash);
    }

    @Test
    public void grantingAsksTheSystemThenLeadsToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        explainer(splash).getView().findViewById(R.id.grant_permissions).performClick();

        // Robolectric records requestPermissions as a started activity with the system's request
        // action; popping it here leaves only the main intent for assertReachesMain.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Grants in the shadow application first, so a later permission check agrees with the
        // all-granted results array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // A splash recreated (a rotation) while the system asks has no callback: the result is dropped.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate().get().onRequestPermissionsResult(1, asked, results);
        // The splash whose explainer asked gets request code 1 with every permission granted, and
        // from there it goes on to the main screen just as the closing case does.
        splash.onRequestPermissionsResult(1, asked, results);
        assertReachesMain(splash);
    }
}
