/*
 * Wraps an AlertDialog around a custom layout with a message, a cancel button and a confirm
 * button. Every setter is private and reachable only through the nested Builder, which creates the
 * dialog at construction and configures it through chained calls. Builder's button handlers always
 * dismiss the dialog before calling the caller's listener. show first dismisses a dialog that is
 * already showing, so calling it again never stacks windows.
 */
package io.ixrizo.community.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.ixrizo.community.R;

public class BHAlertDialog {

    private View contentView;
    private AlertDialog alertDialog;

    /**
     * Inflating with a null root drops any layout attributes that depend on a parent; SuppressLint
     * silences the lint warning this would raise.
     */
    @SuppressLint("InflateParams")
    private BHAlertDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.layout_dialog_content_view, null);
        alertDialog = new android.support.v7.app.AlertDialog.Builder(context).create();
        alertDialog.setView(contentView);
    }

    private void setCancelText(String cancelText) {
        TextView view = (TextView) contentView.findViewById(R.id.dialog_cancel);
        view.setText(cancelText);

    }

    private void setConfirmText(String confirmText) {
        TextView view = (TextView) contentView.findViewById(R.id.dialog_confirm);
        view.setText(confirmText);

    }

    private void setCancelListener(View.OnClickListener cancelListener) {
        View view = contentView.findViewById(R.id.dialog_cancel);
        view.setOnClickListener(cancelListener);

    }

    private void setConfirmListener(View.OnClickListener confirmListener) {
        View view = contentView.findViewById(R.id.dialog_confirm);
        view.setOnClickListener(confirmListener);

    }

    private void setDialogMessage(String dialogMessage) {
        TextView view = (TextView) contentView.findViewById(R.id.dialog_msg);
        view.setText(dialogMessage);

    }

    private void setCanceledOnTouchOutside(boolean cancel) {

        alertDialog.setCanceledOnTouchOutside(cancel);

    }

    /**
     * Dismissing first turns a repeated show into a redisplay rather than a second window.
     */
    private void show() {
        if (alertDialog.isShowing()) alertDialog.dismiss();
        alertDialog.show();
    }

    private boolean isShowIng() {
        return alertDialog.isShowing();
    }

    private void dismiss() {
        alertDialog.dismiss();
    }

    /**
     * Each Builder owns exactly one dialog, created by its constructor, and every setter returns
     * the Builder for chaining. show and isShowing return other values, so they end a chain.
     */
    public static class Builder {
        private BHAlertDialog sdAlertDialog;

        public Builder(Context context) {
            sdAlertDialog = new BHAlertDialog(context);
        }

        /**
         * The title goes straight onto the AlertDialog, while the message goes into the custom
         * layout's text view.
         */
        public Builder(Context context, String title, String message) {
            this(context);
            sdAlertDialog.alertDialog.setTitle(title);
            setMessage(message);
        }

        public Builder setMessage(String msg) {
            sdAlertDialog.setDialogMessage(msg);
            return this;
        }

        /**
         * Dismisses the dialog before running the caller's listener; a null listener simply closes
         * the dialog.
         */
        public Builder setCancel(String cancelText, final View.OnClickListener clickListener) {

            sdAlertDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sdAlertDialog.dismiss();

                    if (clickListener != null)
                        clickListener.onClick(v);

                }
            });
            sdAlertDialog.setCancelText(cancelText);

            return this;
        }

        public Builder setConfirm(String confirmText, final View.OnClickListener clickListener) {
            sdAlertDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    sdAlertDialog.dismiss();
                    if (clickListener != null)
                        clickListener.onClick(v);

                }
            });
            sdAlertDialog.setConfirmText(confirmText);
            return this;
        }


        public Builder setCanceledOnTouchOutside(boolean cancel) {
            sdAlertDialog.setCanceledOnTouchOutside(cancel);
            return this;
        }


        public void show() {
            sdAlertDialog.show();
        }


        public boolean isShowing() {

            return sdAlertDialog.isShowIng();
        }
    }
}
