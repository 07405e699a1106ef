/*
 * Builds a switch list of apps for one of two groups and keeps each app's on/off state in
 * preferences. fragType, read from the arguments in onCreate before onCreateView runs, picks both
 * the source list (App.installedApps or App.otherApps) and the preference key. setupList merges
 * the saved JSON with the current apps and lets markEnabledFromServer switch on apps the user has
 * not touched. It then sorts enabled apps before disabled ones, shows them and saves the result. A
 * row tap flips one app, marks it as set by the user, and saves again.
 */
package com.solvifen.aflycn.business.home;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.entities.MyAppInfo;
import com.solvifen.aflycn.entities.PackageJsonEntity;
import com.solvifen.aflycn.entities.PackageJsonNoImageEntity;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.ToastUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TabFragment extends Fragment {

    /**
     * Assigned in initViews from R.id.mode_list; row taps on it are handled in setupList.
     */
    ListView listView;
    AppListAdapter adapter;

    /**
     * Set from the "fragType" argument in onCreate. Its default of 0 equals TYPE_APP, so a
     * fragment without arguments shows installedApps and uses the "app_list_infos" key.
     */
    private int fragType = 0;

    public static int TYPE_DEFAULT = 1;
    public static int TYPE_APP = 0;

    /**
     * 列表展示的信息
     */
    List<PackageJsonEntity.PackageInfos> displayedApps = new ArrayList<>();

    /**
     * 保存的列表信息
     */
    List<PackageJsonNoImageEntity.PackageInfosNoIcon> savedInfos = new ArrayList<>();
    /**
     * 所有应用列表
     */
    ArrayList<PackageJsonEntity.PackageInfos> allApps = new ArrayList<>();
    /**
     * Not read or written anywhere in this class.
     */
    boolean hasLoaded = false;

    /**
     * 视图初始化
     */
    private void initViews(View rootView) {
        // setupList uses listView right away, so the lookup must come first.
        listView = rootView.findViewById(R.id.mode_list);
        setupList();
    }

    /**
     * 应用列表初始化
     * 1, 读取本地保存的应用状态，没有保存时按已安装应用生成默认状态
     * 2, 合并已安装应用和保存的状态，再标记服务器下发的应用
     * 3, 已开启和未开启的应用分别排序后显示并保存
     * 4, 增加点击列表的事件，标记应用开启或关闭
     */
    private void setupList() {
        // The adapter is built on the same displayedApps list object, so the clear-and-refill
        // steps below change what it shows.
        adapter = new AppListAdapter(getContext(), 0, displayedApps);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogUtils.log(getClass(), "item " + i + "is checked === ");
                ToastUtil.show("本配置断开重连后生效");

                // Index i is used on allApps because displayedApps is always refilled from allApps
                // in the same order. For example, tapping the third row (i = 2) flips
                // allApps.get(2). The list is not re-sorted here, so the row stays in place until
                // setupList runs again.
                boolean currentStatus = !allApps.get(i).isEnabled();
                allApps.get(i).setEnabled(currentStatus);
                // Marking the app as user-set keeps markEnabledFromServer from overriding this
                // choice on later loads.
                allApps.get(i).setUserSetted(true);
                displayedApps.clear();
                displayedApps.addAll(allApps);
                saveSettings(displayedApps, null);
                adapter.updateItems(displayedApps);

                // Every tap stores true under "mode_app", whichever way the switch moved.
                PreferenceCache.getInstance().putBoolean("mode_app", true);
            }
        });

        // Both lists are emptied first, so repeated setupList calls rebuild the lists rather than
        // append duplicates.
        savedInfos.clear();
        allApps.clear();
        // 本地保存的应用状态
        String savedJson = PreferenceCache.getInstance().getString(fragType == TYPE_APP ? "app_list_infos" : "app_sys_list_infos", null);
        List<MyAppInfo> installedAppsList = null;
        if (fragType == TYPE_APP) {
            installedAppsList = App.getInstance().installedApps;
        } else {
            installedAppsList = App.getInstance().otherApps;
        }
        //空时，说明是第一次进入这个列表。

        if (TextUtils.isEmpty(savedJson)) {
            for (int j = 0; j < installedAppsList.size(); j++) {
                PackageJsonNoImageEntity.PackageInfosNoIcon item = new PackageJsonNoImageEntity.PackageInfosNoIcon();
                MyAppInfo appInfo = installedAppsList.get(j);
                item.setAppName(appInfo.getAppName());
                item.setPackageName(appInfo.getPackageName());
                item.setUserSetted(false);
                item.setEnabled(false);
                savedInfos.add(item);
            }
        } else {
            // The parsed list replaces the savedInfos object. Saved apps that are no longer in
            // installedAppsList are dropped, because the merge below walks only the current apps.
            savedInfos = JsonUtil.fromJsonList(savedJson, PackageJsonNoImageEntity.PackageInfosNoIcon.class);
        }
        for (int i = 0; i < installedAppsList.size(); i++) {
            MyAppInfo appInfo = installedAppsList.get(i);
            PackageJsonEntity.PackageInfos item = new PackageJsonEntity.PackageInfos();

            for (int j = 0; j < savedInfos.size(); j++) {
                // Package names match case-insensitively, and the break keeps only the first saved
                // match. An app that is saved but not user-set is forced off here, so only the
                // server list can enable it.
                if (appInfo.getPackageName().equalsIgnoreCase(savedInfos.get(j).getPackageName())) {
                    //保存过了
                    //判断保存的应用APP是否是 用户设置过
                    if(savedInfos.get(j).isUserSetted()) {
                        item.setUserSetted(true);
                        item.setEnabled(savedInfos.get(j).isEnabled());
                    }else {
                        //默认是未开启
                        item.setUserSetted(false);
                        item.setEnabled(false);
                    }
                    break;
                }
            }

            item.setIcon(appInfo.getImage());
            item.setAppName(appInfo.getAppName());
            item.setPackageName(appInfo.getPackageName());
            allApps.add(item);
        }
        displayedApps.clear();
        // Must run before the split below, so that apps enabled from the server list land in the
        // enabled group.
        markEnabledFromServer("");

        List<PackageJsonEntity.PackageInfos> enabledInfos = new ArrayList<>();
        List<PackageJsonEntity.PackageInfos> disabledInfos = new ArrayList<>();


        // Splits apps by their final enabled flag: user choice first, otherwise the server list.
        for(int i=0;i<allApps.size();i++){
            if(allApps.get(i).isEnabled()){
                enabledInfos.add(allApps.get(i));
            }else{
                disabledInfos.add(allApps.get(i));
            }
        }
        //需要给两个list进行排序
        sortByName(enabledInfos);
        sortByName(disabledInfos);

        // Rebuilds allApps as enabled apps then disabled apps, each group sorted by name. For
        // example, enabled {B} and disabled {C, A} become B, A, C.
        allApps.clear();
        allApps.addAll(enabledInfos);
        allApps.addAll(disabledInfos);
        displayedApps.addAll(allApps);
        adapter.updateItems(displayedApps);
        //更新列表中的状态再保存
        saveSettings(displayedApps, null);
    }


    private void appendUnsetApps(List<MyAppInfo> unsetApps) {
        for (int i = 0; i < unsetApps.size(); i++) {
            MyAppInfo appInfo = unsetApps.get(i);
            PackageJsonEntity.PackageInfos item = new PackageJsonEntity.PackageInfos();
            item.setUserSetted(false);
            item.setEnabled(false);

            item.setIcon(appInfo.getImage());
            item.setAppName(appInfo.getAppName());
            item.setPackageName(appInfo.getPackageName());
            allApps.add(item);
        }
        displayedApps.clear();
        adapter.updateItems(displayedApps);
    }

    public static TabFragment newInstance(int viewType) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        args.putInt("fragType", viewType);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Reads the server package list from "app_list_FROM_SER". For each app not set by the user, it
     * turns the app on if any server entry has the same package name, ignoring case. User-set apps
     * keep their choice, and no app is turned off here.
     */
    private void markEnabledFromServer(String str) {
        String enabledApps = PreferenceCache.getInstance().getString("app_list_FROM_SER", "");
        PackageJsonEntity enabledEntity = JsonUtil.fromJson(enabledApps, PackageJsonEntity.class);
        List<PackageJsonEntity.PackageInfos> enabledList = enabledEntity.getPackageInfos();

        List<PackageJsonEntity.PackageInfos> newList = new ArrayList<>();
        for (int i = 0; i < allApps.size(); i++) {
            PackageJsonEntity.PackageInfos app = allApps.get(i);
            for (int j = 0; j < enabledList.size(); j++) {
                if (app.getPackageName().equalsIgnoreCase(enabledList.get(j).getPackageName())
                        && !app.isUserSetted()) {
                    app.setEnabled(true);
                }
            }
            app.setIcon(allApps.get(i).getIcon());
            app.setAppName(allApps.get(i).getAppName());
            app.setPackageName(allApps.get(i).getPackageName());
            newList.add(app);
        }
        allApps.clear();
        allApps.addAll(newList);

    }

    /**
     * 保存应用设置
     *
     */
    private void saveSettings(List<PackageJsonEntity.PackageInfos> displayapps, List<PackageJsonEntity.PackageInfos> hiddenList) {
        List<PackageJsonEntity.PackageInfos> tempList = new ArrayList<>();
        tempList.addAll(displayapps);
        if (hiddenList != null) {
            tempList.addAll(hiddenList);
        }
        savedInfos.clear();
        for(int i=0;i<tempList.size();i++){
            PackageJsonNoImageEntity.PackageInfosNoIcon entity = new PackageJsonNoImageEntity.PackageInfosNoIcon();
            PackageJsonEntity.PackageInfos info=tempList.get(i);
            entity.setAppName(info.getAppName());
            entity.setPackageName(info.getPackageName());
            entity.setUserSetted(info.isUserSetted());
            entity.setEnabled(info.isEnabled());
            savedInfos.add(entity);
        }


        String json = JsonUtil.toJson(savedInfos);
        PreferenceCache.getInstance().putString(fragType == TYPE_APP ? "app_list_infos" : "app_sys_list_infos", json);
    }

    /**
     * Sorts the list in place using a Collator for Locale.CHINA, so names are ordered by that
     * locale's rules rather than by raw char values. Collections.sort is stable, so equal names
     * keep their order.
     */
    private void sortByName(List<PackageJsonEntity.PackageInfos> installedAppInfos) {
        final Collator collator = Collator.getInstance(Locale.CHINA);

        Collections.sort(installedAppInfos, (packageInfos, t1) -> collator.compare(packageInfos.getAppName(), t1.getAppName()));
    }



    /**
     *
     * 应用数据适配器
     */
    public class AppListAdapter extends ArrayAdapter<PackageJsonEntity.PackageInfos> {
        /**
         * Stored from the constructor, but getView always inflates
         * R.layout.layout_mode_smart_global.
         */
        private int layoutRes;

        List<PackageJsonEntity.PackageInfos> items;
        PackageManager packageManager;

        public AppListAdapter(Context context, int resource, List<PackageJsonEntity.PackageInfos> objects) {
            super(context, resource, objects);
            layoutRes = resource;
            items = objects;
            packageManager = context.getPackageManager();
        }

        /**
         * Replaces the list used for row names and asks the ListView to redraw.
         */
        public void updateItems(List<PackageJsonEntity.PackageInfos> newItems) {
            items = newItems;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                PackageJsonEntity.PackageInfos item = getItem(position);
                ViewHolder holder;
                // Inflates a row and caches its child views in a ViewHolder tag only for new rows.
                // Recycled rows reuse the holder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_mode_smart_global, parent, false);
                    holder = new ViewHolder();

                    holder.radio = (ImageView) convertView.findViewById(R.id.radio);
                    holder.appItem = (RelativeLayout) convertView.findViewById(R.id.app_item);

                    holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                    holder.appName = (TextView) convertView.findViewById(R.id.app_name);
                    holder.textContainer = (LinearLayout) convertView.findViewById(R.id.text_container);
                    holder.enableSwitch = (Switch) convertView.findViewById(R.id.enable_switch);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Visibilities are reset on every bind because a recycled row may carry state from
                // another position. Each row shows the switch and hides the radio icon and text
                // container.
                holder.appItem.setVisibility(View.VISIBLE);
                holder.textContainer.setVisibility(View.INVISIBLE);
                holder.radio.setVisibility(View.GONE);
                holder.enableSwitch.setVisibility(View.VISIBLE);
                holder.appItem.setVisibility(View.VISIBLE);

                holder.appIcon.setImageDrawable(item.getIcon());
                holder.appName.setText(items.get(position).getAppName());
                // The switch only shows the state. Toggling happens in the list's item-click
                // listener.
                holder.enableSwitch.setChecked(item.isEnabled());
                return convertView;
            } catch (Throwable e) {
                throw e;
            }
        }


        /**
         * Caches the row's child views so a recycled row skips findViewById.
         */
        class ViewHolder {
            ImageView radio;

            RelativeLayout appItem;

            ImageView appIcon;
            TextView appName;

            LinearLayout textContainer;
            TextView summaryText;
            TextView detailText;
            Switch enableSwitch;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Runs before onCreateView, so setupList sees the right fragType.
            fragType = args.getInt("fragType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the fragment layout and builds the list at once, so the saved state is merged
        // and saved again each time the view is created.
        View rootView = inflater.inflate(R.layout.fragment_setting_layout, container, false);
        initViews(rootView);
        return rootView;
    }
}
