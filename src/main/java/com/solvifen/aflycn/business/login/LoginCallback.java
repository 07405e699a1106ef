/*
 * Single-method listener through which a login flow reports its LoginResult.
 */
package com.solvifen.aflycn.business.login;

public interface LoginCallback {
    void onResult(LoginResult result);
}
