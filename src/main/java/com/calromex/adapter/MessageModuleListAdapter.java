/*
 * Fills the first-level message list from a LinkedList of TMessageModule records, reusing row
 * views through a MessageModuleViewHolder stored in the tag. Each row shows a module title, a time
 * from TimeUtil.showTime, content cut to ten characters, and an unread-count badge shown only for
 * positive counts. Each row also shows a logo. The logo first gets a bundled default, which is
 * then replaced by an image loaded from the server base path when the module has an icon path.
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
import com.calromex.model.TMessageModule;
import com.calromex.utils.TimeUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.LinkedList;

// 消息一级界面adapter
public class MessageModuleListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Read on every bind; LinkedList.get is linear in the position.
	 */
	private LinkedList<TMessageModule> listItems;

	public MessageModuleListAdapter(Context context,
			LinkedList<TMessageModule> listItems) {
		this.context = context;
		this.listItems = listItems;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageModuleViewHolder viewHolder;

		if (convertView == null) {
			// The row is inflated only for a fresh view; recycled views skip straight to their
			// stored holder.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.message_list_viewholder, parent, false);
			viewHolder = new MessageModuleViewHolder();

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.messagelist_title_viewholder);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.messagelist_time_viewholder);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.messagelist_content_viewholder);
			viewHolder.count = (TextView) convertView
					.findViewById(R.id.messagelist_unreadcount_viewholder);
			viewHolder.logo = (ImageView) convertView
					.findViewById(R.id.messagelist_logo_viewholder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MessageModuleViewHolder) convertView.getTag();
		}

		TMessageModule data = this.listItems.get(position);

		// title
		viewHolder.title.setText(data.moduleTitle);
		// time
		viewHolder.time.setText(TimeUtil.showTime(data.moduleTime, null));
		// content
		if (data.moduleContent == null || data.moduleContent.equals("")
				|| data.moduleContent.length() <= 10) {
			// Null, empty, or content of up to 10 characters is passed unchanged. Longer content
			// keeps its first 10 characters plus " ...", so a 14-character string shows 10
			// characters and the ellipsis.
			viewHolder.content.setText(data.moduleContent);
		} else {
			viewHolder.content.setText(data.moduleContent.subSequence(0, 10)
					+ " ...");
		}
		// unread count
		viewHolder.count.setVisibility(View.GONE);
		// The badge was hidden just above, so a recycled row whose new count is zero or negative
		// does not keep the old number.
		if (data.moduleUnreadCount > 0) {
			viewHolder.count.setText(data.moduleUnreadCount + "");
			viewHolder.count.setVisibility(View.VISIBLE);
		}
		// BitmapUtils for show bitmap in Adapter
		viewHolder.logo.setImageResource(R.drawable.icon_message_logo);

		// The default logo set just above stays for rows with no icon path. With a path,
		// BitmapUtils shows the same logo while loading or when loading fails.
		if (data.moduleIconUrl != null && !data.moduleIconUrl.equals("")) {
			try {
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				// 24 * 3600 * 1000 = 86,400,000 ms, one day.
				bitmapUtils.configDefaultCacheExpiry(24 * 3600 * 1000); // cache
																		// 24
																		// hours
				bitmapUtils
						.configDefaultLoadFailedImage(R.drawable.icon_message_logo);
				bitmapUtils
						.configDefaultLoadingImage(R.drawable.icon_message_logo);
				bitmapUtils.display(viewHolder.logo,
						AppConstants.SERVER_URL_BASEPATH() + data.moduleIconUrl);
			} catch (Exception e) {
				e.printStackTrace();
				viewHolder.logo.setImageResource(R.drawable.icon_message_logo); // if
																				// occur
																				// exception,
																				// give
																				// a
																				// default
																				// logo
			}
		}

		return convertView;
	}

	/**
	 * Child views of one module row, kept in the row's tag between binds.
	 */
	static class MessageModuleViewHolder {
		TextView title;
		TextView time;
		TextView content;
		TextView count;
		ImageView logo;
		LinearLayout delete;
	}
}
