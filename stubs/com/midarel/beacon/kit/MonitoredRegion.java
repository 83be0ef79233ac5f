// Stand-in for the beacon SDK's MonitoredRegion: a region event.
package com.midarel.beacon.kit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A region event sent to IntentProcessorService: the region, with the beacons inside it, and a flag.
 */
public class MonitoredRegion implements Parcelable {

	private final Region region;
	private final boolean entered;

	public MonitoredRegion(Region region, boolean entered) {
		this.region = region;
		this.entered = entered;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(region, flags);
		dest.writeInt(entered ? 1 : 0);
	}

	public static final Parcelable.Creator<MonitoredRegion> CREATOR = new Parcelable.Creator<MonitoredRegion>() {
		@Override
		public MonitoredRegion createFromParcel(Parcel in) {
			Region region = in.readParcelable(Region.class.getClassLoader());
			return new MonitoredRegion(region, in.readInt() != 0);
		}

		@Override
		public MonitoredRegion[] newArray(int size) {
			return new MonitoredRegion[size];
		}
	};
}
