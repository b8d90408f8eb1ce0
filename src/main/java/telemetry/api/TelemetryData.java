/*
 * Carries one telemetry batch, a configuration version and a list of string entries, across a
 * binder. writeToParcel writes the int and then the string list, and CREATOR reads them back in
 * that same order, so the two must be changed together or the fields come out shifted.
 */
package telemetry.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of telemetry for the telemetry service: the version of the telemetry configuration it
 * was collected under and its entries.
 */
public final class TelemetryData implements Parcelable {
    private final int configVersion;
    private final List<String> entries;

    public TelemetryData(int configVersion, List<String> entries) {
        this.configVersion = configVersion;
        // The list is kept as given, not copied, so later changes by the caller show through
        // getEntries.
        this.entries = entries;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public List<String> getEntries() {
        return entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match createFromParcel below.
        dest.writeInt(configVersion);
        dest.writeStringList(entries);
    }

    public static final Creator<TelemetryData> CREATOR = new Creator<TelemetryData>() {
        @Override
        public TelemetryData createFromParcel(Parcel source) {
            int configVersion = source.readInt();
            // readStringList fills the list it is handed, so a fresh empty list has to exist
            // before the read.
            List<String> entries = new ArrayList<>();
            source.readStringList(entries);
            return new TelemetryData(configVersion, entries);
        }

        @Override
        public TelemetryData[] newArray(int size) {
            return new TelemetryData[size];
        }
    };
}
