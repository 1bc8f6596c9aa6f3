/*
 * Holds the parsed reply of an update check as plain beans: the outer object carries a return
 * code, a message and a ResultEntity, and that ResultEntity holds one GeniusUpdateInfo describing
 * the offered build. Its field names code, msg and result match the keys ResponseInfo reads from
 * the same kind of envelope. Values are stored and returned exactly as set, with no parsing or
 * checks. Callers read the tree top-down through the getters and must handle null at each level.
 */
package net.bravidor.module.setting.update.wrapper;

import com.dalneno.common.bean.IUnProguard;

/**
 * 升级请求返回数据解析类
 *
 */
public class RequestUpdateResponseWrapper implements IUnProguard {

    /**
     * Middle level of the reply; its only content is the update details, which stay null until
     * setUpdate is called.
     */
    public static class ResultEntity implements IUnProguard {

        /**
         * Details of one offered build, all kept as strings, including the version code, the size
         * and the force flag.
         */
        public static class GeniusUpdateInfo implements IUnProguard {
            /**
             * 更新内容
             */
            private String updateContent;

            /**
             * 版本编号
             */
            private String versionCode;

            /**
             * 是否强制更新
             */
            private String updateForce;

            /**
             * APK文件的大小
             */
            private String size;

            /**
             * 文件的地址
             */
            private String fileUrl;

            /**
             * 更新时间
             */
            private String updateTime;

            /**
             * 图标地址
             */
            private String iconUrl;

            /**
             * 具体的版本名称
             */
            private String versionName;

            public String getFileUrl() {
                return fileUrl;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            /**
             * Size is returned as raw text, so any arithmetic on it needs parsing by the caller.
             */
            public String getSize() {
                return size;
            }

            public String getUpdateContent() {
                return updateContent;
            }

            /**
             * Returns the force flag as raw text; nothing here turns it into a boolean, so callers
             * decide which strings mean a forced update.
             */
            public String getUpdateForce() {
                return updateForce;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            /**
             * Version code is text, so comparing it with an installed integer code needs parsing
             * by the caller.
             */
            public String getVersionCode() {
                return versionCode;
            }

            public String getVersionName() {
                return versionName;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public void setUpdateContent(String updateContent) {
                this.updateContent = updateContent;
            }

            public void setUpdateForce(String updateForce) {
                this.updateForce = updateForce;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public void setVersionCode(String versionCode) {
                this.versionCode = versionCode;
            }

            public void setVersionName(String versionName) {
                this.versionName = versionName;
            }
        }

        /**
         * 升级结果信息
         */
        private GeniusUpdateInfo update;

        public GeniusUpdateInfo getUpdate() {
            return update;
        }

        public void setUpdate(GeniusUpdateInfo update) {
            this.update = update;
        }
    }

    /**
     * 返回信息
     */
    private String msg;

    /**
     * 返回码
     */
    private int code;

    /**
     * 结果
     */
    private ResultEntity result;

    /**
     * Stays 0 until setCode runs, since an int field cannot be null.
     */
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultEntity getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }
}
