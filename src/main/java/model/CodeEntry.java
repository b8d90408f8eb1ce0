/*
 * Carries a scanned code and its scan time between screens as a Parcelable. writeToParcel writes
 * the code string and then the date's milliseconds. CREATOR reads them back in that same order to
 * rebuild the entry.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import ch.capslock.tbscan.helper.DiscoverCodeListHelper;

/**
 * A trackable code with the date it was scanned; handed between screens in intents.
 */
public final class CodeEntry implements Parcelable {
    private final String code;
    private final Date date;

    public CodeEntry(String code, Date date) {
        this.code = code;
        this.date = date;
    }

    public CodeEntry(DiscoverCodeListHelper.Code code) {
        // The helper's code holds its date as a number, taken here as milliseconds since the
        // epoch.
        this(code.getCode(), new Date(code.getDate()));
    }

    public String getCode() {
        return code;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        // date must not be null here, as getTime is called on it.
        out.writeLong(date.getTime());
    }

    public static final Creator<CodeEntry> CREATOR = new Creator<CodeEntry>() {
        @Override
        public CodeEntry createFromParcel(Parcel in) {
            return new CodeEntry(in.readString(), new Date(in.readLong()));
        }

        @Override
        public CodeEntry[] newArray(int size) {
            return new CodeEntry[size];
        }
    };
}
