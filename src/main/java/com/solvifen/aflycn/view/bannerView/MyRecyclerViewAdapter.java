/*
 * RecyclerView adapter whose first row is a banner carousel and whose remaining rows use a
 * text-item layout. Only the banner row is bound: its item must be a List of MyBannerPage, which
 * is converted to MyBannerEntry objects and handed to the banner view.
 */
package com.solvifen.aflycn.view.bannerView;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对recyclerview的adapter
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter {

    private List items;
    private int bgColor;

    public MyRecyclerViewAdapter(List items, int bgColor) {
        this.items = items;
        this.bgColor = bgColor;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving no rows.
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the banner row, which appears only at position 0; every other position is type
        // 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            //set data to holder
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            // The element at the banner position must be a List whose elements are MyBannerPage;
            // any other element type fails here or in the loop with ClassCastException.
            List<MyBannerPage> images = (List)items.get(position);
            List entries = new ArrayList<>();
            for (MyBannerPage image : images) {
                entries.add(new MyBannerEntry(image));
            }
            bannerViewHolder.getBannerView().setEntries(entries);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new BannerViewHolder(parent, bgColor);
        } else {
            // Item rows are created but not bound, so they show whatever their layout contains.
            return new ItemViewHolder(parent);
        }
    }
}
