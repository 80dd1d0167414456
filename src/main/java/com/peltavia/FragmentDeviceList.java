/*
 * Runs the device-list screen: two fragments switched by a radio-button tab bar, and a top bar
 * with a back button and a manage button. The back button and the Back key go to MainActivity, or
 * offer a log-out dialog when LookAdapter's item list is empty. The manage button toggles an edit
 * mode in TabLookDeviceFm. A receiver registered in onCreate and removed in onDestroy alerts once
 * when both mobile and Wi-Fi drop. The saved user id is loaded from the auto_pref file at start
 * and cleared on log-out.
 */
package com.peltavia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velterel.ehooxi.AlwaysList;
import com.velterel.ehooxi.LoginActivity;
import com.velterel.ehooxi.MainActivity;
import com.velterel.ehooxi.R;
import com.tool.CustomDialog;
import com.tool.LogCat;

import java.util.ArrayList;
import java.util.List;

public class FragmentDeviceList extends FragmentActivity {

	private static final int SCANNING_REQUEST_CODE = 1;
	/**
	 * Static, so each onCreate replaces it and it targets the newest screen's manage button; it
	 * must be created before any manage click posts to it.
	 */
	static Handler buttonhandler;

	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * One instance of each tab fragment, created with the activity; onCreate copies them in this
	 * order, so index 0 is TabLookDeviceFm and index 1 TabCleanDeviceFm.
	 */
	private final Object[] fragmentsclass = { new TabLookDeviceFm(),
			new TabCleanDeviceFm() };

	/* 主界面布局实例化及定义 */
	Button topbar_back_button;
	Button managedevice;
	Button usermsgdev;
	Button adddev; // 添加设备按钮
	Button logoutdev; // 退出登录设备按钮
	Button callteldev; // 拨打电话按钮

	boolean isLogIn = false;
	private long exitTime = 0;

	public String listUserid = null;
	public String code = "";
	public String username = "";

	private RadioGroup rgs;
	RadioButton  tab_list_a, tab_list_b;
	public Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.tabhost_devicelist);
		context=this.getApplicationContext();
		MainActivity.isMainActivity = false;
		/* 设置全局通知广播 */
		try {
			listreceiver = new listReceiver();
			IntentFilter filter = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			// The custom action is sent right below, so the receiver runs its network check once
			// at start instead of waiting for a real connectivity change.
			filter.addAction("com.aaa");
			registerReceiver(listreceiver, filter);
			Intent netintent = new Intent("com.aaa");
			sendBroadcast(netintent);
		} catch (Exception e) {
		e.printStackTrace();
		}
		
		SharedPreferences shared = getSharedPreferences(devicelist_shared_preference, Activity.MODE_PRIVATE
				| Activity.MODE_PRIVATE);
		
		// listUserid starts as null, so a new instance always loads the saved id, or an empty
		// string when none was stored.
		if (listUserid == null) {
			listUserid = shared.getString("userid", "");
		}
		AlwaysList.splash_userid = listUserid;

		/* fragment实例化* */
		int count = fragmentsclass.length;
		for (int i = 0; i < count; i++) {
			fragments.add((Fragment) fragmentsclass[i]);
		}
		/* tab选项卡 */
		rgs = (RadioGroup) findViewById(R.id.tabs_list);
		tab_list_a =  (RadioButton) findViewById(R.id.tab_list_a);
		tab_list_b =  (RadioButton) findViewById(R.id.tab_list_b);
		topbar_back_button = (Button) this.findViewById(R.id.topbar_back_button);
		topbar_back_button.setOnClickListener(new FDeviceClickEvent());
		
		/* 顶部管理设备按钮实例化 */
		managedevice = (Button) this.findViewById(R.id.managedevice);
		managedevice.setOnClickListener(new FDeviceClickEvent());
		// The adapter swaps fragments into tab_devcontent as the radio group changes; the extra
		// listener only logs the chosen index.
		FragmentDeviceListAdapter tabAdapter = new FragmentDeviceListAdapter(this, fragments,
				R.id.tab_devcontent, rgs);
		tabAdapter
		  .setOnRgsExtraCheckedChangedListener(new FragmentDeviceListAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
		   public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
		     int checkedId, int index) {
		   LogCat.logD(Tag,"Extra---- "+index+" checked!!! ");
		  }
		 });
		

		/* 修改编辑控件文字动态显示控制，采用handler的方式进行TAG标签控制 */
				buttonhandler=new Handler(){
					@Override
					public void handleMessage(Message msg){
						// msg.obj must be a String holding the new label; handling it here keeps
						// setText on the thread that created this handler in onCreate.
						String deltext=(String) msg.obj;
						managedevice.setText(deltext);
					}					
				};

	}

	/* 将用户ID、code和用户名存入sharedpreferences文件 */
	private void saveuserid(String user, String Acode, String Ausername) {
		SharedPreferences userid = getSharedPreferences(devicelist_shared_preference, Activity.MODE_PRIVATE
				| Activity.MODE_PRIVATE);
		Editor edituser = userid.edit();
		edituser.putString("userid", user);
		edituser.putString("code", Acode);
		edituser.putString("username", Ausername);
		edituser.commit();

	}

	/* 将登陆的状态存入sharedpreferences文件 */
	private void setlogin() {
		SharedPreferences userid = getSharedPreferences(devicelist_shared_preference, Activity.MODE_PRIVATE);
		Editor edituser = userid.edit();
		edituser.putBoolean("isLogIn", false);
		edituser.commit();
	}

	/* 登下状态，将登录状态同步到sharedpreferences文件 */
	public void setlogout() {
		// Clears the saved user id, opens LoginActivity and finishes, then calls both tabs' static
		// stop methods.
		SharedPreferences userid = getSharedPreferences(devicelist_shared_preference, Activity.MODE_PRIVATE);
		Editor edituser = userid.edit();
		edituser.putBoolean("isLogIn", true);
		edituser.putString("userid", "");
		edituser.commit();
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		this.finish();
		                
		TabLookDeviceFm.look_stoptask();
		TabCleanDeviceFm.clean_stoptask();

	}


	/* 监听手机返回按键 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction()==KeyEvent.KEYCODE_UNKNOWN);
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Only the release of Back is handled here, and returning true consumes it, so the
			// default back handling does not run; an empty LookAdapter list offers log-out instead
			// of returning to MainActivity.
			try {				
						if(LookAdapter.lmItemList.size()==0){
							showAlertDialog("提示", "请选择您的操作", "退出登录", "添加设备", 2);

			} else {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				this.finish();

				TabLookDeviceFm.look_stoptask();
				TabCleanDeviceFm.clean_stoptask();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;

	}
		// Other keys, and the Back press-down, use the normal dispatch.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * action 1 is the network alert, whose button clears isShowNetWork so a later outage can alert
	 * again; the cancel label is unused. Action 2 adds a second button that only dismisses, and
	 * its positive button runs setlogout and AlwaysList.listClear on a new thread.
	 */
	public void showAlertDialog(String title, String message, String ok,
			String cancel, final int action) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(ok,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (action == 1) {
							isShowNetWork = false;
				} else if(action==2){
					new Thread(new Runnable() {
						public void run() {
							setlogout();
							AlwaysList.listClear();
							

						}
					}).start();

				}
				dialog.dismiss();
			}

		});
		if (action == 2) {
			builder.setNegativeButton(cancel,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		builder.create().show();
	}

	class FDeviceClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == topbar_back_button) {
				try {
					if(LookAdapter.lmItemList.size()==0){
						showAlertDialog("提示", "请选择您的操作", "退出登录", "添加设备", 2);
		
					} else {
						Intent intent = new Intent();
						intent.setClass(FragmentDeviceList.this, MainActivity.class);
						startActivity(intent);
						FragmentDeviceList.this.finish();
						
						TabLookDeviceFm.look_stoptask();
						TabCleanDeviceFm.clean_stoptask();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v == managedevice) {
				Message message = new Message();
				Message buttonmessage=new Message();
				// Example: with lookflag false, a tap sends what 0 to delbuttonshowhandler, labels
				// the button 放弃 and sets lookflag true; the next tap sends what 4, restores 编辑,
				// sets lookflag false and resets every boolList entry to false.
				if (TabLookDeviceFm.lookflag) {
					message.what = 4;
					buttonmessage.obj="编辑";
					TabLookDeviceFm.lookflag = false;
					for (int i = 0; i < TabLookDeviceFm.boolList.size(); i++) {
						TabLookDeviceFm.boolList.set(i, false);
					}
				} else {
					message.what = 0;
					buttonmessage.obj="放弃";
					TabLookDeviceFm.lookflag = true;
				}
				TabLookDeviceFm.delbuttonshowhandler.sendMessage(message);
				TabLookDeviceFm.ladapter.notifyDataSetInvalidated();
				buttonhandler.sendMessage(buttonmessage);
			}
		}

	}

	/*
	 * =============全局网络变化广播接收器==================
	 */
	String Tag = "FragmentDeviceList||";
	listReceiver listreceiver;
	/**
	 * Preferences file name used by onCreate and the save, login and logout helpers; it is
	 * initialised during construction, before onCreate reads it.
	 */
	String devicelist_shared_preference="auto_pref";
	
	/**
	 * isListConnect holds the last observed state, so an alert can appear only on a change to
	 * disconnected; isShowNetWork blocks another alert until the shown one is confirmed.
	 */
	boolean isListConnect = true;
	boolean isShowNetWork = false;

	public class listReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Offline means each of mobile and Wi-Fi is either null or not connected.
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
			// 获取网络连接管理的对象
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// 获取当前的网络连接的信息
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 获取当前的网络连接的信息

			if ((mobNetInfo == null || !mobNetInfo.isConnected())
					&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
				LogCat.logD(Tag, "网络不可用");
				// Example: at start with no network both flags allow it, so the alert shows,
				// isShowNetWork becomes true and isListConnect false; later offline broadcasts do
				// nothing until an online one sets isListConnect true.
				if (isListConnect) {
					if (!isShowNetWork) {
						showAlertDialog("提示", "网络连接中断，请检查您的网络状况", "确定", "取消", 1);
						isShowNetWork = true;
					}
					isListConnect = false;
				}
			} else {
				LogCat.logD(Tag, "list网络可用");
				isListConnect = true;
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// 注销广播
		try {
			// The try absorbs the exception from unregistering a receiver that was never
			// registered, as when registerReceiver failed after listreceiver was assigned.
			if (listreceiver != null) {
				FragmentDeviceList.this.unregisterReceiver(listreceiver);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
