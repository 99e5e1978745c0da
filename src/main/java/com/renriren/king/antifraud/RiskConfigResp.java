package com.renriren.king.antifraud;

import com.renriren.king.api.BaseResp;

/**
 * 风控配置的返回
 */
public class RiskConfigResp extends BaseResp<RiskConfigBean> {

    public RiskConfigBean getRiskConfigBean() {
        return getResp_data();
    }
}
