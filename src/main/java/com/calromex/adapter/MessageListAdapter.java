/*
 * Fills message rows from a LinkedList of TMessage records, reusing recycled row views through a
 * MessageViewHolder kept in the view tag. Each row shows the title, a content line built from
 * padding plus a shortened message body, a time formatted by TimeUtil.showTime, and a fixed logo.
 */
package com.calromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calromex.R;
import com.calromex.model.TMessage;
import com.calromex.utils.TimeUtil;

import java.util.LinkedList;

// 消息列表适配器
public class MessageListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * LinkedList.get walks the list from one end, so each getItem or getView call costs time in
	 * proportion to the position.
	 */
	private LinkedList<TMessage> listItems;

	// 构造方法
	public MessageListAdapter(Context context, LinkedList<TMessage> listItems) {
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
		MessageViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_result_list_viewholder, parent, false);
			viewHolder = new MessageViewHolder();

			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.messagelist_logo_viewholder);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.messagelist_title_viewholder);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.messagelist_content_viewholder);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.messagelist_time_viewholder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) convertView.getTag();
		}

		TMessage data = this.listItems.get(position);

		// title
		viewHolder.title.setText(data.messageTitle);
		// content
		String contentStr = "";
		// Adds one full-width ideographic space per title character, so a 4-character title gives
		// 4 spaces before " - ". The title must be non-null here, or length() throws.
		for (int i = 0; i < data.messageTitle.length(); i++) {
			contentStr += "\u3000";
		}

		// Content longer than 17 characters keeps its first 16 and gets " ...". For example, 30
		// characters become 16 plus the ellipsis. Content of 17 characters or fewer shows whole,
		// and null content shows as nothing after " - ".
		if (data.messageContent != null && !data.messageContent.equals("")
				&& data.messageContent.length() > 17) {
			contentStr += " - "
					+ data.messageContent.substring(0, 16)
					+ " ...";
		} else {
			contentStr += " - " + (data.messageContent == null ? "" : data.messageContent);
		}
		viewHolder.content.setText(contentStr);
		// time
		viewHolder.time.setText(TimeUtil.showTime(data.messageTime, null));

		// set logo image resource
		viewHolder.icon.setImageResource(R.drawable.icon_message_logo);

		return convertView;
	}

	/**
	 * Child views of one message row, looked up once at inflation.
	 */
	static class MessageViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView time;
	}
}
