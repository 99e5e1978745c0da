/*
 * Response to ad show and close reports, shared by Api and AdAttributionApi. It carries a code and
 * a systemTime at the top level, and in resp_data another server time and the list of punishment
 * records.
 */
package com.renriren.king.attribution;

import com.renriren.king.antifraud.RiskPunishRecordBean;
import com.renriren.king.api.BaseResp;

import java.util.List;

/**
 * 广告展示/关闭上报的返回（Api 与 AdAttributionApi 共用）
 */
public class AdReportResp extends BaseResp<AdReportResp.AdReportBean> {
    // 0 为正常
    private int code;
    private long systemTime;

    public int getCode() {
        return code;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public AdReportBean getAdReportBean() {
        return getResp_data();
    }

    @Override
    public String toString() {
        // Adds code and systemTime, which the base envelope text leaves out.
        return super.toString() + " code=" + code + ", systemTime=" + systemTime;
    }

    public static class AdReportBean {
        private long systemTime;
        // 服务端下发的处罚记录
        private List<RiskPunishRecordBean> riskPunishRecords;

        public long getSystemTime() {
            return systemTime;
        }

        public List<RiskPunishRecordBean> getRiskPunishRecords() {
            // Null when the response has no records field, so check before iterating.
            return riskPunishRecords;
        }

        @Override
        public String toString() {
            return "AdReportBean{systemTime=" + systemTime + ", riskPunishRecords=" + riskPunishRecords + "}";
        }
    }
}
