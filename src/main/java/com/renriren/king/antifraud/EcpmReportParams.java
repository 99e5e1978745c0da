/*
 * Holds twelve eCPM values in three groups of four (interstitial, new interstitial and native),
 * each with a getter and a setter and no other logic. Any field that is never set reads as 0.0.
 */
package com.renriren.king.antifraud;

public class EcpmReportParams {
    /**
     * First group: four interstitial eCPM values, numbered 1 to 4.
     */
    private double interstitial1Ecpm;
    private double interstitial2Ecpm;
    private double interstitial3Ecpm;
    private double interstitial4Ecpm;

    /**
     * Second group: four new-interstitial values, stored separately from the first group.
     */
    private double newInterstitial1Ecpm;
    private double newInterstitial2Ecpm;
    private double newInterstitial3Ecpm;
    private double newInterstitial4Ecpm;

    /**
     * Third group: four native eCPM values.
     */
    private double native1Ecpm;
    private double native2Ecpm;
    private double native3Ecpm;
    private double native4Ecpm;

    /**
     * The getters return the stored double directly, so 0.0 cannot be told apart from a value that
     * was never set.
     */
    public double getInterstitial1Ecpm() {
        return interstitial1Ecpm;
    }

    public void setInterstitial1Ecpm(double interstitial1Ecpm) {
        this.interstitial1Ecpm = interstitial1Ecpm;
    }

    public double getInterstitial2Ecpm() {
        return interstitial2Ecpm;
    }

    public void setInterstitial2Ecpm(double interstitial2Ecpm) {
        this.interstitial2Ecpm = interstitial2Ecpm;
    }

    public double getInterstitial3Ecpm() {
        return interstitial3Ecpm;
    }

    public void setInterstitial3Ecpm(double interstitial3Ecpm) {
        this.interstitial3Ecpm = interstitial3Ecpm;
    }

    public double getInterstitial4Ecpm() {
        return interstitial4Ecpm;
    }

    public void setInterstitial4Ecpm(double interstitial4Ecpm) {
        this.interstitial4Ecpm = interstitial4Ecpm;
    }

    public double getNewInterstitial1Ecpm() {
        return newInterstitial1Ecpm;
    }

    public void setNewInterstitial1Ecpm(double newInterstitial1Ecpm) {
        this.newInterstitial1Ecpm = newInterstitial1Ecpm;
    }

    public double getNewInterstitial2Ecpm() {
        return newInterstitial2Ecpm;
    }

    public void setNewInterstitial2Ecpm(double newInterstitial2Ecpm) {
        this.newInterstitial2Ecpm = newInterstitial2Ecpm;
    }

    public double getNewInterstitial3Ecpm() {
        return newInterstitial3Ecpm;
    }

    public void setNewInterstitial3Ecpm(double newInterstitial3Ecpm) {
        this.newInterstitial3Ecpm = newInterstitial3Ecpm;
    }

    public double getNewInterstitial4Ecpm() {
        return newInterstitial4Ecpm;
    }

    public void setNewInterstitial4Ecpm(double newInterstitial4Ecpm) {
        this.newInterstitial4Ecpm = newInterstitial4Ecpm;
    }

    public double getNative1Ecpm() {
        return native1Ecpm;
    }

    public void setNative1Ecpm(double native1Ecpm) {
        this.native1Ecpm = native1Ecpm;
    }

    public double getNative2Ecpm() {
        return native2Ecpm;
    }

    public void setNative2Ecpm(double native2Ecpm) {
        this.native2Ecpm = native2Ecpm;
    }

    public double getNative3Ecpm() {
        return native3Ecpm;
    }

    public void setNative3Ecpm(double native3Ecpm) {
        this.native3Ecpm = native3Ecpm;
    }

    public double getNative4Ecpm() {
        return native4Ecpm;
    }

    public void setNative4Ecpm(double native4Ecpm) {
        this.native4Ecpm = native4Ecpm;
    }
}
