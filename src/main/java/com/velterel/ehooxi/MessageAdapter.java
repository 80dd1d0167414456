/*
 * Binds the shared MmItemList rows to swipe-list items; each row is a map of strings under "id",
 * "title", "content", "flag", "out_createTime" and "number". Tapping a row recolors its number and
 * posts a read mark for its id. The remove button asks for confirmation and posts a delete on a
 * worker thread. The reply goes to deldevicehandler, which drops the row by id on the main thread.
 * MessageActivity fills MmItemList and holds the adapter instance that deldevicehandler notifies.
 */
package com.velterel.ehooxi;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.http.HttptoPost;
import com.tool.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final int VALUE_CLEAN = 0;
	public static final int VALUE_LOOK = 1;

	private LayoutInflater mInflater;
	private SwipeListView MmSwipeListView;
	/**
	 * Static and shared with MessageActivity's handler, which clears and refills it; getCount,
	 * getItem and getView all index into it.
	 */
	public static List<HashMap<String, Object>> MmItemList = new ArrayList<HashMap<String, Object>>();

	static class ViewHolderMessage {
		public ImageView imageviewmessage;
		public TextView textnumber;
		public TextView textctime;
		public TextView textcontent;
		public static Button removemessagebutton;
		public RelativeLayout messagelistitem_relative_bg;
	}

	private static boolean editlookname = false;
	/**
	 * Holder of the row bound most recently; bgmessageListener also writes through it.
	 */
	public static ViewHolderMessage holdermessage = null;
	/**
	 * Set by each constructor call and used for the toasts and dialogs.
	 */
	public static Context context;
	private static Handler devicehandler;

	public MessageAdapter(Context paramContext, SwipeListView swipeListView) {
		context = paramContext;
		mInflater = (LayoutInflater) paramContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MmSwipeListView = swipeListView;
	}

	@Override
	public int getCount() {
		return MmItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return MmItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when rows are removed.
		return position;
	}

	private Handler deldevicehandler;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rebuilt on every getView call; a delete thread posts to whichever handler was assigned
		// last, and each one finds the row by id the same way.
		deldevicehandler = new Handler() {
			public void handleMessage(Message msg) {
				String del = (String) msg.obj;
				try {
					JSONObject deldata = new JSONObject(del);
					// Counts as success when the reply's "message" field contains "success". The
					// entry is found by the message id in the data, as an earlier delete or a
					// refill may have moved it from the position captured when the dialog opened.
					if (deldata.getString("message").contains("success")) {
						// Walks backwards so removing index i leaves the indexes still to visit
						// unchanged: with ids [x, y, x] and id x, it removes index 2 and then
						// index 0.
						for (int i = MmItemList.size() - 1; i >= 0; i--) {
							if (MmItemList.get(i).get("id").equals(msg.getData().getString("id"))) {
								MmItemList.remove(i);
							}
						}
						// Closes any swiped-open row before the list redraws.
						MmSwipeListView.closeOpenedItems();
						MessageActivity.madapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e2) {
					// no reply (the request failed) or one that is not JSON
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					e2.printStackTrace();
				}
			}
		};
		// Both branches rebind every view; only the new-view branch stores the holder as the
		// view's tag, which the reuse branch reads back.
		if (convertView == null) {
			try {
				holdermessage = new ViewHolderMessage();
				convertView = mInflater.inflate(R.layout.list_item_message,
						null);
				holdermessage.imageviewmessage = ((ImageView) convertView
						.findViewById(R.id.imageviewmessage));
				holdermessage.textctime = ((TextView) convertView
						.findViewById(R.id.textctime));
				holdermessage.textcontent = ((TextView) convertView
						.findViewById(R.id.textcontent));
				holdermessage.textnumber = ((TextView) convertView
						.findViewById(R.id.textnumber));
				holdermessage.removemessagebutton = ((Button) convertView
						.findViewById(R.id.removemessagebutton));
				holdermessage.messagelistitem_relative_bg = ((RelativeLayout) convertView
						.findViewById(R.id.messagelistitem_relative_bg));
				holdermessage.textnumber
						.setText("" + MmItemList.get(position).get("number").toString());
				// Flag "0" gets one number color and any other flag gets the second;
				// bgmessageListener switches a row to the second.
				if ("0".equals(MmItemList.get(position).get("flag").toString())) {
					holdermessage.textnumber
							.setTextColor(Color.parseColor("#FFCAE94D"));
				} else {
					holdermessage.textnumber
							.setTextColor(Color.parseColor("#ffB1FCDE"));
				}
				holdermessage.textctime
						.setText("" + MmItemList.get(position).get("out_createTime").toString());
				holdermessage.textcontent
						.setText(MmItemList.get(position).get("content").toString());
				convertView.setTag(holdermessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Log.d("baseAdapter", "Adapter_:" + (convertView == null));
				// Reads back the holder stored when the view was created, then looks the views up
				// again.
				holdermessage = (ViewHolderMessage) convertView.getTag();
				holdermessage.imageviewmessage = ((ImageView) convertView
						.findViewById(R.id.imageviewmessage));
				holdermessage.textctime = ((TextView) convertView
						.findViewById(R.id.textctime));
				holdermessage.textcontent = ((TextView) convertView
						.findViewById(R.id.textcontent));
				holdermessage.textnumber = ((TextView) convertView
						.findViewById(R.id.textnumber));
				holdermessage.removemessagebutton = ((Button) convertView
						.findViewById(R.id.removemessagebutton));
				holdermessage.messagelistitem_relative_bg = ((RelativeLayout) convertView
						.findViewById(R.id.messagelistitem_relative_bg));
				holdermessage.textnumber
						.setText("" + MmItemList.get(position).get("number").toString());
				if ("0".equals(MmItemList.get(position).get("flag").toString())) {
					holdermessage.textnumber
							.setTextColor(Color.parseColor("#FFCAE94D"));
				} else {
					holdermessage.textnumber
							.setTextColor(Color.parseColor("#ffB1FCDE"));
				}
				holdermessage.textctime
						.setText("" + MmItemList.get(position).get("out_createTime").toString());
				holdermessage.textcontent
						.setText(MmItemList.get(position).get("content").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Listeners are replaced on each bind so they carry this call's position.
		holdermessage.messagelistitem_relative_bg
				.setOnClickListener(new bgmessageListener(position,
						holdermessage.textnumber));
		holdermessage.removemessagebutton.setOnClickListener(new Button.OnClickListener() {
			@Override
					public void onClick(View v) {
						try {
							// The id is read at click time from the row now at this position.
							String id =(String) MmItemList.get(position).get("id");
							showAlertDialog("提示", "是否删除", "确定", "取消", 1,id, position);
						} catch (Exception e) {
							e.printStackTrace();
						}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {}
		});
		return convertView;
	}

	/**
	 * Marks one row read, using the position and number view captured at bind time.
	 */
	class bgmessageListener implements View.OnClickListener {
		private int position;
		private TextView textview;

		/**
		 * 消息颜色变换
		 */
		public bgmessageListener(int position, TextView currenttextview) {
			this.position = position;
			this.textview = currenttextview;
		}

		public void onClick(View v) {
			// Points the shared holder at this row's number view before recoloring it.
			holdermessage.textnumber = textview;
			holdermessage.textnumber.setTextColor(Color.parseColor("#ffB1FCDE"));
			// The local flag changes at once; the POST reply is not read, so the row stays marked
			// even if the request fails.
			MmItemList.get(position).put("flag", "1");
			final String id = (String) MmItemList.get(position).get("id");
			new Thread(
					new Runnable() {
						public void run() {
							Message msg = new Message();
							try {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								new HttptoPost().doPostJson(
										AlwaysList.msg_httpHeader
												+ "/setReadMsg", map);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
			).start();
		}
	}

	/**
	 * alert提示框
	 */
	public void showAlertDialog(String title, String message, String ok,
			String cancel, final int action,final String id,final int position) {
		// Uses the static context, the one given to the latest constructor.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(ok, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (action) {
				case 1:
					// The delete POST runs off the main thread. Reply and id travel back together
					// in one Message to deldevicehandler.
					new Thread(new Runnable() {
						public void run() {
							Message msg = new Message();
							try {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								String delete = new HttptoPost().doPostJson(AlwaysList.msg_httpHeader+ "/delMsgById",map);
								msg.obj = delete;
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The id travels in the Message's data bundle, so the handler can
							// match the row even when obj is null.
							msg.getData().putString("id", id);
							deldevicehandler.sendMessage(msg);
						}
					}
			).start();
					break;
				}
				// Dismisses at once; the outcome shows later as a list change or a toast.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(cancel,new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
