/*
 * Builds a confirm dialog from dialog_bind with the given title and message and a fixed confirm
 * label; tapping outside does not close it. The sure and cancel layouts are public and get no
 * listeners here, so callers attach their own handlers and call dismiss themselves. show and
 * dismiss pass straight to the wrapped Dialog.
 */
package com.velvifen.android.organization.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvifen.android.organization.R;

public class BindDialog {
    private TextView dialog_title;
    private TextView dialog_message;
    public LinearLayout sure;
    public LinearLayout cancel;
    private Dialog mDialog;
    private TextView tv_dialog_sure;
    /**
     * Applied once in the constructor, so changing it afterwards would not update the shown label.
     */
    private String text = "确定";


    public BindDialog(Context context, String title, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bind, null);
        mDialog = new Dialog(context, R.style.dialog);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        dialog_message = (TextView) view.findViewById(R.id.tv_dialog_content);
        tv_dialog_sure=(TextView)view.findViewById(R.id.tv_dialog_sure);
        tv_dialog_sure.setText(text);
        dialog_title.setText(title);
        dialog_message.setText(message);
        sure = (LinearLayout) view.findViewById(R.id.ll_dialog_sure);
        cancel = (LinearLayout) view.findViewById(R.id.ll_dialog_cancel);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
