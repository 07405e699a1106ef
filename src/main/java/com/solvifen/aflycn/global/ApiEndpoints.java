/*
 * Collects endpoint path strings and related names for the backend API, plus a helper that joins a
 * path onto a base URL. The base comes from the system property flycn.api.base and falls back to a
 * fixed default that ends in a slash, so the entries here carry no host.
 */
package com.solvifen.aflycn.global;

public class ApiEndpoints {

    /**
     * The _PATH form has a leading slash and its sibling does not. buildUrl adds or trims nothing,
     * so with the default base the slash-less form gives one slash and the _PATH form gives two.
     */
    public static final String ENDPOINT_TUWIAKGU_PATH = "/tuwiakgu";
    public static final String ENDPOINT_TUWIAKGU = "tuwiakgu";

    /**
     * These three share an h5/ prefix, unlike the other entries.
     */
    public static final String ENDPOINT_H5_MBUIPS = "h5/mbuips";
    public static final String ENDPOINT_H5_VZFWQQS = "h5/vzfwqqs";
    public static final String ENDPOINT_H5_SADWQSCS = "h5/sadwqscs";

    public static final String ENDPOINT_AUSMKKWV = "ausmkkwv";
    public static final String ENDPOINT_AXHQMNOMAX = "axhqmnomax";
    public static final String ENDPOINT_MUXAYPYM = "muxaypym";

    /**
     * These camel-case names differ in style from the lower-case path entries, but buildUrl treats
     * them like any other string.
     */
    public static final String DOMAIN_LIST = "domainList";
    public static final String PACKAGE_LIST = "packageList";
    public static final String ACTIVITY_LIST = "activList";

    public static final String LINE_LIST = "lineList";
    public static final String CIP_LIST = "ciplist";
    public static final String ANDROID_INSTALL = "androidInstall";
    public static final String HAS_GUEST_ACC = "hasGuestAcc";
    public static final String GUEST_CAP = "guestCap";
    public static final String REG = "reg";
    public static final String LOGIN_V2 = "loginV2";
    public static final String GOOGLE_LOGIN = "googleLogin";
    public static final String GOOGLE_CALLBACK = "googleCallback";
    public static final String APPLE_EMAIL_BIND = "appleEmailBind";
    public static final String HOME = "home";

    public static final String ENDPOINT_XGWALLJ = "xgwallj";
    public static final String ENDPOINT_XVASLWWD = "xvaslwwd";
    public static final String ENDPOINT_WPUHFESD = "wpuhfesd";

    /**
     * This value starts with a slash, so joining it to the default base yields a double slash.
     */
    public static final String TICKET_PAGE_PATH = "/h/ticket.html";

    public static final String CONN_INFO = "conninfo";

    public static final String UPDATE_CHECK = "updatechk";
    /**
     * Builds a full endpoint URL using the standard base URL.
     *
     * @param path The endpoint path
     * @return Full URL
     */
    public static String buildUrl(String path) {
        // This is plain string concatenation. buildUrl(HOME) gives the base followed by home, and
        // a null path appends the text null.
        return System.getProperty("flycn.api.base", "https://api.example/") + path;
    }
}
