/*
 * Mirrors one red packet entry of the app config, with read-only getters for the configured
 * values. The only setters are for the values worked out per showing: the final amount, the final
 * title and subtitle keywords, and the title and subtitle random numbers. So one object is both
 * the parsed config and the scratch space for its current display. GameParams later copies the id,
 * type, final amount, receive way and video-double flag from it.
 */
package com.renriren.king.bean;

import java.util.List;

/**
 * One red packet (reward dialog) config from the app config; field names are the JSON keys.
 */
public class RedPacketConfigBean {
    private int id; // 配置id，也是展示间隔记录的key
    private int packetType; // 1 = 新人红包（需要游戏数据且未领取）
    private int displayInterval; // 展示间隔，分钟
    private int unlockStandbyTime; // 解锁待机时长，分钟；-1 关闭解锁触发
    private boolean appHangingBackground; // 切换到后台时是否展示
    private int hangingDelayTime; // 挂后台延迟，秒
    private int delayDisplayTime; // 展示延迟，秒
    private ButtonPicInfo buttonPicInfo; // 按钮图片，可空
    /**
     * Colour strings for the title and subtitle keyword highlights, kept as text exactly as the
     * config gives them.
     */
    private String titleKeywordColor;
    private String subtitleKeywordColor;
    private List<String> packetSpecialAmount; // 指定金额，非空时随机取一个
    private String finalRewardValue; // 本次展示的金额，展示时计算
    private int packetRandomMinValue;
    private int packetRandomMaxValue;
    /**
     * Filled-in keyword texts written through their setters at display time, like
     * finalRewardValue; they stay null until then.
     */
    private String titleFinalKeyword;
    private String subtitleFinalKeyword;
    private int packetStyle; // 弹窗样式
    private boolean videoDouble; // 看视频翻倍
    private String executeButton; // 按钮文案
    private int receiveWay; // 领取方式
    private boolean buttonGestureGuide; // 按钮手势引导
    private int gestureDisplayTimes; // 引导次数
    private String title; // 标题模板，支持 __RANDOM1__
    /**
     * Range bounds and the picked value for the title's random number; of the three, only the
     * picked value has a setter, and the subtitle has the same trio.
     */
    private int titleRandomMinValue;
    private int titleRandomMaxValue;
    private String titleKeyword; // 标题关键词模板
    private int titleRandomValue;
    private String subtitle;
    private int subtitleRandomMinValue;
    private int subtitleRandomMaxValue;
    private String subtitleKeyword;
    private int subtitleRandomValue;

    public int getId() {
        return id;
    }

    public int getPacketType() {
        return packetType;
    }

    public int getDisplayInterval() {
        return displayInterval;
    }

    public int getUnlockStandbyTime() {
        return unlockStandbyTime;
    }

    public boolean isAppHangingBackground() {
        return appHangingBackground;
    }

    public int getHangingDelayTime() {
        return hangingDelayTime;
    }

    public int getDelayDisplayTime() {
        return delayDisplayTime;
    }

    public ButtonPicInfo getButtonPicInfo() {
        return buttonPicInfo;
    }

    public String getTitleKeywordColor() {
        return titleKeywordColor;
    }

    public String getSubtitleKeywordColor() {
        return subtitleKeywordColor;
    }

    /**
     * Returns the stored list itself, not a copy, and gives null when the config has no such key.
     */
    public List<String> getPacketSpecialAmount() {
        return packetSpecialAmount;
    }

    public String getFinalRewardValue() {
        return finalRewardValue;
    }

    public void setFinalRewardValue(String finalRewardValue) {
        this.finalRewardValue = finalRewardValue;
    }

    public int getPacketRandomMinValue() {
        return packetRandomMinValue;
    }

    public int getPacketRandomMaxValue() {
        return packetRandomMaxValue;
    }

    public String getTitleFinalKeyword() {
        return titleFinalKeyword;
    }

    public void setTitleFinalKeyword(String titleFinalKeyword) {
        this.titleFinalKeyword = titleFinalKeyword;
    }

    public String getSubtitleFinalKeyword() {
        return subtitleFinalKeyword;
    }

    public void setSubtitleFinalKeyword(String subtitleFinalKeyword) {
        this.subtitleFinalKeyword = subtitleFinalKeyword;
    }

    public int getPacketStyle() {
        return packetStyle;
    }

    public boolean isVideoDouble() {
        return videoDouble;
    }

    public String getExecuteButton() {
        return executeButton;
    }

    public int getReceiveWay() {
        return receiveWay;
    }

    public boolean isButtonGestureGuide() {
        return buttonGestureGuide;
    }

    public int getGestureDisplayTimes() {
        return gestureDisplayTimes;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleRandomMinValue() {
        return titleRandomMinValue;
    }

    public int getTitleRandomMaxValue() {
        return titleRandomMaxValue;
    }

    public String getTitleKeyword() {
        return titleKeyword;
    }

    public void setTitleRandomValue(int titleRandomValue) {
        this.titleRandomValue = titleRandomValue;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSubtitleRandomMinValue() {
        return subtitleRandomMinValue;
    }

    public int getSubtitleRandomMaxValue() {
        return subtitleRandomMaxValue;
    }

    public String getSubtitleKeyword() {
        return subtitleKeyword;
    }

    public void setSubtitleRandomValue(int subtitleRandomValue) {
        this.subtitleRandomValue = subtitleRandomValue;
    }

    /**
     * Wraps only the button image url; when the config has no buttonPicInfo object,
     * getButtonPicInfo returns null, so check it before calling getUrl.
     */
    public static class ButtonPicInfo {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
