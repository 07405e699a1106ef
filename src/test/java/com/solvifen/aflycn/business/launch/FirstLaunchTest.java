/*
 * Drives the app from its launcher intent and checks the first-run flow against the local backend.
 * With no stored cid, startup calls androidInstall, stores the returned cid and shows WelcomeDlg;
 * after OK and a further 1000 ms, MainHomeActivity starts. Preferences written before launch()
 * choose the branch: a stored cid skips registration, and SHOULD_WELCOME_DLG_DISPLAY set to false
 * also skips the dialog. welcome() is the shared check that the latest dialog is a showing
 * WelcomeDlg.
 */
package com.solvifen.aflycn.business.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.solvifen.aflycn.AppTestBase;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.MainHomeActivity;
import com.solvifen.aflycn.business.dialog.WelcomeDlg;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.PreferenceCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import backend.BackendServer;

/** The app started from its launcher intent, with and without a device number (cid). */
public class FirstLaunchTest extends AppTestBase {

    /**
     * Resolves whichever activity the manifest marks as launcher rather than naming a class, so
     * the test follows the real entry point; asSubclass throws if that component is not an
     * Activity.
     */
    private Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume; settle() follows so
        // requests made during startup have their answers before the caller asserts.
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        settle();
        return activity;
    }

    private static PreferenceCache prefs() {
        return PreferenceCache.getInstance();
    }

    private static Dialog welcome() {
        // getLatestDialog gives null when no dialog was shown; instanceof is false for null, so
        // the assertion fails instead of throwing later.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WelcomeDlg && dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstLaunchRegistersTheDeviceAndConfirmOpensTheMainScreen() throws Exception {
        Activity launch = launch();

        // The default "0" is the same value App.getCid() reports when no cid exists, as the
        // offline test checks.
        String cid = prefs().getString("cid", "0");
        assertEquals("100001", cid);
        // The install request must carry an s parameter made only of hex digits.
        assertTrue(backend.lastParams("androidInstall").get("s").matches("[0-9A-Fa-f]+"));
        welcome().findViewById(R.id.btn_ok).performClick();
        assertFalse(prefs().getBoolean("SHOULD_WELCOME_DLG_DISPLAY", true));
        // OK alone starts nothing; the main screen only follows once 1000 ms of clock time have
        // passed.
        assertNull(shadowOf(launch).getNextStartedActivity());

        advance(1000);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        assertFalse(App.getInstance().isFirstOpen());
        // the main screen's requests carry the new cid
        Robolectric.buildActivity(MainHomeActivity.class, next).setup();
        settle();
        assertEquals(cid, backend.lastParams("guestCap").get("cid"));
    }

    @Test
    public void storedCidIsKeptAndCancelOnTheWelcomeDialogExitsTheApp() throws Exception {
        // A cid stored before launch means no androidInstall request is made and App reads the
        // stored value.
        prefs().putString("cid", "100777");
        Activity launch = launch();

        assertNull(backend.lastParams("androidInstall"));
        assertEquals("100777", App.getInstance().getCid());
        View cancel = welcome().findViewById(R.id.btn_cancel);
        // Cancel on the welcome dialog is expected to end the app, which the base class's exits
        // helper checks around the click.
        assertTrue(exits(cancel::performClick));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void withoutNetworkOrBackendTheNoCidHintShowsAndRetryRegisters() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so it can be put back for the retry half of the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the launch screen shows the no-cid hint, the retry button and a
        // no-network toast, and sends no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity launch = launch();
        View hint = launch.findViewById(R.id.tv_nocid_hint);
        View retry = launch.findViewById(R.id.btn_retry);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(launch.getString(R.string.no_network_view_hint), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastParams("androidInstall"));

        // network back, server down: the request fails, the hint comes back with the server's feedback
        shadowOf(cm).setActiveNetworkInfo(network);
        // The port is read before stopping so the restarted server listens at the same base URL
        // the app already uses.
        int port = URI.create(backend.baseUrl()).getPort();
        backend.stop();
        retry.performClick();
        settle();
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(launch.getString(R.string.request_fail_con_err), ShadowToast.getTextOfLatestToast());
        // A failed registration stores nothing, so the cid stays "0".
        assertEquals("0", App.getInstance().getCid());

        backend = BackendServer.start(port);
        retry.performClick();
        // The hint hides as soon as retry is tapped, before the request's answer arrives.
        assertEquals(View.INVISIBLE, hint.getVisibility());
        settle();
        assertEquals("100001", prefs().getString("cid", "0"));
        // After a successful retry the welcome dialog appears, as on a normal first launch.
        welcome();
    }

    @Test
    public void secondLaunchGoesStraightToTheMainScreen() throws Exception {
        prefs().putString("cid", "100777");
        // Both a cid and the consent flag are stored, so launch neither registers nor shows the
        // dialog.
        prefs().putBoolean("SHOULD_WELCOME_DLG_DISPLAY", false);
        Activity launch = launch();

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(backend.lastParams("androidInstall"));
        advance(1000);
        assertEquals(MainHomeActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }
}
