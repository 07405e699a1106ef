package com.mob;

/**
 * Stand-in for MobSDK (not served here): records the user's answer to the privacy policy; there is no SDK
 * service to send it to.
 */
public final class MobSDK {

    private static volatile boolean policyGranted;

    private MobSDK() {
    }

    /** Records whether the user accepted the privacy policy, then completes the callback if one is given. */
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
