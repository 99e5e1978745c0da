/*
 * Response of an attribution event report; its payload says whether the event matched an
 * attribution and carries the server time.
 */
package com.renriren.king.attribution;

import com.renriren.king.api.BaseResp;

/**
 * 归因事件上报的返回
 */
public class AdAttributionResp extends BaseResp<AdAttributionResp.AdAttributionResultBean> {

    /**
     * Returns resp_data without checking resp_status, unlike RiskConfigResp, so it is null when
     * the response had no data.
     */
    public AdAttributionResultBean getAdAttributionResultBean() {
        return getResp_data();
    }

    public static class AdAttributionResultBean {
        // 是否匹配到归因
        private boolean matchReport;
        private long systemTime;

        public boolean isMatchReport() {
            return matchReport;
        }

        public long getSystemTime() {
            return systemTime;
        }

        @Override
        public String toString() {
            return "AdAttributionResultBean{matchReport=" + matchReport + ", systemTime=" + systemTime + "}";
        }
    }
}
