/*
 * Shows one airdrop mission's details, loaded by mission id, and lets the user work through its
 * conditions and then claim it. Each resume, pull-to-refresh, error retry, successful payment and
 * countdown reaching zero calls fetchAirDropDetail. Its result fills the header, the reward
 * figures and the step lists, and is kept in mj for the one-second countdown runnable posted on
 * nav_layout. Step buttons open scheme URLs, or for condition type 60 a confirm dialog that pays
 * and then reloads. The claim button works only when all conditions are finished and status is 30;
 * it runs a GT3 captcha flow or a direct startMyMining request, chosen by a stored preference.
 */
package io.ixrizo.community.ui.airdrop;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.melsania.base.BaseApplication;
import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.android.support.statusbar.StatusBarCompat;
import com.geetest.sdk.Bind.GT3GeetestBindListener;
import com.geetest.sdk.Bind.GT3GeetestUtilsBind;

import io.ixrizo.community.R;
import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.api.ServerHelper;
import io.ixrizo.community.api.airdrop.AirDropApi;
import io.ixrizo.community.api.airdrop.AirDropService;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.airdrop.ConditionJson;
import io.ixrizo.community.json.airdrop.MissionJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.AppInstances;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.OpenActivityUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.analytics.ReportManager;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.EmptyView;
import io.ixrizo.community.widget.SDProgressHUD;
import io.ixrizo.community.widget.WebImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

@SuppressWarnings("ConstantConditions")
public class AirDropDetailActivity extends BaseActivity {

  /**
   * Scrolling content container; it is hidden on load errors while empty_view shows the retry
   * state, and shown again on the next successful load.
   */
  @BindView(R.id.sv)
  View sv;
  @BindView(R.id.srl)
  SwipeRefreshLayout srl;

  @BindView(R.id.empty_view)
  EmptyView empty_view;

  @BindView(R.id.wiv_cover)
  WebImageView wiv_cover;
  @BindView(R.id.nav_layout)
  View nav_layout;
  @BindView(R.id.tv_operate_result)
  TextView tv_operate_result;
  @BindView(R.id.tv_external_task_hint)
  TextView tv_external_task_hint;

  @BindView(R.id.ll_step)
  LinearLayout ll_step;
  @BindView(R.id.ll_outside_task)
  LinearLayout ll_outside_task;
  @BindView(R.id.ll_step_outside_task)
  LinearLayout ll_step_outside_task;
  @BindView(R.id.layout_next_start)
  LinearLayout layout_next_start;

  @BindView(R.id.tv_intro_outside_task)
  TextView tv_intro_outside_task;
  @BindView(R.id.tv_name)
  TextView tv_name;
  @BindView(R.id.tv_time_next_start)
  TextView tv_time_next_start;
  @BindView(R.id.tv_time_prepare)
  TextView tv_time_prepare;
  @BindView(R.id.tv_start_time)
  TextView tv_start_time;

  @BindView(R.id.tv_reward)
  TextView tv_reward;
  @BindView(R.id.tv_cname)
  TextView tv_cname;
  @BindView(R.id.tv_equals_rmb)
  TextView tv_equals_rmb;
  @BindView(R.id.tv_prepare_provide_count)
  TextView tv_prepare_provide_count;
  @BindView(R.id.tv_provided_count)
  TextView tv_provided_count;
  @BindView(R.id.tv_today_remain_count)
  TextView tv_today_remain_count;

  @BindView(R.id.tv_project_desc)
  TextView tv_project_desc;

  /**
   * Created in initViews, so initViews must run before any fetch or pay call uses it.
   */
  private AirDropApi airDropApi;

  /**
   * Read from the "mission_id" extra that open() puts on the intent; sent with every mission
   * request and with the captcha bodies.
   */
  private String missionId;

  /**
   * True while a detail request is pending; the countdown runnable checks it so that a zero
   * countdown, re-checked every second, does not start overlapping requests.
   */
  private boolean isLoading;

  /**
   * Latest loaded mission, shared with the countdown runnable; the runnable mutates its
   * secs_to_start field in place each tick.
   */
  private MissionJson mj;

  private SoundPool soundPool;
  /**
   * Handle returned by soundPool.load, played once when a claim succeeds.
   */
  private int soundId;

  private GT3GeetestUtilsBind gt3GeetestUtils;

  /**
   * Only entry point shown; the extra key here must match the one read in initViews.
   */
  public static void open(Context context, String missionId) {
    Intent intent = new Intent(context, AirDropDetailActivity.class);
    intent.putExtra("mission_id", missionId);
    context.startActivity(intent);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_airdrop_detail;
  }

  @Override
  protected void initViews() {
    // This loading overlay stays up until the first fetchAirDropDetail result or error dismisses
    // it.
    SDProgressHUD.showProgressHUB(this);
    gt3GeetestUtils = new GT3GeetestUtilsBind(this);
    missionId = getIntent().getStringExtra("mission_id");
    airDropApi = new AirDropApi();
    StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.CM));
    // Up to 5 simultaneous streams on the system stream; the source quality argument is 0.
    soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
    soundId = soundPool.load(BaseApplication.getAppContext(), R.raw.collect, 1);
    srl.setProgressBackgroundColorSchemeResource(R.color.CB);
    srl.setColorSchemeResources(R.color.CM);
    srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        fetchAirDropDetail();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Fetching on every resume also reloads condition states after the user returns from a step's
    // scheme URL.
    fetchAirDropDetail();
    ReportManager.getInstance().trackTimerBegin("ViewMission");
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The timer started in onResume is closed here with the mission id attached, so each visible
    // period is reported once.
    try {
      JSONObject properties = new JSONObject();
      properties.put("missionId", missionId);
      ReportManager.getInstance().trackTimerEnd("ViewMission", properties);
    } catch (Exception e) {
    }
  }

  /**
   * Marks loading, requests the mission and handles the result on the main thread; on error it
   * swaps the content for a retry view and stops the countdown, on success it rebuilds the whole
   * page from the response.
   */
  private void fetchAirDropDetail() {
    isLoading = true;
    airDropApi.missionDetail(missionId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<MissionJson>() {

          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            SDProgressHUD.dismiss(AirDropDetailActivity.this);
            srl.setRefreshing(false);
            sv.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
            empty_view.showError(new EmptyView.OnErrorClickListener() {
              @Override
              public void onErrorClick() {
                fetchAirDropDetail();
              }
            });
            // Stopping the countdown here keeps the runnable from ticking over stale mission data
            // while the error view is shown.
            nav_layout.removeCallbacks(runnable);
            ToastUtil.showLENGTH_SHORT(e.getMessage());
            isLoading = false;
          }

          @Override
          public void onNext(MissionJson missionJson) {
            isLoading = false;
            SDProgressHUD.dismiss(AirDropDetailActivity.this);
            srl.setRefreshing(false);
            // The visibility check avoids a redundant change on ordinary refreshes where the
            // content is already visible.
            if (sv.getVisibility() != View.VISIBLE) {
              sv.setVisibility(View.VISIBLE);
            }
            empty_view.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(missionJson.img)) {
              wiv_cover.setImageURI(missionJson.img);
            }
            tv_external_task_hint.setVisibility(TextUtils.isEmpty(missionJson.outside_intro) ? View.GONE : View.VISIBLE);
            tv_name.setText(missionJson.title);
            tv_time_prepare.setText(missionJson.detail_desc);
            // Removing any pending tick before replacing mj ensures only one countdown chain runs
            // after a refresh.
            nav_layout.removeCallbacks(runnable);
            mj = missionJson;
            // the countdown runnable decrements once immediately when posted
            mj.secs_to_start++;
            nav_layout.post(runnable);
            tv_reward.setText(missionJson.per_cnum);
            tv_cname.setText(missionJson.cname + "(每份)");
            tv_equals_rmb.setVisibility(missionJson.per_cny_cent <= 0 ? View.GONE : View.VISIBLE);
            if (missionJson.per_cny_cent > 0) {
              // Cents are divided by 100.0 and shown with two decimals, so 1234 becomes "12.34";
              // zero or negative values hide the line instead.
              String cny = String.format("%.2f", missionJson.per_cny_cent / 100.0);
              tv_equals_rmb.setText(
                  String.format(getResources().getString(R.string.air_drop_cny), cny));
            }
            // Counts at or below zero are shown as "0", so a response value of -1 displays "0".
            tv_prepare_provide_count.setText(missionJson.total_pnum <= 0 ? "0" : String.valueOf(missionJson.total_pnum));
            tv_provided_count.setText(missionJson.used_pnum <= 0 ? "0" : String.valueOf(missionJson.used_pnum));
            tv_today_remain_count.setText(missionJson.crt_available_pnum <= 0 ? "0" : String.valueOf(missionJson.crt_available_pnum));
            tv_project_desc.setText(missionJson.intro);
            addStepViews(missionJson.conditions, missionJson.outside_intro, missionJson.outside_conditions);
            // The claim button is selected only if every condition has finish set and status is
            // exactly 30; with 3 conditions and 2 finished, doTasks is 2, not 3, so it stays
            // unselected. An empty or null list always leaves it unselected.
            if (missionJson.conditions != null && missionJson.conditions.size() > 0) {
              int size = missionJson.conditions.size();
              int doTasks = 0;
              for (ConditionJson con : missionJson.conditions
                  ) {
                if (con.finish) {
                  doTasks++;
                }
              }
              tv_operate_result.setSelected((doTasks==size)&&(missionJson.status == 30));
            }else{
              tv_operate_result.setSelected(false);
            }
            tv_operate_result.setText(missionJson.finish_btn_text);
          }
        });
  }

  /**
   * Builds one row per condition into ll_step and, when outside_intro is non-empty, one row per
   * outside condition into ll_step_outside_task. The main list is cleared only when the new list
   * is non-empty, so an empty list keeps the rows already shown.
   */
  private void addStepViews(List<ConditionJson> conditions, String outside_intro,
                            List<ConditionJson> outside_conditions) {
    LayoutInflater inflater = LayoutInflater.from(this);
    if (conditions != null && conditions.size() > 0) {
      ll_step.removeAllViews();
      for (int i = 0; i < conditions.size(); i++) {
        final ConditionJson con = conditions.get(i);
        // Inflated without a parent, so the row is attached only by the addView call at the end of
        // the loop.
        View stepView = inflater.inflate(R.layout.layout_airdrop_step, null);
        TextView tvStepDesc = (TextView) stepView.findViewById(R.id.tv_step_desc);
        final TextView tvStep = (TextView) stepView.findViewById(R.id.tv_step);
        // Selected means the step is still open; a finished step shows its finish text and its
        // click does nothing.
        tvStep.setSelected(!con.finish);
        tvStep.setText(con.finish ? con.btn_finish_text : con.btn_text);
        // Steps are numbered from 1 by adding 1 to the zero-based index.
        tvStepDesc.setText(String.format(getResources().getString(R.string.airdrop_step_format),
            i + 1, con.text));
        tvStep.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (tvStep.isSelected()) {
              // Condition type 60 goes through the payment dialog; other open steps navigate to
              // their scheme URL if one is present, and without one the tap is ignored.
              if (con.condition_type == 60) {
                payForMission(con);
              } else if (!TextUtils.isEmpty(con.scheme_url)) {
                Uri uri = Uri.parse(con.scheme_url);
                OpenActivityUtils.handleUri(AirDropDetailActivity.this, uri, false);
              }
            }
          }
        });
        ll_step.addView(stepView);
      }
    }
    // The outside-task block is shown only when an outside intro exists; its rows use their own
    // layout and only ever navigate to scheme URLs, with no payment branch.
    if (!TextUtils.isEmpty(outside_intro)) {
      ll_outside_task.setVisibility(View.VISIBLE);
      ll_step_outside_task.removeAllViews();
      tv_intro_outside_task.setText(outside_intro);
      if (outside_conditions != null && outside_conditions.size() > 0) {
        for (int i = 0; i < outside_conditions.size(); i++) {
          final ConditionJson con = outside_conditions.get(i);
          View stepView = inflater.inflate(R.layout.layout_airdrop_step_external_green, null);
          TextView tvStepDesc = (TextView) stepView.findViewById(R.id.tv_step_desc_outside_task);
          final TextView tvStep = (TextView) stepView.findViewById(R.id.tv_step_outside_task);
          tvStep.setSelected(!con.finish);
          tvStep.setText(con.finish ? con.btn_finish_text : con.btn_text);
          tvStepDesc.setText(String.format(getResources().getString(R.string.airdrop_step_format),
              i + 1, con.text));
          tvStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (tvStep.isSelected() && !TextUtils.isEmpty(con.scheme_url)) {
                Uri uri = Uri.parse(con.scheme_url);
                OpenActivityUtils.handleUri(AirDropDetailActivity.this, uri, false);
              }
            }
          });
          ll_step_outside_task.addView(stepView);
        }
      }
    } else {
      ll_outside_task.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the condition's warning in a confirm dialog; only the confirm button sends the payment.
   * On success the page reloads so the step and claim button reflect the new state, and on failure
   * only a toast is shown.
   */
  private void payForMission(final ConditionJson con) {
    new BHAlertDialog.Builder(AirDropDetailActivity.this).setCancel("取消", null)
        .setConfirm("确定", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            airDropApi.payMissionCondition(con.condition_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                  @Override
                  public void onCompleted() {

                  }

                  @Override
                  public void onError(Throwable e) {
                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                  }

                  @Override
                  public void onNext(EmptyJson emptyJson) {
                    fetchAirDropDetail();
                  }
                });
          }
        })
        .setMessage(con.warning)
        .show();
  }

  @OnClick({R.id.back, R.id.tv_operate_result})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.back:
        finish();
        break;
      case R.id.tv_operate_result:
        // An unselected button ignores taps, so claims are only sent for missions that passed the
        // check made in fetchAirDropDetail.
        if (tv_operate_result.isSelected()) {
          // The preference defaults to true, so the captcha path is used unless the flag was
          // stored as false.
          boolean isGeeTest = AppInstances.getCommonPreference().getBoolean("key_airdrop_geetest", true);
          if(  isGeeTest){
            gtInit();
          }else {
            SDProgressHUD.showProgressHUB(this);
            vertifyMission();
          }
        }
        break;
    }
  }

  /**
   * Captcha first-step response as JSON text, written in gt3FirstResult and reused as the base
   * body in gt3GetDialogResult and gt3SecondResult, so it must be filled before those run.
   */
  private String firstResult = "";

  /**
   * Starts the GT3 captcha with an init URL and a check URL on the current server. The listener
   * supplies request parameters, stores the first result, and after the user solves the dialog
   * posts the merged challenge data through kGTValidate.
   */
  private void gtInit() {
    gt3GeetestUtils.showLoadingDialog(this, null);
    gt3GeetestUtils.getGeetest(this,
        ServerHelper.getSCHEME() + ServerHelper.serverAddress() + "/api/reward/start_my_mining_gt_init",
        ServerHelper.getSCHEME() + ServerHelper.serverAddress() + "/api/reward/start_my_mining_gt_check",
        null, new GT3GeetestBindListener() {
          @Override
          public void gt3CloseDialog(int i) {
            super.gt3CloseDialog(i);
          }

          @Override
          public void gt3DialogReady() {
            super.gt3DialogReady();
          }

          @Override
          public void gt3FirstResult(JSONObject jsonObject) {
            // A null first result is treated as a network failure: the user sees a toast, the
            // dialog closes and firstResult keeps its previous value.
            if (jsonObject == null) {
              ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.airdrop_network_error));
              gt3GeetestUtils.gt3Dismiss();
            } else {
              firstResult = jsonObject.toString();
              super.gt3FirstResult(jsonObject);
            }
          }

          // Parameters for the init request: mission_id plus a "header" entry holding the session
          // token as a JSON string, converted to a map through a fastjson round trip.
          @Override
          public Map<String, String> gt3CaptchaApi1() {
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("mission_id", missionId);
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            jsonObject.put("session", AccountManager.getInstance().getToken());
            object.put("header", jsonObject.toJSONString());
            return JSON.parseObject(object.toJSONString(), Map.class);
          }

          @Override
          public boolean gt3SetIsCustom() {
            return super.gt3SetIsCustom();
          }

          @Override
          public void gt3GeetestStatisticsJson(JSONObject jsonObject) {
            super.gt3GeetestStatisticsJson(jsonObject);
          }

          // Merges the three captcha fields from the dialog result into a copy of the first result
          // and posts it; success reports code 1, plays the sound and finishes with RESULT_OK,
          // failure reports code 2 and closes the dialog.
          @Override
          public void gt3GetDialogResult(String result) {
            try {
              com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(firstResult);
              object.put("geetest_challenge", com.alibaba.fastjson.JSONObject.parseObject(result).getString("geetest_challenge"));
              object.put("geetest_validate", com.alibaba.fastjson.JSONObject.parseObject(result).getString("geetest_validate"));
              object.put("geetest_seccode", com.alibaba.fastjson.JSONObject.parseObject(result).getString("geetest_seccode"));
              HttpEngine.getInstance().create(AirDropService.class)
                  .kGTValidate(object)
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                      ReportManager.getInstance().clickMissionFinish(missionId, 2);
                      gt3GeetestUtils.gt3Dismiss();
                      ToastUtil.showLENGTH_SHORT(e.getMessage());
                    }

                    @Override
                    public void onNext(String cursorJson) {
                      ReportManager.getInstance().clickMissionFinish(missionId, 1);
                      soundPool.play(soundId, 1, 1, 1, 0, 1);
                      gt3GeetestUtils.gt3Dismiss();
                      setResult(RESULT_OK);
                      finish();
                    }
                  });

            } catch (Exception e) {
              ToastUtil.showLENGTH_SHORT(getResources().getString(R.string.airdrop_network_error));
              gt3GeetestUtils.gt3Dismiss();
            }
          }

          @Override
          public void gt3GetDialogResult(boolean b, String s) {
            super.gt3GetDialogResult(b, s);
          }

          // Body for the check request: the first result with mission_id and the session header
          // added, wrapped under a "data" key; on any exception the dialog closes and an empty map
          // is returned.
          @Override
          public Map<String, String> gt3SecondResult() {
            try {
              com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(firstResult);
              object.put("mission_id", missionId);
              com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
              jsonObject.put("session", AccountManager.getInstance().getToken());
              object.put("header", jsonObject.toJSONString());
              com.alibaba.fastjson.JSONObject jsonObjectData = new com.alibaba.fastjson.JSONObject();
              jsonObjectData.put("data", object);
              return JSON.parseObject(jsonObjectData.toJSONString(), Map.class);
            } catch (Exception e) {
              gt3GeetestUtils.gt3Dismiss();
              return new HashMap<String, String>();
            }
          }

          @Override
          public void gt3DialogSuccessResult(String s) {
            super.gt3DialogSuccessResult(s);
          }

          @Override
          public void gt3DialogOnError(String s) {
            super.gt3DialogOnError(s);
          }
        });
  }

  /**
   * Claim path used when the captcha preference is off; it mirrors the captcha success and failure
   * handling, with the progress overlay in place of the captcha dialog.
   */
  private void vertifyMission() {
    airDropApi.startMyMining(missionId)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<EmptyJson>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            ReportManager.getInstance().clickMissionFinish(missionId, 2);
            SDProgressHUD.dismiss(AirDropDetailActivity.this);
            ToastUtil.showLENGTH_SHORT(e.getMessage());
          }

          @Override
          public void onNext(EmptyJson cursorJson) {
            ReportManager.getInstance().clickMissionFinish(missionId, 1);
            soundPool.play(soundId, 1, 1, 1, 0, 1);
            SDProgressHUD.dismiss(AirDropDetailActivity.this);
            setResult(RESULT_OK);
            finish();
          }
        });
  }

  /**
   * One-second countdown that drives the start-time area from mj.status. Status 10 shows the
   * remaining time and start time, and refetches at zero; 30 shows the finished text; any other
   * value takes the default branch. Because the postDelayed at the end runs for any non-null mj,
   * it reschedules itself even after the removeCallbacks calls in the switch.
   */
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {
      if (mj != null) {
        // Post-decrement: the value used this tick is the field before it drops, so a field of 6
        // displays 6 and leaves 5 for the next tick.
        int secondNextStart = mj.secs_to_start--;
        tv_start_time.setVisibility(View.GONE);
        switch (mj.status) {
          case 10:
            int hour = BHTimeUtils.getHour(secondNextStart);
            int minute = BHTimeUtils.getMinute(secondNextStart);
            int second = BHTimeUtils.getSecond(secondNextStart);
            // Once the time parts reach zero or less the mission is refetched, and isLoading keeps
            // later ticks from sending another request before this one returns.
            if (hour <= 0 && minute <= 0 && second <= 0) {
              if (!isLoading) {
                fetchAirDropDetail();
              }
            }
            tv_time_next_start.setText(Html.fromHtml(
                getResources().getString(R.string.airdrop_format_time_10,
                    BHTimeUtils.getMiningTime(secondNextStart))));
            tv_start_time.setVisibility(View.VISIBLE);
            // start_ts is multiplied by 1000 as a long to get milliseconds; int arithmetic would
            // overflow for values such as 1,700,000,000 × 1000.
            tv_start_time.setText(BHTimeUtils.getAirdropTimeFormat(mj.start_ts * 1000L) + getResources().getString(R.string.airdrop_start_fight));
            break;
          case 30:
            tv_time_next_start.setText(getResources().getString(R.string.airdrop_format_time_30));
            tv_time_next_start.setTextColor(getResources().getColor(R.color.CC_5));
            nav_layout.removeCallbacks(runnable);
            break;
          default:
            // Status 20 also lands here, but the visibility set after the switch makes the layout
            // visible again for 10, 20 and 30, so only other statuses stay hidden.
            layout_next_start.setVisibility(View.GONE);
            nav_layout.removeCallbacks(runnable);
        }
        layout_next_start.setVisibility(
            (mj.status == 10
                || mj.status == 20
                || mj.status == 30)
                ? View.VISIBLE
                : View.GONE);
        tv_time_next_start.setVisibility(
            (mj.status == 10
                || mj.status == 20
                || mj.status == 30)
                ? View.VISIBLE
                : View.GONE);
        // Reschedules the next tick in one second.
        nav_layout.postDelayed(runnable, 1000);
      } else {
        layout_next_start.setVisibility(View.GONE);
        nav_layout.removeCallbacks(runnable);
      }
    }
  };

  @Override
  protected void onDestroy() {
    // Removing pending ticks stops the runnable from touching views after the activity is
    // destroyed; the captcha callback is dropped and the sound pool is released for the same
    // reason.
    if (nav_layout != null) {
      nav_layout.removeCallbacks(runnable);
    }
    if (gt3GeetestUtils != null) {
      gt3GeetestUtils.removeCallback();
    }
    if (soundPool != null) {
      soundPool.release();
    }
    super.onDestroy();
  }
}
