// Stands in for the xUtils image loader (BitmapUtils): shows the loading image, fetches the URL
// on a background thread, decodes it and, on the main thread, shows it (or the failed image), or
// hands the result to a BitmapLoadCallBack instead. Nothing is cached; the expiry is ignored.
package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class BitmapUtils {

	private static final int TIMEOUT_MS = 15000;

	// The latest URL asked for each view, so a recycled row never gets an older row's image.
	// Read and written on the main thread only.
	private static final WeakHashMap<View, String> LATEST = new WeakHashMap<View, String>();

	private final Context context;
	private final Handler mainHandler;
	private int loadingImageResId;
	private int loadFailedImageResId;

	public BitmapUtils(Context context) {
		this.context = context;
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The expiry is ignored here. The xUtils library uses it as the default time a disk-cached
	 * image stays valid before it is fetched again.
	 */
	public BitmapUtils configDefaultCacheExpiry(long defaultExpiry) {
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		this.loadingImageResId = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		this.loadFailedImageResId = resId;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri,
			final BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(loadDrawable(loadingImageResId));
		config.setLoadFailedDrawable(loadDrawable(loadFailedImageResId));

		if (config.getLoadingDrawable() != null) {
			showDrawable(container, config.getLoadingDrawable());
		}
		LATEST.put(container, uri);

		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = download(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(container, uri, result, config, callBack);
					}
				});
			}
		}, "BitmapUtils-load");
		loader.setDaemon(true);
		loader.start();
	}

	private <T extends View> void deliver(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
		String latest = LATEST.get(container);
		if (latest == null ? uri != null : !latest.equals(uri)) {
			// The view was given another URL since; that load will fill it.
			return;
		}
		LATEST.remove(container);

		if (bitmap != null) {
			if (callBack != null) {
				callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
			} else if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				showDrawable(container, new BitmapDrawable(context.getResources(), bitmap));
			}
		} else {
			if (callBack != null) {
				callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			} else if (config.getLoadFailedDrawable() != null) {
				showDrawable(container, config.getLoadFailedDrawable());
			}
		}
	}

	@SuppressWarnings("deprecation")
	private Drawable loadDrawable(int resId) {
		if (resId == 0) {
			return null;
		}
		return context.getResources().getDrawable(resId);
	}

	@SuppressWarnings("deprecation")
	private static void showDrawable(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}

	private static Bitmap download(String uri) throws IOException {
		// Every URI goes through a URL connection here, so a local file path, which has no scheme,
		// fails and shows the failed image. The xUtils downloader also reads file paths and
		// "assets/" URIs.
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// The image is decoded at full size here. The xUtils library scales it down to the
				// configured or view-derived maximum size.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
