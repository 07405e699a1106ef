/*
 * Glide target that shows a bitmap and then resizes the ImageView's height so the image keeps its
 * aspect ratio at the view's current width.
 */
package com.solvifen.aflycn.view.bannerView;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * 按图片宽高比调整ImageView的高度
 */
public class TransformationUtils extends ImageViewTarget<Bitmap> {
    private ImageView target;


    public TransformationUtils(ImageView target) {
        super(target);
        this.target = target;
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
        // A null bitmap clears the image and leaves the height unchanged.
        if (resource == null) {
            return;
        }
        int bitWidth = resource.getWidth();
        int bitHeight = resource.getHeight();

        float viewWidth = (float) (target.getWidth() * 0.1);
        float bitmapWidth = (float) (bitWidth * 0.1);
        // The two 0.1 factors cancel, so realScale is view width divided by bitmap width. For
        // example, a view 1080 wide and a 540 by 300 bitmap give a scale of 2, so the height
        // becomes 600.
        float realScale = viewWidth / bitmapWidth;
        int height =  (int)(bitHeight * realScale );// 实时计算出高度
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        // The view must already be laid out; a width of 0 gives a height of 0.
        layoutParams.height = height;
        target.setLayoutParams(layoutParams);
    }
}
