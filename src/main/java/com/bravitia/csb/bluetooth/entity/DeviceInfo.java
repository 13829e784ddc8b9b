package com.bravitia.csb.bluetooth.entity;

import java.io.Serializable;

/**
 * A thermometer found by a scan: its address and the serial number it advertises as its name.
 */
public class DeviceInfo implements Serializable {
    private String mac;
    private String serialNum;

    public DeviceInfo(String mac, String serialNum) {
        this.mac = mac;
        this.serialNum = serialNum;
    }

    public String getMac() {
        return mac;
    }

    public String getSerialNum() {
        return serialNum;
    }
}
