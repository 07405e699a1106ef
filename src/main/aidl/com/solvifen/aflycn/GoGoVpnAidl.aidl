package com.solvifen.aflycn;

import com.solvifen.aflycn.MyAidlCallback;

interface GoGoVpnAidl {
    void registerCallback(MyAidlCallback callback);
    void unregisterCallback(MyAidlCallback callback);
    int getState();
    void startVpn(String profile);
}
