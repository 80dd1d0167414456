package com.peltavia;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Tabs of the device list: the button at index i of the RadioGroup shows fragment i in the
 * container. Fragment 0 is shown at start; a fragment is added the first time its tab is checked
 * and afterwards only shown or hidden, so every added fragment keeps its state.
 */
public class FragmentDeviceListAdapter implements RadioGroup.OnCheckedChangeListener {

	private FragmentActivity activity;
	private List<Fragment> fragments;
	private int containerId;
	private OnRgsExtraCheckedChangedListener extraListener;

	public FragmentDeviceListAdapter(FragmentActivity activity,
			List<Fragment> fragments, int containerId, RadioGroup rgs) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		activity.getSupportFragmentManager().beginTransaction()
				.add(containerId, fragments.get(0)).commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = group.indexOfChild(group.findViewById(checkedId));
		if (index < 0 || index >= fragments.size()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					ft.add(containerId, fragment);
				}
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		if (extraListener != null) {
			extraListener.OnRgsExtraCheckedChanged(group, checkedId, index);
		}
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener listener) {
		extraListener = listener;
	}

	/** Told of every tab change after the fragment has been switched. */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId,
				int index);
	}
}
