/*
 * Sends user-interaction analytics events to two places: the Sensors Data SDK through its shared
 * instance, and the app's own backend through report(). Each tracking method builds a JSONObject
 * of event properties and passes it to SensorsDataAPI. It then wraps the same object as {"event":
 * name, "properties": object} and hands it to report, which converts it to a fastjson object and
 * sends it through BaseService.dataReport. The class keeps two pieces of state: a lazily created
 * singleton and a map of timer start times that trackTimerBegin writes and trackTimerEnd reads.
 * That means a begin call must come before the matching end call for the same event name.
 */
package io.ixrizo.community.utils.analytics;

import android.os.SystemClock;

import cn.galbelor.appbase.network.HttpEngine;

import com.alibaba.fastjson.JSON;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.ixrizo.community.AppController;
import io.ixrizo.community.api.config.BaseService;
import io.ixrizo.community.json.EmptyJson;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Every public tracking method wraps its work in try/catch and only prints the stack trace, so a
 * failure stops the rest of that call and never reaches the caller.
 */
public class ReportManager {
    /**
     * Created on the first getInstance call and then returned from this static field on every
     * later call.
     */
    private static ReportManager sInstance;
    /**
     * Maps an event name to the SystemClock.elapsedRealtime() value in milliseconds recorded when
     * its timer began. A second begin for the same name overwrites the earlier start, and this
     * class never removes entries.
     */
    private HashMap<String, Long> mTimeMap = new HashMap<>();

    /**
     * Private so that instances come only from getInstance.
     */
    private ReportManager() {
    }

    /**
     * Lazy initialization: the check and the assignment happen without any locking, and the same
     * instance is returned once the field is set.
     */
    public static ReportManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportManager();
        }

        return sInstance;
    }

    /**
     * Starts the SDK's own timer for the event and also records a local start time, which
     * trackTimerEnd uses to compute the duration sent to the backend.
     */
    public void trackTimerBegin(String event) {
        try {
            SensorsDataAPI.sharedInstance().trackTimerBegin(event);
            // This runs after the SDK call, so if that call throws, no local start is stored for
            // the event. elapsedRealtime is monotonic and keeps counting during deep sleep, so
            // changing the wall clock does not skew the measured duration.
            mTimeMap.put(event, SystemClock.elapsedRealtime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the SDK timer with the caller's properties and then reports the locally measured
     * duration to the backend. The caller's JSONObject is changed in place: it gains an
     * event_duration key.
     */
    public void trackTimerEnd(String event, JSONObject object) {
        try {
            // The SDK is told first, so it has already received the end event even if the local
            // duration calculation below fails.
            SensorsDataAPI.sharedInstance().trackTimerEnd(event, object);

            JSONObject timeObject = new JSONObject();
            timeObject.put("event", event);
            // Example: a begin at elapsedRealtime 10000 and an end at 12500 give event_duration
            // 2500 ms. If no begin was recorded for this name, get returns null and unboxing it
            // throws a NullPointerException. That is caught below, so nothing goes to the backend.
            object.put("event_duration", SystemClock.elapsedRealtime() - mTimeMap.get(event));
            timeObject.put("properties", object);
            // The backend payload has the shape {"event": name, "properties": {...,
            // "event_duration": ms}}.
            report(timeObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Template for the click methods below: track with the SDK first, then report the same
     * properties wrapped in an envelope. With Android's org.json, putting a null String removes
     * the key, so a null refer or pid is simply absent from the payload.
     */
    public void clickPost(String refer, String pid) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("pid", pid);
            SensorsDataAPI.sharedInstance().track("ClickPost", object);

            // The envelope nests the very same properties object that was passed to the SDK, so
            // the backend receives identical property keys and values.
            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickPost");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-step pattern as clickPost, with the tag id stored under "tid".
     */
    public void clickTag(String refer, String tid) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("tid", tid);
            SensorsDataAPI.sharedInstance().track("ClickTag", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickTag");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, with the user id stored under "uid".
     */
    public void clickUser(String refer, String uid) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("uid", uid);
            SensorsDataAPI.sharedInstance().track("ClickUser", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickUser");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pnum is stored as a JSON number, not as a string.
     */
    public void refreshRecommend(int pnum) {
        try {
            JSONObject object = new JSONObject();
            object.put("pnum", pnum);
            SensorsDataAPI.sharedInstance().track("RefreshRecommend", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "RefreshRecommend");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No properties are collected, so both the SDK and the backend receive an empty properties
     * object ({}).
     */
    public void recFollowListShow() {
        try {
            JSONObject object = new JSONObject();
            SensorsDataAPI.sharedInstance().track("RecFollowListShow", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "RecFollowListShow");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rec_count is stored as a JSON number under that exact key.
     */
    public void recFollowListChange(int rec_count) {
        try {
            JSONObject object = new JSONObject();
            object.put("rec_count", rec_count);
            SensorsDataAPI.sharedInstance().track("RecFollowListChange", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "RecFollowListChange");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like recFollowListShow, this sends an empty properties object.
     */
    public void recFollowListDelete() {
        try {
            JSONObject object = new JSONObject();
            SensorsDataAPI.sharedInstance().track("RecFollowListDelete", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "RecFollowListDelete");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The int type is stored under the key "favor_type"; this class assigns no meaning to its
     * values.
     */
    public void clickFavorPost(String refer, String pid, int type) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("pid", pid);
            object.put("favor_type", type);
            SensorsDataAPI.sharedInstance().track("ClickFavorPost", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickFavorPost");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors clickFavorPost for comments, keyed by "cid" instead of "pid".
     */
    public void clickFavorComment(String refer, String cid, int type) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("cid", cid);
            object.put("favor_type", type);
            SensorsDataAPI.sharedInstance().track("ClickFavorComment", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickFavorComment");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same refer and pid shape as clickPost, under a different event name.
     */
    public void clickSharePost(String refer, String pid) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("pid", pid);
            SensorsDataAPI.sharedInstance().track("ClickSharePost", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickSharePost");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same refer and pid shape, recorded as ClickCollectPost.
     */
    public void clickCollectPost(String refer, String pid) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("pid", pid);
            SensorsDataAPI.sharedInstance().track("ClickCollectPost", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickCollectPost");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The float ratio is widened to double by JSONObject.put. A NaN or infinite ratio makes put
     * throw JSONException before anything is tracked, so neither destination receives the event.
     */
    public void clickCreateComment(String refer, String pid, String cid, int length, float ratio, int ctype) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("pid", pid);
            object.put("cid", cid);
            object.put("length", length);
            object.put("ratio", ratio);
            object.put("ctype", ctype);
            SensorsDataAPI.sharedInstance().track("ClickCreateComment", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickCreateComment");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tids is nested as a JSON array inside properties, so the backend gets the list as a real
     * array rather than a string. As with ratio in clickCreateComment, a non-finite ratio stops
     * the whole call.
     */
    public void clickCreatePost(String refer, int type, String pid, int length, float ratio, JSONArray tids) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("type", type);
            object.put("pid", pid);
            object.put("length", length);
            object.put("ratio", ratio);
            object.put("tids", tids);
            SensorsDataAPI.sharedInstance().track("ClickCreatePost", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickCreatePost");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same refer and uid shape as clickUser, recorded as ClickFollowUser.
     */
    public void clickFollowUser(String refer, String uid) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("uid", uid);
            SensorsDataAPI.sharedInstance().track("ClickFollowUser", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickFollowUser");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same refer and tid shape as clickTag, recorded as ClickJoinTag.
     */
    public void clickJoinTag(String refer, String tid) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("tid", tid);
            SensorsDataAPI.sharedInstance().track("ClickJoinTag", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickJoinTag");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pair id is stored under the key "xch_pair_id", matching the parameter name.
     */
    public void clickAddPair(String refer, String xch_pair_id) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("xch_pair_id", xch_pair_id);
            SensorsDataAPI.sharedInstance().track("ClickAddPair", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickAddPair");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same properties as clickAddPair, recorded as ClickPair.
     */
    public void clickPair(String refer, String xch_pair_id) {
        try {
            JSONObject object = new JSONObject();
            object.put("refer", refer);
            object.put("xch_pair_id", xch_pair_id);
            SensorsDataAPI.sharedInstance().track("ClickPair", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickPair");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty properties object.
     */
    public void clickMarketTab() {
        try {
            JSONObject object = new JSONObject();
            SensorsDataAPI.sharedInstance().track("ClickMarketTab", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickMarketTab");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The search word is sent as given, with no trimming or length limit in this method.
     */
    public void clickSearch(String word) {
        try {
            JSONObject object = new JSONObject();
            object.put("word", word);
            SensorsDataAPI.sharedInstance().track("ClickSearch", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickSearch");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The int type is stored under "bb_type", not "type".
     */
    public void clickBB(int type, String pid) {
        try {
            JSONObject object = new JSONObject();
            object.put("bb_type", type);
            object.put("pid", pid);
            SensorsDataAPI.sharedInstance().track("ClickBB", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickBB");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the banner id is sent; unlike most click events, there is no refer property.
     */
    public void clickBanner(String bid) {
        try {
            JSONObject object = new JSONObject();
            object.put("bid", bid);
            SensorsDataAPI.sharedInstance().track("ClickBanner", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickBanner");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty properties object.
     */
    public void clickAirDrop() {
        try {
            JSONObject object = new JSONObject();
            SensorsDataAPI.sharedInstance().track("ClickAirDrop", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickAirDrop");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key "missionId" is camel case, unlike the snake-case keys used by most other events.
     */
    public void clickMission(String missionId) {
        try {
            JSONObject object = new JSONObject();
            object.put("missionId", missionId);
            SensorsDataAPI.sharedInstance().track("ClickMission", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickMission");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the camel-case key "miningId".
     */
    public void clickMining(String miningId) {
        try {
            JSONObject object = new JSONObject();
            object.put("miningId", miningId);
            SensorsDataAPI.sharedInstance().track("ClickMining", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickMining");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * status is stored as a JSON number alongside missionId.
     */
    public void clickMissionFinish(String missionId, int status) {
        try {
            JSONObject object = new JSONObject();
            object.put("missionId", missionId);
            object.put("status", status);
            SensorsDataAPI.sharedInstance().track("ClickMissionFinish", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickMissionFinish");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty properties object.
     */
    public void clickWalletList() {
        try {
            JSONObject object = new JSONObject();
            SensorsDataAPI.sharedInstance().track("ClickWalletList", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickWalletList");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty properties object.
     */
    public void clickPVTWallet() {
        try {
            JSONObject object = new JSONObject();
            SensorsDataAPI.sharedInstance().track("ClickPVTWallet", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickPVTWallet");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The wallet id is stored under "wid"; the withdraw events below use the same key.
     */
    public void clickWallet(String wid) {
        try {
            JSONObject object = new JSONObject();
            object.put("wid", wid);
            SensorsDataAPI.sharedInstance().track("ClickWallet", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickWallet");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wid property, recorded as ClickWithdraw.
     */
    public void clickWithdraw(String wid) {
        try {
            JSONObject object = new JSONObject();
            object.put("wid", wid);
            SensorsDataAPI.sharedInstance().track("ClickWithdraw", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickWithdraw");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wid property, recorded as ClickWithdrawApply.
     */
    public void clickWithdrawApply(String wid) {
        try {
            JSONObject object = new JSONObject();
            object.put("wid", wid);
            SensorsDataAPI.sharedInstance().track("ClickWithdrawApply", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickWithdrawApply");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wid property, recorded as ClickWithdrawHistory.
     */
    public void clickWithdrawHistory(String wid) {
        try {
            JSONObject object = new JSONObject();
            object.put("wid", wid);
            SensorsDataAPI.sharedInstance().track("ClickWithdrawHistory", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickWithdrawHistory");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same wid property, recorded as ClickWithdrawHistoryDetail.
     */
    public void clickWithdrawHistoryDetail(String wid) {
        try {
            JSONObject object = new JSONObject();
            object.put("wid", wid);
            SensorsDataAPI.sharedInstance().track("ClickWithdrawHistoryDetail", object);

            JSONObject clickObject = new JSONObject();
            clickObject.put("event", "ClickWithdrawHistoryDetail");
            clickObject.put("properties", object);
            report(clickObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The refer argument is stored under the key "sr", not "refer". The event name
     * SharePostRealSuccess also differs from the method name, so backend queries must use the
     * string shown here.
     */
    public void sharePostSuccess(String pid, String refer) {
        try {
            JSONObject object = new JSONObject();
            object.put("pid", pid);
            // Note the parameter order: pid comes first and refer second, the reverse of the click
            // methods.
            object.put("sr", refer);
            SensorsDataAPI.sharedInstance().track("SharePostRealSuccess", object);

            JSONObject timeObject = new JSONObject();
            timeObject.put("event", "SharePostRealSuccess");
            timeObject.put("properties", object);
            report(timeObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as sharePostSuccess: cid plus refer stored as "sr".
     */
    public void shareCommentSuccess(String cid, String refer) {
        try {
            JSONObject object = new JSONObject();
            object.put("cid", cid);
            object.put("sr", refer);
            SensorsDataAPI.sharedInstance().track("ShareCommentRealSuccess", object);

            JSONObject timeObject = new JSONObject();
            timeObject.put("event", "ShareCommentRealSuccess");
            timeObject.put("properties", object);
            report(timeObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as sharePostSuccess: tid plus refer stored as "sr".
     */
    public void shareTagSuccess(String tid, String refer) {
        try {
            JSONObject object = new JSONObject();
            object.put("tid", tid);
            object.put("sr", refer);
            SensorsDataAPI.sharedInstance().track("ShareTagRealSuccess", object);

            JSONObject timeObject = new JSONObject();
            timeObject.put("event", "ShareTagRealSuccess");
            timeObject.put("properties", object);
            report(timeObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * price_symbol is read from AppController when the call is made, so the unit sent is whichever
     * one is active at that moment. A NaN or infinite total_value makes put throw, and nothing is
     * sent.
     */
    public void clickAsset(double total_value) {
        try {
            JSONObject object = new JSONObject();
            object.put("total_value", total_value);
            // If AppController.getInstance() or its unit lookup throws, the catch below swallows
            // the error and the event is not tracked anywhere.
            object.put("price_symbol", AppController.getInstance().getMarketCoinUnit());
            SensorsDataAPI.sharedInstance().track("ClickAsset", object);

            JSONObject timeObject = new JSONObject();
            timeObject.put("event", "ClickAsset");
            timeObject.put("properties", object);
            report(timeObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same properties as clickAsset, recorded as ClickAssetAddMore.
     */
    public void clickAssetAddMore(double total_value) {
        try {
            JSONObject object = new JSONObject();
            object.put("total_value", total_value);
            object.put("price_symbol", AppController.getInstance().getMarketCoinUnit());
            SensorsDataAPI.sharedInstance().track("ClickAssetAddMore", object);

            JSONObject timeObject = new JSONObject();
            timeObject.put("event", "ClickAssetAddMore");
            timeObject.put("properties", object);
            report(timeObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same properties as clickAsset, recorded as ClickAssetRecordCost.
     */
    public void clickAssetRecordCost(double total_value) {
        try {
            JSONObject object = new JSONObject();
            object.put("total_value", total_value);
            object.put("price_symbol", AppController.getInstance().getMarketCoinUnit());
            SensorsDataAPI.sharedInstance().track("ClickAssetRecordCost", object);

            JSONObject timeObject = new JSONObject();
            timeObject.put("event", "ClickAssetRecordCost");
            timeObject.put("properties", object);
            report(timeObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one event envelope to the backend. This method has no try/catch of its own, so a
     * synchronous failure here goes to the calling method's catch block.
     */
    private void report(JSONObject object) {
        // Converts from org.json to fastjson by serializing to a string and parsing it back,
        // because dataReport is given fastjson's JSONObject type. Numbers and nested arrays
        // survive as JSON values.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(object.toString());
        // A BaseService is created from HttpEngine on every call, and subscribe is what actually
        // triggers the dataReport request. The returned subscription is not kept, so the request
        // cannot be cancelled from here.
        HttpEngine.getInstance().create(BaseService.class)
                .dataReport(jsonObject)
                .subscribe(new Subscriber<EmptyJson>() {
                    // Completion needs no action, because the reply carries no data this class
                    // uses.
                    @Override
                    public void onCompleted() {

                    }

                    // Overriding onError keeps RxJava 1 from raising
                    // OnErrorNotImplementedException when a request fails. The empty body means a
                    // failed report is dropped without a retry or a log.
                    @Override
                    public void onError(Throwable e) {

                    }

                    // EmptyJson is the response type; the reply body is ignored.
                    @Override
                    public void onNext(EmptyJson emptyJson) {

                    }
                });
    }


}
