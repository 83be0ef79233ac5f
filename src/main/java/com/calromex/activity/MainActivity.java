/*
 * Runs a home screen with an auto-rotating advert carousel above a grid of function tiles.
 * initWidgets starts a background fetch, and its result reaches handleMessage through the shared
 * handler. A list of exactly five adverts becomes seven pager pages: a copy of the last advert,
 * the five real adverts, then a copy of the first. A self-reposting message advances the shared
 * position field every five seconds, while the page listener keeps the title and indicator in step
 * and jumps silently from the copy pages to the real ones so the loop seems endless.
 * initFunctionList fills the tile grid, and each tile either opens a screen or messages the parent
 * activity.
 */
package com.calromex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calromex.AppConstants;
import com.calromex.R;
import com.calromex.adapter.AdvertViewPagerAdapter;
import com.calromex.adapter.MainModuleGridAdapter;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TAdvert;
import com.calromex.model.TFunction;
import com.calromex.network.GetIndexAdvertsThread;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends BaseActivity {
	/*
	 * 自定义控件
	 */
	private ViewPager viewPager;
	private TextView advTitle;
	private ImageView advPoint;
	private GridView gridView;

	/*
	 * 变量
	 */
	private String title;
	/**
	 * Index of the real advert page on show, kept in 1..5; pages 0 and 6 are the wrap-around
	 * copies and are never stored here.
	 */
	private int position=1;
	/**
	 * Message code for the five-second auto-advance; it only needs to differ from 10000 and 10001,
	 * the other codes handleMessage accepts.
	 */
	private final int SWITCH_ADVERT=99999;
	private final int SWITCH_ADVERT_DELAY=5000;
	/**
	 * Used twice: as the ten-second wait before the next fetch, and as the message code
	 * handleMessage reads as a fetched advert list; 10001 is the code that starts the next fetch.
	 */
	private final int REFRESH_ADVERT_DELAY=10000;

	/*
	 * 数据
	 */
	private List<TFunction> funcList;
	private List<TAdvert> adsList;
	/**
	 * Titles of the real adverts in order, so the title for page p is at index p-1.
	 */
	private List<String> advTitleStrList;

	/**
	 * Pager pages built by initAdvertData, with wrap-around copies at both ends of the real
	 * adverts.
	 */
	private List<View> views;

	/*
	 * 专用类
	 */
	private MainModuleGridAdapter gridAdapter;
	private AdvertViewPagerAdapter viewPagerAdapter;
	private GetIndexAdvertsThread thread;

	@Override
	public void initActions() {
		// Needs funcList and gridView, which initWidgets sets, so initWidgets must run first.
		initFunctionList();
		// Starts on page 1, the first real advert, not on the copy at page 0.
		viewPager.setCurrentItem(position);
		// First auto-advance; handleMessage reposts each later one, so the carousel keeps turning.
		handler.sendEmptyMessageDelayed(SWITCH_ADVERT, SWITCH_ADVERT_DELAY);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.main_layout;
	}

	@Override
	protected void initListens() {
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Pages 0 to 6 map onto five adverts: 1 to 5 are real, 0 copies advert 5 and 6
				// copies advert 1, so the indicator, title and position always follow the real
				// advert.
				switch (arg0) {
				case 0:
					// Reached by swiping back from page 1; the copy of the last advert is swapped,
					// without animation, for the real page 5, which looks the same.
					position=5;
					advPoint.setImageResource(R.drawable.advert_point_bg_select5);
					title=advTitleStrList.get(4);
					// Titles longer than 12 characters become 11 characters plus an ellipsis, 12
					// in all, so a 15-character title keeps its first 11; null, empty and
					// exactly-12 titles are set unchanged.
					if(title!=null && !title.equals("") && title.length()>12){
						advTitle.setText(title.substring(0, 11)+'…');
					}else{advTitle.setText(title);}
					viewPager.setCurrentItem(position,false);
					break;
					
				// Reached by swiping forward past page 5; the copy of the first advert is swapped
				// for the real page 1.
				case 6:
					position=1;
					advPoint.setImageResource(R.drawable.advert_point_bg_select1);
					title=advTitleStrList.get(0);
					if(title!=null && !title.equals("") && title.length()>12){
						advTitle.setText(title.substring(0, 11)+'…');
					}else{advTitle.setText(title);}
					viewPager.setCurrentItem(position,false);
					break;
				// Cases 1 to 5 are already real pages, so only the indicator, title and position
				// change.
				case 1:
					position=1;
					advPoint.setImageResource(R.drawable.advert_point_bg_select1);
					title=advTitleStrList.get(0);
					if(title!=null && !title.equals("") && title.length()>12){
						advTitle.setText(title.substring(0, 11)+'…');
					}else{advTitle.setText(title);}
					break;
				case 2:
					position=2;
					advPoint.setImageResource(R.drawable.advert_point_bg_select2);
					title=advTitleStrList.get(1);
					if(title!=null && !title.equals("") && title.length()>12){
						advTitle.setText(title.substring(0, 11)+'…');
					}else{advTitle.setText(title);}
					break;
				case 3:
					position=3;
					advPoint.setImageResource(R.drawable.advert_point_bg_select3);
					title=advTitleStrList.get(2);
					if(title!=null && !title.equals("") && title.length()>12){
						advTitle.setText(title.substring(0, 11)+'…');
					}else{advTitle.setText(title);}
					break;
				case 4:
					position=4;
					advPoint.setImageResource(R.drawable.advert_point_bg_select4);
					title=advTitleStrList.get(3);
					if(title!=null && !title.equals("") && title.length()>12){
						advTitle.setText(title.substring(0, 11)+'…');
					}else{advTitle.setText(title);}
					break;
				case 5:
					position=5;
					advPoint.setImageResource(R.drawable.advert_point_bg_select5);
					title=advTitleStrList.get(4);
					if(title!=null && !title.equals("") && title.length()>12){
						advTitle.setText(title.substring(0, 11)+'…');
					}else{advTitle.setText(title);}
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SWITCH_ADVERT:
			// Steps through 1..5 and wraps 5 to 1, so the auto-advance never lands on a copy page:
			// from 5 the next value, 6, is reset to 1.
			position=position+1;
			if(position>5){
				position=1;
			}
			viewPager.setCurrentItem(position);
			// Reposting after each step keeps exactly one advance pending every five seconds.
			handler.sendEmptyMessageDelayed(SWITCH_ADVERT,SWITCH_ADVERT_DELAY);
			return true;
		case REFRESH_ADVERT_DELAY:
			adsList=(List<TAdvert>)msg.obj;
			// Only a list of exactly five adverts is used, matching the seven pages onPageSelected
			// handles; null or any other size keeps the current pages and titles.
			if(adsList!=null && adsList.size()==5){
				LayoutInflater inflater=LayoutInflater.from(MainActivity.this); 
				initAdvertData(inflater,adsList);
				// A new adapter over the rebuilt pages replaces the previous one on every accepted
				// refresh.
				viewPagerAdapter=new AdvertViewPagerAdapter(views);
				viewPager.setAdapter(viewPagerAdapter);
				// setAdapter shows page 0; go back to the current advert (page 1 at first)
				viewPager.setCurrentItem(position);
			}
			// Scheduled whether or not the result was used, so a null or short result is fetched
			// again ten seconds later.
			handler.sendEmptyMessageDelayed(REFRESH_ADVERT_DELAY+1, REFRESH_ADVERT_DELAY);
			return true;
		case REFRESH_ADVERT_DELAY+1:
			// A new thread is made for each fetch because a started Java thread cannot be started
			// again.
			thread=new GetIndexAdvertsThread(handler);
			thread.start();
			return true;
		}
		// Unknown codes are reported as unhandled.
		return false;
	}

	/*
	 * 初始化控件：包含控件实例化和变量值初始化
	 */
	@Override
	protected void initWidgets() {
		// The fetch starts before the views are looked up; its result is only read in
		// handleMessage, which is where the pager gets its adapter.
		thread=new GetIndexAdvertsThread(handler);
		thread.start();
		advTitle=(TextView)findViewById(R.id.tv_advert_title);
		advPoint=(ImageView)findViewById(R.id.iv_advert_point);
		viewPager=(ViewPager)findViewById(R.id.viewpager);
		gridView=(GridView)findViewById(R.id.grid_main_function_list);

		// A LinkedList, so addFunctionToList can insert tiles at any index up to the current size.
		funcList=new LinkedList<TFunction>();
	}
	
	/**
	 * For n adverts builds n+2 pages, the first showing the last advert and the last showing the
	 * first; five adverts give seven pages, indices 0 to 6.
	 */
	private void initAdvertData(LayoutInflater inflater,List<TAdvert> adsList) {
		views=new ArrayList<View>();
		// Recreated on each refresh, so titles from an earlier fetch are dropped.
		advTitleStrList=new ArrayList<String>();

		//adsList数据：4,6,7
		//views视图：start(7),4,6,7,end(4)
		TAdvert advStartData=adsList.get(adsList.size()-1);
		// An empty list would throw here; handleMessage only passes lists of five.
		TAdvert advEndData=adsList.get(0);

		//设置开始和结尾视图
		View adv_start = initAdvertView(inflater,advStartData);
		views.add(adv_start);

		for(TAdvert adv:adsList){
			//view条目
			View adv_item = initAdvertView(inflater,adv);
			views.add(adv_item);
			//标题数据
			advTitleStrList.add(adv.advTitle);
		}

		View adv_end = initAdvertView(inflater,advEndData);
		views.add(adv_end);
	}

	//设置每个位置上广告图片的数据
	@SuppressLint("InflateParams")
	private View initAdvertView(LayoutInflater inflater,final TAdvert advert) {
		// Inflated with no parent, so it is not attached to anything until the pager adapter uses
		// it.
		View adv = inflater.inflate(R.layout.advert_viewpager_viewholder, null);

		ImageView advImage = (ImageView) adv.findViewById(R.id.iv_advert_bgpic);

		// A null or empty image path shows the placeholder without trying a load.
		if (advert.advImgUrl==null || advert.advImgUrl.equals("")) {
			advImage.setImageResource(R.drawable.news_nopic);
		}else{
			try {
				// A new BitmapUtils is made for each page, built on the application context rather
				// than the activity.
				BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, so cached images expire after one day.
				bitmapUtils.configDefaultCacheExpiry(24 * 60 * 60 * 1000);
				bitmapUtils.configDefaultLoadingImage(R.drawable.news_nopic);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.news_nopic);
				// The full image address is the server base path followed by the advert's relative
				// path.
				bitmapUtils.display(advImage,AppConstants.SERVER_URL_BASEPATH()+advert.advImgUrl);
			} catch (Exception e) {
				// Any exception is printed and ignored, so the page is still returned and
				// clickable.
				e.printStackTrace();
			}
		}

		// Each page, the two copies included, opens the detail screen for its own advert.
		adv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,NewsOrMessageDetailActivity.class);
				Bundle extras = new Bundle();
				// FLAG_ADVERT is sent together with an advert. The tiles below send FLAG_INDEX
				// together with targetUrl and title.
				extras.putInt("flag",NewsOrMessageDetailActivity.FLAG_ADVERT);
				// putSerializable needs TAdvert to be Serializable.
				extras.putSerializable("advert", advert);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
		return adv;
	}

	/*
	 * 初始化功能列表：包含列表数据初始化和列表项点击事件
	 */
	private void initFunctionList(){
		//案件查询
		addFunctionToList("案件查询", R.drawable.icon_index_query,new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, TimerActivity.class);
				// The same screen serves this tile and the filing tile; this flag is true here and
				// false there.
				intent.putExtra("isShowQueryLayout", true);
				intent.putExtra("layoutTitle", "案件查询");
				startActivity(intent);
			}
		},0);

		//掌上立案
		addFunctionToList("掌上立案", R.drawable.icon_index_hand,new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, TimerActivity.class);
				intent.putExtra("isShowQueryLayout", false);
				intent.putExtra("layoutTitle", "掌上立案");
				startActivity(intent);
			}
		},1);
		
		//文书签收
		addFunctionToList("文书签收", R.drawable.icon_index_receipt,new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, DocumentSignActivity.class);
				intent.putExtra("layoutTitle", "文书签收");
				startActivity(intent);
			}
		},2);

		//便民指南
		addFunctionToList("便民指南", R.drawable.icon_index_guideline,new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, NewsFromMainActivity.class);
				intent.putExtra("moduleTitle", "便民指南");
				// The guide tile also passes five sub-section titles to the target screen.
				String[] titleStrList = { "立案指南", "诉讼指南", "执行指南", "旁听指南", "信息公开指南"};
				intent.putExtra("moduleTitleList",titleStrList);
				startActivity(intent);
			}
		},3);
		
		//文书样式
		addFunctionToList("文书样式", R.drawable.icon_index_style,new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, NewsFromMainActivity.class);
				intent.putExtra("moduleTitle", "文书样式");
				startActivity(intent);
			}
		},4);
		
		//法律法规
		addFunctionToList("法律法规", R.drawable.icon_index_law,new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url=AppConstants.API_GET_LAW_LIST();
				Intent intent = new Intent(MainActivity.this,NewsOrMessageDetailActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("flag",NewsOrMessageDetailActivity.FLAG_INDEX);
				extras.putSerializable("targetUrl",url);
				extras.putSerializable("title","法律法规");
				intent.putExtras(extras);
				startActivity(intent);
			}
		},5);
		
		//诉讼热线
		addFunctionToList("诉讼热线", R.drawable.icon_index_hotline,new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, NewsFromMainActivity.class);
				intent.putExtra("moduleTitle", "诉讼热线");
				startActivity(intent);
			}
		},6);
		
		//官方微信
		addFunctionToList("官方微信", R.drawable.icon_index_wechat,new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url=AppConstants.URL_OFFICAL_WECHAT;
				Intent intent = new Intent(MainActivity.this, NewsOrMessageDetailActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("flag", NewsOrMessageDetailActivity.FLAG_INDEX);
				extras.putSerializable("targetUrl", url);
				extras.putSerializable("title", "官方微信");
				intent.putExtras(extras);
				startActivity(intent);
			}
		},7);
		
		//官方微博
		addFunctionToList("官方微博", R.drawable.icon_index_weibo,new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url="http://weibo.com/samplecourt";
				Intent intent = new Intent(MainActivity.this, NewsOrMessageDetailActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("flag", NewsOrMessageDetailActivity.FLAG_INDEX);
				extras.putSerializable("targetUrl", url);
				extras.putSerializable("title", "官方微博");
				intent.putExtras(extras);
				startActivity(intent);
			}
		},8);
		
		//法院位置
		addFunctionToList("法院位置", R.drawable.icon_index_locate,new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, LocateActivity.class);
				intent.putExtra("moduleTitle", "法院位置");
				startActivity(intent);
			}
		},9);
		
		//在线咨询
		addFunctionToList("在线咨询", R.drawable.icon_index_consult,new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consult and complain don't start a screen; they post a code to the parent
				// IndexActivity's handler, so this activity must be hosted inside an IndexActivity
				// or the cast throws.
				Message msg=new Message();
				msg.what=IndexActivity.ACT_MAIN_BUTTON_CONSULT_CLICK;
				((IndexActivity)getParent()).handler.sendMessage(msg);
			}
		},0);

		//投诉建议
		addFunctionToList("投诉建议", R.drawable.icon_index_complain,new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.what=IndexActivity.ACT_MAIN_BUTTON_COMPLAIN_CLICK;
				((IndexActivity)getParent()).handler.sendMessage(msg);
			}
		},1);
		
		//庭审座次
		addFunctionToList("庭审座次", R.drawable.icon_index_courthearing,new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url=AppConstants.API_GET_TINGSHEN_SEAT();
				Intent intent = new Intent(MainActivity.this, NewsOrMessageDetailActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("flag", NewsOrMessageDetailActivity.FLAG_INDEX);
				extras.putSerializable("targetUrl", url);
				extras.putSerializable("title", "庭审座次");
				intent.putExtras(extras);
				startActivity(intent);
			}
		},2);

		//律师列表
		addFunctionToList("律师列表", R.drawable.icon_index_news,new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url=AppConstants.API_GET_LAWYER_LIST();
				Intent intent = new Intent(MainActivity.this, NewsOrMessageDetailActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("flag", NewsOrMessageDetailActivity.FLAG_INDEX);
				extras.putSerializable("targetUrl", url);
				extras.putSerializable("title", "律师列表");
				intent.putExtras(extras);
				startActivity(intent);
			}
		},3);
			
		// Insert order sets tile order: the first ten go to indices 0 to 9, then consult goes in
		// at 0, complain at 1, seats at 2 and lawyers at 3, pushing the first ten down to 4 to 13,
		// for 14 tiles.
		gridAdapter=new MainModuleGridAdapter(getApplicationContext(),funcList);
		gridView.setAdapter(gridAdapter);
	}
	
	/*
	 * 添加一项功能到列表，方便维护列表
	 */
	private void addFunctionToList(String title,int iconResId,OnClickListener listener,int sort){
		// Inserts a tile at index sort and shifts later tiles down; sort must be between 0 and the
		// list size, or add throws IndexOutOfBoundsException.
		TFunction function=new TFunction();
		function.iconResId=iconResId;
		function.title=title;
		// The stored sort field is always 1; the tile's place comes only from the index passed to
		// add.
		function.sort=1;
		function.listener=listener;
		funcList.add(sort, function);
	}
}
