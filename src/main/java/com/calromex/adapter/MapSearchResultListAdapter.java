/*
 * Binds a list of TMap records to map search result rows, inflating the row layout only when no
 * recycled view is offered and keeping its child views in a MapResultViewHolder stored as the
 * view's tag. getView chooses between a marker icon and a right arrow through setShowMapMarker.
 * Records with a positive mapDetailId always show the marker and, when they have one, a shortened
 * address. Other records follow the isShowMapMarker flag given to the constructor. Icons load from
 * the server base path plus the record's icon path, with a placeholder while loading, on failure,
 * or when no path is set.
 */
package com.calromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calromex.AppConstants;
import com.calromex.R;
import com.calromex.model.TMap;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

// 地图搜索结果列表适配器
public class MapSearchResultListAdapter extends BaseAdapter {
	private Context context;
	private List<TMap> listItems;
	/**
	 * Chooses marker or arrow only for records whose mapDetailId is not positive; records with a
	 * positive id always get the marker.
	 */
	private boolean isShowMapMarker;

	public MapSearchResultListAdapter(Context context, List<TMap> listItems,
			boolean isShowMapMarker) {
		this.context = context;
		// The caller's list is held by reference, and getCount and getView read it on every call,
		// so edits to it appear on the next redraw.
		this.listItems = listItems;
		this.isShowMapMarker = isShowMapMarker;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not follow a record when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MapResultViewHolder viewHolder;

		if (convertView == null) {
			// attachToRoot is false because the list view adds the row to the parent itself.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.map_search_result_viewholder, parent, false);
			viewHolder = new MapResultViewHolder();

			viewHolder.background = (LinearLayout) convertView
					.findViewById(R.id.map_search_result_viewholder_background);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.map_search_result_viewholder_icon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.map_search_result_viewholder_title);
			viewHolder.rightArrow = (ImageView) convertView
					.findViewById(R.id.map_search_result_viewholder_rightarrow);
			viewHolder.mapMarker = (ImageView) convertView
					.findViewById(R.id.map_search_result_viewholder_mapmarker);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.map_search_result_viewholder_address);
			convertView.setTag(viewHolder);
		} else {
			// Recycled rows already carry their holder as the tag, so the child views are looked
			// up once per row, not once per bind.
			viewHolder = (MapResultViewHolder) convertView.getTag();
		}

		TMap data = this.listItems.get(position);

		// map marker
		if (data.mapDetailId > 0) {
			setShowMapMarker(viewHolder, true);

			// show map address
			if (data.mapAddress != null && !data.mapAddress.equals("")) {
				viewHolder.address.setVisibility(View.VISIBLE);
				// An address longer than 15 characters is cut to its first 12 plus " ...". For
				// example, a 20-character address shows 12 characters and the ellipsis, while one
				// of 15 characters or fewer shows whole.
				if (data.mapAddress.length() > 15) {
					viewHolder.address.setText(data.mapAddress.substring(0, 12)
							+ " ...");
				} else {
					viewHolder.address.setText(data.mapAddress);
				}
			} else {
				// A recycled row must not keep the previous item's address.
				viewHolder.address.setVisibility(View.INVISIBLE);
			}
		} else {
			// INVISIBLE, unlike GONE, keeps the address slot's space, so rows keep one height
			// whether or not an address is shown.
			setShowMapMarker(viewHolder, this.isShowMapMarker);
			viewHolder.address.setVisibility(View.INVISIBLE);
		}

		// map icon
		if (data.mapIconUrl != null && !data.mapIconUrl.trim().equals("")) {
			// show bitmap with BitmapUtils component
			BitmapUtils bitmapUtils = new BitmapUtils(this.context);
			// 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int.
			bitmapUtils.configDefaultCacheExpiry(24 * 3600 * 1000); // cache
																	// 24 hours
			bitmapUtils.configDefaultLoadingImage(R.drawable.icon_map_noimg);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_map_noimg);

			// An exception thrown by display is only printed, and the row is still returned with
			// its title set.
			try {
				bitmapUtils.display(viewHolder.icon,
						AppConstants.SERVER_URL_BASEPATH() + data.mapIconUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Resetting to the placeholder keeps a recycled row from showing the previous record's
			// icon.
			viewHolder.icon.setImageResource(R.drawable.icon_map_noimg);
		}

		// title
		viewHolder.title.setText(data.mapTitle);

		return convertView;
	}

	// this method will change the component by isShowMapMarker value
	private void setShowMapMarker(MapResultViewHolder viewHolder,
			boolean isShowMapMarker) {
		// Exactly one of marker and arrow is visible; the other is GONE and takes no space.
		if (isShowMapMarker) {
			viewHolder.mapMarker.setVisibility(View.VISIBLE);
			viewHolder.rightArrow.setVisibility(View.GONE);
		} else {
			viewHolder.mapMarker.setVisibility(View.GONE);
			viewHolder.rightArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Child views of one row, found once when the row is inflated and reused each time it is
	 * recycled.
	 */
	static class MapResultViewHolder {
		LinearLayout background;
		ImageView icon;
		TextView title;
		ImageView rightArrow;
		ImageView mapMarker;
		TextView address;
	}
}
