/*
 * Wraps the response of the risk level query; getCallResultBean exposes BaseResp's payload under a
 * name that says what it holds.
 */
package com.renriren.king.smantifraud;

import com.renriren.king.api.BaseResp;

/**
 * 数美风险等级查询的返回
 */
public class SmCallResp extends BaseResp<SmCallResp.CallResultBean> {

    public CallResultBean getCallResultBean() {
        return getResp_data();
    }

    public static class CallResultBean {
        // 1 PASS, 2 REVIEW, 3 REJECT, 4 VERIFY, 5 NONE
        private int level;
        private long systemTime;

        /**
         * A level outside the mapping listed above, such as 0 when the key is absent, matches none
         * of the listed values.
         */
        public int getLevel() {
            return level;
        }

        public long getSystemTime() {
            return systemTime;
        }

        @Override
        public String toString() {
            return "CallResultBean{level=" + level + ", systemTime=" + systemTime + "}";
        }
    }
}
