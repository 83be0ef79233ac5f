/*
 * Loads the floor plan on which a beacon is deployed, looked up by a map key and the beacon's
 * serial number, and posts it once per run.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.MapDetailActivity;
import com.calromex.model.TMidarelDeployedImage;

/**
 * 获取信标部署平面图. Posts MapDetailActivity.ACT_SHOW_DEPLOYED_PICTURE with the picture for the
 * map key and beacon, or with null on failure.
 */
public class GetMapMidarelDeployedImageThread extends Thread {

	private final Handler handler;
	private final String mapKey;
	private final String midarelSN;

	public GetMapMidarelDeployedImageThread(Handler handler, String mapKey, String midarelSN) {
		this.handler = handler;
		this.mapKey = mapKey;
		this.midarelSN = midarelSN;
	}

	@Override
	public void run() {
		TMidarelDeployedImage image = null;
		try {
			// Both values are strings and are escaped before going into the query, unlike the
			// numeric ids that the other threads insert directly.
			image = HttpJson.get("api/map/deployedImage?mapKey=" + HttpJson.encode(mapKey)
					+ "&sn=" + HttpJson.encode(midarelSN), TMidarelDeployedImage.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failure is posted under the same code with obj set to null.
		handler.obtainMessage(MapDetailActivity.ACT_SHOW_DEPLOYED_PICTURE, image).sendToTarget();
	}
}
