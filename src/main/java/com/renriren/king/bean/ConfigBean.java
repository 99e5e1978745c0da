/*
 * Data holder for the app config response: a CommonConfig with notification and request timing,
 * and a list of red-packet configs.
 */
package com.renriren.king.bean;

import java.util.List;

/**
 * 应用配置：红包弹窗配置与通用配置
 */
public class ConfigBean {
    private CommonConfig commonConfig;
    /**
     * Null when the response has no list.
     */
    private List<RedPacketConfigBean> redPacketConfigs;

    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    public List<RedPacketConfigBean> getRedPacketConfigs() {
        return redPacketConfigs;
    }

    /**
     * Units differ: noticeInterval and configRequestInterval are minutes but noticeDelayTime is
     * seconds, so 30 means 1,800,000 ms for the interval but 30,000 ms for the delay.
     */
    public static class CommonConfig {
        // 通知栏推送间隔，分钟
        private int noticeInterval;
        // 通知栏延迟推送时间，秒
        private int noticeDelayTime;
        // 是否开启通知栏
        private boolean openNotice;
        // 配置请求间隔，分钟
        private int configRequestInterval;

        public int getNoticeInterval() {
            return noticeInterval;
        }

        public int getNoticeDelayTime() {
            return noticeDelayTime;
        }

        public boolean isOpenNotice() {
            return openNotice;
        }

        public int getConfigRequestInterval() {
            return configRequestInterval;
        }
    }
}
