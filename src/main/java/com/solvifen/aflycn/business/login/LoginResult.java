/*
 * Outcomes a login flow reports: success, unparsable reply, Google account failure, server error.
 */
package com.solvifen.aflycn.business.login;

public enum LoginResult {
    SUCCESS,
    LOGIN_DATA_ERROR,
    GOOGLE_ACCOUNT_ERROR,
    LOGIN_ERROR,
}
