/*
 * Parses the version update response. BaseResp carries the status and the RespDataBean payload,
 * which holds the target version code and name, the download address, the update notes and whether
 * the update is forced.
 */
package com.renriren.king.bean;

import com.renriren.king.api.BaseResp;

/**
 * 版本更新接口的返回
 */
public class UpdateBean extends BaseResp<UpdateBean.RespDataBean> {

    public static class RespDataBean {
        private long versionCode;
        private String versionName;
        private String downloadUrl;
        private String updateInfo;
        // 是否强制更新
        private boolean forceUpdate;

        public long getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        @Override
        public String toString() {
            // Lists every payload field, forceUpdate included, so a logged response shows the
            // whole decision input.
            return "RespDataBean{versionCode=" + versionCode + ", versionName='" + versionName
                    + "', downloadUrl='" + downloadUrl + "', updateInfo='" + updateInfo
                    + "', forceUpdate=" + forceUpdate + "}";
        }
    }
}
