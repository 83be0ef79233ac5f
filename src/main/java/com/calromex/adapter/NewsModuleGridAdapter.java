/*
 * Uses the same binding as the horizontal category bar and inflates only a different cell layout,
 * so both category screens share one getView.
 */
package com.calromex.adapter;

import android.content.Context;

import com.calromex.R;
import com.calromex.model.TNewsModule;

import java.util.List;

// 新闻分类设置宫格adapter（启用/未启用）：每项为带背景的分类名称（选中样式由界面设置）
public class NewsModuleGridAdapter extends NewsModuleListAdapter {

	public NewsModuleGridAdapter(Context context, List<TNewsModule> listItems) {
		super(context, listItems, R.layout.news_module_grid_viewholder);
	}
}
