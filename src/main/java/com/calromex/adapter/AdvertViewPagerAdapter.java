/*
 * Serves a fixed list of prebuilt views to a ViewPager, one view per page. The view itself is used
 * as the page key, which is why isViewFromObject only checks identity.
 */
package com.calromex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页广告轮播的 PagerAdapter，每页是一个已填充好的广告视图
 */
public class AdvertViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public AdvertViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// The count follows the list the caller passed in. Any change to that list needs
		// notifyDataSetChanged before the pager sees it.
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// 视图可能尚未从容器移除，先移除再添加
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
