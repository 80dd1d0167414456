/*
 * Creates and shows progress dialogs that stay open when the user touches outside them, and also
 * hides them and shows short toasts. Each showDialog returns null when given a null context, and
 * dismissDialog accepts null, so a caller can pass whatever showDialog returned straight back to
 * it.
 */
package com.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class PrintAlertUtil {
	public static ProgressDialog showDialog(final Activity context, final String strContent) {
		final ProgressDialog infoDialog;
		if (null != context) {
			infoDialog = new ProgressDialog(context);
			infoDialog.setMessage(strContent);
			infoDialog.setCanceledOnTouchOutside(false);
			infoDialog.show();
		} else {
			infoDialog = null;
		}
		return infoDialog;
	}

	public static ProgressDialog showDialog(final Activity context,
			final String strContent, final int max) {
		final ProgressDialog infoDialog;
		if (null != context) {
			infoDialog = new ProgressDialog(context);
			infoDialog.setMessage(strContent);
			// Horizontal style plus a maximum gives a determinate bar that starts at 0; the caller
			// advances it by calling setProgress on the returned dialog, up to max.
			infoDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			infoDialog.setMax(max);
			infoDialog.setProgress(0);
			infoDialog.setCanceledOnTouchOutside(false);
			infoDialog.show();
		} else {
			infoDialog = null;
		}
		return infoDialog;
	}

	public static void dismissDialog(ProgressDialog infoDialog) {
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
	}
	public static void showToast(Activity ac,String content)
	{
		Toast.makeText(ac, content, Toast.LENGTH_SHORT).show();
	}
	public static ProgressDialog showDialog(final Context context, final String strContent) {
		final ProgressDialog infoDialog;
		if (null != context) {
			infoDialog = new ProgressDialog(context);
			infoDialog.setMessage(strContent);
			infoDialog.setCanceledOnTouchOutside(false);
			infoDialog.show();
		} else {
			infoDialog = null;
		}
		return infoDialog;
	}

}
