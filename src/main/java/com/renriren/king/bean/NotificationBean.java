/*
 * Carries the text, keyword highlights, colours, layout template, icon and id of one custom
 * notification as a plain mutable value that one side fills and another reads back. Title and
 * subtitle each pair a keyword with its own colour string. Unset fields keep Java defaults: null
 * strings, 0 for ints and false for flags. Several of the field comments give meaning to those
 * defaults, such as a 0 icon hiding the icon.
 */
package com.renriren.king.bean;

/**
 * Content of one custom notification, filled by NotificationUtils and drawn by NotificationLayoutFactory.
 */
public class NotificationBean {
    private String title;
    /**
     * Paired with titleKeywordColor; the subtitle has the same pair in subtitleKeyword and
     * subtitleKeywordColor.
     */
    private String titleKeyword;
    private String titleKeywordColor;
    private String subtitle;
    private String subtitleKeyword;
    private String subtitleKeywordColor;
    private String buttonText;
    private String buttonColor; // 按钮文字颜色，空则用布局的颜色
    private int backgroundResourceId; // 按钮背景，0 则用布局的背景
    private int noticeTemplateType; // 布局样式 1-5
    /**
     * Set through setOngoing and reported by toString next to the id and template type.
     */
    private boolean ongoing;
    private int notificationIconRes; // 0 则隐藏图标
    /**
     * Plain int with no range check, left at 0 when setNotificationId is never called.
     */
    private int notificationId;
    private boolean openNoticeVoice; // 是否使用有声音的渠道

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleKeyword() {
        return titleKeyword;
    }

    public void setTitleKeyword(String titleKeyword) {
        this.titleKeyword = titleKeyword;
    }

    public String getTitleKeywordColor() {
        return titleKeywordColor;
    }

    public void setTitleKeywordColor(String titleKeywordColor) {
        this.titleKeywordColor = titleKeywordColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitleKeyword() {
        return subtitleKeyword;
    }

    public void setSubtitleKeyword(String subtitleKeyword) {
        this.subtitleKeyword = subtitleKeyword;
    }

    public String getSubtitleKeywordColor() {
        return subtitleKeywordColor;
    }

    public void setSubtitleKeywordColor(String subtitleKeywordColor) {
        this.subtitleKeywordColor = subtitleKeywordColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public int getBackgroundResourceId() {
        return backgroundResourceId;
    }

    public int getNoticeTemplateType() {
        return noticeTemplateType;
    }

    public void setNoticeTemplateType(int noticeTemplateType) {
        this.noticeTemplateType = noticeTemplateType;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public int getNotificationIconRes() {
        return notificationIconRes;
    }

    public void setNotificationIconRes(int notificationIconRes) {
        this.notificationIconRes = notificationIconRes;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isOpenNoticeVoice() {
        return openNoticeVoice;
    }

    @Override
    public String toString() {
        // Leaves out keywords, colours, icon, background and the voice flag, so beans that differ
        // only in those log the same text.
        return "NotificationBean{id=" + notificationId + ", type=" + noticeTemplateType
                + ", title=" + title + ", subtitle=" + subtitle + ", buttonText=" + buttonText
                + ", ongoing=" + ongoing + "}";
    }
}
