/*
 * Carries a listed contact's name, number and avatar URI between screens as a Parcelable. Equality
 * and hashing use the phone number alone, so a HashSet keeps one entry per number and a list
 * remove finds the row with that number.
 */
package com.alsato.boost.callassistant.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact on the block list or the allow list; one entry per phone number.
 */
public class ContactInfo implements Parcelable {
    public String name;
    public String phoneNumber;
    public String avatarUri;

    public ContactInfo(String name, String phoneNumber, String avatarUri) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.avatarUri = avatarUri;
    }

    /**
     * Reads the three strings in the order writeToParcel writes them; changing one order without
     * the other swaps fields.
     */
    protected ContactInfo(Parcel in) {
        name = in.readString();
        phoneNumber = in.readString();
        avatarUri = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        // Numbers are compared as stored, without normalize, so "555-0100" and "5550100" count as
        // different contacts here.
        return o instanceof ContactInfo && phoneNumber.equals(((ContactInfo) o).phoneNumber);
    }

    @Override
    public int hashCode() {
        return phoneNumber.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeString(avatarUri);
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
