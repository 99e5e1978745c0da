/*
 * Generic envelope for server responses; subclasses bind T to their payload type and add helpers
 * around getResp_data.
 */
package com.renriren.king.api;

/**
 * 接口返回的公共外层：resp_status（"1000" 为成功）、resp_info、resp_data
 */
public class BaseResp<T> {
    private String resp_status;
    private String resp_info;
    private T resp_data;

    public String getResp_status() {
        return resp_status;
    }

    public String getResp_info() {
        return resp_info;
    }

    public T getResp_data() {
        return resp_data;
    }

    @Override
    public String toString() {
        // getSimpleName puts the subclass name in log output, e.g. RiskConfigResp{...}.
        return getClass().getSimpleName() + "{resp_status='" + resp_status + "', resp_info='" + resp_info
                + "', resp_data=" + resp_data + "}";
    }
}
