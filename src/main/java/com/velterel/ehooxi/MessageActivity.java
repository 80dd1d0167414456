/*
 * Shows the signed-in user's cloud messages in a swipe list and lets them be cleared, and through
 * the adapter marked read or deleted. onCreate resolves the user id, copies it to
 * AlwaysList.splash_userid and calls initlist. initlist's worker thread fetches the messages and
 * hands them to the static handler, which rebuilds MessageAdapter.MmItemList on the main thread.
 * The adapter, the list, the context and the handler are static and shared with MessageAdapter, so
 * the newest instance's values are the ones later callbacks see. A "push" intent extra is shown in
 * a dialog once onCreate has returned.
 */
package com.velterel.ehooxi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velvidex.push_message;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.http.HttptoPost;
import com.http.PollingGet;
import com.http.deviceListUnit;
import com.tool.CustomDialog;
import com.tool.PushDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MessageActivity extends Activity {
	public static SwipeListView listView_messagelist;
	public static MessageAdapter madapter;
	public static Context context;
	private static final String TAG = "userMessage";
	/**
	 * Assigned in onCreate; initlist's worker thread posts its result here, so initlist needs
	 * onCreate to have set it first.
	 */
	static Handler handler;
	static deviceListUnit listUnit = new deviceListUnit();
	/**
	 * Holds the last fetched messages; refreshhandler reads its size to decide whether to empty
	 * the rows.
	 */
	public static List<push_message> usermessagelist = new ArrayList<push_message>();
	/**
	 * True while the activity is started, between onStart and onStop.
	 */
	public static boolean isInMessage = false;
	static PollingGet pollGet = new PollingGet();
	/**
	 * Static, so once set it carries over to new instances; onCreate reads it from preferences
	 * only while it is still null, falling back to an empty string.
	 */
	public static String messageUserid = null;
	Button message_back_button;
	Button clearmessage_button;
	Handler refreshhandler;
	/**
	 * Name of the private preferences file that holds the saved "userid".
	 */
	String message_shared_preference = "auto_pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		message_back_button = (Button) findViewById(R.id.message_back_button);
		message_back_button.setOnClickListener(new MessageClickEvent());
		clearmessage_button = (Button) findViewById(R.id.clearmessage_button);
		clearmessage_button.setOnClickListener(new MessageClickEvent());
		// Runs on the main thread, so it may touch madapter and the list view.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// No list (no network, or the request failed): the rows shown stay.
					if (!(msg.obj instanceof List)) {
						return;
					}
					// Rows are rebuilt from scratch each time; if an item throws part-way, the
					// rows added so far stay and no change is announced.
					MessageAdapter.MmItemList.clear();
					usermessagelist = (List<push_message>) msg.obj;
					for (int i = 0; i < usermessagelist.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						String id = usermessagelist.get(i).getId().toString();
						String title = usermessagelist.get(i).getTitle();
						String content = usermessagelist.get(i).getContent();
						String flag = usermessagelist.get(i).getFlag()
								.toString();
						String out_createTime = usermessagelist.get(i)
								.getOut_createTime();
						map.put("id", id);
						map.put("title", title);
						map.put("content", content);
						map.put("flag", flag);
						map.put("out_createTime", out_createTime);
						// Row numbers are 1-based and fixed at fill time: the third message gets
						// "3", and after a delete the others keep theirs, e.g. "1", "3", until the
						// next refill.
						map.put("number", i + 1 + "");
						MessageAdapter.MmItemList.add(map);
					}
					madapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// Empties the rows after a successful clear-all, but only when usermessagelist is not
		// empty; the first pass removes every row and later passes find nothing.
		refreshhandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					for (int i = 0; i < usermessagelist.size(); i++) {
						MessageAdapter.MmItemList.removeAll(MessageAdapter.MmItemList);
					}
					madapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		SharedPreferences preferences = getSharedPreferences(
				message_shared_preference, Activity.MODE_PRIVATE);
		if (messageUserid == null) {
			messageUserid = preferences.getString("userid", "");
		}
		// The URLs in initlist, showPushDialog and the clear and delete requests all read the user
		// id from AlwaysList.splash_userid, so it must be set before initlist runs.
		AlwaysList.splash_userid = messageUserid;
		context = MessageActivity.this;
		// Called before madapter exists; this works because the result reaches handler through the
		// main thread's queue, which runs only after onCreate returns.
		initlist();
		listView_messagelist = (SwipeListView) findViewById(R.id.listView_messagelist);
		madapter = new MessageAdapter(context, listView_messagelist);
		listView_messagelist.setAdapter(madapter);
		// The listener only logs swipe events and changes no state.
		listView_messagelist.setSwipeListViewListener(new BaseSwipeListViewListener() {
					public void onOpened(int position, boolean toRight) {
						Log.d(TAG, "onOpened:" + position + "," + toRight);
					}

					public void onClosed(int position, boolean fromRight) {
						Log.d(TAG, "onClosed:" + position + "," + fromRight);
					}

					public void onListChanged() {
						Log.d(TAG, "onListChanged");
					}

					public void onMove(int position, float x) {
						Log.d(TAG, "onMove:" + position + "," + x);
					}

					public void onStartOpen(int position, int action,
							boolean right) {
						Log.d(TAG, "onStartOpen:" + position + "," + action
								+ "," + right);
					}

					public void onStartClose(int position, boolean right) {
						Log.d(TAG, "onStartClose:" + position + "," + right);
					}

					public void onClickFrontView(View view, int position) {
						Log.d(TAG, "onClickFrontView:" + position);
					}

					public void onClickBackView(int position) {
						Log.d(TAG, "onClickBackView:" + position);
					}

					public void onDismiss(int[] reverseSortedPositions) {
						Log.d(TAG, "onDismiss");
					}

					public void onFirstListItem() {
						Log.d(TAG, "onFirstListItem");
					}

					public void onLastListItem() {
						Log.d(TAG, "onLastListItem");
					}

					public void onChoiceStarted() {
						Log.d(TAG, "onChoiceStarted");

					}

					public void onChoiceEnded() {
						Log.d(TAG, "onChoiceEnded");

					}

					public void onChoiceChanged(int position, boolean selected) {
						Log.d(TAG, "onChoiceChanged:" + position + ", "
								+ selected);

					}
				});
		String push = getIntent().getStringExtra("push");
		if (push != null && !push.equals("")) {
			Message message = new Message();
			message.obj = push;
			// Sent with no delay but still queued, so the dialog opens after onCreate finishes.
			pushHandler.sendMessageDelayed(message, 0);
		}
	}

	/**
	 * 推送消息弹框处理
	 */
	Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The field is initialised at construction, before onCreate posts to it; action 2
			// gives an empty positive label plus a close button.
			String push = (String) msg.obj;
			showPushDialog("提示", push, "", "关闭", 2);
		}
	};

	/**
	 * push带拨打电话显示框
	 */
	public void showPushDialog(String title, String message, String ok,
			String cancel, final int action) {
		PushDialog.Builder builder = new PushDialog.Builder(MessageActivity.this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Action 1 only dismisses; action 2 looks up a phone number and places a call.
				switch (action) {
				case 1:

					break;

				case 2:
					new Thread(
							new Runnable() {
								public void run() {
									try {
										// Runs on a worker thread because it blocks on the
										// network; the reply must be JSON with both "phone" and
										// "companyname", since getString throws on a missing key
										// and then no call is placed.
										String get_url = AlwaysList.msg_httpHeader
												+ "/getPhoneNumber?userid="
												+ AlwaysList.splash_userid;
										String numberJson = pollGet
												.sendGet(get_url);
										JSONObject numberDataJson = new JSONObject(
												numberJson);
										String phone = numberDataJson
												.getString("phone");
										numberDataJson.getString("companyname");
										Intent phoneIntent = new Intent(
												"android.intent.action.CALL",
												Uri.parse("tel:" + phone));
										// Uses the direct call action; if the call permission is
										// not granted, the thrown exception is caught and printed.
										startActivity(phoneIntent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
					).start();
					break;
				}
				// Dismissal does not wait for the worker thread.
				dialog.dismiss();
			}
		});
		// Only action 2 gets a cancel button.
		if (action == 2) {
			builder.setNegativeButton(cancel,	new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
						});
		}
		builder.create().show();
	}

	/**
	 * Static, yet it depends on context and handler as set by the latest onCreate.
	 */
	public static void initlist() {
		try {
			// Pauses the calling thread half a second before starting the fetch; from onCreate
			// that is the main thread.
			Thread.sleep(500);
		}catch (Exception e){
			e.printStackTrace();
		}
		new Thread(
				new Runnable() {
					public void run() {
						Message message = new Message();
						try {
							// With no network the message carries a string instead of a list,
							// which the handler ignores.
							if (isNetworkConnected(context)) {
								String get_url = AlwaysList.msg_httpHeader
										+ "/getMsgByUserid?userid="
										+ AlwaysList.splash_userid;
								String get = pollGet.sendGet(get_url);
								usermessagelist = listUnit.getmsglist(get);
								message.obj = usermessagelist;
							} else
								message.obj = "连接云端服务器失败";
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Sent even after an exception, with obj left null, so the handler gets
						// exactly one message per call.
						handler.sendMessage(message);
					}
				}
		).start();
	}

	/**
	 * alert弹出框
	 */
	public void showAlertDialog(String title, String message, String ok,
			String cancel, final int action) {
		CustomDialog.Builder builder = new CustomDialog.Builder(MessageActivity.this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only action 1 has work; any other value just dismisses.
				switch (action) {
				case 1:
					// The clear request runs off the main thread. refreshhandler is signalled once
					// the cloud answers that it cleared them; otherwise the list stays.
					new Thread(new Runnable() {
						public void run() {
							Message msg = new Message();
							try {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("userid", AlwaysList.splash_userid);
								String clear = new HttptoPost().doPostJson(
										AlwaysList.msg_httpHeader
												+ "/clearAllMsg", map);
								if (clear.contains("success")) {
									refreshhandler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isInMessage = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isInMessage = false;
	}

	class MessageClickEvent implements View.OnClickListener {

		public void onClick(View v) {

			// 返回按钮
			if (v == message_back_button) {
				try {
					Intent intent = new Intent();
					intent.setClass(MessageActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 清空所有消息
			if (v == clearmessage_button) {
				try {
					// Action 1 makes the confirm button send the clear-all request.
					showAlertDialog("提示", "确定要清空所有消息？", "确定", "取消", 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 攔截返回鍵
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean b_result = true;
		// Back is consumed on both key-down and key-up; only key-up opens MainActivity and
		// finishes, so the default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Intent intent = new Intent();
			intent.setClass(MessageActivity.this, MainActivity.class);
			startActivity(intent);
			MessageActivity.this.finish();
		} else {
			b_result = super.dispatchKeyEvent(event);
		}
		return b_result;
	}

	/**
	 * False for a null context or when there is no active network; otherwise it returns the active
	 * network's availability.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
