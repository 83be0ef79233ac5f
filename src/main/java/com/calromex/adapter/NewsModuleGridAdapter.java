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

// 新闻分类设置宫格adapter（启用/未启用）：每项为带背景的分类名称（选中样式由界面设置）
public class NewsModuleGridAdapter extends BaseAdapter {
	private Context context;
	private List<TNewsModule> listItems;

	public NewsModuleGridAdapter(Context context, List<TNewsModule> listItems) {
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
		TextView title;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.news_module_grid_viewholder, parent, false);
			title = (TextView) convertView
					.findViewById(R.id.news_module_viewholder_title);
			convertView.setTag(title);
		} else {
			title = (TextView) convertView.getTag();
		}
		title.setText(listItems.get(position).moduleName);
		return convertView;
	}
}
