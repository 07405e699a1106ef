package com.solvifen.aflycn.global;

public class WebPageUrls {

    public static final String H5_BASE_PATH = "h5/axhqmnomax";

    public static final String PRIVACY_PAGE = "flycn/privacy.html";
    public static final String HELP_PAGE = "flycn/help.html";
    public static final String SERVICE_PAGE = "flycn/service.html";
    public static final String RENEW_PAGE = "flycn/renew.html";
    public static final String ABOUT_US_PAGE = "flycn/aboutus.html";

    public static final String CHAT_PAGE = "flycn/chat.html";

    /**
     * Builds a full H5 page URL.
     *
     * @param path The path to the H5 page
     */
    public static String buildUrl(String path) {
        return System.getProperty("flycn.h5.base", "https://h5.example/") + path;
    }
}
