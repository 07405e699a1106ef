/*
 * Drives the mine tab of MainHomeActivity under Robolectric against BackendServer. Each test opens
 * the home screen with a stored cid of 100001, switches to the mine tab, taps its rows and then
 * checks row hints, row visibility, dialogs, toasts and started intents. The tab's account state
 * changes through EventBus events, which come either from registration, binding and logout or from
 * direct posts. After each such step the test calls settle() before it reads the tab. openMineTab
 * sets the field home, and the tests read started activities from it.
 */
package com.solvifen.aflycn.business.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvifen.aflycn.AppTestBase;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.MainHomeActivity;
import com.solvifen.aflycn.business.event.LoginSuccessEvent;
import com.solvifen.aflycn.business.event.UserInfoUpdateEvent;
import com.solvifen.aflycn.business.home.WebviewH5Activity;
import com.solvifen.aflycn.business.login.BindEmailActivity;
import com.solvifen.aflycn.business.login.RegisterActivity;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.PreferenceCache;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

/**
 * The mine tab of MainHomeActivity against the backend stand-in.
 */
public class MineTabTest extends AppTestBase {

    /**
     * Set by openMineTab; each test reads the nav tab and the started intents from this activity.
     */
    private MainHomeActivity home;

    /** A second launch: cid stored; the main screen opens on its mine tab. */
    private View openMineTab() {
        // The cid is stored before the activity is built, so the start takes the stored-device
        // path; the help and about URLs later carry this same cid=100001.
        PreferenceCache.getInstance().putString("cid", "100001");
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        settle();
        home.findViewById(R.id.nav_tab_mine).performClick();
        settle();
        // The root view of any row is the top of the window's hierarchy, so the returned view can
        // find every row of the tab.
        return home.findViewById(R.id.item_account).getRootView();
    }

    /** Taps a row (ButterKnife's debounce lets the next tap through once the looper ran) and settles. */
    private void tap(View tab, int id) {
        tab.findViewById(id).performClick();
        settle();
    }

    private static String hint(View tab, int row) {
        // Every row has its own tv_hint child, so the search starts under the row id to get that
        // row's hint and not the first tv_hint in the window.
        return ((TextView) tab.findViewById(row).findViewById(R.id.tv_hint)).getText().toString();
    }

    private static boolean shown(View tab, int row) {
        // Only the row's own flag is read; a hidden parent would not make this false.
        return tab.findViewById(row).getVisibility() == View.VISIBLE;
    }

    /** Fills a screen's email and password fields and submits them, as the user does. */
    private static void submit(Class<? extends android.app.Activity> screen, Intent intent, String mail) {
        // Both password fields get "secret1", which has 7 characters; that clears BackendServer's
        // 6-character minimum and its check that the two entries match.
        android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_mail)).setText(mail);
        ((EditText) activity.findViewById(R.id.et_passwd)).setText("secret1");
        ((EditText) activity.findViewById(R.id.et_passwd_retype)).setText("secret1");
        // btn_login is the submit button on both RegisterActivity and BindEmailActivity.
        activity.findViewById(R.id.btn_login).performClick();
        settle();
    }

    private View openMineTabLoggedIn(String mail) {
        View tab = openMineTab();
        // Registration happens after the tab already exists, so the tab can only learn of the
        // login through its events.
        submit(RegisterActivity.class, null, mail);
        return tab;
    }

    @Test
    public void accountRowAsksForLoginThenShowsTheAccountAndFollowsItsEvents() {
        View tab = openMineTab();
        assertTrue(home.findViewById(R.id.nav_tab_mine).isSelected());
        // Before any login the account row shows the login prompt, and the bind-email and logout
        // rows stay hidden.
        assertEquals("未登录，点击登录", hint(tab, R.id.item_account));
        assertFalse(shown(tab, R.id.item_bind_email));
        assertFalse(shown(tab, R.id.item_logout));

        tap(tab, R.id.item_account);
        // Tapping the account row opens a sheet dialog with the email-login choice; it is
        // cancelled so that registration below starts from the logged-out state.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(sheet.findViewById(R.id.tv_email_login).isShown());
        sheet.findViewById(R.id.tv_cancel).performClick();

        // registering posts LoginSuccessEvent and UserInfoUpdateEvent; no name yet, so the email shows
        submit(RegisterActivity.class, null, "mine@flycn.test");
        assertEquals("mine@flycn.test", hint(tab, R.id.item_account));
        assertTrue(shown(tab, R.id.item_bind_email));
        assertTrue(shown(tab, R.id.item_logout));

        // A non-empty name on the App's user info takes the place of the email once
        // UserInfoUpdateEvent is handled.
        App.getInstance().getUserInfo().setName("小明");
        EventBus.getDefault().post(new UserInfoUpdateEvent());
        settle();
        assertEquals("小明", hint(tab, R.id.item_account));
        // With the name cleared again, LoginSuccessEvent also makes the tab re-read the user and
        // fall back to the email.
        App.getInstance().getUserInfo().setName("");
        EventBus.getDefault().post(new LoginSuccessEvent());
        settle();
        assertEquals("mine@flycn.test", hint(tab, R.id.item_account));

        // bind email -> BindEmailActivity -> appleEmailBind -> EmailBoundEvent -> the new email shows
        tap(tab, R.id.item_bind_email);
        // getNextStartedActivity removes the intent it returns, so later checks see only
        // activities started after this one.
        Intent bind = shadowOf(home).getNextStartedActivity();
        assertEquals(BindEmailActivity.class.getName(), bind.getComponent().getClassName());
        // The tab's own intent is passed on so BindEmailActivity starts as the app started it; on
        // the server, appleEmailBind replaces the account's openid with the new address.
        submit(BindEmailActivity.class, bind, "bound@flycn.test");
        assertEquals("bound@flycn.test", hint(tab, R.id.item_account));
    }

    @Test
    public void shareHelpAndAboutRowsOpenTheShareSheetAndTheSignedPages() {
        View tab = openMineTab();
        tap(tab, R.id.item_share);
        // The share row starts a chooser, and the intent it wraps in EXTRA_INTENT carries the
        // share text; the page link in that text is resolved against the backend's baseUrl.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("FlyCN 回国加速，海外畅享国内应用 " + backend.baseUrl() + "flycn/aboutus.html",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // pages[i] is the path expected for rows[i], so the two arrays must stay in the same
        // order.
        String[] pages = {"flycn/help.html", "flycn/aboutus.html"};
        int[] rows = {R.id.item_help, R.id.item_about};
        for (int i = 0; i < rows.length; i++) {
            tap(tab, rows[i]);
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(WebviewH5Activity.class.getName(), page.getComponent().getClassName());
            String url = page.getStringExtra("key_url");
            // The URL must start with the page path followed by a query, and that query must
            // include cid=100001 followed by more parameters and end in an s parameter of 32
            // lowercase hex characters. The URL is the assert message, so a failure shows it.
            assertTrue(url, url.startsWith(backend.baseUrl() + pages[i] + "?"));
            assertTrue(url, url.contains("cid=100001&") && url.matches(".*&s=[0-9a-f]{32}$"));
        }
    }

    @Test
    public void checkForUpdateOffersTheNewerVersionElseSaysUpToDate() throws Exception {
        View tab = openMineTab();
        // The app sends its version as updatechk's v parameter, and the data file holds a higher
        // versionCode, so the first check offers an update.
        tap(tab, R.id.item_update);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals("亲,发现新版本,请更新", ((TextView) dlg.findViewById(R.id.tv_msg)).getText().toString());
        // Pressing OK opens the version's downloadUrl with ACTION_VIEW, resolved against baseUrl
        // because the stored link has no scheme.
        dlg.findViewById(R.id.btn_ok).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.baseUrl() + "flycn/aboutus.html", browser.getDataString());

        // the stand-in now holds the very version the app reported as its own
        Field data = BackendServer.class.getDeclaredField("data");
        // data is private, so it is reached by reflection. Setting versionCode to the last v the
        // app sent makes updatechk's versionCode <= v test return empty data.
        data.setAccessible(true);
        ((JsonObject) data.get(backend)).getAsJsonObject("version")
                .addProperty("versionCode", Long.parseLong(backend.lastParams("updatechk").get("v")));
        tap(tab, R.id.item_update);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // The same dialog object, now dismissed, shows that no new dialog was created for the
        // second check.
        assertTrue(ShadowDialog.getLatestDialog() == dlg && !dlg.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void logoutAsksFirstThenClearsTheLoginAndTheTabShowsThePrompt() {
        View tab = openMineTabLoggedIn("out@flycn.test");
        // Cancel in the confirm dialog must leave the login in place.
        tap(tab, R.id.item_logout);
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btn_cancel).performClick();
        settle();
        assertTrue(App.getInstance().isLogined());

        tap(tab, R.id.item_logout);
        dlg = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出吗", ((TextView) dlg.findViewById(R.id.tv_msg)).getText().toString());
        dlg.findViewById(R.id.btn_ok).performClick();
        settle();
        assertFalse(dlg.isShowing());
        assertFalse(App.getInstance().isLogined());
        assertNull(App.getInstance().getUserInfo());
        // The defaults true and "x" make these asserts fail if the keys are missing, so logout
        // must store false and an empty string, not just remove the keys.
        assertFalse(PreferenceCache.getInstance().getBoolean("is_logined", true));
        assertEquals("", PreferenceCache.getInstance().getString("user_info", "x"));
        // the tab learns of the logout only through LogoutEvent
        assertEquals("未登录，点击登录", hint(tab, R.id.item_account));
        assertFalse(shown(tab, R.id.item_bind_email));
        assertFalse(shown(tab, R.id.item_logout));
    }
}
