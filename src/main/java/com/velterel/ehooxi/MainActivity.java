/*
 * Main screen that shows one air-reading page per device of the logged-in user, with a drag-open
 * side menu and a row of page dots. onCreate works out the user id, looks up the city once, builds
 * the menu, registers a receiver for connectivity changes and for its own custom action (which it
 * broadcasts at once), and asks the server for an indoor-air message. Both onStart and the
 * receiver's network-available branch fetch the device list through clientToGet. That call fills
 * AlwaysList.deviceidlist, then main_polling builds the pager and toStart schedules two timer
 * tasks; toStop cancels them and stops the polling service. The static flag timestart records
 * whether the timers run and decides whether a new fetch happens.
 */
package com.velterel.ehooxi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvidex.deviceAir;
import com.velvidex.deviceCityName;
import com.peltavia.FragmentDeviceList;
import com.syretec.AirFragment;
import com.syretec.DragLayout;
import com.syretec.MainContentLayout;
import com.http.PollingGet;
import com.http.deviceListUnit;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tool.CustomDialog;
import com.tool.LogCat;
import com.tool.PinyinTool;
import com.tool.PrintAlertUtil;
import com.tool.loadingUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		LocationListener {

	/**
	 * Backing list for the pager; the adapter reads this field directly, so clearing it changes
	 * what the pager serves, and createFragment rebuilds pages only while it is empty.
	 */
	private ArrayList<AirFragment> fragmentList = new ArrayList<AirFragment>();
	/**
	 * mainUserid comes from the intent, the splash value or preferences; it stays null if none of
	 * them supplies one.
	 */
	public static String mainUserid = null, code = "", username = "";
	/**
	 * maincurrentNO indexes both deviceidlist and fragmentList for the device the timer tasks
	 * read; select_position is the page createFragment opens on and must be below the device
	 * count.
	 */
	public static int maincurrentNO = 0, select_position = 0;
	/**
	 * Device id sent with each PM2.5 request in pollutetask; toStart resets it from maincurrentNO.
	 */
	public static String currentdeviceid = "";
	/**
	 * Static so the static setDeviceName can write the shown device name.
	 */
	public static TextView tv_device;
	private ImageView topbarLeftImage;
	public Context context;
	private DragLayout mDragLayout;
	private MainContentLayout mMainContent;
	private ViewPager mViewPager;
	/**
	 * Time of the last back press that showed the exit toast; dispatchKeyEvent compares against
	 * it.
	 */
	private long exitTime = 0;
	/**
	 * One Timer runs both tasks; toStop sets all three to null so toStart creates fresh ones,
	 * because a cancelled Timer or TimerTask cannot be scheduled again.
	 */
	private Timer detailstimer;
	private TimerTask pmtask, pollutetask;
	public SharedPreferences preferences;
	/**
	 * timestart is true while the timers are scheduled; onStart and the receiver fetch the device
	 * list only when it is false, which keeps repeat fetches from stacking.
	 */
	public static boolean timestart = false, isMessage = false;
	AsyncHttpClient client = new AsyncHttpClient();
	static PollingGet pollGet = new PollingGet();// 用于获取用户所在城市的PM2.5
	String deviceid = "";
	private ListView systemlist;
	static String Tag = "MainActivity||";
	deviceListUnit listUnit = new deviceListUnit();
	/**
	 * Stored as yyyy-MM-dd HH:mm:ss so getEnvironment can parse it with the same pattern.
	 */
	public String lastShowMsgTime = "", deviceId = "";// 保存上次展示灰霾提示的时间
															// 设备ID

	// 页面切换点
	private ImageView imageView;
	private ViewGroup group; // 引用布局文件
	private ImageView[] imageViews;
	/**
	 * isMainConnect makes the lost-network dialog appear once per disconnection; isShowNetWork and
	 * isShowOpenWindow stop a second dialog until OK on an action-1 dialog resets them.
	 */
	boolean  isMainConnect=true,isShowNetWork=false,isShowOpenWindow=false;
	/**
	 * Placeholder text until getLocation returns a locality; pollutetask turns this value into
	 * pinyin.
	 */
	public static String currentCity="定位未打开";
	// --------------扫描二维码---------------
	private static final int SCANNING_REQUEST_CODE = 1;
	/**
	 * The receiver refetches devices only while this is true; clientToGet sets it to true before
	 * starting the polling service.
	 */
	public static boolean isMainActivity = true;
	public LocationManager locationManager;// 定位
	/**
	 * Preference file holding userid, code, username, isLogIn and lastShowMsgTime.
	 */
	String main_shared_preference = "auto_pref";// 本地保存的缓存名字
	// 微信分享
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;

	/**
	 * Does not call super, so outState stays empty and neither fragments nor views save state
	 * here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the platform rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		context = getApplicationContext();
		preferences = getSharedPreferences(main_shared_preference,
				Activity.MODE_PRIVATE);
		Intent intent = getIntent();
		mainUserid = intent.getStringExtra("userid");
		code = intent.getStringExtra("code");
		username = intent.getStringExtra("username");
		// A user id passed in the intent is persisted; otherwise it falls back first to the splash
		// value, then to preferences, and code and username are read from preferences.
		if (mainUserid != null) {
			saveuserid(mainUserid, code, username);
		} else {
			LogCat.logD(Tag, "userid=" + mainUserid);
			// 如果是从闪屏页进 优先从闪屏页获取上一次用户的信息
			if (AlwaysList.splash_userid != null && !AlwaysList.splash_userid.equals("")) {
				mainUserid = AlwaysList.splash_userid;
			} else if (!preferences.getString("userid", "").equals("") && preferences.getString("userid", "") != null) {
				mainUserid = preferences.getString("userid", "");

			}
			// If neither fallback had an id, mainUserid is still null here, and onStart reloads it
			// from preferences.
			LogCat.logD(Tag, "paint out again userid=" + mainUserid);
			code = preferences.getString("code", "");
			username = preferences.getString("username", "");
		}
		// Published to AlwaysList because clientToGet and the device-list URL read the id from
		// there.
		AlwaysList.splash_userid = mainUserid;
		AlwaysList.user_name = username;
		// The default is an old time, so the first server message is not held back by the
		// 15-minute window.
		lastShowMsgTime = preferences.getString("lastShowMsgTime",
				"2016-01-01 10:01:01");
		// Runs synchronously on the UI thread; the city is resolved once per onCreate and reused
		// by every pollutetask run.
		currentCity=getLocation();//每次进来之前定位获取当前城市
		// Persists mainUserid even when it is null.
		setlogin();
		mDragLayout = (DragLayout) findViewById(R.id.dl);// 设置菜单页面
		topbarLeftImage = (ImageView) findViewById(R.id.topbar_left_img);
		mViewPager = (ViewPager) findViewById(R.id.pager_view);
		mMainContent = (MainContentLayout) findViewById(R.id.mainContent);
		tv_device = (TextView) findViewById(R.id.tv_device);
		mMainContent.setDragLayout(mDragLayout);
		// 找到需要更改的布局文件
		group = (ViewGroup) findViewById(R.id.viewGroup);
		mDragLayout.setOnLayoutDraggingListener(new DragLayout.OnLayoutDraggingListener() {

			@Override
			public void onOpen() {

			}

			@Override
			public void onDragging(float percent) {
				// Fades the top-left icon as the menu opens: percent 0 leaves it opaque, 0.5 gives
				// alpha 0.5, 1 hides it.
				ViewHelper.setAlpha(topbarLeftImage, 1- percent); 
			}

			@Override
			public void onClose() {

			}
		});
		systemlist = (ListView) findViewById(R.id.systemlist);
		// Array positions 0 to 4 match the position checks in the click listener below.
		final String[] mysystem = { "我的设备", "报表界面", "消息中心", "客户服务", "退出登录" };
		systemlist.setAdapter(new ArrayAdapter<String>(MainActivity.this,
				R.layout.item_text, mysystem));
		systemlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With an empty device list no menu entry responds, logout included.
				if(AlwaysList.deviceidlist.size()>0){
				if (position == 0) {// 我的设备
					PrintAlertUtil.dismissDialog(loadingUtil.loadingDialog);
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, FragmentDeviceList.class);
					MainActivity.this.startActivity(intent);
					// toStop runs before finish so the timers and the polling service stop even
					// though onStop would skip them once timestart is false.
					toStop();
					MainActivity.this.finish();
				}
				if (position == 1) {// 报表界面
					PrintAlertUtil.dismissDialog(loadingUtil.loadingDialog);
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, ReportActivity.class);
					MainActivity.this.startActivity(intent);
					toStop();
					MainActivity.this.finish();
				}
				if (position == 2) {// 消息中心
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, MessageActivity.class);
					MainActivity.this.startActivity(intent);
					toStop();
					MainActivity.this.finish();
				}
				if (position == 3) {// 客户服务
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, ServiceActivity.class);
					// Customer service is the only entry that leaves this activity alive
					// underneath; onStop then stops the timers.
					MainActivity.this.startActivity(intent);
				}
				if (position == 4) {// 退出登陆
					try {
						// Action 2 adds a cancel button and runs setlogout when OK is pressed.
						showAlertDialog("提示", "确认退出登录", "确定", "取消", 2);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		 }
		});
		// 获取本地版本号
		TextView versionname = (TextView) findViewById(R.id.tv_mail);
		String pkName = "";
		String versionName = "";
		int versionCode = 0;
		try {
			pkName = this.getPackageName();
			// Any failure here is swallowed and the label keeps its layout text; versionCode is
			// only logged.
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			LogCat.logD(Tag, pkName + "   " + versionName + "  " + versionCode);
			versionname.setText("当前版本：  " + versionName);
		} catch (Exception e) {
		}
		// 读取设备列表
		try {
			loadingUtil.loading(MainActivity.this, "getlist");
			// Created before registration so onDestroy's null check matches whether it was
			// registered.
			mainreceiver = new MainReceiver();
			// 注册广播接收。监听网络变化
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			// The custom action lets the broadcast just below reach the receiver, which runs the
			// first network check and device fetch.
			filter.addAction("com.aaa");
			registerReceiver(mainreceiver, filter);
			Intent netintent = new Intent("com.aaa");
			sendBroadcast(netintent);
			//查询灰霾指数
			getEnvironment(AlwaysList.httpHeadUrl+ "/v1/api/userTimelyMsg/getMsg/"+ mainUserid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 查询灰霾指数
	 * @param url
	 */
	private void getEnvironment(String url) {
		// No parameters; the user id travels in the URL path.
		RequestParams params = new RequestParams();
		LogCat.logD(Tag, "getEnvironment_url" +url);
		client.get(url, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							   Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
							   SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
							  String showMsgTime=df.format(curDate);
							  Date d1 = df.parse(lastShowMsgTime);  
							  Date d2 = df.parse(showMsgTime);  
							  // diff is stored time minus now, so a past time gives negatives: 10
							  // minutes ago gives days 0, hours 0, minutes -10, which passes the
							  // check and suppresses the dialog; 20 minutes ago gives minutes -20,
							  // and 2 hours ago gives hours -2, and both show it.
							  long diff = d1.getTime() - d2.getTime();  
							  long days = diff / (1000 * 60 * 60 * 24);  
							  long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);  
							  long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);  
							  if(days>=0&&hours>=0&&minutes>=-15){
								  LogCat.logD(Tag, "不可以频繁提示");
							  }else{
								  JSONObject dataJson = new JSONObject(responseString);
								  String success=dataJson.getString("success");
								  // contains matches any value holding the text true, not just the
								  // literal true.
								  if (success.contains("true")) {
									String data = dataJson.getString("data");
									JSONObject msgdata = new JSONObject(data);
									String title = msgdata.getString("title");
									String content = msgdata.getString("content");
									if(isShowOpenWindow==false){
										// The title comes from the server, while the message text
										// is fixed.
										showAlertDialog(title, "您室内空气质量较差,请开窗换换气", "确定", "取消",1);
										isShowOpenWindow=true;
									}
									LogCat.logD(Tag, "开始开窗");
									preferences = getSharedPreferences(main_shared_preference,Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences.edit();
									// The time is saved only on a successful message, so a
									// response without success does not restart the 15-minute
									// window.
									editor.putString("lastShowMsgTime",showMsgTime);
									editor.commit();
							    }else{
							    	LogCat.logD(Tag, "不要开窗");
							    }
							  }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	

	/**
	 * Action 1 shows an OK-only dialog whose OK clears both dialog flags; action 2 adds a cancel
	 * button and logs out on OK; other values give an OK that only dismisses.
	 */
	public void showAlertDialog(String title,String message, String ok,String cancel,final int action) {
		CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(action==1){
					isShowNetWork=false;
					isShowOpenWindow=false;
				}else if(action==2){
						setlogout();// 退出登陆
						AlwaysList.listClear();
				}
				dialog.dismiss();
			}
		});
		if(action==2){
		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
		}
		builder.create().show();
	}
	// 保存用户信息到手机
		private void saveuserid(String userid,String code,String username) {
			preferences = getSharedPreferences(main_shared_preference,Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("userid", userid);
			editor.putString("code", code);
			editor.putString("username", username);
			editor.commit();
		}
		/**
		 * Stores isLogIn as false along with the current id; setlogout stores the opposite, so in
		 * this file isLogIn true marks the logged-out state.
		 */
		private void setlogin() {
			preferences = getSharedPreferences(main_shared_preference,Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isLogIn", false);
			editor.putString("userid", mainUserid);
			editor.commit();
		}
		/**
		 * Clears the stored id, opens the login screen and stops timers and service before
		 * finishing, so onStart on a new launch cannot reuse the old id.
		 */
		public void setlogout() {
			preferences = getSharedPreferences(main_shared_preference,Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isLogIn", true);
			editor.putString("userid", "");
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			MainActivity.this.startActivity(intent);
			toStop();
			MainActivity.this.finish();
		}
	// -----------测试轮询Service是否已启动----------
	public static boolean isServiceRunning(Context context) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < serviceList.size(); i++) {
			if ("com.velterel.ehooxi.pollingService".equals(serviceList
					.get(i).service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public void clientToGet(final String urlString) {
		RequestParams params = new RequestParams();
		String basic = new AlwaysList().getBasic(AlwaysList.user_name,
				AlwaysList.user_password);
		// addHeader stores the header on the shared client, so later requests made with it,
		// including getEnvironment, also carry it.
		client.addHeader("Authorization", basic);
		LogCat.logD(Tag, urlString);
		client.get(urlString, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On a failed request the pager shows a single placeholder page and the loading
				// dialog closes.
				createNoDeviceFragment();
				PrintAlertUtil.dismissDialog(loadingUtil.loadingDialog);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String result) {
				try {
					JSONObject dataJson = new JSONObject(result);
					JSONArray data = dataJson.getJSONArray("devList");
					if (data.length() > 0) {
						 // The devList length is checked on the raw JSON while the list itself
						 // comes from listUnit's own parsing.
						 AlwaysList.deviceidlist = listUnit.getdevicelist(result);
						String mdeviceid_str = "";
						for (int i = 0; i < AlwaysList.deviceidlist.size(); i++) {
							mdeviceid_str += AlwaysList.deviceidlist.get(i).getDeviceId()+ ",";
						}
						// Builds a comma list: ids A1 and B2 give A1,B2, then the trailing comma
						// is cut and quotes removed; if parsing yielded no devices,
						// substring(0,-1) throws and the catch shows the placeholder page.
						AlwaysList.deviceid_str = mdeviceid_str.substring(0,mdeviceid_str.length() - 1).trim().replace("\"", "");
						LogCat.logD(Tag, "AlwaysList.deviceid_str---------------"+ AlwaysList.deviceid_str);
						// The polling service is started only when the check finds none running,
						// avoiding a second start.
						if (isServiceRunning(context) == false) {
							isMainActivity = true;
							AlwaysList.isLogIn = false;
							AlwaysList.splash_userid=mainUserid;
							LogCat.logD(Tag, "Start polling service...");
							Intent i = new Intent(context, pollingService.class);
							pollingService.isRunServer = true;
							startService(i);
						}
					}else{
						// An empty list makes main_polling open the device list screen and finish
						// this one.
						AlwaysList.deviceidlist.clear();
					}
					main_polling();
					
				} catch (Exception e) {
					e.printStackTrace();
					createNoDeviceFragment();
					PrintAlertUtil.dismissDialog(loadingUtil.loadingDialog);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Skips the fetch when the timers already run, for example when the receiver's fetch
			// already ran toStart.
			if (timestart == false) {
				timestart = true;
				LogCat.logD(Tag, "onstart---------------" + AlwaysList.splash_userid);
				// Reloads the id from preferences if either copy is missing; an empty string
				// results when nothing is stored.
				if (mainUserid == null || AlwaysList.splash_userid==null) {
					preferences = getSharedPreferences(main_shared_preference,Activity.MODE_PRIVATE);
					mainUserid = preferences.getString("userid", "");
					AlwaysList.splash_userid=mainUserid;
				}
				clientToGet( AlwaysList.httpHeadUrl + "/webapi/index.php/userOpt/getDevList?userId="+ AlwaysList.splash_userid);
				// Sets the push alias to the fixed prefix plus the user id.
				MiPushClient.setAlias(MainActivity.this, AlwaysList.PUSH_TAG+ mainUserid, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			// Stops the timers whenever the screen leaves view; the next onStart refetches because
			// toStop leaves timestart false.
			if (timestart == true) {
				toStop();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregisters before toStop; the try keeps an unregister failure from skipping the log
			// only, since toStop would then not run.
			if (mainreceiver != null) {
				unregisterReceiver(mainreceiver);
			}
			if (timestart == true) {
				toStop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds pages only when fragmentList is empty and needs at least one device, since it reads
	 * element 0; main_polling calls it only after checking the list size.
	 */
	public void createFragment() {
		LogCat.logD(Tag, AlwaysList.deviceidlist.size()+ "到底几个设备---" + currentdeviceid);
		if (fragmentList.size() <= 0) {
			currentdeviceid = AlwaysList.deviceidlist.get(0)
					.getDeviceId();
			LogCat.logD(Tag, "currentdeviceid=" + currentdeviceid);
			tv_device.setText(AlwaysList.deviceidlist.get(0).getShowName().toString().toString());
			maincurrentNO = 0;
			fragmentList.clear();
			LogCat.logD(Tag, "\u6267\u884c\u6e05\u7a7a\u64cd\u4f5c\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002" + currentdeviceid);
			for (int i = 0; i < AlwaysList.deviceidlist.size(); i++) {
				LogCat.logD(Tag, AlwaysList.deviceidlist.get(i).getDeviceId()+ "-----------id" + fragmentList.size());
				// One page per device, each given its device id and list index.
				fragmentList.add(AirFragment.getInstance(AlwaysList.deviceidlist.get(i).getDeviceId(),i));

			}
			imageViews = new ImageView[fragmentList.size()];
			group.removeAllViews();
			for (int i = 0; i < fragmentList.size(); i++) {
				LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Dots are 20 by 20 pixels with a 40-pixel left margin, in raw pixels rather than
				// density units.
				margin.setMargins(40, 0, 0, 0);
				imageView = new ImageView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
				group.addView(imageViews[i], margin);
			}
			topbarLeftImage.setOnClickListener(this);
			mViewPager.setAdapter(new MyFragmentPagerAdapter(
					getSupportFragmentManager(), fragmentList));
			// Keeps up to 20 pages on each side alive, so the fragments persist while the user
			// swipes.
			mViewPager.setOffscreenPageLimit(20);
			mViewPager.setCurrentItem(select_position);
			if (imageViews.length > 0) {// 拿进入初始化成功的值比较
				for (int j = 0; j < imageViews.length; j++) {
					// Each pass sets select_position focused and every other dot unfocused,
					// leaving exactly one focused dot.
					imageViews[select_position]
							.setBackgroundResource(R.drawable.page_indicator_focused);
					if (select_position != j) {
						imageViews[j]
								.setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
				}
			}
			// Menu dragging is enabled only while the first page is shown; page changes below
			// reapply the same rule.
			switch (select_position) {
			case 0:
				mDragLayout.setDrag(true);
				break;
			default:
				mDragLayout.setDrag(false);
			}
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					if (imageViews.length > 0) {// 拿进入初始化成功的值比较
						for (int j = 0; j < imageViews.length; j++) {
							imageViews[position]
									.setBackgroundResource(R.drawable.page_indicator_focused);
							if (position != j) {
								imageViews[j]
										.setBackgroundResource(R.drawable.page_indicator_unfocused);
							}
						}
					}
					switch (position) {
					case 0:
						mDragLayout.setDrag(true);
						break;
					default:
						mDragLayout.setDrag(false);
					}

				}
			});

		}
	}
	/**
	 * Single placeholder page built with the id nodevice; it resets fragmentList, so a later
	 * createFragment rebuilds real pages.
	 */
	public void createNoDeviceFragment() {
		fragmentList.clear();
		 for(int i=0;i<1;i++){
		fragmentList.add( AirFragment.getInstance("nodevice",i));
		 }
		topbarLeftImage.setOnClickListener(this);
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mDragLayout.setDrag(true);
					break;
				default:
					mDragLayout.setDrag(false);
				}

			}
		});
	}

	/**
	 * Shared end point of both clientToGet branches: no devices leads to the device list screen,
	 * otherwise pages are built and timers started.
	 */
	public void main_polling() {
		if (AlwaysList.deviceidlist.size() == 0) {
			createNoDeviceFragment();
			PrintAlertUtil.dismissDialog(loadingUtil.loadingDialog);
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, FragmentDeviceList.class);
			startActivity(intent);
			finish();
		} else {
			createFragment();
			toStart();
		}
	}
	/**
	 * Linear search over deviceidlist; with no match the name is empty, and with duplicate ids the
	 * last match wins.
	 */
	public static void setDeviceName(String text, int currentNO) {
		String currentdevicename = "";
		LogCat.logD(Tag, "text=" + text);
		LogCat.logD(Tag, "currentNO=" + currentNO);
		maincurrentNO = currentNO;
		currentdeviceid = text;
		// 得到相应的设备名字
		for (int i = 0; i < AlwaysList.deviceidlist.size(); i++) {
			if (currentdeviceid.equals(AlwaysList.deviceidlist.get(i)
					.getDeviceId().toString())) {
				currentdevicename = AlwaysList.deviceidlist.get(i).getShowName()
						.toString();
			}
		}
		LogCat.logD(Tag, text + "--------" + currentNO + "-------"
				+ currentdevicename);
		tv_device.setText(currentdevicename.toString());
	}

	public void toStop() {
		// Cleared first so onStart and the receiver may fetch again even if stopping the service
		// fails.
		timestart = false;
		// 停止计时器
		if (detailstimer != null) {
			detailstimer.cancel();// 停止计时器
			detailstimer = null;
		}
		if (pmtask != null) {

			pmtask.cancel();
			pmtask = null;

		}
		if (pollutetask != null) {
			pollutetask.cancel();
			pollutetask = null;
		}
		LogCat.logD(Tag, "Stop polling service...1");
		// Stops the polling service on every call, whether or not it was started here.
		Intent i = new Intent(context, pollingService.class);
		pollingService.isRunServer = false;
		stopService(i);

		LogCat.logD(Tag, "stop设置" + timestart);
	}

	/**
	 * Precondition: maincurrentNO lies within deviceidlist, and this must not run twice without
	 * toStop, since scheduling an already scheduled TimerTask throws IllegalStateException.
	 */
	public void toStart() {
		LogCat.logD(Tag, "currentdeviceid==" + currentdeviceid);
		if (AlwaysList.deviceidlist.size() > 0) {
			currentdeviceid = AlwaysList.deviceidlist.get(maincurrentNO).getDeviceId();
		}
		timestart = true;
		if (detailstimer == null) {
			detailstimer = new Timer();
		}
		if (pmtask == null) {
			// Runs every 2 seconds on the timer thread, not the UI thread, pushing the matching
			// reading into the current page; errors, such as an index out of range, are swallowed.
			pmtask = new TimerTask() {
				@Override
				public void run() {
					try {
						// 按设备ID找读数：没有读数的设备不在devicelist中，下标会错开
						for (deviceAir air : AlwaysList.devicelist) {
							if (air.getdeviceId().equals(fragmentList.get(maincurrentNO).getDeviceId())) {
								fragmentList.get(maincurrentNO).tosettext(air);
							}
						}
					} catch (Exception e) {
					}
				}
			};
		}
		if (pollutetask == null) {
			// Runs every 15 minutes on the timer thread with a blocking request; a trailing 市 is
			// stripped from the city before pinyin conversion.
			pollutetask = new TimerTask() {
				@Override
				public void run() {
					try {
						AlwaysList.devicecityname.clear();
						currentCity=currentCity.replace("市", "");
						PinyinTool tool = new PinyinTool();
						String pinyin = tool.toPinYin(currentCity, "",PinyinTool.Type.LOWERCASE);	
						String pm25json = pollGet.sendGet(AlwaysList.httpHeadUrl
								+ "/webApi/getPm25?deviceId="
								+ currentdeviceid + "&cityPy=" + pinyin);
						JSONObject dataJson = new JSONObject(pm25json);
						String currentPm25 = dataJson.getString("pm25");
						// getString throws if pm25 or error is missing, which sends the run to the
						// catch path.
						String error = dataJson.getString("error");
						deviceCityName cityname = new deviceCityName();
						cityname.setCityName(currentCity);
						cityname.setPm25(currentPm25);
						AlwaysList.devicecityname.add(cityname);
					} catch (Exception e) {
						// On any failure, including a null city, the list gets one entry with
						// empty city and PM2.5, so after each run it holds exactly one entry.
						AlwaysList.devicecityname.clear();
						deviceCityName cityname = new deviceCityName();
						cityname.setCityName("");
						cityname.setPm25("");
						AlwaysList.devicecityname.add(cityname);
					}
				}
			};
		}
		if (detailstimer != null && pmtask != null && pollutetask != null) {
			// Both tasks start immediately and then repeat every 2 seconds and every 900000 ms.
			detailstimer.schedule(pmtask, 0, 2000);
			detailstimer.schedule(pollutetask, 0, 1000 * 60 * 15);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_img:
			mDragLayout.open();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {// 双击退出应用
		boolean result = true;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				LogCat.logD(Tag, "Stop polling service...2");
				Intent i = new Intent(context, pollingService.class);
				pollingService.isRunServer = false;
				stopService(i);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * The list argument is ignored; pages come from the enclosing fragmentList, so both build
	 * methods depend on that field.
	 */
	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fm, List<AirFragment> list) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return fragmentList.get(index);
		}

		public int getCount() {
			return fragmentList.size();
		}
	}
	MainReceiver mainreceiver;
	/**
	 * Runs on connectivity changes and on the custom action sent from onCreate.
	 */
	public class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 判断网络状态（没有移动网络的设备，如只有Wi-Fi的平板，mobNetInfo为null）
			if ((mobNetInfo == null || !mobNetInfo.isConnected())
					&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
				// 清空数据
				LogCat.logD(Tag, "网络不可用");
				// No connection counts when both mobile and Wi-Fi are absent or disconnected; the
				// pager then drops to the placeholder page.
				createNoDeviceFragment();
				PrintAlertUtil.dismissDialog(loadingUtil.loadingDialog);
				
				// The dialog appears only on the first loss after a connected state, and
				// isShowNetWork keeps it from stacking.
				if(isMainConnect==true){
					if (isShowNetWork == false) {
						showAlertDialog("提示","网络连接中断，请检查您的网络状况","确定","取消",1);
						isShowNetWork = true;
					}
					isMainConnect=false;
				}
				// Leaves timestart false, so the next available-network broadcast refetches the
				// device list.
				toStop();
			} else {
				LogCat.logD(Tag, "main网络可用");
				isMainConnect = true;
				// Refetches only when the timers are stopped and isMainActivity is set; clearing
				// fragmentList lets createFragment rebuild the pages.
				if (timestart == false) {
					if (isMainActivity == true) {
						fragmentList.clear();
						if (mainUserid == null || AlwaysList.splash_userid==null) {
							preferences = getSharedPreferences(main_shared_preference,Activity.MODE_PRIVATE);
							mainUserid = preferences.getString("userid", "");
							AlwaysList.splash_userid=mainUserid;
						}
						clientToGet( AlwaysList.httpHeadUrl + "/webapi/index.php/userOpt/getDevList?userId="+ AlwaysList.splash_userid);

					}
				}
			}
		}
	}
	/**
	 * Prefers the network provider over GPS and reads only the last known location, so it returns
	 * without waiting for a fix; with none, the coordinates stay -1,-1 and go to the geocoder
	 * anyway.
	 */
	public String getLocation() {
		String city="定位未打开";
		try {
			locationManager = (LocationManager) getApplicationContext()
					.getSystemService(LOCATION_SERVICE);
			// 获取GPS状态
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// 获取网络状态
			boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// 记录最终坐标
			double latitude = -1.0;
			double longitude = -1.0;
			if (!isGPSEnabled && !isNetworkEnabled) {
				city="定位未打开";
			} else {
				if (isNetworkEnabled) {
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 1000, 0, this);
					Log.d("Network", "Network Enabled");
					if (locationManager != null) {
						Location location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				} else if (isGPSEnabled) {
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 1000, 0, this);
					Log.d("GPS", "GPS Enabled");
					if (locationManager != null) {
						Location location = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
				// The geocoder blocks on this thread; an IOException leaves cityList null and the
				// default text is returned.
				Geocoder geocoder = new Geocoder(getApplicationContext(),Locale.getDefault()); 
				List<Address> cityList = null;  
			     try {  
              	 cityList = geocoder.getFromLocation(latitude,longitude, 1);  
			     } catch (IOException e){
			     }  
			    if (cityList!=null&&cityList.size()>0){  
			    	for(int i=0;i<cityList.size();i++)  
			    	{  
			    		// Every pass reads element 0, so the result is the first address's
			    		// locality, which may be null.
			    		city=cityList.get(0).getLocality();
			    	}  
			    } 
				// The listener registered above is removed before returning, so location callbacks
				// stay inactive after this method.
				locationManager.removeUpdates(this);
				locationManager = null;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return city;
	}
	/**
	 * Callbacks are empty because getLocation reads only the last known location and unregisters
	 * right away.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	

}
