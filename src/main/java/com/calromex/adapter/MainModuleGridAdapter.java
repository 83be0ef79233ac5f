/*
 * Backs the home function grid with a list of TFunction items. Each cell is inflated only once,
 * and its icon and title views are cached in a holder stored as the view's tag. A recycled cell is
 * then rebound to whichever position it is reused for, including its click listener.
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
import com.calromex.model.TFunction;

import java.util.List;

// 首页功能宫格adapter：每格显示功能的图标和名称，点击时执行该功能的listener
public class MainModuleGridAdapter extends BaseAdapter {
	private Context context;
	private List<TFunction> listItems;

	public MainModuleGridAdapter(Context context, List<TFunction> listItems) {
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
		FunctionViewHolder viewHolder;
		if (convertView == null) {
			// Passing parent gives the cell the grid's layout params, and attachToRoot is false
			// because the grid adds the cell itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_module_grid_viewholder, parent, false);
			viewHolder = new FunctionViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.main_module_grid_icon);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.main_module_grid_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FunctionViewHolder) convertView.getTag();
		}

		// Read fresh for every call, so a recycled cell never keeps the icon, title or listener of
		// its previous position.
		TFunction function = listItems.get(position);
		viewHolder.icon.setImageResource(function.iconResId);
		viewHolder.title.setText(function.title);
		// 整个格子响应点击，复用的格子换成当前功能的listener
		convertView.setOnClickListener(function.listener);

		return convertView;
	}

	/**
	 * Static, so it holds no reference to the adapter. One holder exists per inflated cell.
	 */
	static class FunctionViewHolder {
		ImageView icon;
		TextView title;
	}
}
