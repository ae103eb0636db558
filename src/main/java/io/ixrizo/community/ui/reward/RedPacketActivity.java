/*
 * Shows a small window with two strings passed in as intent extras, and closes when the confirm
 * view is tapped. Callers start it through open(), which writes the two extras under the same keys
 * that onCreate reads back.
 */
package io.ixrizo.community.ui.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.ixrizo.community.R;

public class RedPacketActivity extends Activity {
	
    /**
     * Both keys are shared by open() and onCreate(), so renaming one constant keeps the two sides
     * in step.
     */
    public final static String INTENT_DESC = "desc";
    public final static String INTENT_PVT = "pvt";

	@BindView(R.id.tv_name)
	TextView tv_name;
	@BindView(R.id.tv_count)
	TextView tv_count;
	@BindView(R.id.tv_confirm)
	TextView tv_confirm;

    public static void open(Context context, String desc, String pvt) {

        Intent intent = new Intent(context, RedPacketActivity.class);
        intent.putExtra(INTENT_DESC, desc);
        intent.putExtra(INTENT_PVT, pvt);
        context.startActivity(intent);


    }
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the window no longer finish the activity, so the confirm view or the
		// back key closes it.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.dialog_red_packet);
		// Binding must come after setContentView, or the annotated fields would not find their
		// views.
		ButterKnife.bind(this);

        tv_name.setText(getIntent().getStringExtra(INTENT_DESC));
        tv_count.setText(getIntent().getStringExtra(INTENT_PVT));

		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
