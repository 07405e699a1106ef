/*
 * Single shared instance that serves a web page's file-upload requests. showFileChooser stores the
 * page's callback and launches a system chooser; the host activity passes its onActivityResult
 * back, and the result is turned into URIs and delivered once. The chooser offers
 * ACTION_GET_CONTENT for the accepted type and, for images or unspecified types, a camera capture
 * that writes into a cache file exposed through FileProvider. Only one request is pending at a
 * time: each new request, each attach and each launch failure first answers any earlier callback
 * with null.
 */
package com.solvifen.aflycn.business.member;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.solvifen.aflycn.util.LogUtils;

import java.io.File;

/**
 * 网页 &lt;input type=file&gt; 的文件选择：相册/文件（ACTION_GET_CONTENT）或拍照（ACTION_IMAGE_CAPTURE），
 * 选中的文件通过网页给的 ValueCallback 交回；取消则交回 null。
 * The page's activity passes its onActivityResult here.
 */
public class FileChooserHelper {

    /**
     * Request code the host activity passes back. onActivityResult ignores every other code.
     */
    public static final int REQUEST_FILE_CHOOSER = 0x2f11;
    /**
     * FileProvider authority used to turn cameraFile into a content URI, both for the camera's
     * output and for the delivered result.
     */
    private static final String AUTHORITY = "com.solvifen.aflycn.fileProvider";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile FileChooserHelper instance;

    /**
     * Application context, so the singleton does not hold on to an activity.
     */
    private Context context;
    /**
     * A request sets only one of these two fields. The Uri[] callback serves onShowFileChooser;
     * the single-Uri callback serves the older openFileChooser.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Target file of the camera intent. It is set only when the camera option is offered and
     * cleared on every delivery.
     */
    private File cameraFile;

    private FileChooserHelper() {
    }

    public static FileChooserHelper getInstance() {
        if (instance == null) {
            synchronized (FileChooserHelper.class) {
                if (instance == null) {
                    instance = new FileChooserHelper();
                }
            }
        }
        return instance;
    }

    /**
     * A new page takes over: a choice still open for the previous one is answered with null.
     */
    public void attach(WebView webView, Context context) {
        this.context = context.getApplicationContext();
        deliver(null);
    }

    /**
     * WebChromeClient.onShowFileChooser (Android 5.0+).
     */
    public boolean showFileChooser(WebView webView, ValueCallback<Uri[]> callback, Activity activity,
                                   WebChromeClient.FileChooserParams params) {
        deliver(null);
        filePathCallback = callback;
        String acceptType = null;
        if (params != null && params.getAcceptTypes() != null && params.getAcceptTypes().length > 0) {
            acceptType = params.getAcceptTypes()[0];
        }
        // Null params means single selection.
        boolean multiple = params != null && params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
        return startChooser(activity, acceptType, multiple);
    }

    /**
     * openFileChooser of older WebViews: one file.
     */
    public boolean showFileChooser(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        deliver(null);
        uploadMessage = callback;
        return startChooser(activity, acceptType, false);
    }

    /**
     * @return false when the result is not the chooser's
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return false;
        }
        // Stays null on cancel or when nothing could be read, which the page sees as a cancelled
        // choice.
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK) {
            // A multiple selection comes back as ClipData with one URI per item; a single pick
            // comes back through getData.
            ClipData clipData = data == null ? null : data.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = clipData.getItemAt(i).getUri();
                }
            } else if (data != null && data.getData() != null) {
                // length() is 0 for a missing or empty file, so a camera that saved nothing yields
                // null.
                result = new Uri[]{data.getData()};
            } else if (cameraFile != null && cameraFile.length() > 0) {
                // The camera writes to EXTRA_OUTPUT and returns no data.
                result = new Uri[]{FileProvider.getUriForFile(context, AUTHORITY, cameraFile)};
            }
        }
        // Delivered even when result is null. The method returns true because the request code was
        // the chooser's.
        deliver(result);
        return true;
    }

    private boolean startChooser(Activity activity, String acceptType, boolean multiple) {
        // Covers the case where attach was never called before a request.
        if (context == null) {
            context = activity.getApplicationContext();
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // A null or empty accept type opens the picker for any file type.
        pick.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        if (multiple) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent chooser = Intent.createChooser(pick, "选择文件");
        if (TextUtils.isEmpty(acceptType) || acceptType.startsWith("image")) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent()});
        }
        try {
            activity.startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.debug(getClass(), "no file chooser: " + e.getMessage());
            // When no activity can handle the chooser, the page's callback gets null immediately,
            // and false goes back to the WebChromeClient caller.
            deliver(null);
            return false;
        }
    }

    private Intent cameraIntent() {
        File dir = new File(context.getCacheDir(), "camera");
        dir.mkdirs();
        // Each capture gets a new file under the cache's camera folder, named by the current
        // millisecond.
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, AUTHORITY, cameraFile));
        // The grant flags let the camera app write to this content URI.
        camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return camera;
    }

    /**
     * Answers the open callback once; null means nothing was chosen.
     */
    private void deliver(Uri[] uris) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            // The older callback takes a single URI: the first element, or null.
            uploadMessage.onReceiveValue(uris == null ? null : uris[0]);
            uploadMessage = null;
        }
        // Clearing the field makes a later result that carries no data deliver null instead of an
        // old photo.
        cameraFile = null;
    }
}
