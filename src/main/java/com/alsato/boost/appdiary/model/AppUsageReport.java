/*
 * Holds the daily report's figures and carries them between components as a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR builds
 * reports through that constructor, so changing one order without the other shifts every later
 * value into the wrong field.
 */
package com.alsato.boost.appdiary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The daily report: the two most used apps of the day, how many apps were used and the total
 * time, in ms.
 */
public class AppUsageReport implements Parcelable {
    public String topAppPackageName;
    public String secondAppPackageName;
    public long topAppUsageTime;
    public long secondAppUsageTime;
    public long totalUsageTime;
    public int usedAppCount;

    public AppUsageReport() {
    }

    private AppUsageReport(Parcel in) {
        topAppPackageName = in.readString();
        secondAppPackageName = in.readString();
        topAppUsageTime = in.readLong();
        secondAppUsageTime = in.readLong();
        totalUsageTime = in.readLong();
        usedAppCount = in.readInt();
    }

    /**
     * Whatever the two top apps leave of the day's total: total 5,400,000 with 3,000,000 and
     * 1,200,000 gives 1,200,000 ms for all other apps together.
     */
    public long getOtherAppsUsageTime() {
        return totalUsageTime - topAppUsageTime - secondAppUsageTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topAppPackageName);
        dest.writeString(secondAppPackageName);
        dest.writeLong(topAppUsageTime);
        dest.writeLong(secondAppUsageTime);
        dest.writeLong(totalUsageTime);
        dest.writeInt(usedAppCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppUsageReport> CREATOR = new Creator<AppUsageReport>() {
        @Override
        public AppUsageReport createFromParcel(Parcel in) {
            return new AppUsageReport(in);
        }

        @Override
        public AppUsageReport[] newArray(int size) {
            return new AppUsageReport[size];
        }
    };
}
