/*
 * Holds the risk configuration returned in a RiskConfigResp. It has no setters, so its fields are
 * only set by whatever deserialises the response, and unset fields stay null or zero.
 */
package com.renriren.king.antifraud;

import java.util.List;

/**
 * 风控配置
 */
public class RiskConfigBean {
    // 第三方（数美）风控配置，没有时不初始化数美
    private RiskThirdPartyConfig riskThirdPartyConfig;

    public RiskThirdPartyConfig getRiskThirdPartyConfig() {
        return riskThirdPartyConfig;
    }

    @Override
    public String toString() {
        return "RiskConfigBean{riskThirdPartyConfig=" + riskThirdPartyConfig + "}";
    }

    /**
     * Its intervals are minutes, so callers convert before comparing with millisecond clocks; e.g.
     * a queryInterval of 30 is 1,800,000 ms.
     */
    public static class RiskThirdPartyConfig {
        // 初始化间隔，分钟；0 及以下不初始化
        private long initializationInterval;
        // 事件请求间隔，分钟
        private long requestInterval;
        // 风险等级查询间隔，分钟
        private long queryInterval;
        // 需要屏蔽广告的风险等级
        private List<Integer> shieldAdRiskLevel;
        // 处罚方式：1 提示，2 退出，4 重新上报，7 停止广告
        private int executionStrategy;
        private int executionTime;
        private String prompt;

        public long getInitializationInterval() {
            return initializationInterval;
        }

        public long getRequestInterval() {
            return requestInterval;
        }

        public long getQueryInterval() {
            return queryInterval;
        }

        /**
         * Null when the response has no such list, so check before calling contains.
         */
        public List<Integer> getShieldAdRiskLevel() {
            return shieldAdRiskLevel;
        }

        public int getExecutionStrategy() {
            return executionStrategy;
        }

        public int getExecutionTime() {
            return executionTime;
        }

        public String getPrompt() {
            return prompt;
        }

        @Override
        public String toString() {
            return "RiskThirdPartyConfig{initializationInterval=" + initializationInterval
                    + ", requestInterval=" + requestInterval + ", queryInterval=" + queryInterval
                    + ", shieldAdRiskLevel=" + shieldAdRiskLevel + ", executionStrategy=" + executionStrategy
                    + ", executionTime=" + executionTime + ", prompt='" + prompt + "'}";
        }
    }
}
