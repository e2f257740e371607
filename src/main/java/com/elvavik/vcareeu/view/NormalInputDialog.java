/*
 * Offers plain text entry that reuses the input layout with the toggle row hidden. The caller sets
 * the title, can mask the field as a password, and attaches its own listeners to both buttons. The
 * buttons get no listener here, so the dialog never dismisses itself on a button press.
 */
package com.elvavik.vcareeu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.miguardeu.R;

/**
 * 弹出窗，显示“{提示文字}。。"
 */
public class NormalInputDialog extends Dialog {
	private WindowManager.LayoutParams lp;
	private TextView tv_title;
	private EditText et_content;
	private LinearLayout lin_bool;

    private Button sure;
    private Button cancel;
    Context mContext;
    
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	et_content.setSelection(et_content.getText().toString().length());
			et_content.setFocusable(true);
			et_content.setFocusableInTouchMode(true);
			et_content.requestFocus();
			InputMethodManager manager = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.showSoftInput(et_content, 0);
        }
    };
    
	public NormalInputDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input);
		mContext = context;
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp);

		tv_title = (TextView) findViewById(R.id.tv_input);
		et_content = (EditText) findViewById(R.id.et_input);
		sure = (Button) findViewById(R.id.input_sure);
		cancel = (Button) findViewById(R.id.input_cancel);
		lin_bool = (LinearLayout) findViewById(R.id.lin_bool);
		lin_bool.setVisibility(View.GONE);
		// The focus and keyboard message is queued in the constructor, so its 300 ms delay counts
		// from construction, not from show().
		mhandler.sendEmptyMessageDelayed(0, 300);
	}

	public EditText getEditText() {
		return et_content;
	}

	public void setInputPw() {
		et_content.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The transformation method is what hides the typed characters as dots; the hint is
		// cleared as well.
		et_content.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_content.setHint("");
	}

	public void setHint(String title) {
		tv_title.setText(title);
	}
	
	/**
	 * Replaces any earlier listener; the listener must dismiss the dialog itself if needed.
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		sure.setOnClickListener(listener);
	}
	
	public void setOnNegativeListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}

}
