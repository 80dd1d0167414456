/*
 * Shows a loading dialog and polls on a background thread, once a second for about thirty seconds,
 * until a condition chosen by a type string holds. The worker posts what 1 on success, or what 2
 * with a failure text, to a static Handler, and every branch of that Handler dismisses the shared
 * dialog. closeLoad dismisses it directly.
 */
package com.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.peltavia.TabLookDeviceFm;
import com.velterel.ehooxi.AlwaysList;

public class loadingUtil {
	static String Tag="loadingUtil||";
	public static ProgressDialog loadingDialog;
	public static void loading(Context context,final String type){
		LogCat.logD(Tag, "loading开始 ~~~~~~~~~~~~~~~~~~");
		// Kept in a static field so closeLoad and the Handler can dismiss it later; a second call
		// replaces the reference, leaving only the newest dialog reachable.
		loadingDialog = PrintAlertUtil.showDialog(context, "正在加载...");
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				lookAppLoad(30000,type);
			}
		});
		thread.start();
	}
	public static void closeLoad(){
		PrintAlertUtil.dismissDialog(loadingDialog);
	}
	/**
	 * Dismisses the dialog for every what value, so success and timeout look the same to the user
	 * apart from the log.
	 */
	private static  Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:{
                PrintAlertUtil.dismissDialog(loadingDialog);
                break;}
            case 2:{
                Bundle bundle = msg.getData();
                String percent = bundle.getString("percent");              
                PrintAlertUtil.dismissDialog(loadingDialog);
                break;
            }
            default:
            	PrintAlertUtil.dismissDialog(loadingDialog);
            	break;  
            }
            LogCat.logD(Tag, "loading结束---------------------");
        }
	};
    private static void lookAppLoad(int i, final String type) {
        
        Message message = new Message();
        Bundle bundle = message.getData();

        // With i = 30000 this gives 30 passes of 1000 ms each, so the wait tops out near thirty
        // seconds; any i under 1000 gives zero passes and an immediate failure message.
        int loopCount = i / 1000;
        for (int index = 0; index < loopCount; index++) {
        	LogCat.logD(Tag,AlwaysList.devicelist.size()+"线程开始");
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            LogCat.logD(Tag,AlwaysList.devicelist.size()+"线程完成");
            // A null type throws here on the worker thread; an unknown type matches no branch and
            // runs all passes before failing.
            if(type.equals("getlist")){
            	if(AlwaysList.devicelist.size()!=0){
                    message.what = 1;
                    mHandler.sendMessage(message);
                    return;
            	}
            }else if(type.equals("dellist")){
            	// Done once the delete count recorded in TabLookDeviceFm equals the size of its
            	// pending delete list.
            	if(TabLookDeviceFm.delresult==TabLookDeviceFm.dellooklist.size()){
                    message.what = 1;
                    mHandler.sendMessage(message);
                    return;
            	}
            }else if(type.equals("wifi")){
            	// No real check: index 2 is reached after the third sleep, so wifi always ends as
            	// success after about three seconds.
            	if(index==2){
                    message.what = 1;
                    mHandler.sendMessage(message);
                    return;
            	}
            }
        }
        // Reached only when no condition held in any pass.
        bundle.putString("percent", "服务器连接失败");
        message.setData(bundle);
        message.what = 2;
        mHandler.sendMessage(message);
    }
}
