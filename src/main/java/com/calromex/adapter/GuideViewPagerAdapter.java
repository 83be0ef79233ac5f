/*
 * Reuses the advert adapter's behaviour unchanged for the guide screen's prebuilt page views.
 */
package com.calromex.adapter;

import android.view.View;

import java.util.List;

/**
 * 引导页的 PagerAdapter：与广告轮播相同，每页是一个已填充好的视图
 */
public class GuideViewPagerAdapter extends AdvertViewPagerAdapter {

	public GuideViewPagerAdapter(List<View> views) {
		super(views);
	}
}
