/*
 * Runs the launch screen. It decides whether the device still needs an install registration, shows
 * a welcome dialog for consent, and then opens the home screen once a minimum splash time has
 * passed. onInitData is the entry point. A cid of "0" from App means not yet registered, so
 * registerInstall AES-encrypts a device-info query string and sends it as hex along with its
 * timestamp; on success it stores the returned cid and shows the welcome dialog. One Handler
 * carries every delayed navigation and exit, and onDestroy clears it.
 */
package com.solvifen.aflycn.business.launch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseActivity;
import com.solvifen.aflycn.base.BaseActivity;
import com.solvifen.aflycn.business.MainHomeActivity;
import com.solvifen.aflycn.business.dialog.WelcomeCallback;
import com.solvifen.aflycn.business.dialog.WelcomeDlg;
import com.solvifen.aflycn.business.login.LoginActivity;
import com.solvifen.aflycn.listener.BooleanFlagsListener;
import com.solvifen.aflycn.entities.AndroidInstallEntity;
import com.solvifen.aflycn.entities.SysEnumBean;
import com.solvifen.aflycn.entities.VersionUpdateInfo;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.util.AesUtils;
import com.solvifen.aflycn.util.CipherUtils;
import com.solvifen.aflycn.util.DateUtils;
import com.solvifen.aflycn.util.DeviceUuidFactory;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.NetworkUtil;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.view.LoadingDialog;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;
import com.mob.MobSDK;
import com.mob.OperationCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchActivity extends AbsBaseActivity implements BooleanFlagsListener {


    /**
     * Minimum time in milliseconds the splash stays on screen, counted from startTimeMs;
     * enterMainHome only waits for whatever part of it remains.
     */
    private final long splashDelayMs = 1000;
    /**
     * Set at the start of onInitData, so the elapsed time measured in enterMainHome starts from
     * there.
     */
    private long startTimeMs = 0;
    @BindView(R.id.tv_nocid_hint)
    TextView tv_nocid_hint;
    @BindView(R.id.btn_retry)
    Button btn_retry;

    /**
     * Created with the activity on the main thread, so posted Runnables run there; onDestroy drops
     * all of them.
     */
    private Handler handler = new Handler();
    private Context context;
    LoadingDialog loadingDialog;
    private VersionUpdateInfo versionInfo;


    /**
     * Shows the consent dialog and saves its answer under SHOULD_WELCOME_DLG_DISPLAY, the flag
     * onInitData reads to decide whether to show it again.
     */
    private void showWelcomeDialog() {
        WelcomeDlg welcomeDlg = new WelcomeDlg(context, new WelcomeCallback() {
            @Override
            public void onCancel() {
                // Declining exits the app and keeps the flag true, so the dialog returns on the
                // next launch.
                App.getInstance().exitApp();
                PreferenceCache.getInstance().putBoolean("SHOULD_WELCOME_DLG_DISPLAY", true);
            }

            @Override
            public void onConfirm() {
                // Accepting clears the flag, so later launches of a registered device go straight
                // to enterMainHome.
                PreferenceCache.getInstance().putBoolean("SHOULD_WELCOME_DLG_DISPLAY", false);
                enterMainHome();
                // Reports the policy grant to MobSDK; on completion it is reported a second time
                // with no callback, and a failure is ignored.
                MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
                    @Override
                    public void onComplete(Void result) {
                        MobSDK.submitPolicyGrantResult(true, null);
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
            }
        });
        welcomeDlg.show();
    }

    /**
     * Marks the first open done, then finishes this activity and starts MainHomeActivity no
     * earlier than splashDelayMs after onInitData began. Example: 300 ms elapsed gives a delay of
     * 1000 - 300 = 700 ms; 1500 ms elapsed gives 0, so the Runnable is posted to run at once.
     */
    private void enterMainHome() {
        App.getInstance().markFirstOpenDone();
        long elapsed = System.currentTimeMillis() - startTimeMs;
        long delay = elapsed >= splashDelayMs ? 0 : splashDelayMs - elapsed;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity.finishAndStart(activity, MainHomeActivity.class);
            }
        }, delay);
    }

    private void goToLogin(){
        BaseActivity.finishAndStart(activity, LoginActivity.class);
    }

    /**
     * Sends an encrypted device description to the androidInstall endpoint and stores the cid it
     * returns. Both response paths dismiss loadingDialog, which the retry button shows before
     * calling this.
     */
    private void registerInstall() {
        /**
         * 注册安装，会有一个CID，
         */
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(this);
        // Fallback version code, used when the package lookup throws.
        int versionCode = 100;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String imei = deviceUuidFactory.getImei();
        // An IMEI reported as "0" is replaced by the Android ID.
        if (imei.equalsIgnoreCase("0")) {
            imei = deviceUuidFactory.getAndroidId();
        }
        String mac = DeviceUuidFactory.getMacAddress(this);

        // Query-string payload that is encrypted as a whole; the OS release is sent under both
        // android and android_version.
        String meta = "imei=" + imei
                + "&mac=" + mac
                + "&v=" + versionCode
                + "&android=" + Build.VERSION.RELEASE
                + "&model=" + Build.MODEL
                + "&android_version=" + Build.VERSION.RELEASE
                + "&channel=" + App.getInstance().getChannel()
                + "&ipAddress=" + PreferenceCache.getInstance().getString("ip_address", "");

        LogUtils.debug(this.getClass(), "data to be decrypt ====================== is " + meta);
        // This one timestamp string is used both inside the key and as the t parameter, so the two
        // always match.
        String timestamp = String.valueOf(DateUtils.parseDefaultMillis(DateUtils.nowFormatted()));
        // The key is a fixed prefix followed by the timestamp, cut to its first 16 characters when
        // longer; a shorter string is used as is.
        String keyStr = "KEY_HERE" + timestamp;
        if (keyStr.length() > 16) {
            keyStr = keyStr.substring(0, 16);
        }
        String ivStr = "0000000000000000";
        byte[] data = meta.getBytes();

        byte[] keyBytes = keyStr.getBytes();
        byte[] iv = ivStr.getBytes();
        // Stays an empty array if encryption throws, so the request still goes out, with s holding
        // the hex form of zero bytes.
        byte[] encrypted = new byte[0];
        try {
            encrypted = AesUtils.encrypt(data, keyBytes, iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String dataStr = CipherUtils.toHexString(encrypted);

        Map<String, String> params = new HashMap<>();

        // s carries the ciphertext as hex, and t carries the timestamp that was used in the key.
        params.put("s", dataStr);
        params.put("t", timestamp);

        try {
            // Decrypts the hex just produced with the same key and IV and logs the result; this
            // does not affect the request.
            String decrypted = AesUtils.decrypt(CipherUtils.hexToBytes(dataStr), keyBytes, iv).toString();
            LogUtils.debug(this.getClass(), "data decrypted ===================== is " + decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On a request failure the hint and retry button become visible and the loading dialog is
        // dismissed.
        HttpClient.getInstance().getWithStringMap(this, "androidInstall", params, new SessionCallback(this) {
            @Override
            public void onError(String statusCode, String errorMsg) {
                super.onError(statusCode, errorMsg);
                tv_nocid_hint.setVisibility(View.VISIBLE);
                btn_retry.setVisibility(View.VISIBLE);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                AndroidInstallEntity installResp = JsonUtil.fromJson(data, AndroidInstallEntity.class);
                LogUtils.debug(this.getClass(), "installResp  ===================== is " + installResp);
                loadingDialog.dismiss();
                // Any non-null parse result counts as success, and its cid is stored as a string;
                // the welcome dialog then shows without checking the saved flag.
                if (installResp != null) {
                    App.getInstance().setCid(installResp.getCid() + "");
                    showWelcomeDialog();
                } else {
                    tv_nocid_hint.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                }
            }
        });


    }


    /**
     * Stores the enum bean as JSON under app_enum_bean, then continues to the home screen.
     */
    private void saveEnumBean(SysEnumBean enumBean) {
        PreferenceCache.getInstance().putString("app_enum_bean", JsonUtil.toJson(enumBean));
        enterMainHome();
    }

    /**
     * With no network, a toast comes first. The cid check then chooses: an unregistered device
     * registers, or gets the retry controls if still offline; a registered one sees the welcome
     * dialog or goes straight in, depending on the saved flag.
     */
    @Override
    protected void onInitData() {
        super.onInitData();
        startTimeMs = System.currentTimeMillis();
        context = this;
        loadingDialog = LoadingDialog.getInstance();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(R.string.no_network_view_hint);
        }
        if ("0".equalsIgnoreCase(App.getInstance().getCid())) {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                tv_nocid_hint.setVisibility(View.VISIBLE);
                btn_retry.setVisibility(View.VISIBLE);
            } else {
                registerInstall();
            }

        } else {
            boolean shouldDisplay = PreferenceCache.getInstance().getBoolean("SHOULD_WELCOME_DLG_DISPLAY", true);
            if (shouldDisplay) {
                showWelcomeDialog();
            } else {
                enterMainHome();
            }
        }
        // Retry reruns registration and shows the loading dialog that the callbacks dismiss; the
        // hint and button stay hidden until another failure reveals them.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerInstall();
                loadingDialog.show(activity);
                tv_nocid_hint.setVisibility(View.INVISIBLE);
                btn_retry.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Exits the app one second later only when the first two flags are true and the third is
     * false; otherwise it only reads the user_auto_login preference.
     */
    @Override
    public void onFlagsChanged(boolean appIsVisiable2User, boolean isTo, boolean isBvioffline) {
        if (appIsVisiable2User && isTo && !isBvioffline) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    app.exitApp();
                }
            }, 1000);

        } else {
            PreferenceCache.getInstance().getBoolean("user_auto_login", false);
        }
    }

    /**
     * Registration or entry to the home screen happens here only when storage access is already
     * granted; otherwise the request flow decides.
     */
    public void checkStoragePermission() {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
            requestStoragePermission();
        } else {
            if ("0".equalsIgnoreCase(App.getInstance().getCid())) {
                registerInstall();
            } else {
                enterMainHome();
            }
        }
    }

    /**
     * Asks for the storage group. A permanent denial opens the system permission page, and a
     * normal denial exits after 1500 ms. A grant proceeds only when every requested permission is
     * granted, using the same cid check as onInitData; a partial grant does nothing.
     */
    public void requestStoragePermission() {
        XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    ToastUtil.showToast("请手动授予读写外部存储权限，以方便版本更新时下载存储新安装包");

                    XXPermissions.startPermissionActivity(LaunchActivity.this);

                } else {
                    ToastUtil.showToast("获取读写外部存储权限失败");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            App.getInstance().exitApp();
                        }
                    }, 1500);
                }

            }

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (!all) {
                    return;
                }
                if ("0".equalsIgnoreCase(App.getInstance().getCid())) {
                    registerInstall();
                } else {
                    enterMainHome();
                }
            }
        });
    }

    /**
     * Back is handed to App.exitOnDoubleBack instead of finishing this screen.
     */
    @Override
    public void onBackPressed() {
        app.exitOnDoubleBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    /**
     * Removes every pending Runnable, so a delayed navigation or exit cannot fire after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
