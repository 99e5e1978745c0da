/*
 * Plain holder for one eCPM record: an id, the eCPM value, a show time, an ad type and an ad
 * scene, filled in either by the full constructor or through the setters.
 */
package com.renriren.king.antifraud;

public class EcpmBean {
    /**
     * Boxed Long, so it stays null after the no-argument constructor, while the primitive fields
     * default to zero.
     */
    private Long id;
    private double ecpm;
    private long showTime;
    private int adType;
    private int adScene;


    /**
     * Copies all five values as given, with no checks.
     */
    public EcpmBean(Long id, double ecpm, long showTime, int adType, int adScene) {
        this.id = id;
        this.ecpm = ecpm;
        this.showTime = showTime;
        this.adType = adType;
        this.adScene = adScene;
    }

    public EcpmBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getEcpm() {
        return ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdScene() {
        return adScene;
    }

    public void setAdScene(int adScene) {
        this.adScene = adScene;
    }
}
