/*
 * Holds the app folder name, file and image subfolder paths built with the platform separator, and
 * a debug switch.
 */
package com.solvifen.aflycn.global;

import java.io.File;

public class AppConstants {
    public static final String APP_FOLDER = "FlyCN_android";
    public static final String FILE_DIR = File.separator + APP_FOLDER + File.separator + "file";
    public static final String IMAGE_DIR = File.separator + APP_FOLDER + File.separator +"image";

    public static final boolean DEBUG = false;
}
