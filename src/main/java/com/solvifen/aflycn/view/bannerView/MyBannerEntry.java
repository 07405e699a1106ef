/*
 * Adapts one MyBannerPage to the banner library's BannerEntry. It supplies the title and subtitle,
 * builds the page view with Glide, and exposes the web URL as the entry's value. BannerViewHolder
 * reads that value on click.
 */
package com.solvifen.aflycn.view.bannerView;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solvifen.aflycn.R;
import com.kelin.banner.BannerEntry;

/**
 * 处理banner图显示加载逻辑
 */
public class MyBannerEntry implements BannerEntry<String> {
    private String title;
    private String subTitle;
    private String imgUrl;
    private int imgId;
    /**
     * Returned by getValue; a null URL makes the page ignore clicks in BannerViewHolder.
     */
    private final String webUrl;

    MyBannerEntry(String title, String subTitle, String imgUrl, int imgId, String webUrl) {
        this.title=title;
        this.subTitle=subTitle;
        this.imgUrl=imgUrl;
        this.imgId = imgId;
        this.webUrl=webUrl;
    }

    MyBannerEntry(MyBannerPage bannerPage) {
        this.title=bannerPage.getTitle();
        this.subTitle=bannerPage.getSubtitle();
        this.imgUrl=bannerPage.getImgUrl();
        this.imgId = bannerPage.getImgId();
        this.webUrl=bannerPage.getWebUrl();
    }

    @Nullable
    @Override
    public CharSequence getSubTitle() {
        return subTitle;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_title_banner_item, parent, false);
        ImageView imageView = view.findViewById(R.id.iv_image);
        // 没有图片地址时使用本地图片资源
        Glide.with(parent.getContext())
                .asDrawable()
                .load(TextUtils.isEmpty(imgUrl) ? imgId : imgUrl)
                .apply(new RequestOptions().placeholder(R.drawable.banner_default))
                .into(imageView);
        return view;
    }

    @Override
    public boolean same(BannerEntry dataEntry) {
        // Entries of any other class never match, even with equal titles.
        if (!(dataEntry instanceof MyBannerEntry)) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal. imgId is not compared, so two entries that
        // differ only in their local image resource count as the same.
        return TextUtils.equals(title, dataEntry.getTitle()) && TextUtils.equals(subTitle, dataEntry.getSubTitle())
                && TextUtils.equals(imgUrl, ((MyBannerEntry) dataEntry).imgUrl)
                && TextUtils.equals(webUrl, ((MyBannerEntry) dataEntry).webUrl);
    }

    @Override
    public String getValue() {
        return webUrl;
    }
}
