/*
 * Holder for non-banner rows, whose inflated layout root must itself be a TextView.
 */
package com.solvifen.aflycn.view.bannerView;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvifen.aflycn.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTextView;

    ItemViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_normal_layout, parent, false));
        // If the layout root is not a TextView, this cast throws ClassCastException.
        mTextView = (TextView) itemView;
    }
}
