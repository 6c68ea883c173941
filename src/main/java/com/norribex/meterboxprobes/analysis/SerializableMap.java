/*
 * Writes the map as a count followed by key/value pairs and reads it back in that same order, so
 * the constructor and writeToParcel must stay in step.
 */
package com.norribex.meterboxprobes.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the MAC address -> meter identity map through a Bundle.
 */
public class SerializableMap implements Parcelable {
    private Map<String, Class_DT72Device> map;

    public SerializableMap() {
    }

    /**
     * Always builds a fresh HashMap, so a map that was null when written arrives as an empty map,
     * not null.
     */
    protected SerializableMap(Parcel in) {
        map = new HashMap<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Passing the class loader of Class_DT72Device lets the parcel find that type's
            // CREATOR when it unpacks each value.
            map.put(in.readString(), (Class_DT72Device) in.readParcelable(Class_DT72Device.class.getClassLoader()));
        }
    }

    public Map<String, Class_DT72Device> getMap() {
        return map;
    }

    public void setMap(Map<String, Class_DT72Device> map) {
        this.map = map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<String, Class_DT72Device> entry : map.entrySet()) {
                dest.writeString(entry.getKey());
                // The flags are passed on unchanged to each value's own writeToParcel.
                dest.writeParcelable(entry.getValue(), flags);
            }
        }
    }

    public static final Creator<SerializableMap> CREATOR = new Creator<SerializableMap>() {
        @Override
        public SerializableMap createFromParcel(Parcel in) {
            return new SerializableMap(in);
        }

        @Override
        public SerializableMap[] newArray(int size) {
            return new SerializableMap[size];
        }
    };
}
