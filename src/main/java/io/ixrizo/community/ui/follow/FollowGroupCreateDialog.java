/*
 * Shows a bottom sheet where the user types a group name and confirms it, and passes the trimmed
 * name to a DialogOkCallback. The OK label's selected state works as its enabled flag: a text
 * watcher selects it whenever the trimmed input is non-empty, and the OK click does nothing while
 * it is unselected. Dismissing by any route hides the keyboard and clears the field, and the
 * keyboard is requested shortly after the sheet appears.
 */
package io.ixrizo.community.ui.follow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.DeleteEditText;

public class FollowGroupCreateDialog {

    /**
     * Non-empty cancel and ok strings replace the layout's default button labels, while null or
     * empty ones leave the defaults.
     */
    public static void showBottomSheetDialog(final Activity context, String cancel, String ok, final DialogOkCallback
            callback) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_create_group, null);
        final DeleteEditText et_name = (DeleteEditText) view.findViewById(R.id.et_name);
        final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(cancel)) {
            tv_cancel.setText(cancel);
        }
        if (!TextUtils.isEmpty(ok)) {
            tv_ok.setText(ok);
        }
        // The title switches to the modify wording only when the OK label equals the group_modify
        // resource string, so callers choose rename mode by passing exactly that string as ok.
        if (TextUtils.equals(ok, context.getResources().getString(R.string.group_modify))) {
            tv_title.setText(context.getResources().getString(R.string.group_modify_title));
        }
        // Starts unselected because the field starts empty.
        tv_ok.setSelected(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the text here also fires afterTextChanged, which deselects OK again.
                UIUtils.hideSoftInput(context);
                //清除输入框内容
                et_name.setText("");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_ok.isSelected()) {
                    UIUtils.hideSoftInput(context);
                    String name = et_name.getText().toString().trim();
                    // The trimmed length must be 1 to 5. For example, "  abc  " becomes "abc" (3)
                    // and is accepted, while "abcdef" (6) only shows the limit toast and leaves
                    // the sheet open.
                    if (TextUtils.isEmpty(name) || name.length() < 1 || name.length() > 5) {
                        ToastUtil.showLENGTH_SHORT(context.getResources().getString(R.string.group_name_limit));
                    } else {
                        // The callback runs before dismiss, so the dismiss listener clears the
                        // field only after the name has been handed over.
                        callback.ok(name);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = et_name.getText().toString().trim();
                tv_ok.setSelected(!TextUtils.isEmpty(name));
            }
        });
        et_name.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    Util.hideSoftInput(context);
                }
                // Returning false lets the key event go on to default handling after the keyboard
                // is hidden.
                return false;
            }
        });
        dialog.setContentView(view);
        dialog.show();
        // The keyboard request is posted to run 200 ms after show() rather than being made
        // immediately.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_name, 0);
            }
        }, 200);
    }

    /**
     * Receives the trimmed name only after it passes the 1 to 5 length check.
     */
    public interface DialogOkCallback {
        void ok(String name);
    }
}
