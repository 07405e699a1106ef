/*
 * Holds one banner carousel row. It inflates the banner layout, optionally paints its background,
 * and logs page changes. A tap on a banner page posts an event with that page's web URL, to which
 * signed query parameters are appended. Subscribers on the default EventBus react to that event.
 */
package com.solvifen.aflycn.view.bannerView;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.event.BannerClickedEvent;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.util.LogUtils;
import com.kelin.banner.BannerEntry;
import com.kelin.banner.view.BannerView;

import org.greenrobot.eventbus.EventBus;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    private final BannerView mBannerView;
    private final RelativeLayout banner_whole;

    BannerViewHolder(ViewGroup parent, int bgColor) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_banner_layout, parent, false));
        mBannerView = itemView.findViewById(R.id.vp_view_pager);
        banner_whole = itemView.findViewById(R.id.banner_whole);

        //set bg color
        if (bgColor != 0) {
            banner_whole.setBackgroundColor(bgColor);
            mBannerView.setBackgroundColor(bgColor);
        }

        //设置banner事件监听
        mBannerView.setOnPageClickListener(new BannerView.OnPageClickListener() {
            @Override
            public void onPageClick(BannerEntry entry, int position) {
                // Pages whose value is null, meaning no web URL, are not clickable.
                if (null ==entry.getValue()) {
                    return;
                }
                BannerClickedEvent event = new BannerClickedEvent();
                // The signed parameters are appended to the page URL before the event is posted.
                event.setWebUrl(HttpClient.getInstance().appendSignedParamsAmp(entry.getValue().toString()));
                EventBus.getDefault().post(event);
            }
        });
        mBannerView.setOnPageChangedListener(new BannerView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.log(BannerViewHolder.this.getClass(),"onPageScrolled * banner index is ==== "+ position);
            }

            @Override
            public void onPageSelected(BannerEntry dataEntry, int position) {
                LogUtils.log(BannerViewHolder.this.getClass(),"onPageSelected banner index is ==== "+ position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public BannerView getBannerView() {
        return mBannerView;
    }

    public void setBanner_wholeBgColor(String bgColor) {
        // Color.parseColor accepts strings such as "#FF8800" and throws IllegalArgumentException
        // on anything it cannot parse. Only the outer container is recoloured, not the banner
        // view.
        banner_whole.setBackgroundColor(Color.parseColor(bgColor));
    }

}
