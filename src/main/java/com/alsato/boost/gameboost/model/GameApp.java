/*
 * Parcelable value naming a game by package and launch class, with a runtime isRunning flag that
 * travels through parcels but is ignored by equality.
 */
package com.alsato.boost.gameboost.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.common.glide.AppItem;
import com.welvelix.common.util.NetworkUtils;

/**
 * A game in game boost: the launch component of an installed app. Glide loads its icon as an
 * AppItem.
 */
public class GameApp implements Parcelable, AppItem {
    public String packageName;
    public String className;
    public boolean isRunning;

    public GameApp(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: package, class, then isRunning as
     * one byte; changing one order requires changing the other.
     */
    protected GameApp(Parcel in) {
        packageName = in.readString();
        className = in.readString();
        isRunning = in.readByte() != 0;
    }

    public String getAppName(Context context) {
        return NetworkUtils.getAppName(context, packageName);
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GameApp)) {
            return false;
        }
        GameApp other = (GameApp) o;
        // Equality uses only package and class, matching the table's unique key, so a running and
        // an idle copy compare equal.
        return packageName.equals(other.packageName) && className.equals(other.className);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal objects get equal hash codes.
        return packageName.hashCode() * 31 + className.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(className);
        // The boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isRunning ? 1 : 0));
    }

    public static final Creator<GameApp> CREATOR = new Creator<GameApp>() {
        @Override
        public GameApp createFromParcel(Parcel in) {
            return new GameApp(in);
        }

        @Override
        public GameApp[] newArray(int size) {
            return new GameApp[size];
        }
    };
}
