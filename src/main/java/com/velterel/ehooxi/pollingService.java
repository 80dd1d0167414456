/*
 * Runs one background thread that refreshes the device data held in AlwaysList every two seconds.
 * It works only while the app is in the foreground, the screen is unlocked and AlwaysList.isLogIn
 * is false. The static counter count steps through a cycle: a full fetch of every device's
 * readings, then single refreshes of the device shown by MainActivity, and at step 30 a reload of
 * the user's device id list. The thread ends when the app leaves the foreground or the screen
 * locks, and the next start request makes a new one.
 */
package com.velterel.ehooxi;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.velvidex.deviceAir;
import com.http.PollingGet;
import com.http.deviceListUnit;
import com.tool.LogCat;

import java.util.ArrayList;
import java.util.List;

public class pollingService extends Service {

	/**
	 * 基于轮询的长连接Service
	 */

	 String Tag = "pollingService||";
	
	public static final String ACTION = "com.velterel.ehooxi.pollingService";

	private Notification mNotification;
	private NotificationManager mManager;
	
	static PollingGet pollGet = new PollingGet();
	static deviceListUnit listUnit = new deviceListUnit();
	public static int count = 0;

	/**
	 * Checked only at the top of the loop, so clearing it stops the thread after the pass already
	 * under way.
	 */
	public static boolean isRunServer = true;

	/** The polling thread last started. */
	private static Thread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			// A start request spawns a thread only when none is polling: threads share count and
			// the global lists.
			if (thread == null || !thread.isAlive()) {
				thread = new PollingThread();
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	//判断当前APP是否在前台运行
	public boolean isAppOnForeground() {
		boolean isRun = false;//当前APP是否在前台运行标志
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
	    if (appProcesses == null)
	        return isRun;
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	        	isRun = true;
	            break;
	        }
	    }
	    return isRun;
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        
        LogCat.logD(Tag, "Service:onDestroy");
    }
	
	
	/**
	 * Puts the reading in place of the entry of the same device: devicelist lacks the devices
	 * without a reading, so its indexes can differ from deviceidlist's.
	 */
	private static void setById(deviceAir reading) {
		for (int i = 0; i < AlwaysList.devicelist.size(); i++) {
			// There is no break, so every entry with this id is replaced; with no match the list
			// is left as it was.
			if (AlwaysList.devicelist.get(i).getdeviceId().equals(reading.getdeviceId())) {
				AlwaysList.devicelist.set(i, reading);
			}
		}
	}

	class PollingThread extends Thread{
		@Override
		public void run() {
			while(isRunServer){
				try {
					// Sleeping first means the first request comes about two seconds after the
					// thread starts.
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//应用不在前台时退出循环，线程不再轮询
				boolean isRun  = isAppOnForeground();
				// Breaking out ends the thread, but count is static, so the next thread resumes
				// the cycle where this one stopped.
				if(!isRun){
					break;
				}
				//如果手机屏幕锁屏--则服务也不再后台获取数据
				KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);  
				boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();  
				if(flag)
					break;				
				
				if (!AlwaysList.isLogIn) {
					try {
						// count is 0 only on the first pass of the process, because the reset at
						// 60 is followed by count++. Later cycles therefore run from 1 to 60, so
						// the full fetch repeats about every 60 x 2 s = 2 minutes plus request
						// time.
						if (count==0){
							String devicelist = pollGet.sendGet(AlwaysList.httpHeadUrl+"/webApi/index.php/getData?id="+
							AlwaysList.deviceid_str);
							List<deviceAir> temp_devicelist = listUnit.getairlist(devicelist);
							
							//重新排序
							List<deviceAir> null_devicelist = new ArrayList<deviceAir>();
							// Keeps the order of deviceidlist. Ids absent from the reply are
							// dropped, which shifts later entries, so the other lists' indexes
							// don't name the same device here.
							for(int j=0;j<AlwaysList.deviceidlist.size();j++){
								
								String id=AlwaysList.deviceidlist.get(j).getDeviceId().toString();
								
								for(int i=0;i<temp_devicelist.size();i++){
									String listid=temp_devicelist.get(i).getdeviceId().toString();
									if(listid.equals(id)){
										null_devicelist.add(temp_devicelist.get(i));
										break;
									}
								}
							}
							AlwaysList.devicelist = null_devicelist;
						
						}else if(count>0 && count<30){
							// maincurrentNO indexes deviceidlist, and this request runs only while
							// MainActivity is shown and some readings exist.
							if(AlwaysList.devicelist.size()>0 && MainActivity.isMainActivity){
								String devicelistbyid = pollGet.sendGet(AlwaysList.httpHeadUrl+"/webApi/index.php/getData?id="+
								AlwaysList.deviceidlist.get(MainActivity.maincurrentNO).getDeviceId());
								AlwaysList.devicelistbyid = listUnit.getairlistbyid(devicelistbyid);
								setById(AlwaysList.devicelistbyid);
							}
						}else if(count==30){
							String deviceidlist = pollGet.sendGet(AlwaysList.httpHeadUrl+"/webapi/index.php/userOpt/getDevList?userId="+AlwaysList.splash_userid);
							AlwaysList.deviceidlist   = listUnit.getdevicelist(deviceidlist);							
							
							//拼接为1,2,3的格式
							String cdeviceid_str="";
							for(int i=0;i<AlwaysList.deviceidlist.size();i++)
							{
								cdeviceid_str = cdeviceid_str + AlwaysList.deviceidlist.get(i).getDeviceId()+",";
							}
							// Joins the ids as "a,b,", then cuts the last comma and strips quotes,
							// giving a,b. With an empty list, substring gets -1 and throws, and
							// deviceid_str keeps its old value.
							AlwaysList.deviceid_str  = cdeviceid_str.substring(0, cdeviceid_str.length()-1).trim().replace("\"", "");
							LogCat.logD(Tag, "当前设备id为--------------"+AlwaysList.deviceid_str);	
						}else if(count>30 && count<60){
							if(AlwaysList.devicelist.size()>0 && MainActivity.isMainActivity){
								String devicelistbyid = pollGet.sendGet(AlwaysList.httpHeadUrl+"/webApi/index.php/getData?id="+
								AlwaysList.deviceidlist.get(MainActivity.maincurrentNO).getDeviceId());
								AlwaysList.devicelistbyid = listUnit.getairlistbyid(devicelistbyid);
								setById(AlwaysList.devicelistbyid);
							}
						}
						else if (count>=60) {
							
							String devicelist = pollGet.sendGet(AlwaysList.httpHeadUrl+"/webApi/index.php/getData?id="+
							AlwaysList.deviceid_str);
							List<deviceAir> temp_devicelist = listUnit.getairlist(devicelist);
							
							//重新排序
							List<deviceAir> null_devicelist = new ArrayList<deviceAir>();
							for(int j=0;j<AlwaysList.deviceidlist.size();j++){
								
								String id=AlwaysList.deviceidlist.get(j).getDeviceId().toString();
								
								for(int i=0;i<temp_devicelist.size();i++){
									String listid=temp_devicelist.get(i).getdeviceId().toString();
									if(listid.equals(id)){
										null_devicelist.add(temp_devicelist.get(i));
										break;
									}
								}
							}
							AlwaysList.devicelist = null_devicelist;
							
							count=0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// count advances even when the request or parse failed, so a failed step 30 is
					// not repeated until the next cycle.
					count++;
				} 
			}
		}
	}
	
}
