/*
 * Lets the user record, edit or delete one holding of a coin: its amount, where it is held (an
 * exchange or a wallet), its cost as either a unit price or a total, a currency unit, a date and a
 * remark. The static open methods pass the coin tag and, for editing, the record's index and data
 * as intent extras. initViews reads these extras and then either fills the form through
 * setPosition or starts a fresh form dated now. Picking a coin, exchange or wallet sets curType
 * and opens ExchangeSearchActivity; the pick comes back as an AssetSelectTagEvent, which select
 * routes by curType. The done button builds a JSON body from the form and sends it through
 * AssetService as an add or an update, depending on index. On success it posts RefreshAssetsEvent
 * for the coin and closes the screen.
 */
package io.ixrizo.community.ui.market.assets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSONObject;

import io.ixrizo.community.AppController;
import io.ixrizo.community.R;
import io.ixrizo.community.api.asset.AssetService;
import io.ixrizo.community.json.BaseTagJson;
import io.ixrizo.community.json.EmptyJson;
import io.ixrizo.community.json.assets.PositionItemJson;
import io.ixrizo.community.ui.base.BaseActivity;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.BHUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.widget.BHAlertDialog;
import io.ixrizo.community.widget.CreatePositionUnitWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class CreatePositionActivity extends BaseActivity {
    @BindView(R.id.iv_wallet)
    ImageView iv_wallet;
    @BindView(R.id.tv_wallet)
    TextView tv_wallet;
    @BindView(R.id.tv_select_wallet)
    TextView tv_select_wallet;
    @BindView(R.id.iv_arrow_wallet)
    View iv_arrow_wallet;
    @BindView(R.id.iv_exchange)
    ImageView iv_exchange;
    @BindView(R.id.tv_exchange)
    TextView tv_exchange;
    @BindView(R.id.tv_select_exchange)
    TextView tv_select_exchange;
    @BindView(R.id.iv_arrow_exchange)
    View iv_arrow_exchange;
    @BindView(R.id.tv_select_coin)
    TextView tv_select_coin;
    @BindView(R.id.iv_arrow_coin)
    View iv_arrow_coin;
    @BindView(R.id.iv_price)
    ImageView iv_price;
    @BindView(R.id.tv_price)
    TextView tv_price;
    @BindView(R.id.iv_price_triangle)
    ImageView iv_price_triangle;
    @BindView(R.id.tv_unit)
    TextView tv_unit;

    @BindView(R.id.iv_total_price)
    ImageView iv_total_price;
    @BindView(R.id.tv_total_price)
    TextView tv_total_price;
    @BindView(R.id.iv_total_price_triangle)
    ImageView iv_total_price_triangle;
    @BindView(R.id.tv_total_unit)
    TextView tv_total_unit;
    @BindView(R.id.et_total_price)
    EditText et_total_price;

    @BindView(R.id.et_price)
    EditText et_price;
    @BindView(R.id.et_volume)
    EditText et_volume;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.et_remark)
    EditText et_remark;
    @BindView(R.id.tv_done)
    TextView tv_done;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_delete)
    View iv_delete;

    /**
     * Set just before ExchangeSearchActivity is opened, so select knows which slot the returned
     * tag fills. It starts at 0, and any value other than 2 or 3 takes the wallet branch in
     * select.
     */
    private int curType; //2 为币  3 为交易所 4 为钱包
    /**
     * Exchange and wallet ids are kept mutually exclusive: every path that sets one of them resets
     * the other to "". The request builders send walletTid only when exchangeTid is empty.
     */
    private String exchangeTid = ""; //选中的交易所 tid
    private String walletTid = ""; //选中的钱包 tid
    /**
     * Null until a coin is passed in or picked; while it is empty, checkEnable keeps the done
     * button unselected.
     */
    private String coinTid ;

    /**
     * Coin tag from the "tag" extra. When it is present the coin is fixed and clicks on the coin
     * row do nothing; delete also reads its tid.
     */
    private BaseTagJson mTag;

    /**
     * Epoch seconds sent as "time". It is held as an int, so millisecond clock values are divided
     * by 1000 before being stored.
     */
    private int curTime ; //记录时间，单位秒
    //当需要更新或者删除的时候会有该值，更新与删除统统服务为用index
    private int index = -1;


    /**
     * Opens a blank form with no coin preset, so the user must pick one through the coin row.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, CreatePositionActivity.class);
        context.startActivity(intent);
    }


    /**
     * Opens a blank form whose coin is fixed to tag.
     */
    public static void open(Context context, BaseTagJson tag) {
        Intent intent = new Intent(context, CreatePositionActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    /**
     * Opens edit mode: index is sent as item_index by update and delete, and item prefills the
     * form.
     */
    public static void open(Context context, BaseTagJson tag,int index,PositionItemJson item) {
        Intent intent = new Intent(context, CreatePositionActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("index",index);
        intent.putExtra("position",item);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_position_create;
    }

    @Override
    protected void initViews() {
        // index falls back to -1 when the extra is absent. That value marks create mode for the
        // title, for the hidden delete icon, and for the choice between createAsset and
        // updateAsset.
        mTag = getIntent().getParcelableExtra("tag");
        index = getIntent().getIntExtra("index",-1);
        if (index != -1){
            tv_title.setText("修改持仓记录");
            iv_delete.setVisibility(View.VISIBLE);
        }else {
            tv_title.setText(getResources().getString(R.string.position_create));
        }


        // Registered before setPosition runs. In edit mode, the volume that setPosition writes
        // fires this watcher, so the done button can become selected without any typing.
        et_volume.addTextChangedListener(  new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkEnable();
            }
        });

        // coinTid is set here, before setPosition, so the check triggered by prefilling the volume
        // already sees a coin.
        if (mTag != null) {
            tv_select_coin.setTextColor(getResources().getColor(R.color.CT_1));

            tv_select_coin.setText(mTag.name);
            iv_arrow_coin.setVisibility(View.GONE);
            coinTid = mTag.tid ;
        }
        // Exchange is the default place type. The wallet label and arrow stay hidden until the
        // wallet row is chosen.
        iv_exchange.setSelected(true);
        tv_exchange.setSelected(true);
        tv_select_wallet.setVisibility(View.INVISIBLE);
        iv_arrow_wallet.setVisibility(View.INVISIBLE);

        //默认单位用价格
        iv_price.setSelected(true);
        tv_price.setSelected(true);
        // Only the unit-price input is visible at start; the total field, its unit and its
        // triangle stay hidden until total mode is picked.
        et_total_price.setVisibility(View.INVISIBLE);
        iv_total_price_triangle.setVisibility(View.INVISIBLE);
        tv_total_unit.setVisibility(View.INVISIBLE);
         // Both unit labels start as "USD" when the app's market coin unit is "USD", and as "CNY"
         // for any other value, null included.
         if (TextUtils.equals(AppController.getInstance().getMarketCoinUnit(),"USD")){
             tv_unit.setText("USD");
             tv_total_unit.setText("USD");
         }else {
             tv_unit.setText("CNY");
             tv_total_unit.setText("CNY");
         }
         // Edit mode fills the form from the "position" extra, and setPosition also sets curTime.
         // Create mode uses the current moment for both the label and the seconds value.
         if (index != -1){
             PositionItemJson item = getIntent().getParcelableExtra("position");
             setPosition(item);
         }else {
             //设置默认时间
             tv_time.setText(BHTimeUtils.getWithdrawHistoryTimeFormat(System.currentTimeMillis()));
             curTime = (int) (System.currentTimeMillis()/1000L);
         }
    }

    /**
     * Receives the tag picked in ExchangeSearchActivity on the main thread. A null event or tag
     * changes nothing, but the done button is still rechecked at the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void select(AssetSelectTagEvent tag) {
        if (tag != null && tag.tagJson != null) {
            if (curType == 2) {
                coinTid = tag.tagJson.tid;
                tv_select_coin.setTextColor(getResources().getColor(R.color.CT_1));
                tv_select_coin.setText(tag.tagJson.name);
            } else {
                // Choosing an exchange resets walletTid and the wallet label to its placeholder,
                // so only the exchange id can reach place_tid.
                if (curType == 3) {
                    exchangeTid = tag.tagJson.tid;
                    tv_select_wallet.setText(getResources().getString(R.string.wallet_select));
                    tv_select_wallet.setTextColor(getResources().getColor(R.color.CT_3));
                    tv_select_exchange.setTextColor(getResources().getColor(R.color.CT_1));
                    tv_select_exchange.setText(tag.tagJson.name);
                    walletTid = "";
                    tv_select_exchange.setVisibility(View.VISIBLE);
                    iv_arrow_exchange.setVisibility(View.VISIBLE);
                    tv_select_wallet.setVisibility(View.INVISIBLE);
                    iv_arrow_wallet.setVisibility(View.INVISIBLE);
                } else {
                    // Wallet branch mirrors the exchange one: the exchange label returns to its
                    // placeholder and is hidden, and exchangeTid is reset below.
                    walletTid = tag.tagJson.tid;
                    tv_select_exchange.setText(getResources().getString(R.string.exchange_select));
                    tv_select_exchange.setTextColor(getResources().getColor(R.color.CT_3));
                    tv_select_wallet.setTextColor(getResources().getColor(R.color.CT_1));
                    tv_select_wallet.setText(tag.tagJson.name);
                    tv_select_exchange.setVisibility(View.INVISIBLE);
                    iv_arrow_exchange.setVisibility(View.INVISIBLE);
                    tv_select_wallet.setVisibility(View.VISIBLE);
                    iv_arrow_wallet.setVisibility(View.VISIBLE);
                    exchangeTid = ""; //表示有wallet了 就不要交易所了
                }
            }
        }
        checkEnable();
    }

    /**
     * tv_done's selected state stands in for enabled. It is selected only when a coin id exists
     * and the volume text is non-empty; price, place and date are not checked. The done click
     * ignores taps while it is unselected.
     */
    private void checkEnable() {
        if (!TextUtils.isEmpty(coinTid) && (!TextUtils.isEmpty(et_volume.getText()))) {
            tv_done.setSelected(true);
        } else {
            tv_done.setSelected(false);
        }
    }


    @OnClick({R.id.back, R.id.ll_wallet, R.id.ll_time,R.id.iv_price_triangle, R.id.ll_exchange, R.id.ll_coin, R.id.ll_price,R.id.tv_unit, R.id.ll_total_price,R.id.tv_total_unit,R.id.iv_total_price_triangle, R.id.tv_done,R.id.iv_delete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The unit-price triangle and its label both open a popup anchored at tv_unit,
            // preselected with the current unit. The picked string replaces the label and is later
            // sent as cost_symbol in price mode.
            case R.id.iv_price_triangle:
            case R.id.tv_unit:
                UIUtils.hideSoftInput(CreatePositionActivity.this);
                CreatePositionUnitWindow unitWindow = new CreatePositionUnitWindow(CreatePositionActivity.this);
                unitWindow.show(tv_unit, new CreatePositionUnitWindow.OnSelectCallback() {
                    @Override
                    public void onSelect(String action) {
                        tv_unit.setText(action);
                    }
                },tv_unit.getText().toString());
                break;
            // Same popup for the total-cost unit. Its label is what the requests send as
            // cost_symbol in total mode.
            case R.id.iv_total_price_triangle:
            case R.id.tv_total_unit:
                UIUtils.hideSoftInput(CreatePositionActivity.this);
                CreatePositionUnitWindow totalUnitWindow = new CreatePositionUnitWindow(CreatePositionActivity.this);
                totalUnitWindow.show(tv_total_unit, new CreatePositionUnitWindow.OnSelectCallback() {
                    @Override
                    public void onSelect(String action) {
                        tv_total_unit.setText(action);
                    }
                },tv_total_unit.getText().toString());
                break;
            // Deletion runs only from the dialog's confirm button. Cancel has a null listener, so
            // it only closes the dialog.
            case R.id.iv_delete: //删除功能
                BHAlertDialog.Builder builder = new BHAlertDialog.Builder(this);
                builder.setCancel("取消", null)
                        .setConfirm("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delete();
                            }
                        })
                        .setMessage("确认删除此持仓记录？")
                        .show();
                break;
            case R.id.ll_time:
                // The picker opens on today's date each time. The chosen year, month and day, as
                // the picker reports them, set both the label and curTime in seconds.
                DatePickerDialog mDialog = new DatePickerDialog(CreatePositionActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        tv_time.setText(BHTimeUtils.getTimeByYearMonthDay(year,month,day));
                        long timeMillis = BHTimeUtils.getTimeMillsByYearMonthDay(year, month, day);
                        curTime  = (int) (timeMillis/1000);
                    }
                },BHTimeUtils.getYear(System.currentTimeMillis()), BHTimeUtils.getMonth(System.currentTimeMillis()),BHTimeUtils.getDay(System.currentTimeMillis()));
                mDialog.show();
                break;

            // Switching to wallet resets exchangeTid and shows the wallet label, then opens the
            // search with type 4. The toggle flags swap only if wallet was not already selected,
            // so a repeated click just reopens the search.
            case R.id.ll_wallet:
                if (!iv_wallet.isSelected()) {
                    iv_wallet.setSelected(true);
                    iv_exchange.setSelected(false);
                    tv_wallet.setSelected(true);
                    tv_exchange.setSelected(false);

                }
                curType = 4;
                exchangeTid = "";   //表示有wallet了 就不要交易所了
                tv_select_exchange.setText(getResources().getString(R.string.exchange_select));
                tv_select_exchange.setTextColor(getResources().getColor(R.color.CT_3));
                tv_select_wallet.setVisibility(View.VISIBLE);
                iv_arrow_wallet.setVisibility(View.VISIBLE);
                tv_select_exchange.setVisibility(View.INVISIBLE);
                iv_arrow_exchange.setVisibility(View.INVISIBLE);
                tv_exchange.setSelected(false);
                ExchangeSearchActivity.open(CreatePositionActivity.this, 4);
                break;
            // Mirror of the wallet case: it resets walletTid, shows the exchange label and opens
            // the search with type 3.
            case R.id.ll_exchange:
                if (!iv_exchange.isSelected()) {
                    iv_exchange.setSelected(true);
                    tv_exchange.setSelected(true);
                    iv_wallet.setSelected(false);
                    tv_wallet.setSelected(false);
                }
                curType = 3;
                walletTid = "";
                tv_select_wallet.setText(getResources().getString(R.string.wallet_select));
                tv_select_wallet.setTextColor(getResources().getColor(R.color.CT_3));
                tv_select_exchange.setVisibility(View.VISIBLE);
                iv_arrow_exchange.setVisibility(View.VISIBLE);
                tv_select_wallet.setVisibility(View.INVISIBLE);
                iv_arrow_wallet.setVisibility(View.INVISIBLE);
                ExchangeSearchActivity.open(CreatePositionActivity.this, 3);
                break;
            case R.id.ll_coin:
                if (mTag == null) {
                    curType = 2;
                    ExchangeSearchActivity.open(CreatePositionActivity.this, 2);
                }
                break;
            // The selected state of iv_price decides two things: which field the done click
            // validates, and how the requests compute cost. The hidden field keeps its text but is
            // ignored.
            case R.id.ll_price:
                if (!iv_price.isSelected()) {
                    iv_price.setSelected(true);
                    tv_price.setSelected(true);
                    iv_total_price.setSelected(false);
                    tv_total_price.setSelected(false);

                    et_price.setVisibility(View.VISIBLE);
                    tv_unit.setVisibility(View.VISIBLE);
                    iv_price_triangle.setVisibility(View.VISIBLE);

                    et_total_price.setVisibility(View.INVISIBLE);
                    tv_total_unit.setVisibility(View.INVISIBLE);
                    iv_total_price_triangle.setVisibility(View.INVISIBLE);
                }
                break;
            // Total mode swaps the visibility the other way round, so only et_total_price and its
            // unit show.
            case R.id.ll_total_price:
                if (!iv_total_price.isSelected()) {
                    iv_total_price.setSelected(true);
                    tv_total_price.setSelected(true);
                    iv_price.setSelected(false);
                    tv_price.setSelected(false);

                    et_total_price.setVisibility(View.VISIBLE);
                    tv_total_unit.setVisibility(View.VISIBLE);
                    iv_total_price_triangle.setVisibility(View.VISIBLE);

                    et_price.setVisibility(View.INVISIBLE);
                    tv_unit.setVisibility(View.INVISIBLE);
                    iv_price_triangle.setVisibility(View.INVISIBLE);
                }
                break;
            // Both numbers are parsed here only to reject bad input before any request is built;
            // the parsed cost is discarded. An empty cost passes and is later sent as 0. Example:
            // volume "abc" shows the number toast, while "0" or "0.00" parses to 0 and is refused.
            case R.id.tv_done:
                if (tv_done.isSelected()) {
                    double volume;
                    try {
                        volume = Double.parseDouble(et_volume.getText().toString().trim());
                        String cost = (iv_price.isSelected() ? et_price : et_total_price).getText().toString().trim();
                        if (!TextUtils.isEmpty(cost)) {
                            Double.parseDouble(cost);
                        }
                    } catch (NumberFormatException e) {
                        ToastUtil.showLENGTH_SHORT("请输入正确的数字");
                        return;
                    }
                    if (volume == 0) {
                        ToastUtil.showLENGTH_SHORT("持仓数量不能为0");
                        return;
                    }

                    //创建
                    if (index == -1){
                        createAsset();
                    }else { //修改
                        updateAsset();
                    }
                }
                break;
        }
    }

    /**
     * Removes the record identified by mTag's tid and item_index; the delete icon is only shown
     * when index is not -1. On success it posts a refresh for coinTid and closes. On error it
     * shows the exception message and the form stays open.
     */
    private void delete(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("coin_tid",mTag.tid);
        jsonObject.put("item_index",index);
        HttpEngine.createAPI(AssetService.class)
                .assetDelete(jsonObject)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onNext(EmptyJson emptyJson) {
                        ToastUtil.show("删除成功");
                        EventBus.getDefault().post(new RefreshAssetsEvent(coinTid));
                        finish();
                    }
                });
    }

    /**
     * Builds the same body as createAsset plus item_index, then calls assetUpdate. The success and
     * error handling also match createAsset.
     */
    private void updateAsset(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("coin_tid",coinTid);
        jsonObject.put("item_index", index);
        //选择"other"时不传 place_tid
        if (!TextUtils.equals("other",exchangeTid) && !TextUtils.equals("other",walletTid)){
            if (TextUtils.isEmpty(exchangeTid)){
                jsonObject.put("place_tid",walletTid);
            }else {
                jsonObject.put("place_tid",exchangeTid);
            }
        }
        // place_ttype follows the exchange/wallet toggle, not which id is filled: 3 when the
        // exchange icon is selected, otherwise 4.
        if (iv_exchange.isSelected()){
            jsonObject.put("place_ttype",3);
        }else {
            jsonObject.put("place_ttype",4);
        }

        // In price mode the cost sent is the total, volume times unit price: a volume of 2.5 at a
        // price of 400 gives cost 1000. In total mode the entered figure is sent unchanged, and an
        // empty field gives 0 in either mode.
        if (iv_price.isSelected()){
            if (!TextUtils.isEmpty(et_price.getText().toString().trim())){
                double cost = Double.parseDouble(et_volume.getText().toString().trim()) * Double.parseDouble(et_price.getText().toString().trim());
                jsonObject.put("cost",cost);
            } else {
                jsonObject.put("cost",0);
            }
            jsonObject.put("cost_symbol",tv_unit.getText().toString());
        }else {
            if (!TextUtils.isEmpty(et_total_price.getText().toString().trim())){
                jsonObject.put("cost",Double.parseDouble(et_total_price.getText().toString().trim()));
            }  else {
                jsonObject.put("cost",0);
            }
            jsonObject.put("cost_symbol",tv_total_unit.getText().toString());
        }

        // These parses do not fail here, because the done click already parsed the same trimmed
        // texts.
        jsonObject.put("balance",Double.parseDouble(et_volume.getText().toString().trim()));
        jsonObject.put("time", curTime);

        jsonObject.put("remark",et_remark.getText().toString());

        // The response is observed on the main thread, so the toast, the event post and finish all
        // run on the UI thread.
        HttpEngine.createAPI(AssetService.class)
                .assetUpdate(jsonObject)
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
                        ToastUtil.show("新建成功");
                        EventBus.getDefault().post(new RefreshAssetsEvent(coinTid));
                        finish();
                    }
                });
    }

    /**
     * Builds the add request: coin, place, cost and unit, balance, time in seconds and remark,
     * using the same rules as updateAsset but without item_index.
     */
    private void createAsset() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("coin_tid",coinTid);
        //选择"other"时不传 place_tid
        if (!TextUtils.equals("other",exchangeTid) && !TextUtils.equals("other",walletTid)){
            if (TextUtils.isEmpty(exchangeTid)){
                jsonObject.put("place_tid",walletTid);
            }else {
                jsonObject.put("place_tid",exchangeTid);
            }
        }
        if (iv_exchange.isSelected()){
            jsonObject.put("place_ttype",3);
        }else {
            jsonObject.put("place_ttype",4);
        }
        // Example in price mode: volume 3 at price 20 sends cost 60 with tv_unit's text as
        // cost_symbol. In total mode a total of 60 is sent as is with tv_total_unit's text.
        if (iv_price.isSelected()){
            if (!TextUtils.isEmpty(et_price.getText().toString().trim())){
                double cost = Double.parseDouble(et_volume.getText().toString().trim()) * Double.parseDouble(et_price.getText().toString().trim());
                jsonObject.put("cost",cost);
            }  else {
                jsonObject.put("cost",0);
            }
            jsonObject.put("cost_symbol",tv_unit.getText().toString());
        }else {
            if (!TextUtils.isEmpty(et_total_price.getText().toString().trim())){
                jsonObject.put("cost",Double.parseDouble(et_total_price.getText().toString().trim()));
            }  else {
                jsonObject.put("cost",0);
            }
            jsonObject.put("cost_symbol",tv_total_unit.getText().toString());
        }

        jsonObject.put("balance",Double.parseDouble(et_volume.getText().toString().trim()));
        jsonObject.put("time", curTime);

        jsonObject.put("remark",et_remark.getText().toString());

        // On success, posts RefreshAssetsEvent with coinTid so subscribers can reload that coin,
        // then closes. On error, the message is shown and the form is kept for another try.
        HttpEngine.createAPI(AssetService.class)
                .assetAdd(jsonObject)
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
                        ToastUtil.show("新建成功");
                        EventBus.getDefault().post(new RefreshAssetsEvent(coinTid));
                        finish();
                    }
                });
    }

    /**
     * Fills the form from a saved record, always in unit-price mode. A null item leaves every
     * field at its initial value, so tv_time stays empty and curTime stays 0.
     */
    private void setPosition(PositionItemJson item){
        if (item != null){
            // The unit price is derived as cost divided by balance: cost 1000 over balance 4 shows
            // 250. A zero balance skips both fields, avoiding division by zero, so the volume is
            // empty and the done button stays unselected until one is typed.
            if (item.balance != 0){
                double d = (item.cost/item.balance);
                et_price.setText(BHUtils.getMarketMoney((float) d));
                et_volume.setText(BHUtils.subZeroAndDot(item.balance));
            }
            //设置单位
            if (!TextUtils.isEmpty(item.cost_symbol)){
                tv_unit.setText(item.cost_symbol);
            }
            //设置交易所或者钱包
            if (item.place_ttype == 3) {
                if (!iv_exchange.isSelected()) {
                    iv_exchange.setSelected(true);
                    tv_exchange.setSelected(true);
                    iv_wallet.setSelected(false);
                    tv_wallet.setSelected(false);
                }
                curType = 3;
                if (item.place != null){
                    exchangeTid = item.place.tid;
                    tv_select_exchange.setText(item.place.name);
                    tv_select_exchange.setVisibility(View.VISIBLE);
                    tv_select_exchange.setTextColor(getResources().getColor(R.color.CT_1));
                }
                tv_select_wallet.setText(getResources().getString(R.string.wallet_select));
                tv_select_wallet.setTextColor(getResources().getColor(R.color.CT_3));
                walletTid = "";
                tv_select_wallet.setVisibility(View.INVISIBLE);
                iv_arrow_wallet.setVisibility(View.INVISIBLE);
            }else {
                if (!iv_wallet.isSelected()) {
                    iv_wallet.setSelected(true);
                    iv_exchange.setSelected(false);
                    tv_wallet.setSelected(true);
                    tv_exchange.setSelected(false);

                }
                curType = 4;
                tv_exchange.setSelected(false);
                if (item.place != null){
                    walletTid = item.place.tid;
                    tv_select_wallet.setText(item.place.name);
                }
                tv_select_exchange.setText(getResources().getString(R.string.exchange_select));
                tv_select_exchange.setTextColor(getResources().getColor(R.color.CT_3));
                tv_select_wallet.setTextColor(getResources().getColor(R.color.CT_1));
                tv_select_exchange.setVisibility(View.INVISIBLE);
                iv_arrow_exchange.setVisibility(View.INVISIBLE);
                tv_select_wallet.setVisibility(View.VISIBLE);
                iv_arrow_wallet.setVisibility(View.VISIBLE);
                exchangeTid = "";   //表示有wallet了 就不要交易所了
            }
            //设置时间
            if (item.time > 0 ){
                tv_time.setText(BHTimeUtils.getWithdrawHistoryTimeFormat(item.time*1000L));
                curTime = (int) item.time;
            }else {
                tv_time.setText(BHTimeUtils.getWithdrawHistoryTimeFormat(System.currentTimeMillis()));
                curTime = (int) (System.currentTimeMillis()/1000L);
            }
            //设置备注
            if (!TextUtils.isEmpty(item.remark)){
                et_remark.setText(item.remark);
            }

            // Puts each cursor after the prefilled text so that editing continues at the end.
            et_price.setSelection(et_price.length());
            et_volume.setSelection(et_volume.length());
            et_remark.setSelection(et_remark.length());
        }
    }
}
