package com.renriren.king.smantifraud;

import com.google.gson.annotations.SerializedName;
import com.renriren.king.api.BaseResp;

/**
 * 数美事件上报的返回
 */
public class SmEventResp extends BaseResp<SmEventResp.SmResultBean> {

    public SmResultBean getSmResultBean() {
        return getResp_data();
    }

    public static class SmResultBean {
        // PASS / REVIEW / REJECT / VERIFY / NONE
        private String riskLevel;
        private String eventId;
        @SerializedName("isCacheData")
        private boolean cacheData;
        private String deviceId;
        private long systemTime;

        public String getRiskLevel() {
            return riskLevel;
        }

        public void setRiskLevel(String riskLevel) {
            this.riskLevel = riskLevel;
        }

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public boolean isCacheData() {
            return cacheData;
        }

        public void setCacheData(boolean cacheData) {
            this.cacheData = cacheData;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public long getSystemTime() {
            return systemTime;
        }

        public void setSystemTime(long systemTime) {
            this.systemTime = systemTime;
        }

        @Override
        public String toString() {
            return "SmResultBean{riskLevel='" + riskLevel + "', eventId='" + eventId + "', isCacheData=" + cacheData
                    + ", deviceId='" + deviceId + "', systemTime=" + systemTime + "}";
        }
    }
}
