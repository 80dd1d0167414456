/*
 * Chooses the first screen to open. splash_init sets flag from the saved isLogIn value and user
 * id, and when a user id is present it requests that user's device list. An empty list sets flag
 * to 0; a non-empty one stores the ids, requests the ids whose pm is hidden and starts
 * pollingService. The delayed runnable then opens LoginActivity for 1, MainActivity for 2 and
 * FragmentDeviceList for 0. Results are kept in static AlwaysList fields that other screens and
 * the service read.
 */
package com.velterel.ehooxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.velvidex.dev_device;
import com.peltavia.FragmentDeviceList;
import com.http.deviceListUnit;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tool.LogCat;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launch screen. It loads the base URL from manifest meta-data and reads the saved login state.
 * After 3 s it opens the screen chosen by flag.
 */
public class splashScreen extends Activity {
	public Context context;
	AsyncHttpClient client = new AsyncHttpClient();
	int flag = 1;
	
	deviceListUnit listUnit = new deviceListUnit();
	String Tag="splashScreen||";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window  window  =  getWindow(); 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);//抖动显示
		
		setContentView(R.layout.splashscreen);
		
		//获取项目配置中的url数据
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Without a meta-data bundle this throws on null; the catch then leaves httpHeadUrl
			// and msg_httpHeader at their prior values.
			AlwaysList.httpHeadUrl = appInfo.metaData.getString(AlwaysList.head);
			AlwaysList.msg_httpHeader = AlwaysList.httpHeadUrl + "/v1/api/userMsg";
			LogCat.logD(Tag, "httpHeadUrl="+AlwaysList.httpHeadUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String auto_pref = "auto_pref";//文件名
		SharedPreferences savemsg = getSharedPreferences(auto_pref, Context.MODE_PRIVATE);
		// clientToGet and getNoShowList build their Authorization header from this user name.
		AlwaysList.user_name = savemsg.getString("username","");			
		

		
		context = getApplicationContext();
		// Timeout in milliseconds. A reply changes flag only if it arrives before the 3 s redirect
		// reads it.
		client.setTimeout(3000);
		
		//读取登录状态和userid，决定跳转的页面
		splash_init();
		
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(flag == 1){
					Intent mainIntent = new Intent(splashScreen.this, LoginActivity.class);
					splashScreen.this.startActivity(mainIntent);
					splashScreen.this.finish();
				} else if(flag == 2){
					Intent mainIntent = new Intent(splashScreen.this, MainActivity.class);
					splashScreen.this.startActivity(mainIntent);
					splashScreen.this.finish();
				}else if(flag == 0){
					Intent mainIntent = new Intent(splashScreen.this, FragmentDeviceList.class);
					splashScreen.this.startActivity(mainIntent);
					splashScreen.this.finish();
				}
			}
		}, 3000);
	}
	
	private void splash_init(){
		String auto_pref = "auto_pref";//文件名
		SharedPreferences savemsg = getSharedPreferences(auto_pref, Context.MODE_PRIVATE);
		// Defaults to true, so with nothing saved the login screen is chosen.
		AlwaysList.isLogIn   = savemsg.getBoolean("isLogIn", true);
		
		AlwaysList.splash_userid = savemsg.getString("userid", "");
		
		//是否跳转至登陆界面
		if(AlwaysList.isLogIn){
			flag = 1;
		}
		else
		{
			// Set before the request is sent, so a failed or late reply still leads to
			// MainActivity.
			flag = 2;
			if(!AlwaysList.splash_userid.equals("")){
				try {
					clientToGet(AlwaysList.httpHeadUrl+"/webapi/index.php/userOpt/getDevList?userId="+AlwaysList.splash_userid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				// Without a saved user id the device list cannot be requested, so login is shown
				// even though isLogIn was false.
				flag = 1;
			}
		}
	}
	
	
	
	
	public void clientToGet(String urlString) {
		LogCat.logD(Tag, "urlString="+urlString);
		final RequestParams params = new RequestParams();
		String auth = new AlwaysList().getBasic(AlwaysList.user_name, AlwaysList.user_password);
		// The header stays on the shared client, so later requests from this client also carry it.
		client.addHeader("Authorization", auth);
		
		client.get(urlString, params, new TextHttpResponseHandler() {
			// Failure does nothing, so flag stays 2.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {

			}
				
			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {
				try {
					JSONObject Json_obj = new JSONObject(result);		
					// A reply without a devList array throws here; the catch leaves flag at 2 and
					// no service is started.
					JSONArray data = Json_obj.getJSONArray("devList");				
									
					// An empty device list sends the user to the device list screen (flag 0).
					// Otherwise ids are stored, pm flags are fetched and polling starts.
					if (!(data.length() == 0)) {
						AlwaysList.deviceidlist   = listUnit.getdevicelist(result);
						//重新获取不显示pm数据的deviceid
						getNoShowList(AlwaysList.deviceidlist);
						//拼接为1,2,3的格式
						String sdeviceid_str="";
						for(int i=0;i<AlwaysList.deviceidlist.size();i++)
						{
							sdeviceid_str = sdeviceid_str + AlwaysList.deviceidlist.get(i).getDeviceId()+",";
						}
						AlwaysList.deviceid_str  = sdeviceid_str.substring(0, sdeviceid_str.length()-1).trim().replace("\"", "");
						LogCat.logD(Tag, "当前设备id为--------------"+AlwaysList.deviceid_str);						
					
						Intent i = new Intent(context, pollingService.class);
						// Set before startService because a thread stopped by clearing this flag
						// would leave its loop at once.
						pollingService.isRunServer = true;
						startService(i);
						
					} else {
						flag = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}
	
	
	/**
	 * Returning false without calling super keeps every key from the views and from default
	 * handling, so back cannot close the splash.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//启动时屏蔽所有按键事件
		return false;
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * 是否显示各设备的pm
	 * @param deviceIdList
	 */
	public void getNoShowList(final List<dev_device> deviceIdList) {
		String mdeviceid_str = "";
		// With no ids no request is sent and the stored hide list stays as it was.
		if(deviceIdList.size()>0){
			for(int i=0;i<deviceIdList.size();i++)
			{
				mdeviceid_str = mdeviceid_str + deviceIdList.get(i).getDeviceId()+",";
			}
			String deviceid_str  = mdeviceid_str.substring(0, mdeviceid_str.length()-1).trim().replace("\"", "");
			String urlString = AlwaysList.httpHeadUrl + "/webapi/showPm25?deviceId="+deviceid_str;
			final RequestParams params = new RequestParams();
	
			String auth = new AlwaysList().getBasic(AlwaysList.user_name, AlwaysList.user_password);
			client.addHeader("Authorization", auth);
			
			LogCat.logD(Tag, urlString);
			
			client.get(urlString, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
				}
					
				@Override
				public void onSuccess(int statusCode, Header[] headers, String result) {
					try {
						JSONObject Json_obj = new JSONObject(result);		
						JSONArray isNoShowPm   = Json_obj.getJSONArray("isNoShowPm");
						// Cleared only after the isNoShowPm array has been read, so a reply
						// without it leaves the previous list in place.
						AlwaysList.isNoShowPmDeviceIdList.clear();
						for(int i=0;i<isNoShowPm.length();i++){
							AlwaysList.isNoShowPmDeviceIdList.add(isNoShowPm.get(i).toString()); 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	
			});
		}
	}
}
