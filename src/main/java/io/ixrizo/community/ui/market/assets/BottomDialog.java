/*
 * Shows a bottom sheet with a title, one text field and ok/cancel buttons, and returns the typed
 * text through DialogOkCallback. Each public method first calls createBottomDialog, which builds a
 * new sheet and assigns every field, so a later call replaces the references to an earlier sheet.
 * The method then overrides only the labels whose arguments are non-empty, wires ok and shows the
 * sheet. Ok does nothing until the text watcher marks it selected, which happens when the trimmed
 * text is non-empty.
 */
package io.ixrizo.community.ui.market.assets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import io.ixrizo.community.R;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.DeleteEditText;

public class BottomDialog {

    private BottomSheetDialog dialog;
    private TextView tv_cancel;
    private TextView tv_ok;
    private TextView tv_title;
    private DeleteEditText et_name;

    private void createBottomDialog(final Activity context) {

        dialog = new BottomSheetDialog(context) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // This reads the field rather than this; the field is already assigned, because
                // Dialog.onCreate runs only once the dialog is first created or shown.
                Window window = dialog.getWindow();
                if (window != null) {
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21, hence the version
                    // check.
                    if (Build.VERSION.SDK_INT >= 21) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    }

                    // Clearing NOT_FOCUSABLE and ALT_FOCUSABLE_IM lets the window take focus and
                    // talk to the soft keyboard. ADJUST_RESIZE shrinks the window to sit above the
                    // keyboard, and ALWAYS_VISIBLE asks for the keyboard on show.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

            }
        };

        View view = LayoutInflater.from(context).inflate(R.layout.layout_create_group, null);

        et_name = (DeleteEditText) view.findViewById(R.id.et_name);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_title = (TextView) view.findViewById(R.id.tv_title);

        // Ok starts unselected, so an empty field cannot be submitted.
        tv_ok.setSelected(false);
        // Clearing the text on dismiss also runs the watcher, which deselects ok.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UIUtils.hideSoftInput(context);
                et_name.setText("");
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()){
                    dialog.dismiss();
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
                // Trimming makes whitespace-only input count as empty: "  " leaves ok unselected.
                String name = et_name.getText().toString().trim();
                tv_ok.setSelected(!TextUtils.isEmpty(name));
            }
        });

        et_name.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // search or enter key
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // The event action is not checked, so this runs on both press and release;
                    // returning false still lets the field handle the key.
                    Util.hideSoftInput(context);
                }
                return false;
            }
        });

        dialog.setContentView(view);

        // new Handler() posts to the calling thread's looper, so this method must run on a thread
        // that has one, such as the UI thread. The 200 ms delay comes after dialog.show() in the
        // callers, so the keyboard request follows the sheet appearing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_name.getContext().getSystemService
                        (Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_name, 0);
            }
        },200);
    }

    public interface DialogOkCallback {
        void ok(String name);
    }

    public void recordAllCost(Activity context, String title, String ok_title, String cancel, double oldMoney, String hint,
                              String tips, final DialogOkCallback callback){
        createBottomDialog(context);
        if(!TextUtils.isEmpty(title))
            tv_title.setText(title);
        if(!TextUtils.isEmpty(ok_title))
            tv_ok.setText(ok_title);
        if(!TextUtils.isEmpty(cancel))
            tv_cancel.setText(cancel);
        if(!TextUtils.isEmpty(hint)){
            et_name.setHint(hint);
        }
        // Number input with the decimal flag accepts digits and a decimal point but no sign.
        et_name.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // A positive old amount is prefilled with the cursor at its end. Setting the text runs the
        // watcher, so ok is selected at once.
        if(oldMoney > 0){
            String money = BHUtils.getPositionMoney(oldMoney);
            et_name.setText(money);
            et_name.setSelection(money.length());
        }
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an unselected ok are ignored. When ok is selected, the callback gets the
                // trimmed, non-empty text before the sheet closes.
                if (tv_ok.isSelected()){
                    String moneyOptional = et_name.getText().toString().trim();
                    callback.ok(moneyOptional);
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    public void editTitle(Activity context, String title, String ok_title, String cancel,
                                  String hint, final DialogOkCallback callback){
        createBottomDialog(context);
        if(!TextUtils.isEmpty(title))
            tv_title.setText(title);
        if(!TextUtils.isEmpty(ok_title))
            tv_ok.setText(ok_title);
        if(!TextUtils.isEmpty(cancel))
            tv_cancel.setText(cancel);
        if(!TextUtils.isEmpty(hint)){
            et_name.setHint(hint);
        }
        // This is the same flow as recordAllCost, but it keeps the layout's input type and nothing
        // is prefilled.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_ok.isSelected()){
                    String moneyOptional = et_name.getText().toString().trim();
                    callback.ok(moneyOptional);
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }
}
