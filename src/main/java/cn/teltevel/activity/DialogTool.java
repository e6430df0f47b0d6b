package cn.teltevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Builds the app's confirm and list dialogs. An icon of -1 means no icon.
 */
public class DialogTool {

	public static Dialog createConfirmDialog(Activity activity, String title, String message,
			String okText, String cancelText, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener);
		// -1 is the marker for no icon; any other value is passed on as an icon resource.
		if (icon != -1) {
			builder.setIcon(icon);
		}
		// Returned unshown; the caller shows it.
		return builder.create();
	}

	/**
	 * The item listener gets the index of the chosen item as its second argument.
	 */
	public static Dialog createListDialog(Activity activity, String title, String[] items,
			String cancelText, DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnClickListener itemListener, int icon) {
		// No message is set, so the items can show. Tapping an item dismisses the dialog after the
		// listener runs.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setItems(items, itemListener)
				.setNegativeButton(cancelText, cancelListener);
		if (icon != -1) {
			builder.setIcon(icon);
		}
		return builder.create();
	}
}
