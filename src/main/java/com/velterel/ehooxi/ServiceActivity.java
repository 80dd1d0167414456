/*
 * Runs a feedback screen that also offers a phone call and a back button. One listener class, used
 * by all three views, picks the action by which view was clicked. Sending posts the name, mail,
 * content and user id as JSON on a worker thread, and the reply comes back to the UI thread
 * through sendmessagehandler. On creation the user id is loaded from the auto_pref preferences
 * into AlwaysList.splash_userid, which the post sends.
 */
package com.velterel.ehooxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.http.HttptoPost;

import java.util.HashMap;

public class ServiceActivity extends Activity{
	
	Button senduserfeedback_button;
	Button tell_back_button;	
	EditText name_edittext;
	EditText mail_edittext;  
	EditText content_edittext;  
	TextView tell_text;
	
	
	String service_shared_preference = "auto_pref";//文件名
	/**
	 * Static, so it outlives the activity, and once set it is reused by later instances of this
	 * screen in the same process.
	 */
	public static String serviceUserid = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_service);
		
		senduserfeedback_button = (Button)findViewById(R.id.senduserfeedback_button);
		senduserfeedback_button.setOnClickListener(new serviceClickEvent());
		tell_back_button = (Button)findViewById(R.id.tell_back_button);
		tell_back_button.setOnClickListener(new serviceClickEvent());
		tell_text = (TextView)findViewById(R.id.tell_text);
		tell_text.setOnClickListener(new serviceClickEvent());
		
		name_edittext = (EditText)findViewById(R.id.name_edittext);
		mail_edittext   = (EditText)findViewById(R.id.mail_edittext);
		content_edittext   = (EditText)findViewById(R.id.content_edittext);
		
		//读取已保存的userid
		SharedPreferences savemsg = getSharedPreferences(service_shared_preference, Context.MODE_PRIVATE);
		// The preference is read only while the field is still null; a missing key yields the
		// empty string, which the post then sends as userId.
		if(serviceUserid==null)
			serviceUserid = savemsg.getString("userid", "");
		
		//同步到全局的userid
		AlwaysList.splash_userid = serviceUserid;
		
	}
	
	//按键事件
	class serviceClickEvent implements View.OnClickListener{
		/**
		 * Each view gets its own listener instance; the branch is chosen by comparing the clicked
		 * view with the stored fields.
		 */
		@Override
		public void onClick(View v) {
			
			if(v==tell_text){
				try {
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:000-00000000"));
					startActivity(intent);
				} catch (Exception e) {
					// Starting the call can throw, for example without the call permission; the
					// error is only printed and the screen stays open.
					e.printStackTrace();
				}
				
			}else if(v==tell_back_button){
				onBackPressed();
			}else if(v==senduserfeedback_button){
				final String name = name_edittext.getText().toString();
				final String mail  = mail_edittext.getText().toString();
				final String content  = content_edittext.getText().toString();
				
				// Only name and content must be non-blank after trimming, so mail may be empty; a
				// name of "  " shows the toast and sends nothing.
				if(name.toString().trim().equals("")||content.toString().trim().equals(""))
				{
					Toast.makeText(ServiceActivity.this, "姓名和内容不能为空", Toast.LENGTH_SHORT).show();
					
				}else{
					// The post runs off the main thread because Android refuses network access
					// there.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message sendMessage = new Message();
							try {
								HashMap<String,Object> emap = new HashMap<String,Object>();
								emap.put("name", name);
								emap.put("mail", mail);
								emap.put("content", content);
								emap.put("userId", AlwaysList.splash_userid);
								String sendmessage = new HttptoPost().doPostJson(AlwaysList.httpHeadUrl+"/v1/api/userFeedback", emap);
								sendMessage.obj = sendmessage;
								
							} catch (Exception e) {
								e.printStackTrace();
								sendMessage.obj = "error";
							}
							// This is sent even when the post threw, with obj "error".
							sendmessagehandler.sendMessage(sendMessage);
						}
					}).start();
				}

			}
		}
	}
	
	/**
	 * Created without a Looper while the activity is constructed, so it handles messages on the
	 * main thread, where toasts and onBackPressed must run.
	 */
	Handler sendmessagehandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// If the post returned null, equals throws and the catch below swallows it, so no
			// toast is shown and the screen stays open.
			String value = (String)msg.obj;
			
			try {
				// Only the literal reply "error" (also sent when the post threw) counts as failure;
				// any other reply shows success and closes the screen.
				if(value.equals("error")){
					Toast.makeText(ServiceActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ServiceActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};
	
}
