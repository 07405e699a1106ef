package com.kelin.banner;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the kelin BannerView library (not served here): one page of a banner.
 * @param <T> the value the page carries, e.g. the URL a tap opens
 */
public interface BannerEntry<T> {

    CharSequence getTitle();

    CharSequence getSubTitle();

    /** Makes the page's view; the parent is the pager, don't attach to it. */
    View onCreateView(ViewGroup parent);

    /** Does the other entry show the same page? */
    boolean same(BannerEntry dataEntry);

    T getValue();
}
