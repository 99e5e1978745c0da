package com.renriren.king.bean;

/**
 * One ad placement: the ad position id and the placement type passed to the ad SDK.
 */
public class AdConfigBean {
    private int adId;
    private int adPlacement;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public int getAdPlacement() {
        return adPlacement;
    }

    public void setAdPlacement(int adPlacement) {
        this.adPlacement = adPlacement;
    }
}
