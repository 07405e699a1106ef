/*
 * Decodes image files scaled down by a power-of-two factor close to a requested size, can
 * recompress them as JPEG to fit a size limit, and writes bitmaps to files. Decoding reads the
 * image bounds first, derives the sample size from them, then does the real decode.
 */
package com.solvifen.aflycn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * 按目标宽高采样解码图片，避免大图占用过多内存。Returns null when the file is not an image.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels, so its null
        // return is expected and ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Same, then passed through JPEG at falling quality (down to 10) until the encoded image is at
     * most maxKb kilobytes; returns the image decoded from that JPEG.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, int maxKb) {
        Bitmap bitmap = decodeSampledBitmap(path, reqWidth, reqHeight);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The limit is in bytes: maxKb 200 gives 204800. An image that fits at quality 100 is
        // returned as decoded, skipping the JPEG round trip.
        if (out.size() <= maxKb * 1024) {
            return bitmap;
        }
        // Quality steps down through 90, 80 and so on to 10. If the image is still over the limit
        // at 10, that last encoding is used anyway.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        Bitmap compressed = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // If the JPEG bytes fail to decode, the sampled bitmap is returned instead.
        return compressed != null ? compressed : bitmap;
    }

    /**
     * 保存为JPEG（文件名以.png结尾时为PNG），目录不存在时创建
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return path != null && saveBitmap(bitmap, new File(path));
    }

    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            LogUtils.warn(BitmapUtils.class, "can't create dir " + parent);
            return false;
        }
        // The suffix check ignores case. PNG is lossless, so the quality of 100 matters only for
        // JPEG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Finds the largest power of two that keeps both sides at or above the request. For
            // 4000x3000 with a request of 1000x750, the halves are 2000x1500. At 1, both fit, so
            // it becomes 2. At 2 (1000 and 750), both still fit, so it becomes 4. At 4, 500 falls
            // below 1000, so the result is 4, decoding to 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
