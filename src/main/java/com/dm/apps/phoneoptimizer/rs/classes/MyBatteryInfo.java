/*
 * Parcelable so it can travel in an Intent extra; the fields are written and read as seven ints in
 * one fixed order.
 */
package com.dm.apps.phoneoptimizer.rs.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One battery snapshot that MyBatteryService broadcasts to the battery screen: level in percent,
 * BatteryManager status and plug type, temperature in tenths of a degree Celsius, voltage in mV,
 * and the time left that the screen works out.
 */
public class MyBatteryInfo implements Parcelable {
    public int level;
    public int status;
    public int plugged;
    public int temperature;
    public int voltage;
    public int hourleft;
    public int minleft;

    public MyBatteryInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. Swapping two lines would silently swap
     * those values, for example sending a temperature of 315 (31.5 °C) into voltage.
     */
    protected MyBatteryInfo(Parcel in) {
        level = in.readInt();
        status = in.readInt();
        plugged = in.readInt();
        temperature = in.readInt();
        voltage = in.readInt();
        hourleft = in.readInt();
        minleft = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(status);
        dest.writeInt(plugged);
        dest.writeInt(temperature);
        dest.writeInt(voltage);
        dest.writeInt(hourleft);
        dest.writeInt(minleft);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries only ints and no file descriptors.
        return 0;
    }

    /**
     * Android finds the creator through this public static field named CREATOR, so renaming it
     * breaks unparcelling.
     */
    public static final Creator<MyBatteryInfo> CREATOR = new Creator<MyBatteryInfo>() {
        @Override
        public MyBatteryInfo createFromParcel(Parcel in) {
            return new MyBatteryInfo(in);
        }

        @Override
        public MyBatteryInfo[] newArray(int size) {
            return new MyBatteryInfo[size];
        }
    };
}
