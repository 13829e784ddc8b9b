/*
 * Holds one thermometer reading. The constructor sets all seven values at once and only getters
 * follow, so a reading is not changed after it is made. It is Serializable, so it can travel as a
 * serialized value.
 */
package com.bravitia.csb.bluetooth.entity;

import java.io.Serializable;

/**
 * One reading of a thermometer: the value in the device's unit (0 = ℃, 1 = ℉) and the device
 * clock's minute it was taken (month 1-12).
 */
public class TemperatureInfo implements Serializable {
    private double temperature;
    private int unit;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;

    /**
     * Each argument goes straight into the field of the same name, with no check. Swapped month
     * and day, or a unit other than 0 or 1, are kept as given.
     */
    public TemperatureInfo(double temperature, int unit, int year, int month, int day, int hour, int min) {
        this.temperature = temperature;
        this.unit = unit;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.min = min;
    }

    public double getTemperature() {
        return temperature;
    }

    public int getUnit() {
        return unit;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }
}
