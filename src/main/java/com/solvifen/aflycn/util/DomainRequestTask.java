/*
 * Runnable that writes a domain ACL file from a DomainJsonEntity on whichever thread runs it, then
 * notifies a Handler with a message whose bundle holds a fixed string under "value".
 */
package com.solvifen.aflycn.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvifen.aflycn.entities.DomainJsonEntity;

import java.io.IOException;

public class DomainRequestTask implements Runnable {
    private Handler handler;
    private DomainJsonEntity domain = null;

    @Override
    public void run() {
        try {
            FileUtils.writeDomainAclFile(domain);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The message is sent even when the write threw IOException, so its arrival does not
        // signal success; setHandler must have been called before run.
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        dataBundle.putString("value", "请求结果");
        message.setData(dataBundle);
        handler.sendMessage(message);
    }

    public void setDomain(DomainJsonEntity domain) {
        this.domain = domain;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
