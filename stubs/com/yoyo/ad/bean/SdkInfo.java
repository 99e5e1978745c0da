package com.yoyo.ad.bean;

/**
 * Stand-in for the ad SDK's ad info bean: not the real SDK; it only carries the values of one ad
 * request (ad id, placement, request id) and the fields the app's reports read.
 */
public class SdkInfo {
    private int uuAdId;
    private int adType;
    private int sourceInt;
    private int gromoreSourceInt;
    private String adPlaceId = "";
    private String gromoreAdPlaceId = "";
    private String ECPM = "";
    private int requestPlace;
    private int gromoreBiddingType = -1;
    private String requestIdStr = "";
    private int clickTimes;
    private long showStartTime;

    public int getUuAdId() {
        return uuAdId;
    }

    public void setUuAdId(int uuAdId) {
        this.uuAdId = uuAdId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getSourceInt() {
        return sourceInt;
    }

    public void setSourceInt(int sourceInt) {
        this.sourceInt = sourceInt;
    }

    public int getGromoreSourceInt() {
        return gromoreSourceInt;
    }

    public void setGromoreSourceInt(int gromoreSourceInt) {
        this.gromoreSourceInt = gromoreSourceInt;
    }

    public String getAdPlaceId() {
        return adPlaceId;
    }

    public void setAdPlaceId(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public String getGromoreAdPlaceId() {
        return gromoreAdPlaceId;
    }

    public void setGromoreAdPlaceId(String gromoreAdPlaceId) {
        this.gromoreAdPlaceId = gromoreAdPlaceId;
    }

    public String getECPM() {
        return ECPM;
    }

    public void setECPM(String ECPM) {
        this.ECPM = ECPM;
    }

    public int getRequestPlace() {
        return requestPlace;
    }

    public void setRequestPlace(int requestPlace) {
        this.requestPlace = requestPlace;
    }

    /** -1 when the ad was not bid for. */
    public int getGromoreBiddingType() {
        return gromoreBiddingType;
    }

    public void setGromoreBiddingType(int gromoreBiddingType) {
        this.gromoreBiddingType = gromoreBiddingType;
    }

    public String getRequestIdStr() {
        return requestIdStr;
    }

    public void setRequestIdStr(String requestIdStr) {
        this.requestIdStr = requestIdStr;
    }

    public int getClickTimes() {
        return clickTimes;
    }

    public void setClickTimes(int clickTimes) {
        this.clickTimes = clickTimes;
    }

    public long getShowStartTime() {
        return showStartTime;
    }

    public void setShowStartTime(long showStartTime) {
        this.showStartTime = showStartTime;
    }

    @Override
    public String toString() {
        return "SdkInfo{uuAdId=" + uuAdId + ", requestPlace=" + requestPlace
                + ", requestIdStr=" + requestIdStr + "}";
    }
}
