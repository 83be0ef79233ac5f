/*
 * Shows one news item, message, advert or arbitrary page in a WebView, chosen by the integer flag
 * extra, and lets the user share it through the Umeng social SDK to QQ, WeChat, WeChat Moments or
 * Sina Weibo. initWidgets finds the views and keeps the launching intent; initListens and
 * initActions both depend on that, so it must run first. initActions loads the page and fills
 * shareTitle, shareLink and sharePicUrl, which every share branch in onClick reads. The share icon
 * opens a panel; a post reporting code 200 hides it, and tapping the shadow hides it too.
 */
package com.calromex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calromex.AppConstants;
import com.calromex.R;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TAdvert;
import com.calromex.model.TMessage;
import com.calromex.model.TNews;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class NewsOrMessageDetailActivity extends BaseActivity {
	/**
	 * Values of the flag extra; each one selects which extra initActions reads and how the page
	 * URL and the share data are built.
	 */
	public static final int FLAG_NEWS = 1000;
	public static final int FLAG_MESSAGE = 2000;
	public static final int FLAG_ADVERT = 3000;
	public static final int FLAG_INDEX = 4000;
	
	private WebView webview; 
	private TextView title;
	
	// 分享弹窗
	private ImageView share;
	private LinearLayout layoutTitleLeft;
	private RelativeLayout layoutShare;
	private RelativeLayout layoutShareShadow;
	private LinearLayout btnShareQQ;
	private LinearLayout btnShareWechat;
	private LinearLayout btnShareWechatCircle;
	private LinearLayout btnShareWeibo;
		
	// 分享数据
	private String shareTitle;
	private String shareLink;
	private String sharePicUrl;
	
	// 接收来自于父Activity的Intent实例 
	private Intent fromParentActivity;
	// 从父Activity接收过来的信息
	private int flagFromParent = FLAG_NEWS;
	/**
	 * Only the field matching flagFromParent is set; the others stay null.
	 */
	private TNews newsFromParent;
	private TMessage messageFromParent;
	private TAdvert advertFromParent;

	/**
	 * One service shared by every share branch, by shareToWeibo and by onActivityResult, which
	 * looks up SSO handlers through its config.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected int getLayoutId() {
		return R.layout.newsormessage_detail_layout;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initListens() {
		layoutTitleLeft.setOnClickListener(this);
		
		webview.setWebViewClient(new WebViewClient() {
			// URLs with the bianmintong: scheme open AndroidURLSchemeActivity with the whole URL
			// under uri; mailto:, geo: and tel: are handed to the system as ACTION_VIEW; anything
			// else loads in this WebView. Returning true in every case tells the WebView the URL
			// was handled here.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 回调控制方法
				if (url.startsWith("bianmintong:")) {
					Intent intent = new Intent(NewsOrMessageDetailActivity.this, AndroidURLSchemeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uri", url);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				
				return true;
			}
		});
		
		setWebViewSettings(webview);
		
		share.setOnClickListener(this);
		layoutShareShadow.setOnClickListener(this);
		btnShareQQ.setOnClickListener(this);
		btnShareWechat.setOnClickListener(this);
		btnShareWechatCircle.setOnClickListener(this);
		btnShareWeibo.setOnClickListener(this);
	}

	@Override
	protected void initWidgets() {
		// 初始化Intent实例
		fromParentActivity = getIntent();
		
		webview = (WebView)findViewById(R.id.wv_detail_webview);
		title = (TextView)findViewById(R.id.tv_title_center);
		share = (ImageView)findViewById(R.id.iv_title_right_icon_share);
		layoutTitleLeft = (LinearLayout)findViewById(R.id.layout_title_left);
		layoutShare = (RelativeLayout)findViewById(R.id.layout_share);
		layoutShareShadow = (RelativeLayout)findViewById(R.id.layout_share_shadow);
		btnShareQQ = (LinearLayout)findViewById(R.id.layout_share_qq);
		btnShareWechat = (LinearLayout)findViewById(R.id.layout_share_wechat);
		btnShareWechatCircle = (LinearLayout)findViewById(R.id.layout_share_wechatcircle);
		btnShareWeibo = (LinearLayout)findViewById(R.id.layout_share_weibo);		
	}

	@Override
	public void initActions() {
		Log.LOG = true;
		
		title.setText("内容详细");
		// The flag extra must be present, since it is unboxed straight to an int. An unknown flag
		// falls to default, which loads nothing and leaves the share fields null.
		flagFromParent = (Integer) fromParentActivity.getExtras().get("flag");
		
		share.setVisibility(View.VISIBLE);
		
		switch (flagFromParent) {
		case FLAG_NEWS:
			newsFromParent = (TNews) fromParentActivity.getExtras().get("news");
			webview.loadUrl(newsFromParent.newsUrl);
			shareTitle = newsFromParent.newsTitle;
			// Picture paths are relative to the server, so they are prefixed with
			// SERVER_URL_BASEPATH(); the news URL is loaded and shared as given.
			sharePicUrl = AppConstants.SERVER_URL_BASEPATH() + newsFromParent.newsPictureUrl;
			shareLink = newsFromParent.newsUrl;
		
			
			break;
		case FLAG_MESSAGE:
			messageFromParent = (TMessage) fromParentActivity.getExtras().get("message");
			webview.loadUrl(messageFromParent.messageUrl);
			
			shareTitle = messageFromParent.messageTitle;
			// Messages, like index pages below, are shared with an empty picture URL.
			sharePicUrl = "";
			shareLink = messageFromParent.messageUrl;
			
			break;
		case FLAG_ADVERT:
			advertFromParent = (TAdvert) fromParentActivity.getExtras().get("advert");
			// Links starting with http, which includes https, are used as they are; any other link
			// is treated as relative to the server, so adv/1.html gets the base path prepended.
			// The same URL is both loaded and shared.
			if (advertFromParent.advLink.startsWith("http")) {
				shareLink = advertFromParent.advLink;
			} else {
				shareLink = AppConstants.SERVER_URL_BASEPATH() + advertFromParent.advLink;
			}
			webview.loadUrl(shareLink);
			
			shareTitle = advertFromParent.advTitle;
			sharePicUrl = AppConstants.SERVER_URL_BASEPATH() + advertFromParent.advImgUrl;
			
			break;
		case FLAG_INDEX:
			// Index pages pass the target URL and title as plain string extras.
			String targetUrl = (String) fromParentActivity.getExtras().get("targetUrl");
			String titleStr = (String) fromParentActivity.getExtras().get("title");
			webview.loadUrl(targetUrl);
			
			shareTitle = titleStr;
			sharePicUrl = "";
			shareLink = targetUrl;
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_left:
			finish();
			break;
		case R.id.iv_title_right_icon_share:
			// Only shows the panel; sharing starts when one of the platform buttons is tapped.
			layoutShare.setVisibility(View.VISIBLE);
			break;
		case R.id.layout_share_qq:
			
			// 添加QQ支持, 并且设置QQ分享内容的target url
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(NewsOrMessageDetailActivity.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			// Each tap builds a fresh handler and registers it with the SDK before the content is
			// set and posted.
			qqSsoHandler.addToSocialSDK();
			
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent("来自河北法院便民通");
			qqShareContent.setTitle(shareTitle);
			qqShareContent.setShareImage(new UMImage(getApplicationContext(), sharePicUrl));
			qqShareContent.setTargetUrl(shareLink);
			mController.setShareMedia(qqShareContent);
						
			// 分享用户定义内容
			mController.postShare(getApplicationContext(), SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
				
				@Override
				public void onStart() {
					
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					// Only a result code of 200 closes the panel; any other code leaves it open.
					if (eCode == 200) {
						layoutShare.setVisibility(View.GONE);
					}
				}
			});
			break;
		case R.id.layout_share_wechat:
			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(NewsOrMessageDetailActivity.this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
			wxHandler.addToSocialSDK();
			
			// 微信分享
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent("来自河北法院便民通");
			weixinContent.setTitle(shareTitle);
			weixinContent.setTargetUrl(shareLink);
			weixinContent.setShareImage(new UMImage(getApplicationContext(), sharePicUrl));			
			mController.setShareMedia(weixinContent);			
						
			// 分享用户定义内容微信
			mController.postShare(getApplicationContext(), SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
				
				@Override
				public void onStart() {
					
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					if (eCode == 200) {
						layoutShare.setVisibility(View.GONE);
					}
				}
			});
			break;
		case R.id.layout_share_wechatcircle:
			// 朋友圈分享
			UMWXHandler wxCircleHandler = new UMWXHandler(NewsOrMessageDetailActivity.this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
			// setToCircle(true) points this WeChat handler at Moments; otherwise the branch
			// follows the WeChat one, using CircleShareContent.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
						
			// 分享用户定义内容
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent("来自河北法院便民通");
			circleMedia.setTitle(shareTitle);
			circleMedia.setShareImage(new UMImage(getApplicationContext(), sharePicUrl));
			circleMedia.setTargetUrl(shareLink);
			
			mController.setShareMedia(circleMedia);
			mController.setShareMedia(circleMedia);
						
			// 分享用户定义内容，微信朋友圈
			mController.postShare(getApplicationContext(), SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
				
				@Override
				public void onStart() {
					
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					if (eCode == 200) {
						layoutShare.setVisibility(View.GONE);
					}
				}
			});
			break;
		case R.id.layout_share_weibo:
			// Weibo needs authorization first: with none stored, doOauthVerify runs and
			// shareToWeibo is called only from its onComplete, while errors and cancels just show
			// a toast and post nothing. When already authorized it shares at once.
			if (!OauthHelper.isAuthenticated(getApplicationContext(), SHARE_MEDIA.SINA)) {
				mController.doOauthVerify(NewsOrMessageDetailActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
					
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(getApplicationContext(), "授权开始", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						Toast.makeText(getApplicationContext(), "授权错误", Toast.LENGTH_SHORT).show();						
					}
					
					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						Toast.makeText(getApplicationContext(), "授权完成", Toast.LENGTH_SHORT).show();

						// 授权完成后分享
						shareToWeibo();
					}
					
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// 已授权,直接分享
				shareToWeibo(); 
			}
			
			break;
		case R.id.layout_share_shadow:
			layoutShare.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unlike the other branches, Weibo gets one text built from the title, a fixed suffix and the
	 * link, e.g. title T and link L give 《T》, the suffix, then L, plus the picture. A
	 * SinaSsoHandler is set on the config first so onActivityResult can find it.
	 */
	private void shareToWeibo(){		
		// 添加 SinaSsoHandler, 完成 sso 授权分享支持						
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		
		mController.setShareContent("《"+ shareTitle +"》 来自河北法院便民通 " + shareLink);
		mController.setShareImage(new UMImage(getApplicationContext(), sharePicUrl));
		
		// 分享用户定义内容
		mController.postShare(this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {						
			@Override
			public void onStart() {
				
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				if (eCode == 200) {
					layoutShare.setVisibility(View.GONE);
				}
			}
			
		});	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO logins return as activity results; the handler registered for the request code, if
		// any, receives them so authorization can finish.
		super.onActivityResult(requestCode, resultCode, data);
				
		// SSO授权回调
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewSettings(WebView displayWebview){
		// 浏览器的一些访问设置
		displayWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  // 设置浏览器属性
		displayWebview.getSettings().setJavaScriptEnabled(true);  // 允许支持JS
		displayWebview.getSettings().setSupportZoom(true);
		displayWebview.getSettings().setBuiltInZoomControls(true);
		displayWebview.getSettings().setUseWideViewPort(true);
		displayWebview.getSettings().setLoadWithOverviewMode(true);
		displayWebview.getSettings().setAppCacheEnabled(true);
		displayWebview.getSettings().setDomStorageEnabled(true);
		
		displayWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// pauseTimers pauses timers for every WebView in the process, not only this one, which is
		// why onResume resumes them.
		webview.pauseTimers();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		webview.resumeTimers();
	}
}
