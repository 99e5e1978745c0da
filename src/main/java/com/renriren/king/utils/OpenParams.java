/*
 * A mutable holder of the options for opening a URL: a Context fixed at construction, plus the
 * URL, display flags, a deep link for when the page closes, and reporting data. Every setter
 * returns this, so calls chain, as in new OpenParams(ctx).setUrl(u).setHideTitle(true). Any field
 * left unset keeps its Java default: false for the flags and null for the strings and the map.
 */
package com.renriren.king.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * OpenUtils 打开链接的参数
 */
public class OpenParams {
    /**
     * This is the only value the constructor takes. It has no setter, so it stays the same for the
     * object's life.
     */
    private Context context;
    private String url;
    private boolean openWebByBrowser;
    private boolean hideTitle;
    private String finishDeepLink;
    private boolean showWhenLock;
    /**
     * needReport, reportName and reportParams are independent. Nothing here requires a name or
     * params when needReport is true.
     */
    private boolean needReport;
    private String reportName;
    /**
     * The getter returns the same map instance that was set, so later changes made by either
     * holder are seen by the other.
     */
    private HashMap<String, String> reportParams;
    private String eventTag;

    public OpenParams(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getUrl() {
        return url;
    }

    public OpenParams setUrl(String url) {
        this.url = url;
        return this;
    }

    public boolean isOpenWebByBrowser() {
        return openWebByBrowser;
    }

    public OpenParams setOpenWebByBrowser(boolean openWebByBrowser) {
        this.openWebByBrowser = openWebByBrowser;
        return this;
    }

    public boolean isHideTitle() {
        return hideTitle;
    }

    public OpenParams setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
        return this;
    }

    public String getFinishDeepLink() {
        return finishDeepLink;
    }

    /**
     * Opened with DeepLinkUtils when the web page closes.
     */
    public OpenParams setFinishDeepLink(String finishDeepLink) {
        this.finishDeepLink = finishDeepLink;
        return this;
    }

    public boolean isShowWhenLock() {
        return showWhenLock;
    }

    public OpenParams setShowWhenLock(boolean showWhenLock) {
        this.showWhenLock = showWhenLock;
        return this;
    }

    public boolean isNeedReport() {
        return needReport;
    }

    public OpenParams setNeedReport(boolean needReport) {
        this.needReport = needReport;
        return this;
    }

    public String getReportName() {
        return reportName;
    }

    public OpenParams setReportName(String reportName) {
        this.reportName = reportName;
        return this;
    }

    public HashMap<String, String> getReportParams() {
        return reportParams;
    }

    public OpenParams setReportParams(HashMap<String, String> reportParams) {
        this.reportParams = reportParams;
        return this;
    }

    public String getEventTag() {
        return eventTag;
    }

    public OpenParams setEventTag(String eventTag) {
        this.eventTag = eventTag;
        return this;
    }
}
