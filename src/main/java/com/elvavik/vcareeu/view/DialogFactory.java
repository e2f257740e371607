/*
 * Shows one-button alert dialogs whose message is a string resource, for the AP mode explanation
 * and for a time-out.
 */
package com.elvavik.vcareeu.view;

import android.app.AlertDialog;
import android.content.Context;

import com.elvavik.miguardeu.R;

/**
 * The message dialogs of the gateway setup screen.
 */
public class DialogFactory {
	private final Context context;

	public DialogFactory(Context context) {
		this.context = context;
	}

	public void ap_explanation() {
		show(R.string.ap_explanation);
	}

	public void timeoutDlg() {
		show(R.string.timeout);
	}

	/**
	 * The confirm button has no listener, so tapping it only closes the dialog.
	 */
	private void show(int message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.confirm, null).show();
	}
}
