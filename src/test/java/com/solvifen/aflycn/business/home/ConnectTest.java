/*
 * Drives MainHomeActivity's connect capsule under Robolectric while the test plays the system's
 * part. It builds GoGoVpnService itself, hands the service's binder to bindService, answers the
 * VPN consent request and delivers the startService intent to the service. Every test first calls
 * openHome, which fills the shared fields that the helpers read. Taps go through tapCapsule, which
 * advances 400 ms first so the 300 ms tap debounce never drops them. The connect debounce reads
 * the wall clock, so a test that connects twice sleeps for real with sleepUntil. Results are read
 * from the capsule text, the last tunnel builder, stored preferences and the request parameters
 * the server recorded.
 */
package com.solvifen.aflycn.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvifen.aflycn.AppTestBase;
import com.solvifen.aflycn.GoGoVpnAidl;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.MainHomeActivity;
import com.solvifen.aflycn.business.dialog.ActivateAccountDlg;
import com.solvifen.aflycn.business.dialog.ConnectAggrementDialog;
import com.solvifen.aflycn.business.dialog.HintDialog;
import com.solvifen.aflycn.business.login.RegisterActivity;
import com.solvifen.aflycn.bvi.GoGoVpnService;
import com.solvifen.aflycn.bvi.model.VpnProfile;
import com.solvifen.aflycn.entities.PackageJsonEntity.PackageInfos;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.stub.ShadowVpnServiceBuilder;
import com.solvifen.aflycn.util.AccState;
import com.solvifen.aflycn.util.AppListLoader;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.view.ActionSheet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * Connect / disconnect from the state capsule and the guest reminder, with the rules
 * they rest on. The test does the host's part of running GoGoVpnService.
 */
public class ConnectTest extends AppTestBase {

    private App app;
    /**
     * Created in openHome but never started there. Its binder answers bindService, and
     * consentAndStartService feeds it the startService intent.
     */
    private ServiceController<GoGoVpnService> service;
    /**
     * Kept so that a test can take the screen through pause, stop and destroy.
     */
    private ActivityController<MainHomeActivity> controller;
    private MainHomeActivity home;

    @Test
    public void tapConnectsAsGuestThroughTheServiceAndTapAgainDisconnects() {
        // The stored state says connected while no service runs. The assertion below shows the
        // capsule still reads not connected, so this value alone does not decide the capsule.
        PreferenceCache.getInstance().putInt("acc_state", AccState.CONNECTED); // stale, the service isn't running
        openHome();
        assertEquals(app.getString(R.string.click_faster), capsule());

        tapCapsule();
        // With no stored consent, the first tap shows the agreement dialog, and accepting it
        // starts the connect.
        ConnectAggrementDialog agreement = (ConnectAggrementDialog) ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.aggree).performClick();
        // Wall-clock time of the accepted connect. The connect debounce counts from here, which is
        // why the later tap sleeps until 2.1 s after it.
        long acceptedAt = System.currentTimeMillis();
        settle();
        // The accepted guest connect sends a conninfo request naming line bm1 and shows loading
        // while it waits.
        assertEquals("bm1", backend.lastParams("conninfo").get("lineCode"));
        assertEquals(app.getString(R.string.loading), capsule());
        consentAndStartService(Activity.RESULT_OK);

        assertEquals(app.getString(R.string.faster), capsule());
        ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.last();
        assertEquals(Collections.singletonList("0.0.0.0/0"), tun.getRoutes());
        assertEquals(Collections.singletonList(app.getPackageName()), tun.getDisallowedApplications());
        assertTrue(tun.getInterface().getFileDescriptor().valid());
        // no guest account on the server yet: no reminder
        assertFalse(ShadowDialog.getLatestDialog() instanceof ActivateAccountDlg);

        // A tap while connected disconnects. The interface descriptor becomes invalid and
        // acc_state is stored as 0.
        tapCapsule();
        assertEquals(app.getString(R.string.click_faster), capsule());
        assertFalse("command 100 closed the interface", tun.getInterface().getFileDescriptor().valid());
        assertEquals(0, PreferenceCache.getInstance().getInt("acc_state", -1));

        // later: no agreement again; the profile goes to the bound service (command 99), no new start
        sleepUntil(acceptedAt + 2100);
        // Consent was stored by the first accept, so no new agreement appears; the latest dialog
        // is the accepted one, now closed.
        tapCapsule();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        consentAndStartService(Activity.RESULT_OK);
        // No startService intent carried a profile, yet the capsule shows connected, so the
        // profile reached the already bound service.
        assertNull(startedWithProfile());
        assertEquals(app.getString(R.string.faster), capsule());
        assertTrue(ShadowVpnServiceBuilder.last().getInterface().getFileDescriptor().valid());
    }

    @Test
    public void loggedOutTapOpensTheLoginSheet() {
        openHome();
        // Set after the screen is up, and the tap still acts on it, so the flag is read when the
        // capsule is tapped.
        PreferenceCache.getInstance().putBoolean("is_guest_mode", false);

        tapCapsule();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ActionSheet && sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.tv_email_login));
        // The login sheet ends the tap: no conninfo request reaches the server.
        assertNull(backend.lastParams("conninfo"));
    }

    @Test
    public void appModeWithNoAppChosenShowsTheHintThenTheModeScreen() {
        openHome();
        home.findViewById(R.id.acc_mode_app).performClick();
        // An empty app list plus stored consent (readConnectAgmt 1) skip the agreement and lead
        // straight to the hint.
        PreferenceCache.getInstance().putBoolean("isAppListSettEmpty", true);
        PreferenceCache.getInstance().putInt("readConnectAgmt", 1);

        tapCapsule();
        HintDialog hint = (HintDialog) ShadowDialog.getLatestDialog();
        assertEquals("请开启需要加速的App!", ((TextView) hint.findViewById(R.id.tv_msg)).getText().toString());
        hint.findViewById(R.id.btn_ok).performClick();
        // OK on the hint starts the mode screen, and the connect goes no further.
        assertEquals(ModeSetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(backend.lastParams("conninfo"));
    }

    @Test
    public void reopeningWhileTheServiceRunsBindsToIt() {
        openHome();
        connect();
        assertEquals(app.getString(R.string.faster), capsule());
        // Tearing the screen down must unbind it; a connection left bound would fail the next
        // check.
        controller.pause().stop().destroy();
        assertTrue("the closed screen let go of the service", shadowOf(app).getBoundServiceConnections().isEmpty());

        // ActivityManager is made to report GoGoVpnService as running, and acc_state is reset to
        // 0. Only the running check can then make the new screen show connected.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GoGoVpnService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        PreferenceCache.getInstance().putInt("acc_state", 0);
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        settle();
        assertEquals(app.getString(R.string.faster), capsule());
        // The profile-carrying intent is cleared by connect, so a new startService with a profile
        // would show here.
        assertNull("bound, not started again", startedWithProfile());
    }

    @Test
    public void guestReminderWhenTheServiceReportsConnectedToAGuestWithAnAccount() {
        openHome();
        // Set before connecting, so the service's connected report finds a guest with an account
        // and shows ActivateAccountDlg.
        PreferenceCache.getInstance().putBoolean("has_guest_acc", true);
        connect();

        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof ActivateAccountDlg && reminder.isShowing());
        // OK closes the reminder and starts RegisterActivity.
        reminder.findViewById(R.id.btn_ok).performClick();
        assertFalse(reminder.isShowing());
        assertEquals(RegisterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The service's report can come on a binder thread: the reminder is shown on the main thread. */
    @Test
    public void guestReminderWhenTheReportComesOnABinderThread() throws Exception {
        openHome();
        connect();
        // Set after the first connect, which showed no reminder, so only the report from the
        // thread below can show one.
        PreferenceCache.getInstance().putBoolean("has_guest_acc", true);
        VpnProfile profile = new VpnProfile();
        profile.setCommand(VpnProfile.CMD_START);
        // The binder wrapped through the AIDL stub, as a client of the service sees it.
        GoGoVpnAidl binder = GoGoVpnAidl.Stub.asInterface(service.get().onBind(new Intent()));
        Thread binderThread = new Thread(() -> {
            try {
                // CMD_START makes the service report connected again, this time off the main
                // thread.
                binder.startVpn(profile.toString());
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        binderThread.start();
        binderThread.join();
        // Runs the tasks queued on the main looper, where the reminder is shown; before this it is
        // not up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof ActivateAccountDlg && reminder.isShowing());
    }

    /** Rules: app mode allows the enabled apps of both stored lists that are installed, nothing else. */
    @Test
    public void appModeAllowsOnlyTheEnabledInstalledApps() {
        // Installs three packages. com.gone.app, listed below as enabled, is not among them.
        for (String pkg : new String[] {"com.tencent.mm", "com.example.notes", "com.android.settings"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // The user list holds one enabled app, one disabled app and one enabled app that is not
        // installed; the system list holds one enabled, installed app. Only the two enabled,
        // installed apps pass, in user-then-system order.
        PreferenceCache.getInstance().putString("app_list_infos", "[{\"packageName\":\"com.tencent.mm\",\"enabled\":true},"
                + "{\"packageName\":\"com.example.notes\",\"enabled\":false},{\"packageName\":\"com.gone.app\",\"enabled\":true}]");
        PreferenceCache.getInstance().putString("app_sys_list_infos", "[{\"packageName\":\"com.android.settings\",\"enabled\":true}]");
        openHome();
        home.findViewById(R.id.acc_mode_app).performClick();
        connect();

        assertEquals(app.getString(R.string.faster), capsule());
        assertEquals(Arrays.asList("com.tencent.mm", "com.android.settings"), ShadowVpnServiceBuilder.last().getAllowedApplications());
        // VpnService.Builder takes allowed or disallowed apps but not both, and app mode uses only
        // the allowed list.
        assertTrue(ShadowVpnServiceBuilder.last().getDisallowedApplications().isEmpty());
    }

    /** App mode after the mode screen (never the choose screen): of its two listed apps, the one removed there is out. */
    @Test
    public void appModeAllowsExactlyTheAppsTheModeScreenLeavesListed() {
        app = (App) RuntimeEnvironment.getApplication();
        // Waits until the app has filled its installed list, then clears it and reloads it below
        // so that it holds just the two packages installed here.
        waitFor(() -> !app.installedApps.isEmpty());
        for (String pkg : new String[] {"com.tencent.mm", "tv.danmaku.bili"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        app.installedApps.clear();
        AppListLoader.load(app.getPackageManager(), app.installedApps, app.otherApps);
        openHome();
        home.findViewById(R.id.acc_mode_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.acc_app_setting).performClick();
        // The mode screen is built from the intent that the settings button started.
        ModeSetActivity modeSet = Robolectric.buildActivity(ModeSetActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = modeSet.findViewById(R.id.mode_list);
        assertEquals(2, list.getAdapter().getCount());
        // Finds the first package's row whichever order the adapter uses; the position and the id
        // passed are both that index.
        int wechat = "com.tencent.mm".equals(((PackageInfos) list.getAdapter().getItem(0)).getPackageName()) ? 0 : 1;
        list.performItemClick(null, wechat, wechat);
        // Confirming in the dialog the item click shows removes that app, leaving the other as the
        // only allowed one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        connect();

        assertEquals(Collections.singletonList("tv.danmaku.bili"), ShadowVpnServiceBuilder.last().getAllowedApplications());
    }

    /**
     * Rules: taps within 300 ms of the last are dropped; a connect within 1 s of the last accepted
     * one is dropped silently, within 2 s it only toasts, from 2 s on it goes. (The connect debounce
     * reads the wall clock, so this waits for real.)
     */
    @Test
    public void tapAndConnectDebounce() {
        openHome();
        View capsuleView = home.findViewById(R.id.state_container);
        // A direct click rather than tapCapsule, so the next tap, 100 ms later, falls inside the
        // 300 ms window.
        capsuleView.performClick();
        advance(100);
        capsuleView.performClick();
        assertEquals("second tap within 300 ms dropped", 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.aggree).performClick();
        long acceptedAt = System.currentTimeMillis();
        assertEquals(app.getString(R.string.loading), capsule());

        // 400 ms moves past the tap debounce, so this tap reaches the capsule while the connect is
        // still loading.
        advance(400);
        capsuleView.performClick(); // while connecting: only resets the capsule
        assertEquals(app.getString(R.string.click_faster), capsule());
        advance(400);
        capsuleView.performClick(); // under 1 s
        assertEquals(app.getString(R.string.click_faster), capsule());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Now 1.5 s of wall time after the accept, between 1 and 2 s, so the tap only toasts. The
        // advance keeps it clear of the tap debounce.
        sleepUntil(acceptedAt + 1500);
        advance(400);
        capsuleView.performClick(); // under 2 s
        assertEquals("您操作过于频繁", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.click_faster), capsule());

        // 2.1 s after the accept, the connect goes again and the capsule shows loading.
        sleepUntil(acceptedAt + 2100);
        advance(400);
        capsuleView.performClick();
        assertEquals(app.getString(R.string.loading), capsule());
    }

    /** Error paths: the server down or the VPN consent refused fall back to not connected. */
    @Test
    public void failedConnectFallsBackToNotConnected() throws Exception {
        openHome();
        // With consent stored, the tap goes straight to the system VPN consent, which is refused
        // here.
        PreferenceCache.getInstance().putInt("readConnectAgmt", 1);
        tapCapsule();
        consentAndStartService(Activity.RESULT_CANCELED);
        assertEquals(app.getString(R.string.click_faster), capsule());
        assertNull(startedWithProfile());

        // With the server stopped, the conninfo request fails, and the screen never reaches the
        // VPN consent step.
        backend.stop();
        // Waits past the 2 s connect debounce so that the timing rule does not drop this tap.
        sleepUntil(System.currentTimeMillis() + 2100);
        tapCapsule();
        assertEquals(app.getString(R.string.click_faster), capsule());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    /** A second launch: cid and consent stored; the host hands over the service's binder when bound. */
    private void openHome() {
        app = (App) RuntimeEnvironment.getApplication();
        PreferenceCache.getInstance().putString("cid", "100001");
        PreferenceCache.getInstance().putBoolean("SHOULD_WELCOME_DLG_DISPLAY", false);
        service = Robolectric.buildService(GoGoVpnService.class).create();
        // bindService from the screen now connects to this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GoGoVpnService.class),
                service.get().onBind(new Intent()));
        // setup takes the screen to resumed.
        controller = Robolectric.buildActivity(MainHomeActivity.class).setup();
        home = controller.get();
        settle();
    }

    private void connect() {
        tapCapsule();
        // Only a connect with no stored consent shows the agreement; later ones go straight to the
        // VPN consent.
        if (ShadowDialog.getLatestDialog() instanceof ConnectAggrementDialog) {
            ShadowDialog.getLatestDialog().findViewById(R.id.aggree).performClick();
            settle();
        }
        consentAndStartService(Activity.RESULT_OK);
    }

    /** The user answers the VPN consent screen; the host then starts the service, as a phone does before the bind. */
    private void consentAndStartService(int answer) {
        // A consent request must be pending, otherwise consent is null and the next line throws.
        ShadowActivity.IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(consent.intent, answer, null);
        Intent started = startedWithProfile();
        // A refused consent starts nothing, so the service is driven only when a profile-carrying
        // intent was sent.
        if (started != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        // Lets the service's report and the screen's updates run before the caller checks the
        // capsule.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The startService intent (binds are recorded beside it), or null. */
    private Intent startedWithProfile() {
        Intent found = null;
        // Keeps the last intent that carries a profile and checks that each one targets
        // GoGoVpnService.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.hasExtra("profile")) {
                assertEquals(GoGoVpnService.class.getName(), intent.getComponent().getClassName());
                found = intent;
            }
        }
        // Clears the record, so a later call sees only services started since this one; a second
        // call in a row returns null.
        shadowOf(app).clearStartedServices();
        return found;
    }

    private void tapCapsule() {
        // Puts more than 300 ms after any earlier tap, so the tap debounce never drops this one.
        advance(400);
        home.findViewById(R.id.state_container).performClick();
        settle();
    }

    private static void sleepUntil(long wallMillis) {
        try {
            // A real sleep, because the connect debounce reads System.currentTimeMillis. A target
            // already past sleeps 0 ms.
            Thread.sleep(Math.max(0, wallMillis - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    private String capsule() {
        return ((TextView) home.findViewById(R.id.tv_fast_status)).getText().toString();
    }
}
