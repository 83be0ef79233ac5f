/*
 * Shows one map entry's detail and, on request, a picture of the deployed map with a marker at the
 * entry's position. initWidgets reads mapId from the starting intent, and initActions passes it to
 * GetMapDetailThread. The ACT_SET_MAPDETAIL_SUCCESS reply fills the text views, loads the icon and
 * keeps the detail in mapDetail. The phone, link and top-info taps all check mapDetail first, so
 * before that reply they only show a toast. A top-info tap, or the FLAG_OPEN_MAPPIC extra once the
 * detail arrives, starts GetMapMidarelDeployedImageThread, whose ACT_SHOW_DEPLOYED_PICTURE message
 * opens the overlay with the marked image.
 */
package com.calromex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calromex.AppConstants;
import com.calromex.R;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TMapDetail;
import com.calromex.model.TMidarelDeployedImage;
import com.calromex.network.GetMapDetailThread;
import com.calromex.network.GetMapMidarelDeployedImageThread;
import com.calromex.utils.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.text.DecimalFormat;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MapDetailActivity extends BaseActivity {

	public static final int ACT_SET_MAPDETAIL_SUCCESS = 30000;
	public static final int ACT_SHOW_DEPLOYED_PICTURE = 70000;
	
	/**
	 * When true, the deployed picture is requested right after the detail arrives, with no tap
	 * needed. It is read from the FLAG_OPEN_MAPPIC extra and is false when that extra is absent.
	 */
	private boolean flagOpenMapPic = false;
	private Intent fromParentActivity;
	private TextView textAddress;
	private TextView textLink;
	private TextView textPhone;
	private TextView textDescription;
	private TextView textTitle;
	private ImageView deployImageView;
	private RelativeLayout layoutShowDeployImage;
	private ImageView icon;
	private LinearLayout layoutTitleLeft;
	private LinearLayout layoutDetailTopInfo;
	private long mapId;
	private GetMapDetailThread thread;
	private GetMapMidarelDeployedImageThread midarelThread;
	/**
	 * Null until ACT_SET_MAPDETAIL_SUCCESS arrives; every click branch that uses it checks for
	 * null first.
	 */
	private TMapDetail mapDetail;
	
	@Override
	protected int getLayoutId() {
		return R.layout.map_detail_layout;
	}

	@Override
	protected void initWidgets() {
		fromParentActivity = getIntent();
		icon = (ImageView) findViewById(R.id.iv_map_detail_icon);
		textAddress = (TextView) findViewById(R.id.tv_map_detail_address);
		textLink = (TextView) findViewById(R.id.tv_map_detail_link);
		textPhone = (TextView) findViewById(R.id.tv_map_detail_phone);
		textDescription = (TextView) findViewById(R.id.tv_map_detail_description);
		textTitle = (TextView) findViewById(R.id.tv_title_center);
		layoutDetailTopInfo = (LinearLayout) findViewById(R.id.layout_detail_topinfo);
		layoutTitleLeft = (LinearLayout) findViewById(R.id.layout_title_left);
		layoutShowDeployImage = (RelativeLayout) findViewById(R.id.layout_detail_showdeployimage);
		deployImageView = (ImageView) findViewById(R.id.iv_deploy_image);
		
		// The extra must be present and hold a Long, which MapActivity and MapResultListActivity
		// supply from the entry id. The value is unboxed into the long field.
		mapId = (Long) fromParentActivity.getExtras().get("mapId");
	}

	@Override
	protected void initListens() {
		layoutTitleLeft.setOnClickListener(this);
		layoutDetailTopInfo.setOnClickListener(this);
		textPhone.setOnClickListener(this);
		textLink.setOnClickListener(this);
	}

	@Override
	public void initActions() {
		flagOpenMapPic = getIntent().getBooleanExtra("FLAG_OPEN_MAPPIC", false);
		// The reply is handled in handleMessage under ACT_SET_MAPDETAIL_SUCCESS.
		thread = new GetMapDetailThread(handler, mapId);
		thread.start();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_title_left:
			// The back area first closes an open deployed picture: one tap hides the overlay, and
			// a second tap finishes the activity.
			if(layoutShowDeployImage.getVisibility()==View.VISIBLE){
				layoutShowDeployImage.setVisibility(View.GONE);
			}else{
				finish();
			}
			break;
		case R.id.layout_detail_topinfo:
			// A null or empty map key means there is no picture to fetch. The serial number is
			// passed along as is, even when it is null.
			if(mapDetail!=null && mapDetail.mapdetailMapKey!=null && mapDetail.mapdetailMapKey.length()>0){
				ToastUtil.show(getApplicationContext(), "正在获取地图数据……");
				midarelThread = new GetMapMidarelDeployedImageThread(handler, mapDetail.mapdetailMapKey, mapDetail.mapdetailMidarelSN);
				midarelThread.start();
			}else{
				ToastUtil.show(getApplicationContext(), "未找到地图数据……");
			}
			break;
		case R.id.tv_map_detail_phone:
			// Only numbers longer than 5 characters are dialed. ACTION_CALL places the call
			// directly and needs the CALL_PHONE permission.
			// Before the detail message arrives there is no number to dial.
			if(mapDetail!=null && mapDetail.mapdetailPhone!=null && mapDetail.mapdetailPhone.length()>5){
				intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mapDetail.mapdetailPhone));  
				startActivity(intent); 
			}else{
				ToastUtil.show(getApplicationContext(), "无法拨打此号码……");
			}
			break;
		case R.id.tv_map_detail_link:
			if(mapDetail!=null && mapDetail.mapdetailLink!=null && (mapDetail.mapdetailLink.startsWith("http://")
					|| mapDetail.mapdetailLink.startsWith("https://"))){
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapDetail.mapdetailLink));
				startActivity(intent);
			}else{
				ToastUtil.show(getApplicationContext(), "链接格式有误，请联系客服……");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case ACT_SET_MAPDETAIL_SUCCESS:
			if(msg.obj!=null){
				mapDetail = (TMapDetail) msg.obj;
				textTitle.setText(mapDetail.mapdetailTitle);
				textAddress.setText(mapDetail.mapdetailAddress);
				textPhone.setText(mapDetail.mapdetailPhone);
				textLink.setText(mapDetail.mapdetailLink);
				// With no icon path, the icon keeps whatever image the layout gives it.
				if (mapDetail.mapdetailIconUrl != null
						&& !mapDetail.mapdetailIconUrl.equals("")) {

					// The icon path is relative and is appended to
					// AppConstants.SERVER_URL_BASEPATH() to form the address.
					BitmapUtils bitmapUtils = new BitmapUtils(MapDetailActivity.this);
					// Cached images expire after 1000*60*60*24 = 86,400,000 ms. The placeholder is
					// shown both while loading and after a failure.
					bitmapUtils.configDefaultCacheExpiry(1000 * 60 * 60 * 24);// 1天
					bitmapUtils
							.configDefaultLoadingImage(R.drawable.icon_map_noimg);
					bitmapUtils
							.configDefaultLoadFailedImage(R.drawable.icon_map_noimg);
					// 加载网络图片
					bitmapUtils.display(icon, AppConstants
							.SERVER_URL_BASEPATH() + mapDetail.mapdetailIconUrl);

				}  
				textDescription.setText(mapDetail.mapdetailDescription);
				// The picture request needs mapdetailMapKey, so the automatic request can only
				// start here, once the detail is known.
				if(flagOpenMapPic){
					midarelThread = new GetMapMidarelDeployedImageThread(handler, mapDetail.mapdetailMapKey, mapDetail.mapdetailMidarelSN);
					midarelThread.start();
				}
			}
			break;
		case ACT_SHOW_DEPLOYED_PICTURE:
			// Final because the load callback below reads it after this method returns. A null obj
			// leaves the overlay hidden.
			final TMidarelDeployedImage deployedImage = (TMidarelDeployedImage) msg.obj;
			if(deployedImage!=null){
				// The overlay is shown before the image loads, so the configured placeholder
				// appears in it at once.
				layoutShowDeployImage.setVisibility(View.VISIBLE);
				final BitmapUtils bitmapUtils = new BitmapUtils(this.getApplicationContext());
				bitmapUtils.configDefaultCacheExpiry(1000 * 60 * 60 * 24);//1天
				bitmapUtils.configDefaultLoadingImage(R.drawable.news_nopic);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.news_nopic);
				BitmapLoadCallBack<ImageView> callBack = new BitmapLoadCallBack<ImageView>() {  
				    @Override  
				    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {  
				       
				    }  
				   
				    @Override  
				    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,  
				            BitmapDisplayConfig config, BitmapLoadFrom from) {//bitmap就是加载好的图片  
				        Bitmap drawbg=bitmap.copy(Bitmap.Config.ARGB_8888, true);//得到它的副本，set到imageview中，之前那张还是等下去缓存，不能修改
				        Canvas canvas=new Canvas(drawbg);
						Paint paint = new Paint();
			            paint.setAntiAlias(true);  
			            
			            Bitmap locationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_marker_onmap); 
			            // The icon's size sets the offsets below, so that its bottom centre lands
			            // on the computed point.
			            int iconHeight = locationIcon.getHeight();
			            int iconWidth = locationIcon.getWidth();
			            
				        int width = canvas.getWidth();  
				        int height = canvas.getHeight();
				        
				        // Scales the position from the image's coordinate range to the bitmap's
				        // pixels. For example, a 1000-pixel-wide bitmap with scaleX 500 and posX
				        // 100 gives 1000/500*100 = 200.
				        double tmpX = width/(deployedImage.scaleX)*deployedImage.midarelPosX;
				        double tmpY = height/(deployedImage.scaleY)*deployedImage.midarelPosY;
				        // DecimalFormat("0") rounds to a whole number before parsing. Subtracting
				        // half the icon width centres the icon, and subtracting its full height
				        // puts its bottom on the point, so a 40×60 icon for the point (200, 300)
				        // is drawn from (180, 240).
				        int targetX = Integer.parseInt(new DecimalFormat("0").format(tmpX)) - iconWidth/2;
				        int targetY = Integer.parseInt(new DecimalFormat("0").format(tmpY)) - iconHeight;
				        
			            canvas.drawBitmap(locationIcon, targetX, targetY, paint);
				        
				        deployImageView.setImageBitmap(drawbg);

				        // The attacher is created after setImageBitmap so that zoom and pan act on
				        // the marked image. Calling update() makes it pick up the new drawable.
				        PhotoViewAttacher attacher=new PhotoViewAttacher(deployImageView);
				        attacher.update();
				    }  
				};  
				try {
					// deployedImageUrl is used as a full address, with no base path added.
					// Exceptions thrown while starting the load are printed, and the overlay stays
					// visible.
					bitmapUtils.display(deployImageView, deployedImage.deployedImageUrl, callBack);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}

}
