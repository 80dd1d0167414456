/*
 * Shows the user's registered devices as a swipe list with live air readings, and lets the user
 * add devices by scanning a code and delete checked ones. onStart or onResume calls clientToGet
 * when look_timerun is false. A successful fetch stores the device ids and starts a Timer task
 * every 10 s, whose result devicehandler turns into rows on the UI thread. Adding goes scanner,
 * onActivityResult, a background post, then adddevicehandler. Deleting goes dellook, a confirm
 * dialog, then toDelList. Both paths end by stopping polling and calling clientToGet again. Most
 * state is static and shared with AlwaysList and TabCleanDeviceFm, and pausing or stopping the
 * fragment cancels the timer.
 */
package com.peltavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvidex.dev_device;
import com.velvidex.deviceAir;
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
import com.velterel.ehooxi.MainActivity;
import com.velterel.ehooxi.R;
import com.tool.CustomDialog;
import com.tool.LogCat;
import com.tool.loadingUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabLookDeviceFm extends Fragment {
	private static final int SCANNING_REQUEST_CODE = 1;
	private static final String TAG = "look";
	static String Tag = "TabLookDeviceFm||";
	/**
	 * Set in onActivityCreated to the hosting activity; static so the static clientToGet and
	 * showAlertDialog can show toasts and dialogs.
	 */
	public static Context context;

	Button addlook;
	Button dellook;
	EditText login_password;
	EditText login_user;
	public static SwipeListView listView_looklist;
	public static LookAdapter ladapter;
	static deviceListUnit listUnit = new deviceListUnit();
	public static String re = "";
	static String param = "";
	/**
	 * Appended after a fixed label into each row's "pollute" entry when devicehandler rebuilds the
	 * rows.
	 */
	public static String pollute = "";

	public static List<dev_device> deviceidlist = new ArrayList<dev_device>();
	static String deviceid = "";
	/**
	 * True while polling runs or a list fetch is pending. It is set before the asynchronous fetch
	 * so that onStart followed by onResume starts only one fetch. It is cleared by look_stoptask
	 * and by a failed fetch.
	 */
	public static boolean look_timerun = false;
	/**
	 * One client shared by every list fetch; the Authorization header is set on it again before
	 * each request.
	 */
	static AsyncHttpClient client = new AsyncHttpClient();
	public static List<deviceAir> lookdevicelist = new ArrayList<deviceAir>();
	private static ProgressDialog loadingDialog = null;
	public static List lastvaluelist = new ArrayList();

	static PollingGet pollGet = new PollingGet();

	/**
	 * A single Timer and task pair. look_stoptask nulls both, because a cancelled java.util.Timer
	 * cannot schedule again and a cancelled TimerTask cannot be rescheduled.
	 */
	private static Timer timer;
	private static Handler devicehandler;
	private static TimerTask devicecontenttask;
	private static TimerTask devicelisttask;
	private static Handler pollutehandler;
	/**
	 * Set after a list fetch so that the next tick queries readings from the server. Later ticks
	 * reuse AlwaysList.devicelist without a request until the flag is set again.
	 */
	static boolean isModify = false;
	/**
	 * One checkbox state per row, looked up by the same position as LookAdapter.lmItemList.
	 */
	static List<Boolean> boolList = new ArrayList<Boolean>();

	public static List<String> dellooklist = new ArrayList<String>();
	/**
	 * Counts delete replies that came back non-null; reset to 0 at the start of each toDelList.
	 */
	public static int delresult = 0;

	public Handler deldevicehandler;
	double startValue = 0.0;
	double K1 = 1.2;
	double K2 = 0.5;
	double weight = 0.3;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.tab_looklist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = this.getActivity();
		// 获得组件
		addlook = (Button) getView().findViewById(R.id.addlook);
		// 绑定监听器
		addlook.setOnClickListener(new LookDeviceClickEvent());
		dellook = (Button) getView().findViewById(R.id.dellook);
		// 绑定监听器
		dellook.setOnClickListener(new LookDeviceClickEvent());

		listView_looklist = (SwipeListView) getView().findViewById(
				R.id.listView_looklist);
		// The adapter reads its rows from LookAdapter.lmItemList, which devicehandler fills.
		ladapter = new LookAdapter(context, listView_looklist);

		listView_looklist.setAdapter(ladapter);

		// Most callbacks only log; only the front-view click changes state.
		listView_looklist
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onOpened(int position, boolean toRight) {
						Log.d(TAG, "onOpened:" + position + "," + toRight);
					}

					@Override
					public void onClosed(int position, boolean fromRight) {
						Log.d(TAG, "onClosed:" + position + "," + fromRight);
					}

					@Override
					public void onListChanged() {
						Log.d(TAG, "onListChanged");
					}

					@Override
					public void onMove(int position, float x) {
						Log.d(TAG, "onMove:" + position + "," + x);
					}

					@Override
					public void onStartOpen(int position, int action,
							boolean right) {
						Log.d(TAG, "onStartOpen:" + position + "," + action
								+ "," + right);
					}

					@Override
					public void onStartClose(int position, boolean right) {
						Log.d(TAG, "onStartClose:" + position + "," + right);
					}

					@Override
					public void onClickFrontView(View parentView, int position) {
						Log.d(TAG, "onClickFrontView:" + position);
						try {
							LogCat.logD(Tag, "lookflag=" + lookflag);
							// In edit mode (lookflag true), a tap toggles the row's checkbox and
							// copies the new state into boolList at the same position. Otherwise
							// the tap opens MainActivity for that row.
							if (lookflag) {
								LookAdapter.ViewHolderLook viewHolder = (LookAdapter.ViewHolderLook) parentView
										.getTag();
								viewHolder.lookcb.toggle();
								if (viewHolder.lookcb.isChecked()) {
									boolList.set(position, true);
								} else {
									boolList.set(position, false);
								}
							} else {
								// The tapped position is stored statically before MainActivity
								// starts. This activity then finishes, so both tabs' pollers are
								// stopped.
								MainActivity.select_position = position;
								Intent intent = new Intent();
								intent.setClass(context, MainActivity.class);
								startActivity(intent);
								((Activity) context).finish();

								// 停掉所有任务
								look_stoptask();
								TabCleanDeviceFm.clean_stoptask();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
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
						Log.d(TAG, "onChoiceChanged:" + position + ", "
								+ selected);

					}

					@Override
					public void onClickBackView(int position) {
						Log.d(TAG, "onClickBackView:" + position);
					}
				});

		// Created on the UI thread, so timer results sent here update the list safely. Each
		// message replaces every row with the readings list carried in msg.obj.
		devicehandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					LookAdapter.lmItemList.clear();
					lookdevicelist = (List) msg.obj;

					lastvaluelist.clear();
					for (int j = 0; j < lookdevicelist.size(); j++) {// 保存到map中
						HashMap<String, Object> item = new HashMap<String, Object>();
						String deviceid = lookdevicelist.get(j).getdeviceId();
						String hcho = lookdevicelist.get(j).getHCHO() + "";
						String pm = lookdevicelist.get(j).getPM() + "";
						String activeTime = lookdevicelist.get(j).getactiveTime();
						String nowTime = lookdevicelist.get(j).getnowTime();

						lookdevicelist.get(j).getPmList();
						lookdevicelist.get(j).getK1();
						lookdevicelist.get(j).getK2();
						lookdevicelist.get(j).getP();

						// 计算时间差
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date d1 = df.parse(activeTime);
						Date d2 = df.parse(nowTime);
						// diff is activeTime minus nowTime, so a reading older than now gives a
						// negative diff, and each part truncates toward zero. Example: active
						// 10:00:00 and now 10:00:20 give diff -20000 ms, days=hours=minutes=0 and
						// seconds=-20, which the check below counts as online.
						long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
						long days = diff / (1000 * 60 * 60 * 24);
						long hours = (diff - days * (1000 * 60 * 60 * 24))
								/ (1000 * 60 * 60);
						long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
								* (1000 * 60 * 60))
								/ (1000 * 60);
						long seconds = (diff / 1000 - days * 24 * 60 * 60
								- hours * 60 * 60 - minutes * 60);
						String showname = "";

						// The display name comes from the last entry in AlwaysList.deviceidlist
						// whose id matches, and stays empty if none does.
						for (int i = 0; i < AlwaysList.deviceidlist.size(); i++) {
							String did = AlwaysList.deviceidlist.get(i)
									.getDeviceId();
							if (did.equals(deviceid)) {
								showname = AlwaysList.deviceidlist.get(i)
										.getShowName();
							}
						}

						// 如果三十秒内有刷新（认为正在运行的设备）
						item.put("deviceid", deviceid);
						item.put("showname", showname);
						item.put("pollute", "室外空气指数: " + pollute);
						// Online means under 30 s behind nowTime. For example, a gap of 45 s gives
						// seconds -45, and a gap of 70 s gives minutes -1; both fall through to
						// the offline branch.
						if (days == 0L && hours == 0L && minutes == 0L
								&& -30L < seconds) {
							// Negative readings are clamped to zero, and PM is truncated to an
							// int, so "35.7" shows as "35μg/m³".
							double res_pm = Double.valueOf(pm);
							if (Double.parseDouble(pm) < 0.0D) {
								res_pm = 0.0D;
							}
							item.put("pm", (int) res_pm + "μg/m³");
							if (Double.parseDouble(hcho) < 0.0D) {
								hcho = "0.0";
							}
							item.put("hcho", hcho + "mg/m³");
							item.put("imageviewdevice", R.drawable.wifi);
							item.put("error", "0");

						} else {
							// Offline rows show zero readings, the no-wifi icon and error "1",
							// whatever the last values were.
							item.put("pm", "0 μg/m³");
							item.put("hcho", "0 mg/m³");
							item.put("imageviewdevice", R.drawable.nowifi);
							item.put("error", "1");
						}
						// 判断是否显示PM2.5值
						for (int k = 0; k < AlwaysList.isNoShowPmDeviceIdList
								.size(); k++) {
							if (deviceid
									.equals(AlwaysList.isNoShowPmDeviceIdList
											.get(k)))
								item.put("pm", "N/A");
						}

						LookAdapter.lmItemList.add(item);
					}

					// Notified once, after the whole list has been rebuilt.
					ladapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		// what 0 shows the delete button and what 4 hides it; other values are ignored.
		// clientToGet sends 4 after every successful reply.
		delbuttonshowhandler = new Handler() {
			public void handleMessage(Message msg) {
				int del = msg.what;
				if (del == 0) {
					dellook.setVisibility(View.VISIBLE);
				} else if (del == 4) {
					dellook.setVisibility(View.INVISIBLE);
				}
			}
		};

		// msg.obj is the raw reply of the add request, and the toast is chosen by a substring of
		// its "message" field.
		adddevicehandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String add = (String) msg.obj;
				LogCat.logD(Tag, "add=" + add);
				try {
					JSONObject obj = new JSONObject(add);
					String message = obj.getString("message");
					if (message.contains("success")) {
						Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT)
								.show();
					} else if (message.contains("Already exists")) {
						Toast.makeText(context, "此设备已添加", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Once the add is answered the list is refetched, so a new device is listed and
				// polled; polling stops first, as the refetch starts it again.
				look_stoptask();
				clientToGet(AlwaysList.httpHeadUrl
						+ "/webapi/index.php/userOpt/getDevList?userId="
						+ AlwaysList.splash_userid);
			}

		};

		// The loading indicator is closed in this code only by clientToGet's failure path or its
		// empty-list path.
		loadingUtil.loading(getActivity(), "getlist");

	}

	/**
	 * Fetches the device list with Basic authorization built from the stored user name and
	 * password. A non-empty devList replaces AlwaysList.deviceidlist, resets the selection and
	 * starts polling. An empty one prompts the user to scan a device.
	 */
	public static void clientToGet(String urlString) {
		LogCat.logD(Tag, "urlString=" + urlString);
		RequestParams params = new RequestParams();

		AlwaysList al = new AlwaysList();
		String basic = al.getBasic(AlwaysList.user_name, AlwaysList.user_password);
		client.addHeader("Authorization", basic);
		client.get(urlString, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String result) {

				try {
					JSONObject jsonobj = new JSONObject(result);// 将字符串转换成json对象
					JSONArray data = jsonobj.getJSONArray("devList");
					if (data.length() > 0) {
						// Edit mode ends and the checkbox states restart with one false per listed
						// device.
						boolList.clear();
						lookflag = false;
						// 获取所有设备信息
						AlwaysList.deviceidlist = listUnit.getdevicelist(result);
						String fdeviceid_str = "";
						for (int i = 0; i < AlwaysList.deviceidlist.size(); i++) {
							fdeviceid_str += AlwaysList.deviceidlist.get(i)
									.getDeviceId() + ",";
							boolList.add(false);
						}
						// Drops the trailing comma and any quotes: ids A and B build "A,B," and
						// end as "A,B", which the timer passes as the id query parameter.
						AlwaysList.deviceid_str = fdeviceid_str.substring(0,
								fdeviceid_str.length() - 1).trim()
								.replace("\"", "");
						LogCat.logD(Tag, AlwaysList.deviceid_str);
						// Makes the first tick after this fetch query the server for readings of
						// the new id set.
						isModify = true;

						// 开启定时
						look_starttask();
					} else {
						loadingUtil.closeLoad();
						showAlertDialog("提示", "请扫描设备底部二维码添加设备", "确定", "取消",
								1);
					}

					// Runs after both branches: it hides the delete button and sends the label
					// "编辑" as obj to FragmentDeviceList.buttonhandler.
					Message handlermessage = new Message();
					Message buttonmessage = new Message();
					handlermessage.what = 4;
					buttonmessage.obj = "编辑";

					delbuttonshowhandler.sendMessage(handlermessage);
					FragmentDeviceList.buttonhandler.sendMessage(buttonmessage);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String result,
					Throwable throwable) {
				LogCat.logD(Tag, "连接失败");
				// Polling did not start: the flag is cleared so that the next start or add fetches
				// again.
				look_timerun = false;
				loadingUtil.closeLoad();
				Toast.makeText(context, "连接失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * With action 2 the dialog gets a cancel button; with any other action, including the 1 used
	 * here, only the OK button appears and it just dismisses.
	 */
	public static void showAlertDialog(String title, String message,
			String ok, String cancel, final int action) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (action == 1) {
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

	/**
	 * Can be called repeatedly; after it, look_starttask builds a fresh Timer and task.
	 */
	public static void look_stoptask() {
		look_timerun = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (devicecontenttask != null) {
			devicecontenttask.cancel();
			devicecontenttask = null;
		}
	}

	/**
	 * Marks polling as running and schedules the task to run at once and then every 10000 ms on
	 * the Timer's own thread.
	 */
	public static void look_starttask() {
		look_timerun = true;
		if (timer == null) {
			timer = new Timer();
		}
		if (devicecontenttask == null) {
			devicecontenttask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					try {
						// Readings are reordered to follow AlwaysList.deviceidlist. A reading
						// whose id is not listed is dropped, and a listed id with no reading gets
						// no row. For example, ids [A, B, C] with readings [C, A] yield [A, C].
						if (isModify) {
							String devicelist = pollGet.sendGet(AlwaysList.httpHeadUrl
									+ "/webApi/index.php/getData?id="
									+ AlwaysList.deviceid_str);
							List<deviceAir> temp_devicelist = listUnit
									.getairlist(devicelist);
							List<deviceAir> null_devicelist = new ArrayList<deviceAir>();

							for (int i = 0; i < AlwaysList.deviceidlist.size(); i++) {
								String id = AlwaysList.deviceidlist.get(i)
										.getDeviceId().toString();
								for (int j = 0; j < temp_devicelist.size(); j++) {
									String listid = temp_devicelist.get(j)
											.getdeviceId().toString();
									if (listid.equals(id)) {
										LogCat.logD(Tag, "id=" + id);
										null_devicelist.add(temp_devicelist
												.get(j));
										break;
									}
								}
							}
							AlwaysList.devicelist = null_devicelist;
							lookdevicelist = null_devicelist;
						} else {
							lookdevicelist = AlwaysList.devicelist;
						}
						message.obj = lookdevicelist;
						// Cleared after a successful pass so that later ticks reuse the stored
						// list without a request.
						isModify = false;
					} catch (Exception e) {
						// A failed fetch keeps the rows shown; the next tick tries again.
						return;
					}

					// The Timer thread cannot touch views, so the list goes to devicehandler on
					// the UI thread.
					devicehandler.sendMessage(message);
				}
			};
		}
		if (timer != null && devicecontenttask != null) {
			timer.schedule(devicecontenttask, 0, 10000);
		}
	}

	/**
	 * Unlike the static overload, this one always shows a cancel button; OK with action 1 deletes
	 * the given ids.
	 */
	public void showAlertDialog(String title, String message, String ok,
			String cancel, final int action, final List<String> list) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (action == 1) {// 删除设备
					toDelList(list);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Stops polling, then posts one delete request per id, each on its own thread. The rows and
	 * selection are cleared at once rather than after the replies. It is reached only with a
	 * non-empty list; with an empty one no thread would run and nothing would refetch.
	 */
	private void toDelList(final List<String> list) {
		LogCat.logD(Tag, "TabLookDeviceFm.look_timerun----" + look_timerun);
		if (look_timerun) {
			look_stoptask();
		}

		// Counts replies that came back non-null. Each id is deleted on its own thread, and the
		// last one to finish refetches the list on the UI thread.
		delresult = 0;
		final AtomicInteger left = new AtomicInteger(list.size());
		for (int i = 0; i < list.size(); i++) {

			final int index = i;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					try {

						HashMap<String, Object> params = new HashMap<String, Object>();// 请求参数

						LogCat.logD(Tag, "list.get(index)**********"
								+ list.get(index));
						params.put("devId", list.get(index));
						params.put("userId", AlwaysList.splash_userid);

						String delete = new HttptoPost()
								.doPostJson(
										AlwaysList.httpHeadUrl
												+ "/webapi/index.php/userOpt/deleteDevice",
										params);

						LogCat.logD(Tag, "delete=" + delete);

						if (delete != null) {
							delresult++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The decrement sits outside the try, so a failed request still counts, and
					// exactly one thread, the last to finish, schedules the refetch.
					if (left.decrementAndGet() == 0) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								clientToGet(AlwaysList.httpHeadUrl
										+ "/webapi/index.php/userOpt/getDevList?userId="
										+ AlwaysList.splash_userid);
							}
						});
					}
				}
			}).start();
		}
		loadingUtil.loading(getActivity(), "dellist");
		boolList.clear();
		LookAdapter.lmItemList.clear();
		ladapter.notifyDataSetChanged();

	}

	/**
	 * One listener for both buttons, dispatched by comparing the clicked view with the stored
	 * fields.
	 */
	class LookDeviceClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == addlook) {
				try {
					// Both pollers are stopped before the scanner opens. Its result comes back in
					// onActivityResult under SCANNING_REQUEST_CODE.
					if (look_timerun) {
						// 停掉所有任务
						look_stoptask();
					}
					if (TabCleanDeviceFm.clean_timerun) {
						// 停掉所有任务
						TabCleanDeviceFm.clean_stoptask();
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(), CaptureActivity.class);
					// CLEAR_TOP removes any activities above an existing scanner instance instead
					// of stacking another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, SCANNING_REQUEST_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v == dellook) {
				try {
					// 此处编写删除设备的逻辑
					if (boolList.size() > 0) {
						dellooklist.clear();
						if (lookflag) {
							for (int j = 0; j < boolList.size(); j++) {
								Boolean b = boolList.get(j);
								if (b) {
									Map<String, Object> data = LookAdapter.lmItemList
											.get(j);
									String devId = (String) data
											.get("deviceid");
									LogCat.logD(Tag, "设备id" + devId);
									dellooklist.add(devId);
								}
							}
						}
						if (dellooklist.size() <= 0) {
							Toast.makeText(context, "请选择设备",
									Toast.LENGTH_SHORT).show();
						} else {
							showAlertDialog("提示", "是否删除", "确定", "取消", 1,
									dellooklist);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Edit mode for the list: row taps toggle checkboxes and the delete button collects checked
	 * ids. A successful non-empty list fetch resets it to false.
	 */
	public static boolean lookflag = false;
	/**
	 * Static so that the static clientToGet can reach it after a fetch.
	 */
	public static Handler delbuttonshowhandler;
	String code = "";

	/**
	 * Only a scan finished with RESULT_OK is handled. The text under the extra "result" is posted
	 * as devId to the add endpoint on a background thread, and a missing extras bundle ends the
	 * case.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				try {
					Bundle bundle = data.getExtras();
					if (bundle == null) {
						break;
					}
					final String result = bundle.getString("result");
					LogCat.logD(Tag, "result=" + result);
					try {
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message message = new Message();
								try {

									HashMap<String, Object> params = new HashMap<String, Object>();// 请求参数
									params.put("devId", result);
									params.put("userId",
											AlwaysList.splash_userid);

									String add = new HttptoPost()
											.doPostJson(
													AlwaysList.httpHeadUrl
															+ "/webapi/index.php/userOpt/addDevice",
													params);

									message.obj = add;
									LogCat.logD(Tag, "add=" + add);

								} catch (Exception e) {
									e.printStackTrace();
								}
								// The reply reaches adddevicehandler 500 ms later, which then
								// refetches the list. If the post threw, obj is null and no toast
								// appears.
								adddevicehandler.sendMessageDelayed(message, 500);
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	public Handler adddevicehandler;

	/**
	 * onStart and onResume share the flag check, so whichever runs first fetches, and the other
	 * sees look_timerun already true and skips.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!look_timerun) {
			look_timerun = true;
			clientToGet(AlwaysList.httpHeadUrl
					+ "/webapi/index.php/userOpt/getDevList?userId="
					+ AlwaysList.splash_userid);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!look_timerun) {
			look_timerun = true;
			clientToGet(AlwaysList.httpHeadUrl
					+ "/webapi/index.php/userOpt/getDevList?userId="
					+ AlwaysList.splash_userid);
		}
	}

	/**
	 * Leaving the screen stops the timer; the next onStart or onResume refetches the list, which
	 * restarts polling.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (look_timerun) {
			look_stoptask();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (look_timerun) {
			look_stoptask();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Stops polling if it is still running when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (look_timerun) {
			look_stoptask();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private long exitTime = 0;

}
