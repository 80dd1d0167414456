package com.tool;

import android.content.Context;

/**
 * The confirm dialog of the screens: PushDialog under the name they call it by.
 */
public class CustomDialog extends PushDialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends PushDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
