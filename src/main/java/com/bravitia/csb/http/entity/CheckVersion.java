/*
 * Reply of the app version check, nested as data, then release, with getters only at each level.
 */
package com.bravitia.csb.http.entity;

/**
 * 检查App版本的返回
 */
public class CheckVersion {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Holds only the release; getRelease returns null until the reply fills it.
     */
    public static class DataBean {

        private ReleaseBean release;

        public ReleaseBean getRelease() {
            return release;
        }

        /**
         * Fields have getters only, so callers cannot change a parsed release.
         */
        public static class ReleaseBean {

            /**
             * 版本号（versionCode），大于本机时提示更新
             */
            private int id;
            private String version;
            private String desc;
            /**
             * 1 强制更新
             */
            private int force;
            private String apk_url;

            public int getId() {
                return id;
            }

            public String getVersion() {
                return version;
            }

            public String getDesc() {
                return desc;
            }

            public int getForce() {
                return force;
            }

            public String getApk_url() {
                return apk_url;
            }
        }
    }
}
