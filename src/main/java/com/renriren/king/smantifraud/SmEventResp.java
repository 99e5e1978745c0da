/*
 * Wraps the response of the risk event report. getSmResultBean exposes the BaseResp payload as an
 * SmResultBean carrying the risk level as text, the event and device ids, the cache flag and a
 * server time.
 */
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
        /**
         * The JSON key keeps its "is" prefix, and this annotation maps it onto cacheData; without
         * it Gson would look for a key named cacheData and leave the flag false.
         */
        @SerializedName("isCacheData")
        private boolean cacheData;
        private String deviceId;
        private long systemTime;

        /**
         * The text form of the risk level, unlike the numeric level in SmCallResp.
         */
        public String getRiskLevel() {
            return riskLevel;
        }

        public String getEventId() {
            return eventId;
        }

        public boolean isCacheData() {
            return cacheData;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public long getSystemTime() {
            return systemTime;
        }

        @Override
        public String toString() {
            return "SmResultBean{riskLevel='" + riskLevel + "', eventId='" + eventId + "', isCacheData=" + cacheData
                    + ", deviceId='" + deviceId + "', systemTime=" + systemTime + "}";
        }
    }
}
