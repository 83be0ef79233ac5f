/*
 * Fills news rows from a list of TNews records, reusing row views through a NewsViewHolder kept in
 * the view tag. Each row shows the title, a time from TimeUtil.showTimeByFormat, and the full
 * content text. Each row also shows a cover picture, loaded from the server base path plus the
 * record's picture path, or a no-picture image when no path is set.
 */
package com.calromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calromex.AppConstants;
import com.calromex.R;
import com.calromex.model.TNews;
import com.calromex.utils.TimeUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

// 新闻列表Adapter
public class NewsListAdapter extends BaseAdapter {
	private Context context;
	private List<TNews> listItems;

	public NewsListAdapter(Context context, List<TNews> listItems) {
		this.context = context;
		// The caller's list is kept by reference; getCount and getView read it on each call.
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
		// The position serves as the id, so ids do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.news_list_viewholder, parent, false);
			viewHolder = new NewsViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.newslist_title_viewholder);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.newslist_time_viewholder);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.newslist_content_viewholder);
			viewHolder.picture = (ImageView) convertView
					.findViewById(R.id.newslist_picture_viewholder);
			convertView.setTag(viewHolder);
		} else {
			// The holder stored as tag at inflation is reused here instead of repeating the
			// findViewById lookups.
			viewHolder = (NewsViewHolder) convertView.getTag();
		}

		TNews data = this.listItems.get(position);

		// title
		viewHolder.title.setText(data.newsTitle);
		// time
		viewHolder.time.setText(TimeUtil.showTimeByFormat(data.newsTime, null));
		// content
		viewHolder.content.setText(data.newsContent);
		// picture
		if (data.newsPictureUrl != null && !data.newsPictureUrl.equals("")) {
			// A new BitmapUtils is built for each bind. An exception from setup or display is
			// printed and the row is still returned.
			try {
				BitmapUtils bitmapUtils = new BitmapUtils(context);
				// 24 * 3600 * 1000 = 86,400,000 ms, one day of cache.
				bitmapUtils.configDefaultCacheExpiry(24 * 3600 * 1000); // cache
																		// 24
																		// hours
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.news_nopic);
				bitmapUtils.configDefaultLoadingImage(R.drawable.news_nopic);

				bitmapUtils.display(viewHolder.picture,
						AppConstants.SERVER_URL_BASEPATH() + data.newsPictureUrl);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Rows without a picture path get the no-picture image, so a recycled row does not
			// keep the previous record's cover.
			viewHolder.picture.setImageResource(R.drawable.news_nopic);
		}

		return convertView;
	}

	/**
	 * Child views of one news row, looked up once when the row is inflated.
	 */
	static class NewsViewHolder {
		TextView title; // 标题
		TextView time; // 时间
		TextView content; // 内容
		ImageView picture; // 封面图片
	}
}
