// Stand-in for the beacon SDK's MonitoredBeacon: a beacon that entered or left.
package com.midarel.beacon.kit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A beacon event sent to IntentProcessorService: entered is true when the beacon appeared and
 * false when it left.
 */
public class MonitoredBeacon implements Parcelable {

	private final Beacon beacon;
	private final boolean entered;

	public MonitoredBeacon(Beacon beacon, boolean entered) {
		this.beacon = beacon;
		this.entered = entered;
	}

	public Beacon getBeacon() {
		return beacon;
	}

	public boolean isEntered() {
		return entered;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(beacon, flags);
		dest.writeInt(entered ? 1 : 0);
	}

	public static final Parcelable.Creator<MonitoredBeacon> CREATOR = new Parcelable.Creator<MonitoredBeacon>() {
		@Override
		public MonitoredBeacon createFromParcel(Parcel in) {
			Beacon beacon = in.readParcelable(Beacon.class.getClassLoader());
			return new MonitoredBeacon(beacon, in.readInt() != 0);
		}

		@Override
		public MonitoredBeacon[] newArray(int size) {
			return new MonitoredBeacon[size];
		}
	};
}
