/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString for this banner data.
 */
package com.solvifen.aflycn.view.bannerView;

import lombok.Data;

@Data
public class MyBannerPage {
    private String title;
    private String subtitle;
    private String imgUrl;
    private String webUrl;
    private int imgId;
}
