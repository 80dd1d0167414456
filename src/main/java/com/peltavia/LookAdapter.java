/*
 * Backs a swipeable list of monitored devices, each row a map in the shared static lmItemList
 * holding an icon resource, a display name, pm and hcho readings, and a device id. getView binds a
 * row and wires three controls: an edit button that toggles inline renaming and posts the new
 * name, a remove button that confirms and posts a delete, and a name tap that reopens MainActivity
 * at that row. Network calls run on background threads and hand their replies to two Handlers,
 * which update lmItemList and refetch the device list when TabLookDeviceFm's polling is off.
 * Polling is stopped before a rename or delete starts. The static editlookname flag and the
 * current_devid field allow only one row to be renamed at a time.
 */
package com.peltavia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.http.HttptoPost;
import com.velterel.ehooxi.AlwaysList;
import com.velterel.ehooxi.MainActivity;
import com.velterel.ehooxi.R;
import com.tool.CustomDialog;
import com.tool.LogCat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LookAdapter extends BaseAdapter {
	/**
	 * Log tag prefix passed to LogCat.
	 */
	String Tag = "LookAdapter||";
	/**
	 * The deviceid of the row being renamed, or empty when no row is; getView compares each row's
	 * id with it to restore the edit styling after a rebind.
	 */
	String current_devid = "";

	public final static String KEY = "key";
	public final static String VALUE = "value";

	/**
	 * Action codes for showAlertDialog; only VALUE_LOOK makes the confirm button send a delete.
	 */
	public final static int VALUE_CLEAN = 0;
	public final static int VALUE_LOOK = 1;

	private SwipeListView mSwipeListView;
	private LayoutInflater mInflater;
	/**
	 * Static, so it holds the context of the most recent constructor call; the handlers, dialog
	 * and listeners use it for toasts, system services and starting activities.
	 */
	public static Context context;
	/**
	 * One holder shared by the whole adapter: each getView points it at the row being bound, and
	 * btnlookListener points it back at the tapped row before using it.
	 */
	public static ViewHolderLook holderLook = null;
	/**
	 * True while a rename is in progress; static, so it is shared by every instance of this
	 * adapter.
	 */
	private static boolean editlookname = false;
	/**
	 * Each row is a map keyed "imageviewdevice", "showname", "pm", "hcho" and "deviceid"; static,
	 * so TabLookDeviceFm and the handlers below change the same list this adapter counts and
	 * binds.
	 */
	public static ArrayList<HashMap<String, Object>> lmItemList = new ArrayList<HashMap<String, Object>>();

	public LookAdapter(Context c, SwipeListView swipelistview) {
		context = c;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSwipeListView = swipelistview;
	}

	@Override
	public int getCount() {
		return lmItemList.size();
	}

	@Override
	public Object getItem(int position) {

		return lmItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Both handlers are rebuilt on every getView call, replacing the previous ones; since
		// ListView calls getView on the UI thread, they run the background threads' replies there.
		devicenamehandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is the new name and the server reply joined by "&" (built in
				// btnlookListener), and arg1 is the renamed row's position. For example,
				// "Kitchen&{\"message\":\"success\"}" gives showname "Kitchen" and modify the JSON
				// part; the name may hold "&" itself, so the last one splits them.
				String reply = (String) msg.obj;
				String showname = reply.substring(0, reply.lastIndexOf("&"));
				String modify = reply.substring(reply.lastIndexOf("&") + 1);
				try {
					JSONObject jsonobject1 = new JSONObject(modify);
					String message = jsonobject1.getString("message");
					// Success is any "message" value containing "success". The renamed row's name
					// changes only then, but the list refetch below runs either way.
					if (message.contains("success")) {
						lmItemList.get(msg.arg1).put("showname", showname);
						notifyDataSetChanged();
					}
					try {
						// A half-second pause comes before the refetch.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The list is refetched only when polling is not running.
					if (TabLookDeviceFm.look_timerun == false) {
						TabLookDeviceFm.clientToGet(AlwaysList.httpHeadUrl
								+ "/webapi/index.php/userOpt/getDevList?userId="
								+ AlwaysList.splash_userid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		deldevicehandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String del = (String) msg.obj;
				try {
					JSONObject jsonobject1 = new JSONObject(del);
					String message = jsonobject1.getString("message");
					if (message.contains("success")) {
						// The row is found by the deleted device's id, as an earlier delete or a
						// refetch may have moved it from the position it had.
						for (int i = lmItemList.size() - 1; i >= 0; i--) {
							// Walking from the end means a removal does not shift the rows still
							// to be checked, and every row with a matching id is removed.
							if (lmItemList.get(i).get("deviceid").equals(msg.getData().getString("deviceid"))) {
								lmItemList.remove(i);
							}
						}
						// Closes any row left swiped open before the list redraws.
						mSwipeListView.closeOpenedItems();
						TabLookDeviceFm.ladapter.notifyDataSetChanged();
						try {
							if (TabLookDeviceFm.look_timerun == false) {
								TabLookDeviceFm.clientToGet(AlwaysList.httpHeadUrl
										+ "/webapi/index.php/userOpt/getDevList?userId="
										+ AlwaysList.splash_userid);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						// A reply whose message lacks "success" only shows the toast: the list
						// stays as it is and no refetch runs.
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// No reply (the request failed) or one that is not JSON: polling, stopped for
					// the delete, starts again with the list.
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					if (TabLookDeviceFm.look_timerun == false) {
						TabLookDeviceFm.clientToGet(AlwaysList.httpHeadUrl
								+ "/webapi/index.php/userOpt/getDevList?userId="
								+ AlwaysList.splash_userid);
					}
				}
			}
		};

		// A new row inflates its layout, fills the holder and stores it as the view's tag. A
		// recycled row takes its holder from the tag. Both then rebind every field from lmItemList
		// at this position.
		if (convertView == null) {
			try {
				holderLook = new ViewHolderLook();
				convertView = mInflater.inflate(R.layout.list_item_lookdevice,
						null);
				holderLook.imageviewdevice = (ImageView) convertView
						.findViewById(R.id.imageviewdevice);
				holderLook.textviewroomname = (EditText) convertView
						.findViewById(R.id.textviewroomname);
				holderLook.textviewpm = (TextView) convertView
						.findViewById(R.id.textviewpm);
				holderLook.textviewjq = (TextView) convertView
						.findViewById(R.id.textviewjq);
				holderLook.imageViewright = (ImageView) convertView
						.findViewById(R.id.imageViewright);
				// rlookemove and editlookbutton are static in ViewHolderLook, so these assignments
				// replace the buttons for every holder; the listeners below are attached while
				// they still point at this row's buttons.
				holderLook.rlookemove = (Button) convertView
						.findViewById(R.id.rlookemove);
				holderLook.listitem_relative = (RelativeLayout) convertView
						.findViewById(R.id.listitem_relative_bg);
				holderLook.lookcb = (CheckBox) convertView.findViewById(R.id.lookcheckbox);
				holderLook.editlookbutton = (Button) convertView
						.findViewById(R.id.editlookbutton);

				// "imageviewdevice" must hold an Integer drawable id. A missing key or another
				// type throws here, and the catch then skips the rest of the binding, including
				// setTag.
				holderLook.imageviewdevice
						.setBackgroundResource((Integer) lmItemList.get(
								position).get("imageviewdevice"));
				holderLook.textviewroomname.setText(lmItemList.get(position)
						.get("showname").toString());
				holderLook.textviewpm.setText(""
						+ lmItemList.get(position).get("pm").toString());
				holderLook.textviewjq.setText(lmItemList.get(position)
						.get("hcho").toString());

				convertView.setTag(holderLook);
				// The checkbox state comes from TabLookDeviceFm.boolList at the same position, so
				// that list must be at least as long as lmItemList. The box is visible only while
				// lookflag is on.
				holderLook.lookcb.setChecked(TabLookDeviceFm.boolList.get(position));
				holderLook.lookcb.setVisibility(TabLookDeviceFm.lookflag ? View.VISIBLE : View.INVISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				Log.d("baseAdapter", "Adapter_:" + (convertView == null));
				// The recycled holder's lookcb is not looked up again; it is the one stored when
				// the view was first inflated.
				holderLook = (ViewHolderLook) (convertView.getTag());
				holderLook.imageviewdevice = (ImageView) convertView
						.findViewById(R.id.imageviewdevice);
				holderLook.textviewroomname = (EditText) convertView
						.findViewById(R.id.textviewroomname);
				holderLook.textviewpm = (TextView) convertView
						.findViewById(R.id.textviewpm);
				holderLook.textviewjq = (TextView) convertView
						.findViewById(R.id.textviewjq);
				holderLook.imageViewright = (ImageView) convertView
						.findViewById(R.id.imageViewright);
				holderLook.rlookemove = (Button) convertView
						.findViewById(R.id.rlookemove);
				holderLook.listitem_relative = (RelativeLayout) convertView
						.findViewById(R.id.listitem_relative_bg);
				holderLook.editlookbutton = (Button) convertView
						.findViewById(R.id.editlookbutton);
				holderLook.imageviewdevice
						.setBackgroundResource((Integer) lmItemList.get(
								position).get("imageviewdevice"));
				holderLook.textviewroomname.setText(lmItemList.get(position)
						.get("showname").toString());
				holderLook.textviewpm.setText(""
						+ lmItemList.get(position).get("pm").toString());
				holderLook.textviewjq.setText(lmItemList.get(position)
						.get("hcho").toString());
				holderLook.lookcb.setChecked(TabLookDeviceFm.boolList.get(position));
				if(TabLookDeviceFm.lookflag){
					holderLook.lookcb.setVisibility(View.VISIBLE);
				}else{
					holderLook.lookcb.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A new listener on each bind captures this row's position, button and name field.
		try {
			holderLook.editlookbutton
					.setOnClickListener(new btnlookListener(position,
							holderLook.editlookbutton,
							holderLook.textviewroomname));
		} catch (Exception e) {
			e.printStackTrace();
		}
		holderLook.rlookemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Polling is stopped before the confirm dialog opens. The list is refetched
					// after a delete that succeeded or got no answer, not after a refusal or a
					// cancel.
					if (TabLookDeviceFm.look_timerun) {
						TabLookDeviceFm.look_stoptask();
					}
					LogCat.logD(Tag, lmItemList.size() + "****&&&&&&&&&&"
							+ position);
					// The position and id are captured at bind time. The dialog passes both on,
					// and the delete handler finds the row by the id.
					final String devId = (String) lmItemList.get(position).get(
							"deviceid");
					showAlertDialog("提示", "是否删除", "确定", "取消",
							VALUE_LOOK, devId, position);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// The row in edit mode is the one whose deviceid is current_devid. current_devid is
		// set when editing starts and cleared on save, and this branch restores the edit look
		// after the row is rebound.
		if (current_devid.equals((String) lmItemList.get(position).get(
				"deviceid"))) {
			holderLook.editlookbutton.setTextSize(12);
			holderLook.editlookbutton
					.setBackgroundResource(R.drawable.editon);
			holderLook.textviewroomname.setBackgroundResource(R.drawable.longline);
			holderLook.textviewroomname.setFocusable(true);
			holderLook.textviewroomname.setFocusableInTouchMode(true);
			holderLook.textviewroomname.requestFocus();
			holderLook.textviewroomname
					.setSelection(holderLook.textviewroomname.getText()
							.length());
		}
		
		else {
			// Rows not in edit mode get the idle look and lose focusability, so a recycled view
			// that was being edited does not stay editable.
			holderLook.editlookbutton.setText("");
			holderLook.editlookbutton.setTextSize(10);
			holderLook.editlookbutton
					.setBackgroundResource(R.drawable.editoff);
			holderLook.textviewroomname.setFocusable(false);
			holderLook.textviewroomname.setBackgroundResource(R.drawable.empty);
			LogCat.logD(Tag, holderLook.textviewroomname.getText().toString());
		}
		

		// A name tap sets MainActivity.select_position to this row, opens MainActivity, finishes
		// the current screen and stops both polling tasks. The cast needs the adapter's context to
		// be an Activity.
		holderLook.textviewroomname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.select_position = position;
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				context.startActivity(intent);
				((Activity) context).finish();
				TabLookDeviceFm.look_stoptask();
				TabCleanDeviceFm.clean_stoptask();
			}
		});
		return convertView;
	}
	
	  /**
	   * Only VALUE_LOOK sends a delete. Any other action just dismisses. The request runs off the
	   * UI thread, and the device id travels in the message's data to deldevicehandler, also when
	   * the request failed.
	   */
	  public void showAlertDialog(String title, String message,
		      String ok, String cancel, final int action, final String id, final int position) {
		    final CustomDialog.Builder builder = new CustomDialog.Builder(context);
		    builder.setMessage(message);
		    builder.setTitle(title);
		    builder.setPositiveButton(ok,
		        new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog,
		              int which) {
		            if (action == VALUE_LOOK) {
		              new Thread(new Runnable() {
		                public void run() {
		                  // If the post throws, obj stays null, and the delete handler's JSON
		                  // parse then takes its failure path.
		                  Message msg = new Message();
		                  try {
		                    HashMap<String, Object> map = new HashMap<String, Object>();
		                    map.put("devId", id);
		                    map.put("userId", AlwaysList.splash_userid);
		                    HttptoPost httpto = new HttptoPost();
		                    String delete = httpto.doPostJson(
		                        AlwaysList.httpHeadUrl
		                            + "/webapi/index.php/userOpt/deleteDevice",
		                        map);
		                    LogCat.logD(Tag, "delete=" + delete);
		                    msg.obj = delete;
		                  } catch (Exception e) {
		                    e.printStackTrace();
		                  }
		                  msg.getData().putString("deviceid", id);
		                  deldevicehandler.sendMessage(msg);
		                }
		              }).start();

		            }
		            // The dialog is dismissed as soon as the thread starts, not when the reply
		            // arrives.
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
	 * First tap starts editing the row's name. The next tap on the same row validates the name,
	 * leaves edit mode and posts the new name. editlookname is static, so the mode is shared
	 * across all rows.
	 */
	class btnlookListener implements View.OnClickListener {
		/**
		 * The row position, button and name field captured when the row was bound.
		 */
		private int position;
		private Button Btn;
		private EditText Edit;

		public btnlookListener(int pos, Button currentBtn, EditText currentedit) {
			position = pos;
			Btn = currentBtn;
			Edit = currentedit;
		}

		@Override
		public void onClick(View v) {

			// Pointing the shared holder back at this listener's own button and field makes the
			// code below style and read the tapped row, not the row bound last.
			holderLook.textviewroomname = Edit;
			holderLook.editlookbutton = Btn;
			LogCat.logD(Tag, holderLook.textviewroomname.getText().toString()
					+ "---------holderLook.textviewroomname");
			LogCat.logD(Tag, holderLook.editlookbutton
					+ "---------holderLook.editlookbutton");
			// Returns early on an empty list, where get(position) would throw.
			if(lmItemList.size()==0){
				LogCat.logD(Tag, "获取检测设备是0");
				return;
			}
			final String devid = (String) lmItemList.get(position).get(
					"deviceid");
			LogCat.logD(Tag, "devid==" + devid);
			// While a row is being edited, the other rows' buttons do nothing: its own saves it.
			if (editlookname && !devid.equals(current_devid)) {
				return;
			}
			// Set before branching: starting an edit records this row, and a save clears it again
			// below.
			current_devid = devid;
			// Entering edit mode stops polling, gives the name field the edit look and focus with
			// the cursor at its end, and toggles the soft keyboard.
			if (!editlookname) {
				editlookname = true;
				try {
					if (TabLookDeviceFm.look_timerun) {
						TabLookDeviceFm.look_stoptask();
					}
					holderLook.editlookbutton.setTextSize(12);
					holderLook.editlookbutton
							.setBackgroundResource(R.drawable.editon);
					holderLook.textviewroomname
							.setBackgroundResource(R.drawable.longline);
					holderLook.textviewroomname.setFocusable(true);
					holderLook.textviewroomname.setFocusableInTouchMode(true);
					holderLook.textviewroomname.requestFocus();
					holderLook.textviewroomname
							.setSelection(holderLook.textviewroomname.getText()
									.length());
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(
							InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (editlookname) {
				LogCat.logD(Tag,
						holderLook.textviewroomname.getText().toString().trim()
								.length() + "");
				// Both checks count trimmed characters. For example, "  abc  " passes both and is
				// sent as "abc", while a name of only spaces or of 11 characters is rejected.
				if (holderLook.textviewroomname.getText().toString().trim().length() == 0) {
					Toast.makeText(context, "不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (holderLook.textviewroomname.getText().toString().trim()
						.length() > 10) {
					Toast.makeText(context, "设备名称不能大于10个字符",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Once validation passes, edit mode ends before the reply arrives. lmItemList
				// keeps the old name unless the reply reports success, so a later rebind shows the
				// stored name.
				current_devid = "";
				editlookname = false;
				holderLook.editlookbutton.setText("");
				holderLook.editlookbutton.setTextSize(10);
				holderLook.editlookbutton
						.setBackgroundResource(R.drawable.editoff);
				holderLook.textviewroomname.setFocusable(false);
				holderLook.textviewroomname.setBackgroundResource(R.drawable.empty);
				
				LogCat.logD(Tag, holderLook.textviewroomname.getText().toString());
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						holderLook.textviewroomname.getWindowToken(), 0);
				// The name is read here on the UI thread from this row's field, trimmed the same way
				// as in the length check, and the handler echoes this trimmed value.
				final String lookname = Edit.getText().toString().trim();
				// If the post throws, no message reaches devicenamehandler, so neither the row
				// update nor the refetch happens.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							LogCat.logD(Tag, "lookname==" + lookname);
							HashMap<String, Object> hashmap = new HashMap<String, Object>();
							// The device id is trimmed before it is sent.
							hashmap.put("devId", devid.trim());
							hashmap.put("showName", lookname.toString().trim());
							HttptoPost http = new HttptoPost();
							String modify = http
									.doPostJson(AlwaysList.httpHeadUrl
											+ "/webApi/index.php/userOpt/changeDev",
											hashmap);
							Message message = new Message();
							message.obj = lookname + "&" + modify;
							message.arg1 = position;
							devicenamehandler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			}

		}
	}

	/**
	 * Both are assigned in getView. A background thread reads the field when it sends, so it
	 * reaches whichever handler is current at that moment.
	 */
	private Handler devicenamehandler;
	private Handler deldevicehandler;

	/**
	 * Holds one row's views. rlookemove and editlookbutton are static, so all holders share one
	 * pair, which points at the buttons of the row bound last.
	 */
	static class ViewHolderLook {
		public ImageView imageviewdevice;
		public EditText textviewroomname;
		public TextView textviewpm;
		public TextView textviewjq;
		public ImageView imageViewright;
		public CheckBox lookcb;
		public static Button rlookemove;
		public static Button editlookbutton;
		public RelativeLayout listitem_relative;
	}

}
