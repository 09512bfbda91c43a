/*
 * Shows one gift bag, identified by the aid extra, and lets a logged-in user claim a code from it
 * through either of two buttons. onCreate binds the views, takes the shared push service and
 * starts ActivationDetailsTask. Its reply fills the icon, name, remaining/total counter, progress
 * bar and HTML description. QiangHaoTask and TaoHaoTask each send a WebCard built by
 * createWebCard. On error code "0" they post the returned counts to the handler, record the new
 * count and show the code in a dialog with a copy button; otherwise they show the error message.
 * Closing returns the aid, with the old and new counts once details have loaded, as the activity
 * result.
 */
package com.talsalin.gamepea.ui.gift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.push.server.server.GamePeaServicePush;
import com.talsalin.gamepea.R;
import com.talsalin.gamepea.domain.GiftBagAndroid;
import com.talsalin.gamepea.domain.WebCard;
import com.talsalin.gamepea.domain.WebCardInfo;
import com.talsalin.gamepea.ui.app.BaseApplication;
import com.talsalin.gamepea.ui.user.UserLoginActivity;
import com.talsalin.gamepea.utils.ConentStrReplace;
import com.talsalin.gamepea.utils.IPSeeker;
import com.talsalin.gamepea.utils.L;
import com.talsalin.gamepea.utils.SendMsgGamePeaServiceAsyncTask;
import com.talsalin.gamepea.utils.SharePreferenceUtil;
import com.talsalin.gamepea.utils.StringUtils;
import com.talsalin.gamepea.utils.T;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivationCodeDetailsActivity extends Activity {

	private String aid ;
	/**
	 * Null until ActivationDetailsTask succeeds; the close button checks it before reading the old
	 * count.
	 */
	private GiftBagAndroid bagAndroid;
	private WebCardInfo cardInfo;
	private GamePeaServicePush mGamePeaServicePush;
	private BaseApplication mApplication;
	private SharePreferenceUtil mSpUtil;
	
	/**
	 * Remaining count reported on close as newleave. It starts at 0, takes the bag's count once
	 * details load, then takes the leave value of each successful claim.
	 */
	private int newLeave=0;
	
	//组件
	private ImageView appImage;
	private TextView appName;
	private TextView giftHasGet;
	private WebView giftdesc;
	private ProgressBar progressBar;
	private Button qianghaoButton;
	private Button taohaoButton;
	private ImageButton closeButton;	
	private static final int UPDATE_SUCCESS = 0;
	
	/**
	 * Created on the thread that builds the activity, so its messages are handled on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {                
                case UPDATE_SUCCESS:
                	WebCardInfo info = (WebCardInfo) msg.obj; 
                	// The leave and total values arrive as strings and are parsed here; a
                	// non-numeric value throws NumberFormatException.
                	progressBar.setProgress(Integer.valueOf(info.getLeave()));            		
            		giftHasGet.setText(info.getLeave()+"/"+info.getTotal());
            		// When leave equals total, for example "10" and "10", the first button is
            		// disabled and detached and the second is enabled.
            		if(Integer.valueOf(info.getLeave()).intValue() == Integer.valueOf(info.getTotal()).intValue()){
            			qianghaoButton.setEnabled(false);
                		qianghaoButton.setOnClickListener(null);
                		taohaoButton.setEnabled(true);
                	}
            		
            		L.i("ActivationCodeDetailsActivity ............... progressBar.getProgress() : = " +progressBar.getProgress());
            		
            		break;
                default:
                    break;
            }
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activation_details);
		aid = this.getIntent().getStringExtra("aid");
		mApplication = BaseApplication.getInstance();
		mSpUtil = mApplication.getSpUtil();
		findViewById();	
		initData(); 		
		addListener();
		refreshUI();		
		}
	
	private void initData() { 		
		mGamePeaServicePush = BaseApplication.getInstance().getGamepeaPush(); 
	}

	private void findViewById() {		
		appImage = (ImageView) this.findViewById(R.id.AppIcon);
		appName = (TextView) this.findViewById(R.id.TitleId);
		giftHasGet = (TextView) this.findViewById(R.id.giftHasGet);
		giftdesc = (WebView) this.findViewById(R.id.giftdesc);
		progressBar = (ProgressBar) this.findViewById(R.id.progtessBar);
		qianghaoButton = (Button) this.findViewById(R.id.qianghaoButton);
		taohaoButton = (Button) this.findViewById(R.id.taohaoButton);
		closeButton = (ImageButton) this.findViewById(R.id.closeButton);
	}

	private void addListener() {
		qianghaoButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// An empty stored login user id means no one is logged in, so the login screen
				// opens instead of the request being sent.
				if("".equals(mSpUtil.getLoginUserId())){					
					Intent intent = new Intent(mApplication
							.getApplicationContext(), UserLoginActivity.class);
					// Required because the activity is started from the application context rather
					// than from an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					mApplication.getApplicationContext().startActivity(intent);
				}else{
					new SendMsgGamePeaServiceAsyncTask(
							new QiangHaoTask()).send();		
				}				
			}			
		});
		
		taohaoButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				L.i("TaoHaoTask............. onClick");
				if("".equals(mSpUtil.getLoginUserId())){					
					Intent intent = new Intent(mApplication
							.getApplicationContext(), UserLoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					mApplication.getApplicationContext().startActivity(intent);
				}else{
					new SendMsgGamePeaServiceAsyncTask(
							new TaoHaoTask()).send();		
				}	
			}			
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("aid", aid);
				// details may not have loaded yet
				if (bagAndroid != null) {
					// oldleave is the count from the loaded details. With details showing 5 and a
					// later claim returning leave 6, the caller receives oldleave "5" and newleave
					// "6".
					bundle.putString("oldleave", bagAndroid.getCardlave().toString());
					bundle.putString("newleave", String.valueOf(newLeave));
				}
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * 刷新页面
	 */
	public void refreshUI() {			
		new SendMsgGamePeaServiceAsyncTask(
				new ActivationDetailsTask()).send();		
	}
	
	public void showUpdateDialog(String card ,boolean iserror) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The custom layout is set after show(), since AlertDialog installs its own content when
		// first shown and would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alter_webcard_info);
		
		ImageView view = (ImageView) window.findViewById(R.id.exitwebcartinfo);		
		
		ImageButton ok = (ImageButton) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView textView = (TextView) window.findViewById(R.id.card_info);
		
		textView.setText(card);		
		
		ImageButton copy = (ImageButton) window.findViewById(R.id.btn_copy);
		copy.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
				// Copies the same code text shown in the dialog, then closes the dialog.
				clip.setText(card);
				T.showShort(mApplication.getApplicationContext(),  "内容已被复制到剪贴板");
				dlg.dismiss();
			}
		});
	}
	
	public void showUpdateErrorDialog(String card) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// Same show-then-set-layout order as showUpdateDialog, with the error layout and no copy
		// button.
		window.setContentView(R.layout.alter_webcard_error_info);		
		ImageView view = (ImageView) window.findViewById(R.id.exitwebcartinfo);
		
		ImageButton ok = (ImageButton) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView textView = (TextView) window.findViewById(R.id.card_info);
		
		textView.setText(card);			
	}	
	
	/**
	 * The card id is the aid this screen was opened with, so the bag's details need not have
	 * loaded yet. uip is set only when a Wi-Fi address is found.
	 */
	public WebCard createWebCard() {
		WebCard card = new WebCard();

		String uip = IPSeeker.getWifiIpAddress(this);
		if (uip != null) {
			card.setUip(uip);
		}

		card.setUid(mSpUtil.getLoginUserId());
		// Integer.valueOf throws NumberFormatException when aid is null or not a decimal integer;
		// this runs inside doInBackground of both claim tasks.
		card.setCid(Integer.valueOf(aid));
		
		return card;
	}
	
	class ActivationDetailsTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
			//构造发送内容
			String param = "{\"aid\" :"+ aid + " }";			
			// aid is inserted unquoted, so aid 7 gives {"aid" :7 }.
			return mGamePeaServicePush.getGiftBagByAid(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();			
			// An empty or blank reply leaves the screen unfilled and bagAndroid null.
			if(!StringUtils.isEmptyOrBlank(result)){				
				bagAndroid =gson.fromJson(result, GiftBagAndroid.class);			
				newLeave = bagAndroid.getCardlave();
				appImage.setTag(bagAndroid.getGameimg());				
				// The placeholder is shown first; when gameimg is non-empty, ImageLoader replaces
				// it once the image loads.
				appImage.setImageDrawable(getResources().getDrawable(R.drawable.image_not_exist));		                	
				if(!"".equals(bagAndroid.getGameimg())){			    	
				    	// The image path is trimmed and passed through
				    	// ConentStrReplace.getGameImage, then its /uploads occurrences are
				    	// rewritten to the absolute host.
				    	ImageLoader.getInstance().displayImage(ConentStrReplace.getGameImage(bagAndroid.getGameimg().trim())
				    			.replace("/uploads", "http://www.gamesite.example/uploads").trim(), appImage);
				}
				
				appName.setText(bagAndroid.getGameName());				
				giftHasGet.setText(bagAndroid.getCardlave()+"/"+bagAndroid.getCardtotal());
								
				// The max is set before the progress so that a count above the bar's default
				// maximum of 100 is not clipped.
				progressBar.setMax(bagAndroid.getCardtotal());
        		progressBar.setProgress(bagAndroid.getCardlave());
        		
        		L.i("body",bagAndroid.getBody());
        		
        		// Same rewriting as the review screen but without the #p#...#e# pass: /uploads
        		// sources are made absolute, then the anchor pattern and the image width are
        		// applied.
        		String giftContentBody = ConentStrReplace.replaceAllImageWidth(
        				ConentStrReplace.replaceAllLink(bagAndroid.getBody().replace("src=\"/uploads","src=\"http://img.gamesite.example/"), "<a([^>]*)"), " 100%");
				
				giftdesc.loadDataWithBaseURL(null, giftContentBody, "text/html",
	        		"UTF-8", null);
				
        		// With no codes left (cardlave 0) the claim button is disabled and its listener
        		// removed, so it cannot start QiangHaoTask.
        		if(bagAndroid.getCardlave() == 0){
        			qianghaoButton.setEnabled(false);
            		qianghaoButton.setOnClickListener(null);
            	}
			}
		}
	}
	
	class QiangHaoTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
			//构造发送内容			
			WebCard card = createWebCard();
			Gson gson = new Gson();
			// The WebCard from createWebCard is serialized with Gson as the request body.
			String param = gson.toJson(card) ;			
			return mGamePeaServicePush.receiveGiftBag(param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();			
			if(!StringUtils.isEmptyOrBlank(result)){
				
				cardInfo =gson.fromJson(result, WebCardInfo.class);			
				
				// Error code "0" is the only success case; any other code, including a missing
				// one, shows errorMsg in the error dialog.
				if("0".equals(cardInfo.getErrorCode())){
					// The handler updates the counter, progress and buttons from the same
					// WebCardInfo; the message is handled after this method returns.
					Message handlerMsg = handler.obtainMessage(UPDATE_SUCCESS); //得到新的msg 
					handlerMsg.obj = cardInfo;
					handler.sendMessage(handlerMsg); //向handler发送消息,更新UI 
					
					// Stored so that closing reports this count as newleave.
					newLeave = Integer.valueOf(cardInfo.getLeave());
                	showUpdateDialog(cardInfo.getCard(),false);
				}else{
					showUpdateErrorDialog(cardInfo.getErrorMsg());
				}
				
			}
		}
	}
	
	class TaoHaoTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... message) {
			//构造发送内容			
			WebCard card = createWebCard();
			Gson gson = new Gson();
			String param = gson.toJson(card) ;			
			// Same request shape as QiangHaoTask, sent to randomGiftBag instead of receiveGiftBag;
			// the reply is handled the same way below.
			String result = mGamePeaServicePush.randomGiftBag(param);
			L.i("TaoHaoTask............." + param );
			return result; 
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			L.i("send msg result:" + result);
			Gson gson = new Gson();			
			if(!StringUtils.isEmptyOrBlank(result)){				
				cardInfo = gson.fromJson(result, WebCardInfo.class);
				
				// Success handling matches QiangHaoTask: the counts go to the handler, newLeave is
				// updated and the code is shown with a copy option.
				if("0".equals(cardInfo.getErrorCode())){
					Message handlerMsg = handler.obtainMessage(UPDATE_SUCCESS); //得到新的msg 
					handlerMsg.obj = cardInfo;
					handler.sendMessage(handlerMsg); //向handler发送消息,更新UI 
					
					newLeave = Integer.valueOf(cardInfo.getLeave());
                	showUpdateDialog(cardInfo.getCard(),false);
					
				}else{
					showUpdateErrorDialog(cardInfo.getErrorMsg());
				}
				
			}
		}
	}
}
