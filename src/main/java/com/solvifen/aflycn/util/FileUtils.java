/*
 * Writes the enabled domains of a server domain list to an ACL file in the app's files directory.
 * Also turns a Uri into a readable file path, taken directly, from the media store's data column,
 * or by copying the content into the cache directory. The path helpers share queryColumn for
 * single-column lookups and closeQuietly for stream cleanup.
 */
package com.solvifen.aflycn.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.solvifen.aflycn.entities.DomainJsonEntity;
import com.solvifen.aflycn.global.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Name of the domain list in the app's files dir.
     */
    private static final String DOMAIN_ACL_FILE = "domain.acl";

    /**
     * 将服务器下发的域名列表写入ACL文件，每行一个域名，只写启用的域名。
     * A null entity or list leaves the file as it was.
     */
    public static void writeDomainAclFile(DomainJsonEntity domainEntity) throws IOException {
        if (domainEntity == null || domainEntity.getDomainInfos() == null) {
            LogUtils.warn(FileUtils.class, "domain list is empty, acl file not written");
            return;
        }
        File aclFile = new File(App.getInstance().getFilesDir(), DOMAIN_ACL_FILE);
        // The file is overwritten on each call, not appended to. A list with no enabled domains
        // leaves an empty file.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aclFile), StandardCharsets.UTF_8));
        try {
            for (DomainJsonEntity.DomainInfos info : domainEntity.getDomainInfos()) {
                // Disabled entries and empty domains are skipped, and surrounding whitespace is
                // trimmed before writing.
                if (info.isEnabled() && !TextUtils.isEmpty(info.getDomain())) {
                    writer.write(info.getDomain().trim());
                    writer.newLine();
                }
            }
        } finally {
            writer.close();
        }
        LogUtils.debug(FileUtils.class, "acl file written: " + aclFile.getAbsolutePath());
    }

    /**
     * 获取Uri对应的文件路径。file:// 直接取路径；content:// 先查 _data 列，查不到时复制到缓存目录。
     * Returns null when the uri can't be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        // The data column path is used only when it points to an existing file. When the column is
        // missing, empty or points nowhere, the content is copied instead.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            // Only the first row is read. A column absent from the cursor gives index -1, and the
            // method then returns null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Failures are logged and turned into null, so callers fall back to copying instead of
            // failing.
            LogUtils.warn(FileUtils.class, "query " + column + " failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            // Without a display name, the current time in millis becomes the file name.
            name = String.valueOf(System.currentTimeMillis());
        }
        // getName keeps only the last path segment of the display name, so "a/b.jpg" is written as
        // "b.jpg" inside the cache directory. A later copy with the same name overwrites an
        // earlier one.
        File file = new File(context.getCacheDir(), new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
