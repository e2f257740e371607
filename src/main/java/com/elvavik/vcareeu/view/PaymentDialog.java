/*
 * Shows a sheet of share options with a cancel button. The layout is inflated in onCreate, so the
 * views exist only once the dialog is first shown. Each option only shows a short toast, and
 * cancel dismisses the dialog.
 */
package com.elvavik.vcareeu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.miguardeu.R;

public class PaymentDialog extends Dialog implements android.view.View.OnClickListener {
	
	private Button cancel;
	private TextView des_content;
	private LinearLayout sms;
	private LinearLayout email;
	private LinearLayout weixin;
	private LinearLayout qq;
	
	private Context context;

	public PaymentDialog(Context context) {
		super(context);
		
		this.context = context;
	}
	
	/**
	 * theme is passed to Dialog unchanged to choose the window style.
	 */
	public PaymentDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.payment_dialog);
		
		// Must follow setContentView, since findViewById finds nothing before the content is set.
		this.initView();
	}
	
	private void initView() {
		cancel = (Button) this.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		weixin = (LinearLayout) this.findViewById(R.id.weixin);
		weixin.setOnClickListener(this);
		
		qq = (LinearLayout) this.findViewById(R.id.qq);
		qq.setOnClickListener(this);
		
		sms = (LinearLayout) this.findViewById(R.id.sms);
		sms.setOnClickListener(this);
		
		email = (LinearLayout) this.findViewById(R.id.email);
		email.setOnClickListener(this);
		
		des_content = (TextView) this.findViewById(R.id.descri_content);
	}

	@Override
	public void onClick(View v) {
		// Each option has its own string resource, read through the context passed to the
		// constructor; only cancel closes the dialog.
		switch(v.getId()) {
		case R.id.cancel:
			this.dismiss();
			break;
		case R.id.weixin:
			// The string comes from the stored constructor context, while the toast is built on
			// the dialog's own context.
			Toast.makeText(this.getContext(), context.getString(R.string.PaymentDialog_weixin), Toast.LENGTH_SHORT).show();
			break;
		case R.id.qq:
			Toast.makeText(this.getContext(), context.getString(R.string.PaymentDialog_qq), Toast.LENGTH_SHORT).show();
			break;
		case R.id.sms:
			Toast.makeText(this.getContext(), context.getString(R.string.PaymentDialog_sms), Toast.LENGTH_SHORT).show();
			break;
		case R.id.email:
			Toast.makeText(this.getContext(), context.getString(R.string.PaymentDialog_email), Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
