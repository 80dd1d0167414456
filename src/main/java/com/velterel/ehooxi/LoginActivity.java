/*
 * Logs the user in. The click handler requires both fields, then posts the name and password as
 * JSON to the cloud's login endpoint on a new thread. It passes the reply and the typed
 * credentials to loginhandler on the main thread. The handler treats a reply that is not JSON as a
 * network failure and any message other than "success" as rejected credentials. On success it
 * stores the credentials in AlwaysList, starts MainActivity and finishes.
 */
package com.velterel.ehooxi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.http.HttptoPost;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Login screen: the cloud checks the user name and password; on success MainActivity opens with
 * the user's id, code and name.
 */
public class LoginActivity extends Activity {

	EditText login_user;
	EditText login_password;
	Button login_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		login_user = (EditText) findViewById(R.id.login_user);
		login_password = (EditText) findViewById(R.id.login_password);
		login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, but the password is only checked trimmed and is sent as
				// typed, spaces included.
				final String name = login_user.getText().toString().trim();
				final String password = login_password.getText().toString();
				if (name.equals("") || password.trim().equals("")) {
					Toast.makeText(LoginActivity.this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				//登录请求放在子线程，结果经handler回到主线程
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message loginMessage = new Message();
						try {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("userName", name);
							map.put("password", password);
							// If the request throws, obj stays null; a reply of "error" is not
							// JSON either. Both end in the network-failure toast.
							loginMessage.obj = new HttptoPost().doPostJson(AlwaysList.httpHeadUrl
									+ "/webapi/index.php/userOpt/login", map);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The credentials travel in the message, so the handler stores exactly
						// what was sent even if the fields change meanwhile.
						Bundle data = new Bundle();
						data.putString("name", name);
						data.putString("password", password);
						loginMessage.setData(data);
						loginhandler.sendMessage(loginMessage);
					}
				}).start();
			}
		});
	}

	/**
	 * A Handler built with no Looper binds to the constructing thread, here the main one, so the
	 * toasts and startActivity below run on the UI thread.
	 */
	Handler loginhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = "";
			JSONObject json = null;
			try {
				json = new JSONObject((String) msg.obj);
				// getString throws when "message" is absent; json is already set, so message stays
				// "" and the user sees the wrong-password toast.
				message = json.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (json == null) {
				Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
			} else if (!message.equals("success")) {
				Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
			} else {
				String name = msg.getData().getString("name");
				//每个请求的Basic认证都读取用户名和密码
				AlwaysList.user_name = name;
				AlwaysList.user_password = msg.getData().getString("password");
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				// optString gives "" when userId or code is missing, and MainActivity receives
				// that.
				intent.putExtra("userid", json.optString("userId"));
				intent.putExtra("code", json.optString("code"));
				intent.putExtra("username", name);
				startActivity(intent);
				// Finishing removes this screen, so Back from the main screen does not return to
				// the login form.
				finish();
			}
		}
	};
}
