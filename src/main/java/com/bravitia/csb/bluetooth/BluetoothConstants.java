package com.bravitia.csb.bluetooth;

import java.util.UUID;

/**
 * The thermometer's wire protocol: one vendor service with a write characteristic (app to device)
 * and a notify characteristic (device to app). Every packet starts with an opcode byte.
 * Temperatures travel as unsigned 16-bit hundredths of a degree in the device's unit, followed by
 * the device clock (year as 16 bits, then month 1-12, day, hour, minute). Numbers are big-endian.
 */
public class BluetoothConstants {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor, written to enable notifications. */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** App to device: year(2) month day hour minute second. */
    public static final byte SET_TIME = 0x01;
    /** App to device: member id (8). */
    public static final byte SET_MEMBER = 0x02;
    /** App to device: unit (0 = ℃, 1 = ℉). */
    public static final byte SET_UNIT = 0x03;
    /** App to device: screen always on (1) or off (0). */
    public static final byte SET_LED = 0x04;
    /** Request and answer: software version (ASCII, 2-letter prefix), the one an upgrade raises. */
    public static final byte GET_VERSION = 0x05;
    /** Request and answer: hardware version (ASCII, 2-letter prefix), which picks the upgrade file. */
    public static final byte GET_FIRMWARE_VERSION = 0x06;
    /** Request and answer: battery percentage (1). */
    public static final byte GET_BATTERY = 0x07;
    /** Request and answer: member id stored on the device (8). */
    public static final byte GET_MEMBER = 0x08;
    /** Device to app: live reading, unit(1) temperature(2) clock(6). */
    public static final byte LIVE_TEMPERATURE = 0x10;
    /** Device to app: one stored minute, same layout; year 3000 ends the transfer. */
    public static final byte HISTORY_TEMPERATURE = 0x11;
    /** App to device: firmware image size (4). */
    public static final byte OTA_START = 0x20;
    /** App to device: the next bytes of the image. */
    public static final byte OTA_DATA = 0x21;
    /** App to device: sum of all image bytes (4); answer: 0 accepted, 1 refused. */
    public static final byte OTA_END = 0x22;

    /** Image bytes per OTA_DATA packet (fits the default ATT payload of 20 bytes). */
    public static final int OTA_CHUNK = 16;
    /** Year of the record that ends a history transfer. */
    public static final int HISTORY_END_YEAR = 3000;
}
