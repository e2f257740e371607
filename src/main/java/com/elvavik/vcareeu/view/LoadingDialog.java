/*
 * Shows a wait dialog with one hint line, centred at 80% window opacity over a half-dimmed
 * background. startLoading shows it with outside taps ignored, and stopLoading re-enables them and
 * dismisses it.
 */
package com.elvavik.vcareeu.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvavik.miguardeu.R;

/**
 * 弹出窗，显示“{提示文字}。。"
 */
public class LoadingDialog extends Dialog {
	private WindowManager.LayoutParams lp;
	private TextView tv_hint;
	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
		tv_hint = (TextView) findViewById(R.id.hint);
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;  
		lp.dimAmount = 0.5f;
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);
	}
	
	public void setHint(String hint) {
		tv_hint.setText(hint);
	}
	
	public void startLoading() {
		setCanceledOnTouchOutside(false);
		show();
	}
	
	public void stopLoading() {
		setCanceledOnTouchOutside(true);
		dismiss();
	}

}
