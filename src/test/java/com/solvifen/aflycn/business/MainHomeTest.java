package com.solvifen.aflycn.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvifen.aflycn.AppTestBase;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.dialog.HintDialog;
import com.solvifen.aflycn.business.home.HomeFragment;
import com.solvifen.aflycn.business.login.LoginActivity;
import com.solvifen.aflycn.business.member.MemberFragment;
import com.solvifen.aflycn.business.mine.MineFragment;
import com.solvifen.aflycn.entities.BillingAndOrderEntity;
import com.solvifen.aflycn.entities.LoginUserInfo;
import com.solvifen.aflycn.entities.RespondInfo;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.view.NavigationItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The main screen as a second launch reaches it, its start-up data and the session answers. */
public class MainHomeTest extends AppTestBase {

    /**
     * Client id stored as if an earlier launch had registered it; also sent in the direct backend
     * calls below.
     */
    private static final String CID = "100001";

    /**
     * The test's application, used for strings, files, login state and restart().
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so open() starts as a second launch with a stored cid and no welcome
     * dialog.
     */
    @Before
    public void secondLaunch() {
        prefs().putString("cid", CID);
        prefs().putBoolean("SHOULD_WELCOME_DLG_DISPLAY", false);
    }

    private static PreferenceCache prefs() {
        return PreferenceCache.getInstance();
    }

    /**
     * settle() after setup ensures the start-up requests have been answered and their callbacks
     * have run before any assertion.
     */
    private static MainHomeActivity open() {
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** The data field of a stand-in answer to a GET on path. */
    private String call(String path) throws Exception {
        try (InputStream in = new URL(backend.baseUrl() + path).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Parses the envelope as RespondInfo and serialises only its data again, so callers
            // can parse that JSON into their own entity.
            return JsonUtil.toJson(JsonUtil.fromJson(body, RespondInfo.class).getData());
        }
    }

    /**
     * Returns the single fragment in the main container that is not hidden, or null if there is
     * none; it fails when two are visible, which checks that switching tabs hides the previous
     * tab.
     */
    private static Fragment shown(MainHomeActivity home) {
        Fragment visible = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_fragment_container && !f.isHidden()) {
                assertNull("only one tab shows", visible);
                visible = f;
            }
        }
        return visible;
    }

    private static String shareText(MainHomeActivity home) {
        home.findViewById(R.id.share).performClick();
        // The share button starts a chooser; the text sits in the wrapped intent under
        // EXTRA_INTENT, not in the chooser intent itself.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void tabsSwitchWithOneSelectedAndBackTwiceExits() {
        MainHomeActivity home = open();
        NavigationItem acc = home.findViewById(R.id.nav_tab_acc);
        NavigationItem member = home.findViewById(R.id.nav_tab_member);
        NavigationItem mine = home.findViewById(R.id.nav_tab_mine);
        assertTrue(shown(home) instanceof HomeFragment);
        // Pairs of a tab and the fragment it should show; tapping mine twice checks that a
        // repeated tap keeps the same tab and selection.
        Object[][] taps = {{member, MemberFragment.class}, {mine, MineFragment.class}, {mine, MineFragment.class}, {acc, HomeFragment.class}};
        for (Object[] tap : taps) {
            ((NavigationItem) tap[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tap[1], shown(home).getClass());
            // Exactly the last tapped tab is selected and the other two are not.
            for (NavigationItem item : Arrays.asList(acc, member, mine)) {
                assertEquals(item == tap[0], item.isSelected());
            }
        }

        // The first back press only shows the tip toast; a second press right after it asks the
        // process to exit and finishes the activity.
        assertFalse(exits(home::onBackPressed));
        assertEquals(home.getString(R.string.double_click_exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertTrue(exits(home::onBackPressed));
        assertTrue(home.isFinishing());
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartOnlyShowTheTip() throws Exception {
        MainHomeActivity home = open();
        assertFalse(exits(home::onBackPressed));
        // Waits over two seconds in real time, so the next press counts as a first press again: it
        // shows the tip and does not exit, and only the third press exits.
        Thread.sleep(2100);
        ShadowToast.reset();
        assertFalse(exits(home::onBackPressed));
        assertEquals(home.getString(R.string.double_click_exit_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(exits(home::onBackPressed));
    }

    @Test
    public void startUpDataIsFetchedAndStored() throws Exception {
        call("conninfo?lineCode=bm1&cid=" + CID); // this device connected as a guest before
        long order = JsonUtil.fromJson(call("tuwiakgu?prodId=3&cid=" + CID), BillingAndOrderEntity.class).getId();
        // A stored, unconfirmed purchase; start-up must report it to googleCallback with this
        // order id and then set the key to an empty string.
        prefs().putString("pay2Request", "{\"orderId\":\"GPA.1\",\"productId\":\"flycn_pack_week\",\"purchaseToken\":\"tk\",\"perchaseTime\":1765000000000,\"purchaseState\":1,\"id\":" + order + "}");
        File acl = new File(app.getFilesDir(), "domain.acl");
        open();

        assertTrue(prefs().getBoolean("is_guest_mode", false));
        assertTrue(prefs().getBoolean("has_guest_acc", false));
        assertTrue(prefs().getString("app_list_FROM_SER", "").contains("\"packageName\":\"com.tencent.mm\""));
        assertTrue(prefs().getString("shareinfo_cache", "").contains("FlyCN 回国加速"));
        List<String> domains = Arrays.asList("qq.com", "bilibili.com", "163.com");
        // The domain file is written asynchronously, so this polls until it holds exactly these
        // three lines in this order; readLines returns null while the file cannot be read, which
        // fails the comparison and keeps polling.
        waitFor(() -> acl.exists() && readLines(acl).equals(domains));
        assertEquals(String.valueOf(order), backend.lastParams("googleCallback").get("id"));
        assertEquals("", prefs().getString("pay2Request", null));
    }

    @Test
    public void maintenanceShowsItsDialogAndShareInfoComesFromTheCache() {
        prefs().putString("shareinfo_cache", "{\"text\":\"上次的分享\",\"url\":\"https://share.example/x\"}");
        backend.setMaintenance(true);
        MainHomeActivity home = open();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("系统升级维护中，暂停服务", shadowOf(dialog).getMessage().toString());
        // The shared text is the cached text and url joined by a space, so share info comes from
        // the cache set above.
        assertEquals("上次的分享 https://share.example/x", shareText(home));
        assertEquals("", prefs().getString("app_list_FROM_SER", ""));
    }

    @Test
    public void aNoticeShowsAHintAndTheAnswerIsStillUsed() {
        backend.setNotice("今晚22点起维护一小时");
        MainHomeActivity home = open();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HintDialog && dialog.isShowing());
        assertEquals("今晚22点起维护一小时", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        for (Dialog shown : ShadowDialog.getShownDialogs()) { // a phone adds a dialog's window only over an activity
            assertEquals(home, ((ContextWrapper) shown.getContext()).getBaseContext());
        }
        assertTrue(prefs().getString("app_list_FROM_SER", "").contains("com.tencent.mm"));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsLoggedOutToTheLoginScreen() {
        LoginUserInfo user = JsonUtil.fromJson("{\"uid\":1001,\"openid\":\"a@b.cn\",\"token\":\"stale\",\"secKey\":\"0123456789abcdef\"}", LoginUserInfo.class);
        prefs().putBoolean("user_auto_login", true);
        prefs().putString("user_info", JsonUtil.toJson(user));
        prefs().putBoolean("is_logined", true);
        app.setUserInfo(user); // as App.onCreate restores a stored login
        app.setLogined(true);
        MainHomeActivity home = open();

        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isLogined());
        assertNull(app.getUserInfo());
        assertFalse(prefs().getBoolean("user_auto_login", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // restart() clears the singletons and builds a new App on the same base context, so this
        // reads back what the logout stored.
        assertFalse("a new start is logged out", restart(app).isLogined());
    }

    @Test
    public void withoutNetworkTheScreenSaysSoRatherThanBlamingTheServer() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the backend stopped, the no-network hint must appear and the
        // connection-error toast must not.
        shadowOf(cm).setActiveNetworkInfo(null);
        backend.stop();
        open();

        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_network_view_hint)));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.request_fail_con_err)));
    }

    /**
     * All lines of the file, or null when it cannot be read yet.
     */
    private static List<String> readLines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
