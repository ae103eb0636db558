/*
 * Lets the user compose a vote post: a title in et_content, a body in ed_text and the choices in
 * input_vote_option. The open overloads pass an optional JSON draft or a tag, and initViews
 * restores the draft and wires up both text fields. The publish button is selected only when the
 * trimmed title is non-empty and input_vote_option reports two options finished, and a tap on it
 * reaches checkTag only in that state. Typing a lone @ in either field, or tapping iv_add_at,
 * starts the base class's mention search, passing true when the body is the target. publish sends
 * the title, body and options through createPost.
 */
package io.ixrizo.community.ui.post.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.R;
import io.ixrizo.community.bean.DraftInfo;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.post.OptionJson;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.Util;
import io.ixrizo.community.widget.PostCommentEditText;
import io.ixrizo.community.widget.post.InputVoteOption;

import java.util.List;

public class PostCreateVoteActivity extends PostCreateBaseActivity {
    @BindView(R.id.input_vote_option) InputVoteOption input_vote_option;
    @BindView(R.id.ed_text) PostCommentEditText ed_text;

    public static void open(Context context) {
        Intent intent = new Intent(context, PostCreateVoteActivity.class);
        context.startActivity(intent);
    }


    /**
     * refer is set only by the draft and tag overloads, not by the plain one.
     */
    public static void open(Context context, String draft) {
        Intent intent = new Intent(context, PostCreateVoteActivity.class);
        intent.putExtra("draft", draft);
        refer = BHUtils.getSimpleName(context);
        context.startActivity(intent);
    }

    public static void open(Context context, BaseTagJson tag) {
        Intent intent = new Intent(context, PostCreateVoteActivity.class);
        intent.putExtra("tag", tag);
        refer = BHUtils.getSimpleName(context);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        et_content.postDelayed(new Runnable() {
            @Override public void run() {
                Util.showSoftInput(et_content, PostCreateVoteActivity.this);
            }
        }, 300);
        tv_title.setText("发布投票");
        tv_option.setSelected(false);
        String draftData = getIntent().getStringExtra("draft");
        if (!TextUtils.isEmpty(draftData)) {
            draft = JSON.parseObject(draftData, DraftInfo.class);

            initDraft();
        }
        // Runs when the option list's completeness changes. The button needs both a non-empty
        // trimmed title and finished options, and is cleared as soon as the options stop being
        // finished.
        input_vote_option.setOnTwoOptionsFinish(new InputVoteOption.OnTwoOptionsFinish() {
            @Override public void onTwoOptionsFinished(boolean isFinished) {
                if (isFinished) {
                    tv_option.setSelected(et_content.getText().toString().trim().length() > 0);
                } else {
                    tv_option.setSelected(false);
                }
            }
        });

        // Only gaining focus is handled here; the counter and @ icon stay hidden until one of the
        // two text fields takes focus again.
        input_vote_option.setOnFocusChanged(new InputVoteOption.OnFocusChanged() {
            @Override public void onFocus(View view, boolean hasFocus) {
                if (hasFocus) {
                    tv_text_count.setVisibility(View.GONE);
                    iv_add_at.setVisibility(View.GONE);
                }
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 means text was only inserted, and the inserted span is
                // start..start+count. Typing @ at index 5 gives start 5, count 1 and the substring
                // "@", which opens the search with isIconAt false; pasting "a@" yields "a@" and
                // does not.
                if (before == 0) {
                    String temp = s.toString();
                    int length = start + count;
                    // The bounds checks keep substring from throwing if the reported span falls
                    // outside the current text.
                    if (!TextUtils.isEmpty(temp) && start >= 0 && length <= temp.length()) {
                        temp = temp.substring(start, length);
                        if (TextUtils.equals(temp, "@")) {
                            isIconAt = false;
                            startSearch();
                        }
                    }
                }
                et_content.checkText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Title edits recompute the button from the title and the option state together,
                // matching the option callback.
                editCount++;
                tv_option.setSelected(s.toString().trim().length() > 0 &&
                    input_vote_option.isTwoOptionsFinish());
                et_content.post(new Runnable() {
                    @Override
                    public void run() {
                        setTextCount();
                    }
                });
            }
        });


        // Same @ detection for the body, but startSearch(true) marks the body as the target; the
        // counter uses the body's own length against 500 instead of the title's count.
        ed_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before == 0) {
                    String temp = s.toString();
                    int length = start + count;
                    if (!TextUtils.isEmpty(temp) && start >= 0 && length <= temp.length()) {
                        temp = temp.substring(start, length);
                        if (TextUtils.equals(temp, "@")) {
                            isIconAt = false;
                            startSearch(true);
                        }
                    }
                }
                ed_text.checkText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                ed_text.post(new Runnable() {
                    @Override
                    public void run() {
                        setTextCount(ed_text.length(), 500);
                    }
                });
            }
        });
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setTextCount();
                    tv_text_count.setVisibility(View.VISIBLE);
                    iv_add_at.setVisibility(View.VISIBLE);
                    // The focused field's view id is stored on iv_add_at, so a later tap knows
                    // which field the mention belongs to.
                    iv_add_at.setTag(et_content.getId());
                }
            }
        });

        ed_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setTextCount(ed_text.length(), 500);
                    tv_text_count.setVisibility(View.VISIBLE);
                    iv_add_at.setVisibility(View.VISIBLE);
                    iv_add_at.setTag(ed_text.getId());
                }
            }
        });
    }

    /**
     * Restores the title with the cursor at its end, then the body and the options, and sets the
     * button from both. This is needed because the watchers and the option callback are attached
     * only after this runs.
     */
    private void initDraft() {
        et_content.setText(draft.text);
        et_content.setSelection(draft.text.length());
        et_content.post(new Runnable() {
            @Override public void run() {
                setTextCount();
            }
        });
        ed_text.setText(draft.sub_text);
        input_vote_option.fillData(draft.vote_options);
        tv_option.setSelected(
            et_content.getText().length() > 0 && input_vote_option.isTwoOptionsFinish());
    }

    @Override
    @OnClick({ R.id.iv_add_tag,
        R.id.back,
        R.id.tv_option,
        R.id.ll_original, R.id.iv_add_at, R.id.btn_add_an_option
    }) public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_option:
                // A tap while the button is unselected does nothing, so publishing requires a
                // title and finished options.
                if (tv_option.isSelected()) {
                    checkTag();
                }
                break;
            case R.id.iv_add_tag:
            case R.id.ll_original:
                super.onClick(view);
                break;
            case R.id.iv_add_at:
                // isIconAt true marks a search started from the icon rather than from a typed @.
                // The tag holds the id of the last focused field: R.id.ed_text means the body, and
                // any other id means the title.
                isIconAt = true;
                Object tag = view.getTag();
                startSearch(tag.equals(R.id.ed_text));
                break;
            case R.id.btn_add_an_option:
                input_vote_option.addOption();
                break;
        }
    }

    @Override
    protected void publish() {
        // Both fields share the 500 limit on untrimmed length, each with its own message; the
        // title is checked first.
        if (et_content.length() > 500) {
            ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.post_create_title_long));
        } else if (ed_text.length() > 500) {
            ToastUtil.showLENGTH_SHORT("内容过长");
        } else {
            JSONObject object = new JSONObject();
            object.put("title", et_content.getSubmitString());
            object.put("text", ed_text.getSubmitString());
            // ptype 20 matches the draft.type written in onSaveInstanceState.
            object.put("ptype", 20);
            JSONArray options = new JSONArray();
            // Options are sent trimmed, while the draft saves them through getOptionText.
            List<OptionJson> list = input_vote_option.getOptionTextWithTrim();
            options.addAll(list);
            object.put("options", options);
            createPost(object);
        }
    }

    @Override
    protected int getEventType() {
        return 5;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_vote_create;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only when the title is non-empty; with an empty title, nothing is written and any
        // earlier stored draft stays in place.
        if (!TextUtils.isEmpty(et_content.getText().toString())) {
            DraftInfo draft = new DraftInfo();
            draft.type = 20;
            draft.text = et_content.getText().toString();
            draft.isOri = ll_original.getVisibility() == View.VISIBLE && iv_original.isSelected();
            draft.sub_text = ed_text.getText().toString();
            draft.vote_options = input_vote_option.getOptionText();
            AppInstances.getCommonPreference()
                .edit()
                .putString("key_post_draft", JSON.toJSONString(draft))
                .apply();
        }
    }

    @Override
    public void onBackPressed() {
        // Prompts when the title has text or the options are finished, so a screen with only the
        // options filled in still asks before closing.
        if ((et_content.length() > 0) || input_vote_option.isTwoOptionsFinish()) {
            showAlert();
        } else {
            super.onBackPressed();
        }
    }
}
