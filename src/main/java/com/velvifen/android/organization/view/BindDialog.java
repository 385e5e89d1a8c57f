/*
 * Shows a modal dialog from the dialog_bind layout with a caller-supplied title, message and
 * confirm label, and exposes its confirm and cancel areas for the caller to wire up.
 */
package com.velvifen.android.organization.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvifen.android.organization.R;

public class BindDialog {
	private Dialog mDialog;
	private TextView dialog_title,dialog_message,tv_dialog_sure;
	/**
	 * Public so callers can attach click listeners; nothing here dismisses the dialog on click.
	 */
	public LinearLayout sure,cancel;

	
	public BindDialog(Context context,String title ,String message, String name) {
		mDialog = new Dialog(context, R.style.dialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_bind, null);
		mDialog.setContentView(v);

		// Outside taps never close it; back still cancels unless setCancelable(false) is called.
		mDialog.setCanceledOnTouchOutside(false);
		
		dialog_title=(TextView)v.findViewById(R.id.tv_dialog_title);
		dialog_message=(TextView)v.findViewById(R.id.tv_dialog_content);
		tv_dialog_sure=(TextView)v.findViewById(R.id.tv_dialog_sure);
		tv_dialog_sure.setText(name);
		dialog_title.setText(title);
		dialog_message.setText(message);
		
		sure=(LinearLayout)v.findViewById(R.id.ll_dialog_sure);
		cancel=(LinearLayout)v.findViewById(R.id.ll_dialog_cancel);
		
	}

	public void setCancelable(boolean flag)
	{
		mDialog.setCancelable(flag);
	}

	public  void show()
	{
		mDialog.show();
	}
	
	public void dismiss()
	{
		mDialog.dismiss();
	}

}
