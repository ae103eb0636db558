/*
 * Lays out clickable mining items in random cells of a fixed-height grid spanning the screen
 * width, and keeps pool entries beyond the cell count in a queue. setData builds the grid, picks
 * distinct cells, inflates one item per shown entry, and starts a ticker that counts every entry
 * down once per second and refreshes each item's state and text. Tapping a ready item plays a
 * sound and flies it out, then asks AirDropApi to collect it. The reply decides whether the slot
 * is refilled from the queue, refilled with the returned pool, or hidden, in which case EventBus
 * events are posted. All items bob together on one shared animator, and onDestory stops the ticker
 * and the animators and releases the sound pool.
 */
package io.ixrizo.community.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsania.base.BaseApplication;

import io.ixrizo.community.R;
import io.ixrizo.community.api.airdrop.AirDropApi;
import io.ixrizo.community.event.AirdropEmptyEvent;
import io.ixrizo.community.event.AirdropRefreshEvent;
import io.ixrizo.community.json.airdrop.MiningPoolJson;
import io.ixrizo.community.utils.BHTimeUtils;
import io.ixrizo.community.utils.ToastUtil;
import io.ixrizo.community.utils.UIUtils;
import io.ixrizo.community.utils.analytics.ReportManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class AirDropMiningView extends ViewGroup {
    private AirDropApi airDropApi;
    /**
     * True only when setData had more entries than grid cells, so dataList holds queued entries
     * waiting for a free slot.
     */
    private boolean isHasMore;

    /**
     * Top-left corner of one grid cell, measured from the padded area's origin before padding and
     * jitter are added.
     */
    class MiningLocation {
        int left;
        int top;
    }

    /**
     * After setData this holds only the entries that are not shown, in order, and reply handling
     * pops from it and appends to it.
     */
    private List<MiningPoolJson> dataList;

    private int itemWidth;
    private int itemHeight;
    /**
     * offset is the gap between grid cells, while realOffset is the width of the random jitter
     * range, centred on zero, that setData gives each item.
     */
    private int offset;
    private int realOffset;
    /**
     * Fixed height used to size the grid, independent of the height this view is measured or laid
     * out at.
     */
    private int viewHeight;
    private int padding;
    private SoundPool soundPool;
    private int soundId;

    public AirDropMiningView(@NonNull Context context) {
        super(context);
        init();
    }

    public AirDropMiningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AirDropMiningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Converts every size from dp once, so layout and animation maths can work in pixels; the bob
     * animator runs 0 to 5 dp and back to 0.
     */
    private void init() {
        airDropApi = new AirDropApi();
        itemWidth = UIUtils.dpToPx(40);
        itemHeight = UIUtils.dpToPx(75);
        offset = UIUtils.dpToPx(15);
        realOffset = UIUtils.dpToPx(25);
        viewHeight = UIUtils.dpToPx(300);
        padding = UIUtils.dpToPx(10);
        animOffset = UIUtils.dpToPx(5);
        animatorOffset = ValueAnimator.ofFloat(0, animOffset, 0);
        soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
        soundId = soundPool.load(BaseApplication.getAppContext(), R.raw.diaoluo, 1);
    }

    /**
     * Forces each child to exactly 40 by 75 dp so the grid maths matches the children's real size,
     * then lets the superclass size this view itself.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            measureChild(child, width, height);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Child i goes into cell indexArray[i], because setData adds children in the same order it
     * fills indexArray and offsetArray. The same jitter shifts both x and y, and padding is added
     * on top. For example, the cell in row 1, column 2 starts 110 dp from the left and 90 dp from
     * the top, and then jitter and 10 dp are added. Nothing is placed until setData has filled
     * indexArray.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (indexArray != null) {
            int width = UIUtils.getScreenWidth();
            int height = viewHeight;
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                int offsetLeft = 0;
                int offsetTop = 0;
                offsetLeft = locations.get(indexArray[i]).left;
                offsetTop = locations.get(indexArray[i]).top;
                int result0 = offsetLeft + offsetArray[i] + padding;
                int result1 = offsetTop + offsetArray[i] + padding;

                int result2 = result0 + childView.getMeasuredWidth();
                int result3 = result1 + childView.getMeasuredHeight();
                childView.layout(result0, result1, result2, result3);
            }
        }
    }

    private int[] offsetArray;
    private int animOffset;
    Random random = new Random();

    /**
     * Returns n distinct ints from [min, max) by rejection sampling, and returns 0..n-1 in order
     * when n is at least max. setData passes max equal to the cell count and n no larger than it,
     * so a full grid uses every cell in order, while a partial one picks random distinct cells.
     * For example, (0, 10, 3) might give [7, 2, 5].
     */
    public int[] randomArray(int min, int max, int n) {
        int[] result = null;
        if (n >= max) {
            result = new int[n];
            for (int i = 0; i < n; i++) {
                result[i] = i;
            }
        } else {

            // count 记录生成的随机数个数
            int count = 0;
            result = new int[n];
            // A drawn number is kept only if no earlier slot holds it; each attempt scans the
            // accepted values, and the loop can finish only while max - min is at least n.
            while (count < n) {
                int num = (int) (Math.random() * (max - min)) + min;
                boolean flag = true;
                for (int j = 0; j < count; j++) {
                    if (num == result[j]) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    result[count] = num;
                    count++;
                }
            }
        }
        return result;
    }

    /**
     * indexArray maps each shown item to its grid cell, and count is how many items are shown,
     * which is the smaller of the cell count and the list size.
     */
    private int[] indexArray;
    private int count;
    /**
     * Half of the grid area's right and bottom edges; animIn makes returning items start from this
     * point.
     */
    private int centerX;
    private int centerY;

    private List<MiningLocation> locations = new ArrayList<>();

    // Splits the area into a grid of item-sized cells
    private void generateLocations(int left, int top, int r, int b) {
        centerX = r / 2;
        centerY = b / 2;
        locations.clear();
        int w = r-left;
        int h = b-top;
        int childVerticalCount = h / (itemHeight+offset);
        int childHorizontalCount = w /  (itemWidth+offset);
        int size = childHorizontalCount * childVerticalCount;
        for (int i = 0; i < childVerticalCount; i++) {
            for (int j = 0; j < childHorizontalCount; j++) {
                MiningLocation location = new MiningLocation();
                location.left = (itemWidth + offset) * j;
                location.top = (itemHeight + offset) * i;
                locations.add(location);
            }
        }
    }

    /**
     * A null or empty list returns early and leaves the current items untouched. Otherwise all old
     * items are dropped and their bob listeners are removed from the shared animator, so it no
     * longer drives the old views.
     */
    public void setData(final List<MiningPoolJson> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        removeAllViews();
        animatorOffset.removeAllUpdateListeners();
        dataList = list;
        generateLocations(0, 0, UIUtils.getScreenWidth() - padding * 2, viewHeight - padding * 2);
        count = locations.size();
        if (count > list.size()) {
            count = list.size();
        }
        indexArray = randomArray(0, locations.size(), count);
        offsetArray = new int[count];
        for (int i = 0; i < count; i++) {
            // Jitter lies in [-realOffset/2, realOffset/2); with realOffset at 50 px that is -25
            // to 24 px.
            offsetArray[i] = random.nextInt(realOffset) - realOffset / 2;
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_mining_item, null);
            ImageView view1 = (ImageView) view.findViewById(R.id.iv_icon);

            view.setTag(list.get(i));
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(list.get(i).cname);
            // refreshStatus also counts the entry down by one second as it renders it.
            refreshStatus(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks further taps on this item until animIn makes it clickable again,
                    // which covers the 300 ms wait and the network call.
                    view.setClickable(false);
                    soundPool.play(soundId, 1, 1, 1, 0, 1);
                    animOut(view);
                    // The delay equals animTime, so the request starts once the fly-out has
                    // finished.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            receiveMining(view);
                        }
                    }, 300);
                }
            });
            // Each item's listener is attached to the one shared animator, so all items bob in
            // step.
            animatorOffset.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setTranslationY((Float) animation.getAnimatedValue());
                }
            });
            // These settings are applied and the shared animator restarted once for each item; it
            // loops every 2 s with no end.
            animatorOffset.setRepeatMode(ValueAnimator.RESTART);
            animatorOffset.setRepeatCount(ValueAnimator.INFINITE);
            animatorOffset.setDuration(2000);
            animatorOffset.setInterpolator(new LinearInterpolator());
            animatorOffset.start();
            addView(view);
        }
        isHasMore = false;
        // Per the List.subList contract, dataList becomes a view backed by the caller's list from
        // index count onward, so later removals and additions also change the caller's list.
        if (count < dataList.size()) {
            dataList = dataList.subList(count, dataList.size());
            isHasMore = true;
        }
        // Any pending tick is removed before the new one is posted, so repeated setData calls
        // don't start parallel tickers.
        removeCallbacks(runnable);
        postDelayed(runnable, 2000);
    }

    /**
     * Each call counts the tagged entry down by one second. While time remains, the item is
     * disabled, dimmed to 40% and shows the countdown; at zero or below it is enabled, fully
     * opaque and shows the mining amount. For example, 1 second left becomes 0 on the next call
     * and the item turns tappable.
     */
    private void refreshStatus(View view) {
        MiningPoolJson json = (MiningPoolJson) view.getTag();
        json.secs_to_recv--;
        ((TextView) view.findViewById(R.id.tv_name)).setText(json.cname);
        TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
        if (json.secs_to_recv > 0) {
            view.setEnabled(false);
            view.setAlpha(0.4f);
            tv_text.setTextColor(getResources().getColor(R.color.CB));
            tv_text.setText(BHTimeUtils.getMiningTime(json.secs_to_recv));
        } else {
            view.setEnabled(true);
            view.setAlpha(1);
            tv_text.setTextColor(getResources().getColor(R.color.CC_5));
            tv_text.setText(json.mining);
        }
    }

    /**
     * First runs 2 s after setData, then reposts itself every second until setData or onDestory
     * removes it. Queued entries are counted down here too, so their countdowns stay current while
     * they are off screen.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view.getTag() instanceof MiningPoolJson) {
                    refreshStatus(view);
                }
            }
            if (isHasMore) {
                for (MiningPoolJson json : dataList) {
                    json.secs_to_recv--;
                }
            }
            postDelayed(runnable, 1000);
        }
    };

    /**
     * With no pool tag, an empty id is reported and requested; results arrive on the main thread.
     */
    private void receiveMining(final View view) {
        MiningPoolJson json = null;
        if (view.getTag() instanceof MiningPoolJson) {
            json = (MiningPoolJson) view.getTag();
        }

        ReportManager.getInstance().clickMining(json != null ? json.mining_id : "");
        airDropApi.receiveMyMining(json != null ? json.mining_id : "").observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<MiningPoolJson>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the error message is shown and the same item flies back in, keeping
                // its old entry.
                ToastUtil.showLENGTH_SHORT(e.getMessage());
                animIn(view);
            }

            @Override
            public void onNext(final MiningPoolJson miningPoolJson) {
                // A reply with an id is a new pool. With a queue, the first queued entry that is
                // ready takes this slot and the reply joins the queue's tail. If none is ready, or
                // there is no queue, the slot shows the reply directly.
                if (miningPoolJson != null && !TextUtils.isEmpty(miningPoolJson.mining_id)) {
                    if (isHasMore) {
                        int index = -1;
                        for (int j = 0; j < dataList.size(); j++) {
                            if (dataList.get(j).secs_to_recv <= 0) {
                                index = j;
                                break;
                            }
                        }
                        if (index == -1) {
                            view.setTag(miningPoolJson);
                            refreshStatus(view);
                            animIn(view);
                            return;
                        }
                        view.setTag(dataList.get(index));
                        refreshStatus(view);
                        animIn(view);
                        dataList.remove(index);
                        dataList.add(miningPoolJson);
                    } else {
                        view.setTag(miningPoolJson);
                        refreshStatus(view);
                        animIn(view);
                    }
                } else {
                    // A reply without an id means no new pool came back, so the queue's head takes
                    // the slot whether or not it is ready.
                    if (isHasMore && dataList.size() > 0) {

                        MiningPoolJson json = dataList.get(0);
                        TextView view1 = (TextView) view.findViewById(R.id.tv_name);

                        view.setTag(json);
                        refreshStatus(view);
                        animIn(view);
                        dataList.remove(0);
                    } else {
                        // With nothing to refill, the item is hidden. AirdropEmptyEvent is posted
                        // only when every child is hidden, and AirdropRefreshEvent is posted on
                        // every pass through this branch.
                        view.setVisibility(GONE);
                        boolean isHasShow = false;
                        for (int j = 0; j < getChildCount(); j++) {
                            if (getChildAt(j).getVisibility() != GONE) {
                                isHasShow = true;
                                break;
                            }
                        }
                        if (!isHasShow) {
                            EventBus.getDefault().post(new AirdropEmptyEvent());
                        }
                        EventBus.getDefault().post(new AirdropRefreshEvent());
                    }

                }
            }
        });
    }

    /**
     * Duration of every fly-in and fly-out; the click handler's 300 ms delay matches it.
     */
    private int animTime = 300;

    /**
     * Moves the item up by its top plus its height, which is just above this view's top edge, and
     * right by the gap between this view's right and the item's right. It hides the item when
     * either animation reaches its end value. The out animators are shared, so starting one
     * cancels any fly-out still running on another item.
     */
    private void animOut(final View view) {
        if (animatorOutY != null) {
            animatorOutY.cancel();
        }
        animatorOutY = ValueAnimator.ofFloat(0, view.getTop() + view.getHeight());
        animatorOutY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY(-(Float) animation.getAnimatedValue());
                if ((Float) animation.getAnimatedValue() == view.getTop() + view.getHeight()) {
                    view.setVisibility(INVISIBLE);
                }
            }

        });
        animatorOutY.setDuration(animTime);
        animatorOutY.setInterpolator(new AccelerateInterpolator());
        animatorOutY.start();

        if (animatorOutX != null) {
            animatorOutX.cancel();
        }
        animatorOutX = ValueAnimator.ofFloat(0, getRight() - view.getRight());
        animatorOutX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationX((Float) animation.getAnimatedValue());
                if ((Float) animation.getAnimatedValue() == getRight() - view.getRight()) {
                    view.setVisibility(INVISIBLE);
                }
            }
        });
        animatorOutX.setDuration(animTime);
        animatorOutX.setInterpolator(new AccelerateInterpolator());
        animatorOutX.start();
    }

    /**
     * Makes the item visible and clickable, then animates it from scale 0, centred on the grid
     * centre, back to its own slot. For example, centreY 420 px, top 300 px and itemHeight 225 px
     * give a start translationY of 420 - 300 - 112 = 8 px.
     */
    private void animIn(final View view) {
        if (animatorY != null) {
            animatorY.cancel();
        }
        view.setVisibility(VISIBLE);
        view.setClickable(true);
        int top = centerY - view.getTop() - itemHeight / 2;
        animatorY = ValueAnimator.ofFloat(top, 0);
        animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        animatorY.setDuration(animTime);
        animatorY.setInterpolator(new AccelerateInterpolator());
        animatorY.start();

        if (animatorX != null) {
            animatorX.cancel();
        }
        top = centerX - view.getLeft() - itemWidth / 2;
        animatorX = ValueAnimator.ofFloat(top, 0);
        animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationX((Float) animation.getAnimatedValue());
            }
        });
        animatorX.setDuration(animTime);
        animatorX.setInterpolator(new AccelerateInterpolator());
        animatorX.start();

        if (animatorScale != null) {
            animatorScale.cancel();
        }
        animatorScale = ValueAnimator.ofFloat(0, 1);
        animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleX((Float) animation.getAnimatedValue());
                view.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        animatorScale.setDuration(animTime);
        animatorScale.setInterpolator(new AccelerateInterpolator());
        animatorScale.start();
    }

    /**
     * One set of animators is shared by the whole view, so each new fly-in or fly-out cancels the
     * one before it.
     */
    ValueAnimator animatorY;
    ValueAnimator animatorX;
    ValueAnimator animatorScale;
    ValueAnimator animatorOutX;
    ValueAnimator animatorOutY;
    ValueAnimator animatorOffset;

    /**
     * The owner has to call this when done, or the ticker and the endless bob animator keep
     * running and the sound pool is never released.
     */
    public void onDestory() {
        // Cancelling the shared bob animator stops the bobbing of every item at once.
        if (animatorOffset != null) {
            animatorOffset.cancel();
        }
        if (animatorY != null) {
            animatorY.cancel();
        }
        if (animatorX != null) {
            animatorX.cancel();
        }
        if (animatorScale != null) {
            animatorScale.cancel();
        }
        if (animatorOutX != null) {
            animatorOutX.cancel();
        }
        if (animatorOutY != null) {
            animatorOutY.cancel();
        }
        removeCallbacks(runnable);
        soundPool.release();
    }
}
