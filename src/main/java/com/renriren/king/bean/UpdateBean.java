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

        public void setVersionCode(long versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }

        public void setUpdateInfo(String updateInfo) {
            this.updateInfo = updateInfo;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        @Override
        public String toString() {
            return "RespDataBean{versionCode=" + versionCode + ", versionName='" + versionName
                    + "', downloadUrl='" + downloadUrl + "', updateInfo='" + updateInfo
                    + "', forceUpdate=" + forceUpdate + "}";
        }
    }
}
