// Stand-in for the beacon SDK's Beacon: one beacon as the radio reports it.
package com.midarel.beacon.kit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A beacon: its serial number, the key n a region matches by, its major l and its minor m. Two
 * beacons are equal when all four are equal, so a beacon can key a map across scans.
 */
public class Beacon implements Parcelable, Cloneable {

	private final String serialNumber;
	final String n;
	final Integer l;
	final Integer m;

	public Beacon(String serialNumber, String n, int l, int m) {
		this(serialNumber, n, Integer.valueOf(l), Integer.valueOf(m));
	}

	private Beacon(String serialNumber, String n, Integer l, Integer m) {
		this.serialNumber = serialNumber;
		this.n = n;
		this.l = l;
		this.m = m;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	@Override
	public Beacon clone() throws CloneNotSupportedException {
		return (Beacon) super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Beacon)) {
			return false;
		}
		Beacon other = (Beacon) o;
		return same(serialNumber, other.serialNumber) && same(n, other.n)
				&& same(l, other.l) && same(m, other.m);
	}

	@Override
	public int hashCode() {
		int h = serialNumber == null ? 0 : serialNumber.hashCode();
		h = 31 * h + (n == null ? 0 : n.hashCode());
		h = 31 * h + (l == null ? 0 : l.hashCode());
		h = 31 * h + (m == null ? 0 : m.hashCode());
		return h;
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serialNumber);
		dest.writeString(n);
		dest.writeValue(l);
		dest.writeValue(m);
	}

	public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
		@Override
		public Beacon createFromParcel(Parcel in) {
			String serialNumber = in.readString();
			String n = in.readString();
			Integer l = (Integer) in.readValue(Integer.class.getClassLoader());
			Integer m = (Integer) in.readValue(Integer.class.getClassLoader());
			return new Beacon(serialNumber, n, l, m);
		}

		@Override
		public Beacon[] newArray(int size) {
			return new Beacon[size];
		}
	};
}
