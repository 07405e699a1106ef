/*
 * Lets the user pick installed apps for the acceleration list, showing them in a searchable
 * ListView and persisting each app's choice to PreferenceCache. initList merges the installed apps
 * from App with the saved choices and with the server-supplied list, saves the result, sorts
 * enabled apps last and fills the adapter. A tap only ever enables an app, then rewrites the saved
 * lists. The search box filters a snapshot taken at startup. The lists share the same entry
 * objects, so a change made through one is seen through the others.
 */
package com.solvifen.aflycn.business.home;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseActivity;
import com.solvifen.aflycn.entities.MyAppInfo;
import com.solvifen.aflycn.entities.PackageJsonEntity;
import com.solvifen.aflycn.entities.PackageJsonNoImageEntity;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AppSelectActivity extends AbsBaseActivity {
    @BindView(R.id.app_list)
    ListView app_list;

    AppListAdapter adapter;

    @BindView(R.id.serch_clear)
    ImageView serch_clear;

    @BindView(R.id.search_input)
    EditText search_input;

    @BindView(R.id.ms_title_bar)
    TitleBar ms_title_bar;
    /**
     * shownInfos is the adapter's own backing list: updateList clears and refills it. It is
     * cleared before being passed to saveAppLists so that its entries are not saved twice
     * alongside infoList.
     */
    List<PackageJsonEntity.PackageInfos> shownInfos = new ArrayList<>();
    /**
     * allInfos is filled once at the end of initList and is the list every search scans.
     */
    List<PackageJsonEntity.PackageInfos> allInfos = new ArrayList<>();
    /**
     * savedInfos holds the icon-less records read from or written to app_list_infos. enabledInfos
     * holds only the enabled ones, which are written to app_enabled_list_infos.
     */
    List<PackageJsonNoImageEntity.PackageInfosNoIcon> savedInfos = new ArrayList<>();
    List<PackageJsonNoImageEntity.PackageInfosNoIcon> enabledInfos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_select;
    }

    /**
     * infoList is the full list of installed apps, shown when no search is active. searchResults
     * holds the current matches, and whether it has entries decides which list a tap indexes into.
     */
    ArrayList<PackageJsonEntity.PackageInfos> infoList = new ArrayList<>();
    List<PackageJsonEntity.PackageInfos> searchResults = new ArrayList<>();

    @BindView(R.id.not_found)
    LinearLayout not_found;

    private void initList() {
        adapter = new AppListAdapter(AppSelectActivity.this, shownInfos);
        app_list.setAdapter(adapter);
        //点击事件
        app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                String appName = "";

                LogUtils.debug(getClass(), "item " + i + "is checked === ");
                // The tap position i is read against searchResults whenever it has entries,
                // otherwise against infoList. After any text change searchResults has entries,
                // even for an empty query, because every name contains the empty string. The toast
                // appears only when the app was not enabled before the tap.
                if (searchResults.size() > 0) {
                    boolean wasEnabled = searchResults.get(i).isEnabled();
                    searchResults.get(i).setEnabled(true);
                    searchResults.get(i).setUserSetted(true);
                    appName = searchResults.get(i).getAppName();
                    if (!wasEnabled) {
                        ToastUtil.showToast("已添加到加速列表内 \n返回加速页，断开重连生效!");
                    }
                } else {
                    appName = infoList.get(i).getAppName();
                    if (!infoList.get(i).isEnabled()) {
                        ToastUtil.showToast("已添加到加速列表内 \n返回加速页，断开重连生效!");
                    }
                }

                // Enables every entry whose name matches the tapped one, ignoring case. For
                // example, two apps both labelled Mail are both enabled by one tap.
                for (int j = 0; j < infoList.size(); j++) {

                    if (appName.equalsIgnoreCase(infoList.get(j).getAppName())) {

                        infoList.get(j).setEnabled(true);
                        infoList.get(j).setUserSetted(true);
                    }
                }
                LogUtils.debug(getClass(), "=== ==============================");
                // The whole infoList is persisted on each tap. The adapter is then refilled from
                // whichever list is in use, so the add-button image updates.
                shownInfos.clear();
                saveAppLists(shownInfos, infoList);
                if (searchResults.size() > 0) {
                    adapter.updateList(searchResults);
                } else {
                    adapter.updateList(infoList);
                }
            }
        });

        //显示前储存逻辑
        savedInfos.clear();
        // The null default plus isEmpty makes both a missing key and a stored empty string count
        // as a first run. On a first run every installed app starts as not user-set and disabled.
        String savedString = PreferenceCache.getInstance().getString("app_list_infos", null);
        List<MyAppInfo> installedApps = App.getInstance().installedApps;
        if (TextUtils.isEmpty(savedString)) {//第一个来读取时，savedString 为空
            for (int i = 0; i < installedApps.size(); i++) {
                PackageJsonNoImageEntity.PackageInfosNoIcon infos = new PackageJsonNoImageEntity.PackageInfosNoIcon();
                MyAppInfo appInfo = installedApps.get(i);
                infos.setAppName(appInfo.getAppName());
                infos.setPackageName(appInfo.getPackageName());
                infos.setUserSetted(false);
                infos.setEnabled(false);
                savedInfos.add(infos);
            }
        } else {
            savedInfos = JsonUtil.fromJsonList(savedString, PackageJsonNoImageEntity.PackageInfosNoIcon.class);//savedInfos 由已保存的 appList 赋值
        }
        //循环添加app到infoList，按已保存的用户设置决定是否选中
        for (int i = 0; i < installedApps.size(); i++) {
            MyAppInfo appInfo = installedApps.get(i);
            PackageJsonEntity.PackageInfos infos = new PackageJsonEntity.PackageInfos();
            // Matches saved records by package name, ignoring case, and stops at the first hit. A
            // user-set record keeps its saved enabled state; any other record is reset to disabled
            // and not user-set. Saved records for apps that are no longer installed are dropped,
            // because only installed apps are looped over.
            for (int j = 0; j < savedInfos.size(); j++) {
                if (appInfo.getPackageName().equalsIgnoreCase(savedInfos.get(j).getPackageName())) {
                    if (savedInfos.get(j).isUserSetted()) {
                        infos.setUserSetted(true);
                        infos.setEnabled(savedInfos.get(j).isEnabled());
                    } else {
                        infos.setUserSetted(false);
                        infos.setEnabled(false);

                    }
                    break;
                }
            }
            // The icon and names always come from the installed app, not from the saved record.
            infos.setIcon(appInfo.getImage());
            infos.setAppName(appInfo.getAppName());
            infos.setPackageName(appInfo.getPackageName());
            infoList.add(infos);
        }
        shownInfos.clear();
        // Runs before sorting, so any apps it enables are moved after the disabled ones. allInfos
        // and the adapter then take the sorted list.
        applyServerDefaults("");

        // 已选中的app排到未选中的后面
        sortEnabledLast(infoList);
        shownInfos.addAll(infoList);
        //复制一份
        allInfos.addAll(infoList);
        adapter.updateList(infoList);
    }

    //app_list_FROM_SER
    private void applyServerDefaults(String appList) {
        // Any installed app whose package appears in app_list_FROM_SER is enabled and marked
        // user-set, unless the user already set it. Because it is marked user-set, later loads
        // keep its state from app_list_infos instead of applying the server list again. For
        // example, a server-listed app saved as user-set and disabled stays disabled.
        String appListSaved = PreferenceCache.getInstance().getString("app_list_FROM_SER", "");
        ArrayList<PackageJsonEntity.PackageInfos> packageInfos = JsonUtil.fromJson(appListSaved, PackageJsonEntity.class).getPackageInfos();
        //更新当前下发的列表
        ArrayList<PackageJsonEntity.PackageInfos> itemList = new ArrayList<>();
        for (int i = 0; i < infoList.size(); i++) {
            PackageJsonEntity.PackageInfos infos = infoList.get(i);
            for (int j = 0; j < packageInfos.size(); j++) {
                if (infos.getPackageName().equalsIgnoreCase(packageInfos.get(j).getPackageName())) {
                    if (!infos.isUserSetted()) {
                        infos.setEnabled(true);
                        infos.setUserSetted(true);
                    }
                }
            }
            infos.setIcon(infoList.get(i).getIcon());
            infos.setAppName(infoList.get(i).getAppName());
            infos.setPackageName(infoList.get(i).getPackageName());
            // itemList keeps the same entry objects in the same order. It is needed because
            // infoList is cleared below before being refilled.
            itemList.add(infos);
        }

        //保存当前列表
        shownInfos.clear();
        // Saves before infoList is rebuilt, so the persisted state already includes the apps
        // enabled from the server list.
        saveAppLists(shownInfos, infoList);
        infoList.clear();
        infoList.addAll(itemList);
    }

    /**
     * Concatenates list1 then list2, where only list2 may be null, and converts each entry to a
     * record without the icon. It then rewrites both preference keys plus isAppListSettEmpty. For
     * example, three apps with one enabled store three records, one enabled record and
     * isAppListSettEmpty false.
     */
    private void saveAppLists(List<PackageJsonEntity.PackageInfos> list1, List<PackageJsonEntity.PackageInfos> list2) {
        List<PackageJsonEntity.PackageInfos> result = new ArrayList<>();
        result.addAll(list1);
        if (list2 != null) {
            result.addAll(list2);
        }
        savedInfos.clear();
        enabledInfos.clear();
        for (int i = 0; i < result.size(); i++) {
            PackageJsonNoImageEntity.PackageInfosNoIcon noIconInfo = new PackageJsonNoImageEntity.PackageInfosNoIcon();
            PackageJsonEntity.PackageInfos info = result.get(i);
            noIconInfo.setAppName(info.getAppName());
            noIconInfo.setPackageName(info.getPackageName());
            noIconInfo.setUserSetted(info.isUserSetted());
            noIconInfo.setEnabled(info.isEnabled());
            savedInfos.add(noIconInfo);
            if (noIconInfo.isEnabled()) {
                enabledInfos.add(noIconInfo);
            }
        }
        String appInfoJson = JsonUtil.toJson(savedInfos);//所有应用的选中状态
        String appsJson = JsonUtil.toJson(enabledInfos);//被选中的应用

        PreferenceCache.getInstance().putString("app_list_infos", appInfoJson);
        PreferenceCache.getInstance().putString("app_enabled_list_infos", appsJson);

        if (enabledInfos.size() > 0) {
            PreferenceCache.getInstance().putBoolean("isAppListSettEmpty", false);
        } else {
            PreferenceCache.getInstance().putBoolean("isAppListSettEmpty", true);
        }
    }

    private void sortEnabledLast(List<PackageJsonEntity.PackageInfos> infos)
    {
        // Collections.sort is stable, so the original order within each group is kept. The XOR is
        // true only when exactly one side is enabled, and then the enabled one compares greater.
        // For example, [A on, B off, C on] becomes [B, A, C].
        Collections.sort(infos,new Comparator<PackageJsonEntity.PackageInfos>(){
            @Override
            public int compare(PackageJsonEntity.PackageInfos a,PackageJsonEntity.PackageInfos b){
                boolean enabledA = a.isEnabled();
                boolean enabledB = b.isEnabled();
                return enabledA ^ enabledB ? (enabledA ? 1 : -1) : 0;}//已选中的排在未选中的之后
        });
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        ms_title_bar.setMiddleTitleText("选择应用", getResources().getColor(R.color.font_black_111111));
        // initList fills allInfos and infoList, which the search and clear handlers below read.
        initList();
        search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                LogUtils.debug(getClass(), "boolean b == " + b);
            }
        });
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Rescans all of allInfos on each keystroke with a case-insensitive substring
                // test, so an empty query matches every app.
                String query = charSequence.toString();
                searchResults.clear();
                Iterator<PackageJsonEntity.PackageInfos> itr = allInfos.iterator();
                while (itr.hasNext()) {
                    PackageJsonEntity.PackageInfos info = itr.next();

                    if (info.getAppName().toLowerCase().contains(query.toLowerCase())) {
                        LogUtils.debug(getClass(), "appname == " + info.getAppName().toLowerCase());
                        LogUtils.debug(getClass(), "query == " + query.toLowerCase());

                        searchResults.add(info);
                    }
                }

                adapter.updateList(searchResults);
                // The clear icon shows only while there is text, and not_found shows when nothing
                // matches.
                serch_clear.setVisibility(query.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                not_found.setVisibility(searchResults.size() != 0 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        serch_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires onTextChanged first, which fills searchResults with every app and
                // makes the icon INVISIBLE. The next two lines then show infoList and set the icon
                // to GONE. Later taps still index into searchResults, since it now has entries.
                search_input.setText("");
                adapter.updateList(infoList);
                serch_clear.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Shares its backing list with the caller: the list passed in is stored both here and inside
     * ArrayAdapter, so updateList changes what the adapter shows.
     */
    public class AppListAdapter extends ArrayAdapter<PackageJsonEntity.PackageInfos> {
        PackageManager packageManager;
        List<PackageJsonEntity.PackageInfos> apps;

        public AppListAdapter(Context context, List<PackageJsonEntity.PackageInfos> infos) {
            super(context, 0, infos);
            this.apps = infos;
            packageManager = context.getPackageManager();
        }

        public void updateList(List<PackageJsonEntity.PackageInfos> infos) {
            // A null list is ignored and leaves the current rows in place. Passing the backing
            // list itself would clear it before copying and leave it empty.
            if (infos != null) {
                apps.clear();
                apps.addAll(infos);
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            try {

                PackageJsonEntity.PackageInfos infos = getItem(i);
                AppListViewHolder viewHolder = new AppListViewHolder();
                // Reuses a recycled row's holder from its tag. A new row is inflated and its views
                // cached only when there is no row to recycle.
                if (view == null) {
                    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                    view = layoutInflater.inflate(R.layout.layout_mode_app, parent, false);
                    viewHolder.icon = view.findViewById(R.id.app_icon);
                    viewHolder.name = view.findViewById(R.id.app_name);
                    viewHolder.addButton = view.findViewById(R.id.app_add_btn);
                    view.setTag(viewHolder);

                } else {
                    viewHolder = (AppListViewHolder) view.getTag();
                }
                viewHolder.icon.setImageDrawable(infos.getIcon());
                viewHolder.name.setText(apps.get(i).getAppName());
                // Enabled apps get the appadd_disable image and all others get appadd_btn, which
                // marks the apps already on the list.
                if (apps.get(i).isEnabled()) {

                    viewHolder.addButton.setImageResource(R.mipmap.appadd_disable);

                } else {
                    viewHolder.addButton.setImageResource(R.mipmap.appadd_btn);
                }

                return view;
            } catch (Throwable e) {
                throw e;
            }
        }

        class AppListViewHolder {
            ImageView icon;
            TextView name;
            ImageView addButton;
        }
    }



    /**
     * 判断触摸点是否在EditText区域之外
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Returns false for a null or non-EditText view. Otherwise it compares the raw touch
        // position with the view's window position using strict bounds, so a touch exactly on an
        // edge counts as outside. For example, a field at left 40 and top 200, 600 wide and 80
        // high, spans to 640 and 280: a touch at (100, 240) gives false, and one at (100, 300)
        // gives true.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            Log.v("leftTop[]", "zz--left:" + left + "--top:" + top + "--bottom:" + bottom + "--right:" + right);
            Log.v("event", "zz--getX():" + event.getRawX() + "--getY():" + event.getRawY());
            return !((event.getRawX() > left) && (event.getRawX() < right) && (event.getRawY() > top) && (event.getRawY() < bottom));

        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN: when focus is in an EditText and the press lands outside it,
        // focus is cleared and the keyboard hidden. A true result implies that v is a non-null
        // EditText. The event is always passed on to super, so the tap still reaches the list.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            boolean hideInputResult = isTouchOutsideEditText(v, ev);
            Log.v("hideInputResult", "zzz-->>" + hideInputResult);
            if (hideInputResult) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (v != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


}
