/*
 * Carries a scan result inside an Intent to the delete dialogs by writing its four fields to a
 * Parcel and reading them back in the same order through CREATOR.
 */
package com.alsato.boost.junkclean.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders an uninstalled app left on the storage, and their total size in bytes.
 */
public class ResidualFilesInfo implements Parcelable {
    /**
     * appName is not set by the package-name constructor and may be null; writeString and
     * readString carry null through.
     */
    public String appName;
    public String packageName;
    public final List<String> paths = new ArrayList<>();
    public long size;

    public ResidualFilesInfo(String packageName) {
        this.packageName = packageName;
    }

    protected ResidualFilesInfo(Parcel in) {
        appName = in.readString();
        packageName = in.readString();
        // paths is final, so the list is filled in place rather than replaced; the read order must
        // match writeToParcel.
        in.readStringList(paths);
        size = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeStringList(paths);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResidualFilesInfo> CREATOR = new Creator<ResidualFilesInfo>() {
        @Override
        public ResidualFilesInfo createFromParcel(Parcel in) {
            return new ResidualFilesInfo(in);
        }

        @Override
        public ResidualFilesInfo[] newArray(int size) {
            return new ResidualFilesInfo[size];
        }
    };
}
