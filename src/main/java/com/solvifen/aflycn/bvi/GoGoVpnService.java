/*
 * VPN service that builds the device's VPN interface from a VpnProfile and publishes its
 * connection state to bound clients. start closes any previous interface and reports CONNECTING.
 * It then builds the interface with a fixed address, route, DNS and MTU, plus either an
 * allowed-app list or an exclusion of this app, and reports CONNECTED or DISCONNECTED depending on
 * whether establish returned an interface. state holds the last reported value, which each new
 * callback registration receives at once. onDestroy stops, sends onFinished to every client and
 * kills the callback list.
 */
package com.solvifen.aflycn.bvi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.solvifen.aflycn.GoGoVpnAidl;
import com.solvifen.aflycn.MyAidlCallback;
import com.solvifen.aflycn.bvi.model.VpnProfile;
import com.solvifen.aflycn.util.AccState;

import java.io.IOException;

/**
 * 加速服务：按 VpnProfile 建立 VPN 接口，并通过 MyAidlCallback 上报 AccState 状态。
 * Started with the "profile" extra and bound by MainHomeActivity; commands arrive through
 * GoGoVpnAidl.startVpn as the profile's string form. Forwarding the interface's packets to the
 * line's server is not part of this service.
 */
public class GoGoVpnService extends VpnService {

    private static final String ADDRESS     = "10.8.0.2";
    private static final int    ADDRESS_PREFIX = 24;
    private static final String DNS_SERVER  = "10.8.0.1";
    private static final String SESSION     = "FlyCN";
    private static final int    MTU         = 1500;

    /**
     * RemoteCallbackList drops clients whose process dies and lets report iterate a snapshot while
     * clients come and go.
     */
    private final RemoteCallbackList<MyAidlCallback> callbacks = new RemoteCallbackList<>();
    private ParcelFileDescriptor vpnInterface;
    /**
     * Last value passed to report, read by getState and sent on registration.
     */
    private int                  state = AccState.NONE;

    private final GoGoVpnAidl.Stub binder = new GoGoVpnAidl.Stub() {
        @Override
        public void registerCallback(MyAidlCallback callback) throws RemoteException {
            // register returns false for a duplicate or dead client, so only a new client gets the
            // immediate state.
            if (callback != null && callbacks.register(callback)) {
                // A client that binds after the start (or reopens the app) learns the current state.
                callback.onStatusChanged(state);
            }
        }

        @Override
        public void unregisterCallback(MyAidlCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public void startVpn(String profile) {
            // parse returns null for unreadable input; commands other than start and stop are
            // ignored.
            VpnProfile request = VpnProfile.parse(profile);
            if (request == null) {
                return;
            }
            if (request.getCommand() == VpnProfile.CMD_START) {
                start(request);
            } else if (request.getCommand() == VpnProfile.CMD_STOP) {
                stop();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : (VpnProfile) intent.getSerializableExtra("profile");
        // Without a profile extra, the start command only keeps the service running.
        if (profile != null) {
            start(profile);
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service on
        // its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE and must get VpnService's own binder.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        stop();
        // Each client's failure is logged separately, so one dead client does not stop the rest
        // from getting onFinished before kill drops them all.
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                callbacks.getBroadcastItem(i).onFinished();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
        callbacks.kill();
        super.onDestroy();
    }

    /**
     * start and stop share the lock, so a binder-thread startVpn and a main-thread onStartCommand
     * cannot interleave building and closing the interface.
     */
    private synchronized void start(VpnProfile profile) {
        // Closing first means a restart replaces the old interface instead of leaving two open.
        closeInterface();
        report(AccState.CONNECTING);
        try {
            Builder builder = new Builder()
                    .setSession(SESSION)
                    .setMtu(MTU)
                    .addAddress(ADDRESS, ADDRESS_PREFIX)
                    .addRoute("0.0.0.0", 0)
                    .addDnsServer(DNS_SERVER);
            // Only mode 2 with a non-null list uses the allow list. Any other mode, or mode 2 with
            // a null list, takes the global branch. Example: a list of two packages where one is
            // not installed routes only the installed one.
            if (profile.getProxyMode() == 2 && profile.getAppList() != null) {
                // 分应用模式：只有选中的应用走加速
                for (String pkg : profile.getAppList()) {
                    try {
                        builder.addAllowedApplication(pkg);
                    } catch (PackageManager.NameNotFoundException e) {
                        // not installed on this phone
                    }
                }
            } else {
                // 全局模式：整机加速，本应用自身的请求不走 VPN
                builder.addDisallowedApplication(getPackageName());
            }
            // null when the user's VPN consent was withdrawn
            vpnInterface = builder.establish();
        } catch (Exception e) {
            e.printStackTrace();
            vpnInterface = null;
        }
        // A null from establish and any exception both end as DISCONNECTED.
        report(vpnInterface != null ? AccState.CONNECTED : AccState.DISCONNECTED);
    }

    private synchronized void stop() {
        closeInterface();
        report(AccState.DISCONNECTED);
    }

    private void closeInterface() {
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            vpnInterface = null;
        }
    }

    /**
     * state is set before the broadcast, so getState and new registrations agree with what clients
     * are told. report is called only inside the synchronized start and stop, so two broadcasts
     * never overlap.
     */
    private void report(int newState) {
        state = newState;
        int count = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onStatusChanged(newState);
                } catch (RemoteException e) {
                    // the client is gone; RemoteCallbackList drops it
                }
            }
        } finally {
            // finishBroadcast sits in finally because every beginBroadcast must be closed before
            // the next one can begin.
            callbacks.finishBroadcast();
        }
    }
}
