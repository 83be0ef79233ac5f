// Stand-in for the beacon SDK's Region: a group of beacons to monitor.
package com.midarel.beacon.kit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A region: beacons with key n (type 0), also with this major (type 1), or also with this minor
 * (type 2). ak holds the beacons currently inside. Regions are equal by type, key, major and minor.
 */
public class Region implements Parcelable, Cloneable {

	final int type;
	final String n;
	final int major;
	final int minor;
	List<Beacon> ak = new ArrayList<Beacon>();

	public Region(int type, String n, int major, int minor) {
		this.type = type;
		this.n = n;
		this.major = major;
		this.minor = minor;
	}

	/** Returns a copy with its own list of the beacons inside. */
	Region z() throws CloneNotSupportedException {
		Region copy = (Region) super.clone();
		copy.ak = new ArrayList<Beacon>(ak);
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Region)) {
			return false;
		}
		Region other = (Region) o;
		return type == other.type && major == other.major && minor == other.minor
				&& (n == null ? other.n == null : n.equals(other.n));
	}

	@Override
	public int hashCode() {
		int h = type;
		h = 31 * h + (n == null ? 0 : n.hashCode());
		h = 31 * h + major;
		h = 31 * h + minor;
		return h;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(n);
		dest.writeInt(major);
		dest.writeInt(minor);
		dest.writeTypedList(ak);
	}

	public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
		@Override
		public Region createFromParcel(Parcel in) {
			Region region = new Region(in.readInt(), in.readString(), in.readInt(), in.readInt());
			in.readTypedList(region.ak, Beacon.CREATOR);
			return region;
		}

		@Override
		public Region[] newArray(int size) {
			return new Region[size];
		}
	};
}
