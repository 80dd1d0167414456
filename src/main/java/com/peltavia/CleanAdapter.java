/*
 * Binds the static, shared cmItemList to the purifier rows. getCount and getView read the list
 * live at each call, so the rows follow whatever its owner last put there, including the empty
 * list left by AlwaysList.listClear. Each row shows the map's showname and a status line derived
 * from its state strings.
 */
package com.peltavia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.velterel.ehooxi.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the purifiers tab. cmItemList is filled by TabCleanDeviceFm: one map per purifier with
 * showname and the state strings devSwitch, mode, velocity and warning ("1" = on / warning).
 */
public class CleanAdapter extends BaseAdapter {

	public static ArrayList<HashMap<String, Object>> cmItemList = new ArrayList<HashMap<String, Object>>();

	private LayoutInflater mInflater;

	/**
	 * The SwipeListView argument is accepted but not kept.
	 */
	public CleanAdapter(Context context, SwipeListView swipelistview) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cmItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return cmItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderClean holder;
		// Rows are recycled: findViewById runs only when a row is first inflated, and later calls
		// reuse the holder stored in the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_cleandevice, parent, false);
			holder = new ViewHolderClean();
			holder.cleanitemname = (TextView) convertView.findViewById(R.id.cleanitemname);
			holder.cleanitemstate = (TextView) convertView.findViewById(R.id.cleanitemstate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderClean) convertView.getTag();
		}
		HashMap<String, Object> item = cmItemList.get(position);
		// String.valueOf shows a missing showname as the text "null".
		holder.cleanitemname.setText(String.valueOf(item.get("showname")));
		// Only the exact string "1" means on, and any other value or a missing key reads as off.
		// Mode and velocity are appended as stored, so devSwitch "1", mode "2", velocity "3" and
		// warning "1" give "开机  模式:2  风速:3  报警".
		String state = "1".equals(item.get("devSwitch")) ? "开机" : "关机";
		state += "  模式:" + item.get("mode") + "  风速:" + item.get("velocity");
		if ("1".equals(item.get("warning"))) {
			state += "  报警";
		}
		holder.cleanitemstate.setText(state);
		return convertView;
	}

	static class ViewHolderClean {
		TextView cleanitemname;
		TextView cleanitemstate;
	}
}
