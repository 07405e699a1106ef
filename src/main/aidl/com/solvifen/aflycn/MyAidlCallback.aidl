package com.solvifen.aflycn;

interface MyAidlCallback {
    void onStatusChanged(int state);
    void onFinished();
}
