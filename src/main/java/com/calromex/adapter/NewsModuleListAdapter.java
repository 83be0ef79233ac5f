/*
 * Shows news categories by name. For each new cell it inflates layoutId and caches the title view
 * as the view's tag. The public constructor picks the horizontal bar layout, and subclasses pass
 * their own layout through the protected constructor.
 */
package com.calromex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calromex.R;
import com.calromex.model.TNewsModule;

import java.util.List;

// 新闻分类水平条adapter：每项为分类名称和其下的选中线（选中样式由界面设置）
public class NewsModuleListAdapter extends BaseAdapter {
	private Context context;
	private List<TNewsModule> listItems;
	/**
	 * Fixed at construction, so every cell of one adapter uses the same layout and a recycled view
	 * always carries the tag set in getView.
	 */
	private int layoutId;

	public NewsModuleListAdapter(Context context, List<TNewsModule> listItems) {
		this(context, listItems, R.layout.news_module_list_viewholder);
	}

	/**
	 * @param layoutId 每项的布局，需含 news_module_viewholder_title
	 */
	protected NewsModuleListAdapter(Context context, List<TNewsModule> listItems, int layoutId) {
		this.context = context;
		this.listItems = listItems;
		this.layoutId = layoutId;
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
		TextView title;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					layoutId, parent, false);
			title = (TextView) convertView
					.findViewById(R.id.news_module_viewholder_title);
			// The tag holds the TextView itself rather than a holder, because the cell has only
			// one view that changes per position.
			convertView.setTag(title);
		} else {
			title = (TextView) convertView.getTag();
		}
		// moduleName is set on every call, so a recycled cell shows the category of its new
		// position.
		title.setText(listItems.get(position).moduleName);
		return convertView;
	}
}
