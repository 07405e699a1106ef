/*
 * Lists the installed apps chosen for per-app acceleration and lets the user remove any of them.
 * Each onResume calls initList, which reads the saved per-app list into enabledInfos and keeps the
 * installed apps it marks enabled. loadServerApps then adds installed apps from the cached server
 * list that the user has not set. The result is sorted enabled-first into displayList and shown by
 * ModeAdapter. Confirming removal of a row marks the app disabled and user-set, rewrites both
 * saved lists and drops the row. selectedList, displayList and enabledInfos are fields shared by
 * all these methods, so enabledInfos must be loaded before loadServerApps reads it.
 */
package com.solvifen.aflycn.business.home;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseActivity;
import com.solvifen.aflycn.base.BaseActivity;
import com.solvifen.aflycn.business.dialog.HintTwobuttonDialog;
import com.solvifen.aflycn.business.dialog.WelcomeCallback;
import com.solvifen.aflycn.entities.MyAppInfo;
import com.solvifen.aflycn.entities.PackageJsonEntity;
import com.solvifen.aflycn.entities.PackageJsonNoImageEntity;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ModeSetActivity extends AbsBaseActivity {

    @BindView(R.id.ms_title_bar)
    TitleBar ms_title_bar;

    @BindView(R.id.mode_list)
    ListView modelist;
    ModeAdapter adapter;
    @BindView(R.id.app_add_btn)
    RelativeLayout app_add_btn;
    @BindView(R.id.acc_hint)
    LinearLayout acc_hint;
    @BindView(R.id.noAppImg)
    ImageView noAppImg;
    @BindView(R.id.app_setting_hint)
    TextView app_setting_hint;

    /**
     * Mode flags written to "mode_global" and "mode_app" by saveModeAndRefresh; onInitData turns
     * app mode on and global mode off, so the app-mode branches are the ones taken.
     */
    PackageJsonEntity.PackageInfos globalMode = new PackageJsonEntity.PackageInfos();
    PackageJsonEntity.PackageInfos appMode = new PackageJsonEntity.PackageInfos();
    /**
     * Rows the adapter shows; this same list object is handed to ModeAdapter and changed in place,
     * so it is cleared and refilled rather than reassigned.
     */
    List<PackageJsonEntity.PackageInfos> displayList = new ArrayList<>();
    /**
     * Saved per-app entries from "app_enabled_list_infos"; loadServerApps and the removal handler
     * read it, and saveEnabledList rebuilds it.
     */
    List<PackageJsonNoImageEntity.PackageInfosNoIcon> enabledInfos = new ArrayList<>();
    /**
     * Apps picked for acceleration in the current pass, from the saved list and the server list;
     * displayList is filled from it.
     */
    ArrayList<PackageJsonEntity.PackageInfos> selectedList = new ArrayList<>();
    boolean hasPendingChange = false, showHints = true, isLoading = false;

    @Override
    protected void onInitData() {
        super.onInitData();
        ms_title_bar.setMiddleTitleText("应用模式支持列表", getResources().getColor(R.color.font_black_2A2A2A));
        globalMode.setEnabled(false);
        appMode.setEnabled(true);
        // Tapping the empty-list hint opens the app picker, the same screen the add button and the
        // no-app image open in onClick.
        acc_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.startActivity(ModeSetActivity.this, AppSelectActivity.class);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mode_set;
    }


    @OnClick({R.id.app_add_btn, R.id.noAppImg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_add_btn:
            case R.id.noAppImg:
                BaseActivity.startActivity(this, AppSelectActivity.class);
                break;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        LogUtils.debug(getClass(), " onPointerCaptureChanged === " + hasCapture);
    }

    /**
     * Sets up the list's adapter and row-click handler, then rebuilds selectedList and displayList
     * from saved data and picks which hint is visible. A new adapter is created on every call, and
     * onResume calls this each time the screen comes back.
     */
    private void initList() {
        adapter = new ModeAdapter(this, 0, displayList);
        modelist.setAdapter(adapter);
        modelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                LogUtils.debug(getClass(), "item " + i + "is checked === ");
                // On confirm, the app at row i is turned off and marked user-set in selectedList,
                // displayList and enabledInfos, saved, and then removed from the two display
                // lists.
                Dialog dialog = new HintTwobuttonDialog(activity).setListener(new WelcomeCallback() {
                    @Override
                    public void onConfirm() {
                        if (selectedList.get(i).isEnabled()) {
                            selectedList.get(i).setEnabled(false);
                        } else {
                            selectedList.get(i).setEnabled(false);
                        }
                        selectedList.get(i).setUserSetted(true);
                        displayList.get(i).setEnabled(false);
                        displayList.get(i).setUserSetted(true);
                        enabledInfos.get(i).setEnabled(false);
                        enabledInfos.get(i).setUserSetted(true);
                        ToastUtil.show("本配置断开重连后生效");
                        PreferenceCache.getInstance().putBoolean("isAppModeSettd", true);
                        // Only the tapped app is rewritten in "app_list_infos", marked disabled
                        // and user-set.
                        saveAppListInfos(Collections.singletonList(displayList.get(i)), false);
                        // This runs before the removes below, so the tapped app is still in
                        // displayList and is saved with enabled false and user-set true. That
                        // saved entry is what keeps loadServerApps from adding the app back on the
                        // next initList.
                        saveEnabledList(displayList, null);
                        selectedList.remove(i);
                        displayList.remove(i);
                        // Records whether any selected app is left; removing the last one stores
                        // true.
                        if (selectedList.size() == 0) {
                            PreferenceCache.getInstance().putBoolean("isAppListSettEmpty", true);
                        } else {
                            PreferenceCache.getInstance().putBoolean("isAppListSettEmpty", false);
                        }
                        adapter.updateItems(displayList);
                        // With no rows left, the empty hint replaces the settings hint, matching
                        // what initList shows.
                        if (displayList.size() < 1) {
                            acc_hint.setVisibility(View.VISIBLE);
                            app_setting_hint.setVisibility(View.INVISIBLE);
                        } else {
                            acc_hint.setVisibility(View.INVISIBLE);
                            app_setting_hint.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }).setMessage("确认取消" + selectedList.get(i).getAppName() + "应用加速？");
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // Runs as soon as the dialog is shown, before the user answers, so the mode flags
                // and the enabled list are saved from selectedList as it stands at that moment.
                saveModeAndRefresh();
            }
        });
        // Both lists are emptied so that a later resume does not append the same apps a second
        // time.
        enabledInfos.clear();
        selectedList.clear();
        String enabled = PreferenceCache.getInstance().getString("app_enabled_list_infos", null);
        List<MyAppInfo> infos = App.getInstance().installedApps;//当前手机安装的app
        // With no saved string, enabledInfos stays the empty list cleared above, which sends
        // loadServerApps into its first-run branch.
        if (!TextUtils.isEmpty(enabled)) {
            enabledInfos = JsonUtil.fromJsonList(enabled, PackageJsonNoImageEntity.PackageInfosNoIcon.class);
        }
        // For each installed app, the first saved entry with the same package name, ignoring case,
        // decides it. Only enabled entries become rows; for a disabled entry the new object is
        // built but not kept.
        for (int i = 0; i < infos.size(); i++) {//添加代理的列表
            MyAppInfo app = infos.get(i);
            PackageJsonEntity.PackageInfos enabledInfo = new PackageJsonEntity.PackageInfos();
            for (int j = 0; j < enabledInfos.size(); j++) {
                if (app.getPackageName().equalsIgnoreCase(enabledInfos.get(j).getPackageName())) {
                    if (enabledInfos.get(j).isEnabled()) {//代理的列表
                        enabledInfo.setUserSetted(true);
                        enabledInfo.setEnabled(enabledInfos.get(j).isEnabled());
                        enabledInfo.setIcon(app.getImage());
                        enabledInfo.setAppName(app.getAppName());
                        enabledInfo.setPackageName(app.getPackageName());
                        selectedList.add(enabledInfo);
                    } else {//未代理列表
                        enabledInfo.setUserSetted(false);
                        enabledInfo.setEnabled(false);
                    }
                    break;
                }
            }
        }
        displayList.clear();
        // Must come after enabledInfos is loaded, because it decides which server-listed apps to
        // append to selectedList from those saved entries.
        loadServerApps("");
        // The sort is stable, so the order inside the enabled group and inside the disabled group
        // is kept.
        sortEnabledFirst(selectedList);
        displayList.addAll(selectedList);
        adapter.updateItems(displayList);
        // Marks every shown app enabled and user-set in "app_list_infos".
        saveAppListInfos(displayList, true);

        // Because app mode is on, the empty hint shows only when there are no rows; the add button
        // is shown in both cases.
        if (appMode.isEnabled()) {
            if (displayList.size() < 1) {
                acc_hint.setVisibility(View.VISIBLE);
                app_setting_hint.setVisibility(View.INVISIBLE);
            } else {
                acc_hint.setVisibility(View.INVISIBLE);
                app_setting_hint.setVisibility(View.VISIBLE);
            }
            app_add_btn.setVisibility(View.VISIBLE);
        } else {
            acc_hint.setVisibility(View.VISIBLE);
            app_add_btn.setVisibility(View.VISIBLE);
            app_setting_hint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Appends every given installed app to selectedList as not set and not enabled, then empties
     * the shown rows.
     */
    private void loadSelectedApps(List<MyAppInfo> infos) {
        for (int i = 0; i < infos.size(); i++) {
            MyAppInfo app = infos.get(i);
            PackageJsonEntity.PackageInfos infoModel = new PackageJsonEntity.PackageInfos();
            infoModel.setUserSetted(false);
            infoModel.setEnabled(false);
            infoModel.setIcon(app.getImage());
            infoModel.setAppName(app.getAppName());
            infoModel.setPackageName(app.getPackageName());
            selectedList.add(infoModel);
        }
        displayList.clear();
        adapter.updateItems(displayList);
    }

    /**
     * Orders enabled entries before disabled ones and leaves ties in place; for example [A off, B
     * on, C on] becomes [B, C, A], since Collections.sort is stable.
     */
    private void sortEnabledFirst(List<PackageJsonEntity.PackageInfos> myAppInfos) {
        Collections.sort(myAppInfos, new Comparator<PackageJsonEntity.PackageInfos>() {
            @Override
            public int compare(PackageJsonEntity.PackageInfos info1, PackageJsonEntity.PackageInfos info2) {
                boolean enabled = info1.isEnabled();
                boolean enabled1 = info2.isEnabled();
                // XOR is true only when exactly one of the two is enabled, and that one sorts
                // first.
                if (enabled ^ enabled1)
                {
                    return enabled ? -1 : 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Appends to selectedList, marked enabled, each installed app that also appears in the cached
     * server list, subject to the user's saved choices. Example: with saved entries for x (not
     * user-set) and z, and server apps x and y both installed, only x is added, because y has no
     * saved entry.
     */
    private void loadServerApps(String serverApps) {

        String serverAppsStr = PreferenceCache.getInstance().getString("app_list_FROM_SER", "");
        ArrayList<PackageJsonEntity.PackageInfos> packageInfos = JsonUtil.fromJson(serverAppsStr, PackageJsonEntity.class).getPackageInfos();
        List<MyAppInfo> infos = App.getInstance().installedApps;
        // Set once the user has removed an app; it blocks the first-run branch below.
        boolean isModeSet = PreferenceCache.getInstance().getBoolean("isAppModeSettd", false);
        for (int i = 0; i < infos.size(); i++) {
            MyAppInfo localPackage = infos.get(i);
            for (int j = 0; j < packageInfos.size(); j++) {
                PackageJsonEntity.PackageInfos serPackage = packageInfos.get(j);
                if (localPackage.getPackageName().equalsIgnoreCase(serPackage.getPackageName())) {
                    // With saved entries, a server app is added only when it has a saved entry
                    // that is not user-set; an app the user removed was saved as user-set and
                    // stays out.
                    if (enabledInfos.size() > 0) {
                        for (int k = 0; k < enabledInfos.size(); k++) {
                            if (serPackage.getPackageName().equalsIgnoreCase(enabledInfos.get(k).getPackageName())) {//比较服务端app和本地设置app列表
                                if (!enabledInfos.get(k).isUserSetted()) {//本地配置中对此用户未设置使用，加入服务端app
                                    serPackage.setEnabled(true);
                                    serPackage.setIcon(localPackage.getImage());
                                    serPackage.setAppName(serPackage.getAppName());
                                    serPackage.setPackageName(serPackage.getPackageName());
                                    selectedList.add(serPackage);
                                }
                            }
                        }
                    } else {
                        // First run with no saved entries: every installed server app is added
                        // enabled and marked user-set, unless the user has already removed an app.
                        if (!isModeSet) {
                            serPackage.setEnabled(true);
                            serPackage.setIcon(localPackage.getImage());
                            serPackage.setAppName(serPackage.getAppName());
                            serPackage.setPackageName(serPackage.getPackageName());
                            serPackage.setUserSetted(true);
                            selectedList.add(serPackage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the given apps user-set and enabled (or not) in "app_list_infos", the list that
     * connect reads, so the tunnel takes the apps this screen lists.
     */
    private void saveAppListInfos(List<PackageJsonEntity.PackageInfos> apps, boolean enabled) {
        String app_cache = PreferenceCache.getInstance().getString("app_list_infos", null);
        List<MyAppInfo> infos = App.getInstance().installedApps;
        List<PackageJsonNoImageEntity.PackageInfosNoIcon> caches = new ArrayList<>();
        // With nothing cached yet, the cache is seeded with every installed app, each not set and
        // not enabled.
        if (TextUtils.isEmpty(app_cache)) {
            for (int j = 0; j < infos.size(); j++) {
                PackageJsonNoImageEntity.PackageInfosNoIcon infoTmp = new PackageJsonNoImageEntity.PackageInfosNoIcon();
                MyAppInfo appInfo = infos.get(j);
                infoTmp.setAppName(appInfo.getAppName());
                infoTmp.setPackageName(appInfo.getPackageName());
                infoTmp.setUserSetted(false);
                infoTmp.setEnabled(false);
                caches.add(infoTmp);
            }
        } else {
            caches = JsonUtil.fromJsonList(app_cache, PackageJsonNoImageEntity.PackageInfosNoIcon.class);
        }
        // Each given app updates the first cache entry with the same package name, ignoring case;
        // an app with no entry adds nothing.
        for (PackageJsonEntity.PackageInfos app : apps) {
            for (PackageJsonNoImageEntity.PackageInfosNoIcon cacheTmp : caches) {
                if (app.getPackageName().equalsIgnoreCase(cacheTmp.getPackageName())) {
                    cacheTmp.setEnabled(enabled);
                    cacheTmp.setUserSetted(true);
                    break;
                }
            }
        }
        // The whole cache is written back, so entries for apps not passed in keep their earlier
        // values.
        PreferenceCache.getInstance().putString("app_list_infos", JsonUtil.toJson(caches));
    }

    /**
     * Replaces enabledInfos with icon-free copies of both lists, enabled first and then
     * notEnabled, keeping each item's enabled and user-set flags, and saves it to
     * "app_enabled_list_infos". A null notEnabled adds nothing.
     */
    private void saveEnabledList(List<PackageJsonEntity.PackageInfos> enabled, List<PackageJsonEntity.PackageInfos> notEnabled) {
        List<PackageJsonEntity.PackageInfos> allEnabled = new ArrayList<>();
        allEnabled.addAll(enabled);
        if (null != notEnabled) {
            allEnabled.addAll(notEnabled);
        }
        // Clearing first means the saved list holds exactly what is passed in, and earlier entries
        // not passed are dropped.
        enabledInfos.clear();
        for (int i = 0; i < allEnabled.size(); i++) {
            PackageJsonNoImageEntity.PackageInfosNoIcon infoTmp = new PackageJsonNoImageEntity.PackageInfosNoIcon();
            PackageJsonEntity.PackageInfos appInfo = allEnabled.get(i);
            infoTmp.setAppName(appInfo.getAppName());
            infoTmp.setPackageName(appInfo.getPackageName());
            infoTmp.setUserSetted(appInfo.isUserSetted());
            infoTmp.setEnabled(appInfo.isEnabled());
            enabledInfos.add(infoTmp);
        }
        PreferenceCache.getInstance().putString("app_enabled_list_infos", JsonUtil.toJson(enabledInfos));
    }

    /**
     * Saves both mode flags, refills displayList from selectedList when app mode is on, saves the
     * enabled list and redraws the rows.
     */
    private void saveModeAndRefresh() {
        PreferenceCache.getInstance().putBoolean("mode_global", globalMode.isEnabled());
        PreferenceCache.getInstance().putBoolean("mode_app", appMode.isEnabled());
        LogUtils.debug(this.getClass(), "=== ==============================");
        displayList.clear();
        if (appMode.isEnabled()) {
            displayList.addAll(selectedList);
            saveEnabledList(displayList, null);
        } else {
            saveEnabledList(displayList, selectedList);
        }
        adapter.updateItems(displayList);

        // Here the empty hint stays visible while fewer than three apps are shown, so two rows
        // still show it.
        if (appMode.isEnabled() && displayList.size() < 3) {
            acc_hint.setVisibility(View.VISIBLE);
        } else {
            acc_hint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        displayList.clear();
        initList();
    }

    /**
     * Shows one row per app with its icon, its name and a delete mark. getView inflates
     * layout_mode_smart_global itself, so the resource id passed in, 0 here, is only stored.
     */
    public class ModeAdapter extends ArrayAdapter<PackageJsonEntity.PackageInfos> {
        List<PackageJsonEntity.PackageInfos> items;
        PackageManager packageManager;
        private int layoutResId;

        public ModeAdapter(Context context, int resource, List<PackageJsonEntity.PackageInfos> items) {
            super(context, resource, items);
            this.layoutResId = resource;
            this.items = items;
            packageManager = context.getPackageManager();
        }

        /**
         * Every caller passes displayList, the same list given to the constructor, so the base
         * adapter's count and getItem follow its changes and this call only has to trigger a
         * redraw.
         */
        public void updateItems(List<PackageJsonEntity.PackageInfos> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int pos, View v, ViewGroup container) {
            try {
                PackageJsonEntity.PackageInfos appInfo = getItem(pos);

                ViewHolder holder = new ViewHolder();
                // A recycled row already carries its ViewHolder in its tag, so only new rows are
                // inflated and have their views looked up.
                if (v == null) {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.layout_mode_smart_global, container, false);
                    holder.radio = v.findViewById(R.id.radio);
                    holder.appItem = v.findViewById(R.id.app_item);
                    holder.appIcon = v.findViewById(R.id.app_icon);
                    holder.appName = v.findViewById(R.id.app_name);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
                }
                holder.radio.setVisibility(View.VISIBLE);
                holder.appItem.setVisibility(View.VISIBLE);
                holder.radio.setImageResource(R.mipmap.appdel);
                holder.appIcon.setImageDrawable(appInfo.getIcon());
                // The name comes from items and the icon from getItem; both read displayList, so
                // they describe the same app.
                holder.appName.setText(items.get(pos).getAppName());

            } catch (Throwable t) {
                throw t;
            }
            return v;
        }

        class ViewHolder {
            ImageView radio;
            RelativeLayout appItem;
            ImageView appIcon;
            TextView appName;
        }

    }
}
