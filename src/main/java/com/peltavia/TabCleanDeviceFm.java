/*
 * Shows the user's devices in a swipe list with their polled state, and adds new devices by
 * scanning a code. onStart fetches the device list over HTTP. A reply that lists devices starts a
 * static Timer with two 10-second tasks: one refreshes puridlist, the other fetches each device's
 * parameters into onoroff and hands them to cleanhandler, which rebuilds CleanAdapter.cmItemList
 * on the main thread. The scan button stops polling in this tab and in TabLookDeviceFm, then posts
 * the scanned id to addPur; adddevicehandler then refetches the list. Static fields keep the list,
 * the polling flag and the timer across instances, and the pause, stop and destroy callbacks stop
 * the timer.
 */
package com.peltavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvidex.deviceSwitch;
import com.velvidex.pur_device;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.http.HttptoPost;
import com.http.PollingGet;
import com.http.deviceListUnit;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.velterel.ehooxi.AlwaysList;
import com.velterel.ehooxi.CaptureActivity;
import com.velterel.ehooxi.R;
import com.tool.LogCat;
import com.tool.PrintAlertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

public class TabCleanDeviceFm extends Fragment {
	private static final String TAG = "clean";
	private static final int SCANNING_REQUEST_CODE = 1;
	SwipeListView listView_cleanlist;
	EditText cleanname,registered_user,registered_password,registered_code;
	Button addclean;
	/**
	 * Set in onActivityCreated. The static timer tasks use it for the network check, and the
	 * handlers use it for toasts; while it is null, isNetworkConnected returns false and no poll
	 * reaches the server.
	 */
	public static Context context;
	/**
	 * One client is shared by every clean_http call, and each call adds the Authorization header
	 * to it before the GET.
	 */
	static AsyncHttpClient client = new AsyncHttpClient();
	public static CleanAdapter cadapter;
	/**
	 * Comma-joined device ids from the latest list reply, with quotes removed; for example, ids a
	 * and b give "a,b". clean_http resets it to empty when the reply has no devices or parsing
	 * fails.
	 */
	static String purid = "";
	static deviceListUnit listUnit = new deviceListUnit();
	/**
	 * The latest parsed device list. The parameter task polls these ids, and cleanhandler looks up
	 * each showname here. Each list reply replaces the whole list rather than editing it.
	 */
	public static List<pur_device> puridlist = new ArrayList<pur_device>();
	/**
	 * True while polling runs or a list fetch is pending. onStart fetches only when it is false,
	 * and the pause, stop and destroy callbacks act only when it is true.
	 */
	public static boolean clean_timerun = false;
	static Timer clean_timer;
	/**
	 * Device states from the last parameter poll. cleanhandler builds the rows from it, and
	 * appLoad waits for it to become non-empty.
	 */
	public static List<deviceSwitch> onoroff = new ArrayList<deviceSwitch>();
	static PollingGet pollGet = new PollingGet();
	static String Tag = "TabCleanDeviceFm||";
	private static ProgressDialog loadingDialog = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be FragmentDeviceList; any other host throws
		// ClassCastException here.
		FragmentDeviceList activity = (FragmentDeviceList) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_cleanlist, container, false);
	
		return view;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so its cases run there. Both
	 * codes close the loading dialog; code 2 arrives after the wait has run out, with a failure
	 * text under "percent".
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				PrintAlertUtil.dismissDialog(loadingDialog);
				break;
			case 2:
				Bundle bundle = msg.getData();
				String percent = bundle.getString("percent");
				PrintAlertUtil.dismissDialog(loadingDialog);
				break;
			}
		}
	};

	/**
	 * The wait runs on its own thread so that sleeping does not block the UI; appLoad reports back
	 * through mHandler to close the dialog.
	 */
	public void loading() {
		loadingDialog = PrintAlertUtil.showDialog(getActivity(), "正在加载...");
		// 延时函数
		Thread thread = new Thread(new Runnable() {
			public void run() {
				appLoad(30000, false);
			}
		});
		thread.start();
	}

	/**
	 * Checks once per second, for number/1000 rounds, whether a poll has filled onoroff; 30000
	 * gives up to 30 checks. A non-empty list sends code 1 and ends the loop early. If the list is
	 * still empty afterwards, code 2 is sent. A number under 1000 runs no rounds and goes straight
	 * to the final test.
	 */
	public void appLoad(int number, boolean download) {
		Message message = new Message();
		Bundle bundle = message.getData();
		int loopCount = number / 1000;
		for (int i = 0; i < loopCount; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!onoroff.isEmpty()) {
				message.what = 1;
				mHandler.sendMessage(message);
				break;
			}
		}
		if (onoroff.isEmpty()) {
			bundle.putString("percent", "服务器连接失败");
			message.setData(bundle);
			message.what = 2;
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is non-null here because onCreateView returned the inflated layout.
		listView_cleanlist = (SwipeListView)getView().findViewById(R.id.listView_cleanlist);
		cleanname = (EditText)getView().findViewById(R.id.cleanname);
		addclean = (Button)getView().findViewById(R.id.addclean);
		addclean.setOnClickListener(new CleanDeviceClickEvent());
		
		// Kept static so that the static polling tasks and the handlers can reach it.
		context = getActivity();
		cadapter = new CleanAdapter(context, listView_cleanlist);
		listView_cleanlist.setAdapter(cadapter);
		// Every callback only logs, so a swipe or tap neither changes the list nor calls the
		// server.
		listView_cleanlist.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            	Log.d(TAG, "onOpened:"+position+","+toRight);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            	Log.d(TAG, "onClosed:"+position+","+fromRight);
            }

            @Override
            public void onListChanged() {
            	Log.d(TAG, "onListChanged");
            }

            @Override
            public void onMove(int position, float x) {
            	Log.d(TAG, "onMove:"+position+","+x);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            	Log.d(TAG, "onStartOpen:"+position+","+action+","+right);
            }

            @Override
            public void onStartClose(int position, boolean right) {
            	Log.d(TAG, "onStartClose:"+position+","+right);
            }

            @Override
            public void onClickFrontView(View view, int position) {
            	Log.d(TAG, "onClickFrontView:"+position);
            }

            @Override
            public void onClickBackView(int position) {
            	Log.d(TAG, "onClickBackView:"+position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            	Log.d(TAG, "onDismiss");
            }

            @Override
            public void onFirstListItem() {
            	Log.d(TAG, "onFirstListItem");
            }

            @Override
            public void onLastListItem() {
            	Log.d(TAG, "onLastListItem");
            }

            @Override
            public void onChoiceStarted() {
            	Log.d(TAG, "onChoiceStarted");
            }

            @Override
            public void onChoiceEnded() {
            	Log.d(TAG, "onChoiceEnded");

            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {
            	Log.d(TAG, "onChoiceChanged:"+position+", "+selected);
            }
        });
		// Parses the addPur reply's "message" field, then refetches the list. If the post failed,
		// obj is null, parsing throws into the catch, and no toast appears.
		adddevicehandler = new Handler() {
			public void handleMessage(Message msg) {
                	String add = (String) msg.obj;
                	LogCat.logD(Tag,"添加返回的json传是："+add);
                	
                	JSONObject jsobj;
					try {
						jsobj = new JSONObject(add);
						String adden = jsobj.getString("message");
						LogCat.logD(Tag,"添加项目="+adden);
						if(adden.contains("success")){
							Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
						}
						else if(adden.contains("Already exists")){
							Toast.makeText(context, "此设备已添加", Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();	
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Once the add is answered the list is refetched, so a new purifier is listed
					// and polled; polling stops first, as the refetch starts it again.
					clean_stoptask();
					clean_http(AlwaysList.httpHeadUrl+"/webapi/index.php/userOpt/getPurList?userId="+AlwaysList.splash_userid, "userid");
            }
		};
		
		// Runs on the main thread for each poll result and for the startup message. It ignores
		// msg.obj and rebuilds every row from onoroff, so an offline or failed poll redraws the
		// last known states. Each row's showname comes from puridlist by matching id. With no
		// match it stays empty; with duplicate ids the last match wins.
		cleanhandler = new Handler() {
			public void handleMessage(Message msg) {
                try {
           		 // Cleared first so that rows from an earlier poll, or from devices no longer
           		 // listed, do not remain.
           		 CleanAdapter.cmItemList.clear();
           		 
           		 List<String> list = (List<String>) msg.obj;
           		 for (int i = 0; i < onoroff.size(); i++) {
           			String purid = onoroff.get(i).getDevId();
        			String devSwitch = onoroff.get(i).getDevSwitch();
        			String pmSwitch = onoroff.get(i).getPmSwitch();
        			String swingSwitch = onoroff.get(i).getSwingSwitch();
        			String eliTasteSwitch = onoroff.get(i).getEliTasteSwitch();
        			String velocity = onoroff.get(i).getVelocity();
        			String mode = onoroff.get(i).getMode();
        			String warning = onoroff.get(i).getWarning();
        			String timeOn = onoroff.get(i).getTimeOn();
        			String timeOff = onoroff.get(i).getTimeOff();
        			String timingSwitch = onoroff.get(i).getTimingSwitch();
        			String updateTime = onoroff.get(i).getUpdateTime();
        			String now = onoroff.get(i).getNow();
        			String showname = "";
        			for (int k = 0; k < puridlist.size(); k++) {
        				String pid = puridlist.get(k).getId();
        				if(pid.equals(purid)){
        					showname = puridlist.get(k).getShowName();
        				}
        			}
        			HashMap<String, Object> cmitem = new HashMap<String, Object>();
        			cmitem.put("purid",purid);
        			cmitem.put("showname", showname);
        			cmitem.put("devSwitch", devSwitch);
        			cmitem.put("pmSwitch", pmSwitch);
        			cmitem.put("swingSwitch", swingSwitch);
        			cmitem.put("eliTasteSwitch", eliTasteSwitch);
        			cmitem.put("velocity", velocity);
        			cmitem.put("mode", mode);
        			cmitem.put("warning", warning);
        			cmitem.put("timeOn", timeOn);
        			cmitem.put("timeOff", timeOff);
        			cmitem.put("timingSwitch", timingSwitch);
        			cmitem.put("updateTime", updateTime);
        			cmitem.put("now", now);
        			

        			CleanAdapter.cmItemList.add(cmitem);
				}
           		 // Needed because the adapter's list was changed in place.
           		 cadapter.notifyDataSetChanged();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
            }
		};
		// Posts one empty message at once, so the list is drawn from whatever onoroff already
		// holds in the static field before the first poll answers.
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message m = new Message();
					m.obj = null;
					cleanhandler.sendMessage(m);
				}
			}).start();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	class CleanDeviceClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View w) {
			if (w == addclean) {
				try {
					// Stops both tabs' polling before the scanner opens. Nothing restarts it here;
					// it resumes through the list fetches after the scan.
					if(TabLookDeviceFm.look_timerun){
						TabLookDeviceFm.look_stoptask();
					}
				if(clean_timerun){
					clean_stoptask();
				}
            	// CLEAR_TOP closes any activities above an existing CaptureActivity in the task.
            	// The scan result comes back to onActivityResult under SCANNING_REQUEST_CODE.
            	Intent openCameraIntent = new Intent();  
            	openCameraIntent.setClass(getActivity(), CaptureActivity.class);
            	openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(openCameraIntent, SCANNING_REQUEST_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode){
	        case SCANNING_REQUEST_CODE:
	        	try{
	        		// A cancelled scan or a result without extras ends here, and no add request is
	        		// sent.
	        		if(resultCode == Activity.RESULT_OK){
	        			Bundle bundle = data.getExtras();
	        			if (bundle == null) {  
	        	          return;  
	        	        } 
	        			String result = bundle.getString("result");
	        			LogCat.logD(Tag,"result="+result);       			
	        			try {
	        				// The POST blocks, so it runs on its own thread. The reply reaches
	        				// adddevicehandler after 500 ms, with obj null when the post threw.
	        				new Thread(new Runnable() {
	        					@Override
	        					public void run() {
	        						Message m = new Message();
	        						try {
	        							HashMap<String, Object> params = new HashMap<String, Object>();
	        							// The scanned text is sent unchanged as the device id.
	        							params.put("purId", result);
	        							params.put("userId", AlwaysList.splash_userid);
	        							
	        							HttptoPost posttest = new HttptoPost();
	        							String add = posttest.doPostJson(AlwaysList.httpHeadUrl+"/webapi/index.php/userOpt/addPur",params);
	        							
	        							m.obj = add;
	        							LogCat.logD(Tag,"add="+add);
	        						} catch (Exception e) {
	        							e.printStackTrace();
	        						}
	        						adddevicehandler.sendMessageDelayed(m, 500);
	        					}
	        				}).start();
	        			} catch (Exception e1) {
	        				e1.printStackTrace();
	        			}
	        		
	        		}
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	            break;
	        }
	}
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * the active network's isAvailable result.
	 */
	public static boolean isNetworkConnected(Context context) {
		   if (context != null) {  
	            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
	                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
	            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	            if (mNetworkInfo != null) {  
	                return mNetworkInfo.isAvailable();  
	            }  
	        }  
	        return false;  
	    }
	
	/**
	 * Creates the timer and each task only if absent, then schedules both with no delay and a
	 * 10000 ms period, so the list and the parameters refresh every 10 seconds. A Timer runs its
	 * tasks on one background thread, so the two never run at the same time.
	 */
	public static void clean_starttask(){
		clean_timerun = true;
        if (clean_timer == null) {
        	clean_timer = new Timer();
        }
        if (cleanlisttask == null) {
        	// Refreshes puridlist and purid without sending a UI message. A reply with
        	// "devices":false leaves both unchanged, and any failure is dropped silently.
        	cleanlisttask = new TimerTask() {
                public void run() {
               	Message message = new Message();
               	message.what = 1;
               	try {
               		if(isNetworkConnected(context)){
               			String getpur = pollGet.sendGet(AlwaysList.httpHeadUrl+"/webapi/index.php/userOpt/getPurList?userId="+AlwaysList.splash_userid);
               			if(!getpur.contains("\"devices\":false")){
                   			puridlist = listUnit.getpurlist(getpur);
                   			purid ="";
                       		for (int i = 0; i < puridlist.size(); i++) {
                       			purid+=puridlist.get(i).getId()+",";
       						}
                       		// Drops the trailing comma. With an empty list this throws, and the
                       		// catch leaves purid empty.
                       		purid = purid.substring(0, purid.length() - 1);
                       		purid = purid.trim().replace("\"", "");
               			}
               		}
				} catch (Exception e) {
				}					
            }
        };
    }
        if (cleantask == null) {
        	// Polls each id in puridlist for its parameters, then posts to cleanhandler even after
        	// a failure. The message carries the new onoroff or, when offline, a text that
        	// cleanhandler ignores.
        	cleantask = new TimerTask() {
                public void run() {
                Message message = new Message();
               	message.what = 1;
               	try {
               		if(isNetworkConnected(context)){
               		LogCat.logD(Tag,"puridlist个数="+puridlist.size());
           			onoroff = pollGet.sendGetlist(AlwaysList.httpHeadUrl+"/webApi/index.php/getDevParameterById?devId=",puridlist,"");
           			message.obj = onoroff;
           			
               		}
               		else
               		{
               			message.obj = "连接云端服务器失败";
               		}
				} catch (Exception e) {
					
				}	
				cleanhandler.sendMessage(message);
            }
        };
    	}
        
        if (!(clean_timer == null) && !(cleanlisttask == null) && !(cleantask == null)) {
  
            clean_timer.schedule(cleanlisttask, 0, 10000);
            clean_timer.schedule(cleantask, 0, 10000);

        }

	}

	/**
	 * Cancels the timer and both tasks and nulls them, since a cancelled Timer or TimerTask cannot
	 * be scheduled again; the next clean_starttask then builds fresh ones.
	 */
	public static void clean_stoptask(){
		clean_timerun = false;
        if (!(clean_timer == null)) {
            clean_timer.cancel();
            clean_timer = null;
        }
        if (!(cleanlisttask == null)) {
        	cleanlisttask.cancel();
        	cleanlisttask = null;
        }
        if (!(cleantask == null)) {
        	cleantask.cancel();
        	cleantask = null;
        }
	}
	
	/**
	 * Fetches the device list with basic auth on the shared static client. A failure clears the
	 * running flag, and polling starts only when the reply lists devices.
	 */
	public static void clean_http(String url,final String gettable){
		// No parameters are sent; the user id travels in the URL's query string.
		RequestParams params = new RequestParams();

		AlwaysList unit = new AlwaysList();
		// The Authorization value is built by getBasic from the stored user name and password.
		String basic = unit.getBasic(AlwaysList.user_name, AlwaysList.user_password);
		client.addHeader("Authorization", basic);

		client.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Polling did not start: the flag is cleared so that the next start or add
				// fetches again.
				clean_timerun = false;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					// Example: ids "1" and "2" give "1,2," and then "1,2". A reply with an empty
					// device list throws on the substring, so the catch empties purid and polling
					// does not start.
					purid = "";
               		if(responseString.contains("\"devices\":false")){
               			purid = "";
               		}
               		else{
               			puridlist = listUnit.getpurlist(responseString);
               			for (int i = 0; i < puridlist.size(); i++) {
							purid+=puridlist.get(i).getId()+",";
						}
               			purid = purid.substring(0, purid.length() - 1);
               			purid = purid.trim().replace("\"", "");
               			// Polling starts only after the new puridlist is in place, so the first
               			// parameter poll uses it.
               			clean_starttask();
               		}
				} catch (Exception e) {
					purid ="";
					e.printStackTrace();
				}

			}

		});
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		// Skips the fetch while polling runs or a fetch is pending. Setting the flag before the
		// request keeps a second start from sending a duplicate.
		if(!clean_timerun){
        	clean_timerun = true;
        	clean_http(AlwaysList.httpHeadUrl+"/webapi/index.php/userOpt/getPurList?userId="+AlwaysList.splash_userid, "userid");
        }
	}
	
	@Override
    public void onResume() { 
		super.onResume();
    	// Sets only the flag; onStart has fetched the list. While it is true, the pause/stop
    	// callbacks call clean_stoptask.
    	if(!clean_timerun){
        	clean_timerun = true;
        }
	} 
	@Override
    public void onPause() {  
    	
		super.onPause();
    	// Stops polling whenever the fragment leaves the foreground. This also resets the flag so
    	// the next start refetches.
    	if(clean_timerun){
    		clean_stoptask();
        }

	} 
	@Override
    public void onStop() { 
		
		super.onStop();
		// onPause has normally stopped polling already, and the flag check turns this second stop
		// into a no-op.
		if(clean_timerun){
			clean_stoptask();
        }
	} 
	@Override
    public void onDestroyView() { 
		
		super.onDestroyView();
		
		
	} 
	@Override
    public void onDestroy() { 
    	
    	super.onDestroy();
    	// The timer is static and not tied to this instance, so it is stopped here if still
    	// running.
    	if(clean_timerun){
    		clean_stoptask();
        }

	} 
	@Override
    public void onDetach() { 
    	
    	super.onDetach();
		
		
	} 
	/**
	 * Assigned in onActivityCreated, so a scan result reaching onActivityResult depends on the
	 * view having been created.
	 */
	private Handler adddevicehandler;
	private static TimerTask cleanlisttask;
	private static TimerTask cleantask;
	
	/**
	 * Static so that the static parameter task can post to it. Each onActivityCreated replaces it,
	 * so poll results go to the newest view's handler.
	 */
	private static Handler cleanhandler;
	
	/**
	 * Reads handset identifiers from TelephonyManager and Build, logs all of them, and toasts the
	 * model, brand and line number. Android requires the phone-state permission for these
	 * TelephonyManager getters.
	 */
	private void getInfo(){ 
		//实例化手机信息类   
		TelephonyManager mTm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE); 
		//获取IMEI号   
		String IMEI = mTm.getDeviceId(); 
		//当前手机连接运营商的唯一标示   
		String IMSI = mTm.getSubscriberId(); 
		//手机类型   
		String MyMtype = Build.MODEL; 
		//手机品牌   
		String MyManufacturer = Build.BRAND; 
		//自己的手机号码   
		String PhoneNumber = mTm.getLine1Number(); 
		mTm.getSubscriberId();
		Log.i("text", "11111"+"手机IMEI号："+IMEI+"手机IESI号："+IMSI+  
		                 "手机型号："+MyMtype+"手机品牌："+MyManufacturer+"手机号码"+PhoneNumber);
		
		
		Toast.makeText(getActivity(), "手机型号："+MyMtype+"手机品牌："+MyManufacturer+"手机号码"+PhoneNumber, Toast.LENGTH_SHORT).show();
	}

}
