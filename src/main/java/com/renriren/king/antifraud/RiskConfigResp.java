/*
 * Response wrapper for the risk config call that exposes the config only from a successful
 * response.
 */
package com.renriren.king.antifraud;

import com.renriren.king.api.BaseResp;

/**
 * 风控配置的返回
 */
public class RiskConfigResp extends BaseResp<RiskConfigBean> {

    /**
     * 只有成功（1000）的返回才带配置；1206 等错误返回的 resp_data 不是配置
     */
    public RiskConfigBean getRiskConfigBean() {
        return "1000".equals(getResp_status()) ? getResp_data() : null;
    }
}
