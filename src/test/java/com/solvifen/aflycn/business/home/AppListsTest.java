/*
 * Tests the app-choice screens against apps installed in Robolectric's package manager. openHome
 * installs three user apps and one system app, reloads the app lists, then opens the main screen,
 * which fetches and stores the server's app list. Assertions read the enabled packages back from
 * the JSON lists kept in preferences. They get row names and switches by asking the adapter for
 * fresh row views, so they check adapter data, not what the ListView laid out.
 */
package com.solvifen.aflycn.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.solvifen.aflycn.AppTestBase;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.MainHomeActivity;
import com.solvifen.aflycn.entities.PackageJsonNoImageEntity.PackageInfosNoIcon;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.AppListLoader;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.PreferenceCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The per-app mode list, choosing apps and the app list tab. The server's app list
 * (packageList) names 微信, 抖音 and 哔哩哔哩; 抖音 is not installed here.
 */
public class AppListsTest extends AppTestBase {

    /**
     * Set by openHome, which each test calls first.
     */
    private App app;
    private MainHomeActivity home;

    @Test
    public void modeScreenListsTheEnabledAppsAndRemovesOneOnConfirm() {
        openHome();
        // Picks per-app mode and then opens its settings; the mode screen is then built from the
        // very intent the app started.
        click(home.findViewById(R.id.acc_mode_app));
        click(home.findViewById(R.id.acc_app_setting));
        Intent modeScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(ModeSetActivity.class.getName(), modeScreen.getComponent().getClassName());
        ModeSetActivity modeSet = Robolectric.buildActivity(ModeSetActivity.class, modeScreen).setup().get();
        ListView list = modeSet.findViewById(R.id.mode_list);
        // Only the server's apps that are installed here, so 抖音 has no row.
        assertEquals(new HashSet<>(Arrays.asList("微信", "哔哩哔哩")), new HashSet<>(names(list)));

        tapRow(list, names(list).indexOf("微信"));
        // A tap on a row asks for confirmation in a dialog that names the app. Confirming removes
        // the row at once and stores 微信 as not enabled in app_list_infos.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认取消微信应用加速？", ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        click(confirm.findViewById(R.id.btn_ok));
        assertEquals(Arrays.asList("哔哩哔哩"), names(list));
        assertFalse(enabled("app_list_infos").contains("com.tencent.mm"));

        // removed for good: a new visit lists the rest only
        modeSet = Robolectric.buildActivity(ModeSetActivity.class, modeScreen).setup().get();
        assertEquals(Arrays.asList("哔哩哔哩"), names(modeSet.findViewById(R.id.mode_list)));
        // The add button opens AppSelectActivity.
        click(modeSet.findViewById(R.id.app_add_btn));
        assertEquals(AppSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appSelectListsInstalledAppsSearchesAndEnablesOnTap() {
        openHome();
        // Built without an intent; its list holds the user apps installed in openHome but no
        // system app.
        AppSelectActivity select = Robolectric.buildActivity(AppSelectActivity.class).setup().get();
        ListView list = select.findViewById(R.id.app_list);
        assertTrue(names(list).containsAll(Arrays.asList("微信", "哔哩哔哩", "记事本")));
        assertFalse("system apps are not listed", names(list).contains("设置"));
        // the server's apps start enabled, the others not
        assertEquals(new HashSet<>(Arrays.asList("com.tencent.mm", "tv.danmaku.bili")), new HashSet<>(enabled("app_enabled_list_infos")));

        EditText search = select.findViewById(R.id.search_input);
        // The search filters rows as the text changes. Text with no match empties the list and
        // shows not_found; a partial name keeps only the matching apps and sets not_found to
        // INVISIBLE.
        search.setText("zzz");
        assertTrue(names(list).isEmpty());
        assertEquals(View.VISIBLE, select.findViewById(R.id.not_found).getVisibility());
        search.setText("记事");
        assertEquals(Arrays.asList("记事本"), names(list));
        assertEquals(View.INVISIBLE, select.findViewById(R.id.not_found).getVisibility());

        // Row 0 is 记事本, the only match left; a tap stores it as enabled in both lists and shows
        // the reconnect toast.
        tapRow(list, 0);
        assertEquals("已添加到加速列表内 \n返回加速页，断开重连生效!", ShadowToast.getTextOfLatestToast());
        assertTrue(enabled("app_list_infos").contains("com.example.notes"));
        assertTrue(enabled("app_enabled_list_infos").contains("com.example.notes"));
    }

    @Test
    public void appListTabShowsASwitchPerAppAndATapTogglesIt() {
        openHome();
        // TYPE_APP lists the user apps with one switch each; the server's apps start switched on
        // and the others off.
        TabFragment installed = TabFragment.newInstance(TabFragment.TYPE_APP);
        home.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, installed).commitNow();
        ListView list = installed.getView().findViewById(R.id.mode_list);
        int notes = names(list).indexOf("记事本");
        assertFalse(rowSwitch(list, notes).isChecked());
        assertTrue(rowSwitch(list, names(list).indexOf("微信")).isChecked());

        // A tap flips both the row's switch and the stored enabled flag, and enabling an app also
        // sets mode_app to true; a second tap turns them off again.
        tapRow(list, notes);
        assertTrue(rowSwitch(list, notes).isChecked());
        assertTrue(enabled("app_list_infos").contains("com.example.notes"));
        assertTrue(PreferenceCache.getInstance().getBoolean("mode_app", false));
        tapRow(list, notes);
        assertFalse(rowSwitch(list, notes).isChecked());
        assertFalse(enabled("app_list_infos").contains("com.example.notes"));
        int rows = list.getAdapter().getCount();
        // Detaching and attaching again rebuilds the fragment's view; the row count must not
        // change, so the rebuilt list must not add the apps a second time.
        home.getSupportFragmentManager().beginTransaction().detach(installed).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(installed).commitNow();
        assertEquals("view made again: each app once", rows, ((ListView) installed.getView().findViewById(R.id.mode_list)).getAdapter().getCount());

        // TYPE_DEFAULT lists the system apps, here only 设置; a tap stores it as enabled under
        // app_sys_list_infos.
        TabFragment others = TabFragment.newInstance(TabFragment.TYPE_DEFAULT);
        home.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, others).commitNow();
        ListView otherList = others.getView().findViewById(R.id.mode_list);
        assertEquals(Arrays.asList("设置"), names(otherList));
        tapRow(otherList, 0);
        assertEquals(Arrays.asList("com.android.settings"), enabled("app_sys_list_infos"));
    }

    /**
     * Installs the apps of this phone, then opens the main screen (which fetches the server's app
     * list). App.onCreate loaded the app list before they were installed; it is loaded again as a
     * new start of the app would.
     */
    private void openHome() {
        app = (App) RuntimeEnvironment.getApplication();
        // Waits until the start-up load has filled the list, so the clear and the reload below
        // begin after that load is done.
        waitFor(() -> !app.installedApps.isEmpty());
        install("com.tencent.mm", "微信", 0);
        install("tv.danmaku.bili", "哔哩哔哩", 0);
        install("com.example.notes", "记事本", 0);
        install("com.android.settings", "设置", ApplicationInfo.FLAG_SYSTEM);
        app.installedApps.clear();
        app.otherApps.clear();
        // Reloads into the same lists the app holds, which now include the four apps installed
        // above.
        AppListLoader.load(app.getPackageManager(), app.installedApps, app.otherApps);

        PreferenceCache.getInstance().putString("cid", "100001");
        PreferenceCache.getInstance().putBoolean("SHOULD_WELCOME_DLG_DISPLAY", false);
        home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        settle();
    }

    private void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The package manager gives this label when it loads the app's name, so the rows show
        // these names.
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM puts 设置 among the system apps instead of the user apps.
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The packages stored as enabled under the key. */
    private static List<String> enabled(String key) {
        List<String> packages = new ArrayList<>();
        // A missing key is read as an empty string; entries that are not enabled are skipped.
        for (PackageInfosNoIcon info : JsonUtil.fromJsonList(PreferenceCache.getInstance().getString(key, ""), PackageInfosNoIcon.class)) {
            if (info.isEnabled()) {
                packages.add(info.getPackageName());
            }
        }
        return packages;
    }

    /** The app names the rows show, as the adapter draws them. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Asks for a new row each time by passing no view to reuse, so the names come straight
            // from the adapter's data.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    private static Switch rowSwitch(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.enable_switch);
    }

    private static void tapRow(ListView list, int position) {
        // Clicks with the row's own view and uses the position as the id, then runs posted work so
        // the click's effects can be seen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ButterKnife re-enables clicks from a posted task: let it run after each tap. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
