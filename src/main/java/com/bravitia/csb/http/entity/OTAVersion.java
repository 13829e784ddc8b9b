/*
 * Models the firmware-version check reply: errcode and errmsg give the outcome, and data.ota holds
 * the newest version string and its file address. Every level has setters, and unset references
 * read as null.
 */
package com.bravitia.csb.http.entity;

/**
 * 检查设备固件版本的返回，由 fastjson 解析，所以带 setter
 */
public class OTAVersion {

    private int errcode;
    private String errmsg;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Null when the reply has no ota object.
         */
        private OtaBean ota;

        public OtaBean getOta() {
            return ota;
        }

        public void setOta(OtaBean ota) {
            this.ota = ota;
        }

        public static class OtaBean {

            /**
             * 固件版本，例如 "8.01"
             */
            private String ota_version;
            /**
             * 固件文件（.bin）地址
             */
            private String ota_file;

            /**
             * Text, so String.compareTo misorders versions: "10.00".compareTo("8.01") is negative
             * because '1' sorts before '8'; parse the parts as numbers before ordering.
             */
            public String getOta_version() {
                return ota_version;
            }

            public void setOta_version(String ota_version) {
                this.ota_version = ota_version;
            }

            public String getOta_file() {
                return ota_file;
            }

            public void setOta_file(String ota_file) {
                this.ota_file = ota_file;
            }
        }
    }
}
