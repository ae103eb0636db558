/*
 * Base for the app's fragments. It registers each instance with the default EventBus from attach
 * until detach. It routes onCreateView, onResume, setUserVisibleHint and onHiddenChanged through
 * the FragmentAspectj analytics aspect, and it can overlay a spinning loading image on the root
 * view. Resume, pause, hide and user-visible-hint changes all feed into pageObserver. pageObserver
 * compares the current skin name with the stored one and calls onThemeChange once per change while
 * the page is visible. Subclasses can override enableProgerss to get the loader and onThemeChange
 * to restyle.
 */
package io.ixrizo.community.ui.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import io.ixrizo.community.R;

import java.lang.reflect.Field;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.SkinCompatManager;

public abstract class BaseFragment extends Fragment{
    /**
     * Join point descriptors are built once by the static initializer, before any instance exists.
     * Each wrapped method passes one to Factory.makeJP so the aspect knows which method ran.
     */
    private static JoinPoint.StaticPart onCreateViewPart = null;
    private static JoinPoint.StaticPart onResumePart = null;
    private static JoinPoint.StaticPart setUserVisibleHintPart = null;
    private static JoinPoint.StaticPart onHiddenChangedPart = null;

    /**
     * The root view is kept from onViewCreated so that onDestroyView can look up the refresh
     * layout inside it.
     */
    private View rootView;
    /**
     * These loader overlay parts stay null unless enableProgerss returns true, and hideProgerss
     * and onDestroyView check for null before using them.
     */
    private ImageView imageView;
    private ValueAnimator animator;
    private ViewGroup viewGroup;

    /**
     * Holds the skin name captured at attach and updated by pageObserver. A mismatch with the
     * current skin means the theme changed since the page last looked.
     */
    private String skinName;

    static {
        initJoinPoints();
    }

    // Static join point descriptors consumed by the analytics aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("BaseFragment.java", BaseFragment.class);
        // Each descriptor records the wrapped method's name, declaring class, colon-separated
        // parameter types and names, and return type.
        onCreateViewPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "io.ixrizo.community.ui.base.BaseFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 49);
        onResumePart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "io.ixrizo.community.ui.base.BaseFragment", "", "", "", "void"),
                103);
        setUserVisibleHintPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setUserVisibleHint", "io.ixrizo.community.ui.base.BaseFragment", "boolean",
                "isVisibleToUser", "", "void"), 146);
        onHiddenChangedPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "io.ixrizo.community.ui.base.BaseFragment", "boolean",
                "hidden", "", "void"), 151);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check avoids a second register call, which EventBus rejects with an exception, if
        // the fragment attaches again while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        skinName = SkinCompatManager.getInstance().getCurSkinName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * BaseFragmentOnCreateViewClosure calls this when the aspect proceeds. Because it is static,
     * it reaches the superclass implementation through the instance method superOnCreateView.
     */
    static final View onCreateViewBody(BaseFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        return fragment.superOnCreateView(inflater, container, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Wraps the arguments in a join point and hands the aspect a closure whose run method
            // produces the view. Whatever the aspect returns is cast to View.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewPart, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // The order target, inflater, container, bundle, join point must match the indexes
            // that BaseFragmentOnCreateViewClosure.run reads back.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) aspectj.fragmentOnCreateViewMethod(new BaseFragmentOnCreateViewClosure(state)
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any throwable from the aspect, checked or not, is rethrown unchanged without a
            // throws clause on this override.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Binding here makes the subclasses' @BindView fields usable from onViewCreated onward.
        ButterKnife.bind(this, view);


        // When the loader is enabled the root view must be a ViewGroup, or the cast throws. The
        // spinner is only attached and started when the root is a FrameLayout, where the CENTER
        // gravity below takes effect.
        if (enableProgerss()) {
            viewGroup = (ViewGroup) view;
            imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.loading);
            imageView.setId(R.id.fragment_view_progress_hub);
            // Turns the image a full 0 to 360 degrees every 1500 ms and restarts forever. A null
            // interpolator makes ValueAnimator spin at a constant, linear speed.
            animator = ValueAnimator.ofFloat(0.0f, 360.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    imageView.setRotation((float) animation.getAnimatedValue());
                }
            });
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(1500);
            animator.setInterpolator(null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
            if (viewGroup instanceof FrameLayout) {
                viewGroup.addView(imageView);
                animator.start();
            }
        }

    }

    public void hideProgerss() {
        // This only acts if the overlay was built. The endless rotation is cancelled before the
        // image is hidden and removed from the root.
        if (viewGroup != null && animator != null) {
            animator.cancel();
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
                viewGroup.removeView(imageView);

            }
        }
    }

    /**
     * A subclass returns true here to get the centered loading spinner in onViewCreated; the
     * default shows none.
     */
    public boolean enableProgerss() {
        return false;
    }

    @Override
    public void onResume() {
        try {
            JoinPoint joinPoint = Factory.makeJP(onResumePart, this, this);
            // The aspect is notified in the finally block after super.onResume and pageObserver,
            // so it still runs if either one throws.
            try {
                super.onResume();
                pageObserver("onResume", true);
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing false means a pause never triggers onThemeChange.
        pageObserver("onPause", false);
    }

    @Override
    public void onDestroyView() {
        try {
            // Before the view is destroyed, its layout manager drops its item views. A null root
            // view or recycler part throws inside the try and is ignored, so teardown continues.
            BHRefreshLayout refreshLayout = (BHRefreshLayout) rootView.findViewById(R.id.refreshlayout);
            if (refreshLayout != null) {
                refreshLayout.getRecyclerView().getLayoutManager().removeAllViews();
            }
        } catch (Exception e) {
        }

        // The spinner repeats forever, so it must be cancelled here or it keeps running after its
        // view is gone.
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        try {
            // Clears the support Fragment's private child and parent manager fields by reflection
            // before the superclass detach. If a field is missing or inaccessible, the exception
            // is printed and detach goes on.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
            Field fragmentManager = Fragment.class.getDeclaredField("mFragmentManager");
            fragmentManager.setAccessible(true);
            fragmentManager.set(this, null);

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Mirrors onAttach, so a detached fragment stops receiving events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            JoinPoint joinPoint = Factory.makeJP(setUserVisibleHintPart, this, this,
                    Conversions.booleanObject(isVisibleToUser));
            try {
                super.setUserVisibleHint(isVisibleToUser);
                // The page counts as visible only when the hint is true and the fragment is not
                // hidden. For example, a true hint while hidden gives false.
                pageObserver("setUserVisibleHint", !isHidden() && isVisibleToUser);
            } finally {
                FragmentAspectj.aspectOf().setUserVisibleHintMethod(joinPoint);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onHiddenChangedPart, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                // Works like setUserVisibleHint: visible means not hidden and the hint is true.
                pageObserver("onHiddenChanged", !hidden && getUserVisibleHint());
            } finally {
                FragmentAspectj.aspectOf().onHiddenChangedMethod(joinPoint);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * When the page is visible and the current name differs from skinName ignoring case, it stores
     * the new name first and then reports night mode, so each change fires once. For example,
     * stored night and current Night counts as no change. The current name has a method called on
     * it, so it must be non-null. A null stored name always counts as a change.
     */
    protected void pageObserver(String from, boolean isVisible) {
        String currentSkinName = SkinCompatManager.getInstance().getCurSkinName();
        if (isVisible && !currentSkinName.equalsIgnoreCase(skinName)) {
            skinName = currentSkinName;
            onThemeChange(SkinCompatManager.getInstance().isNightMode());
        }
    }

    /**
     * True only when the page is not hidden, has the user-visible hint, and Fragment.isVisible
     * holds (added, view attached and shown).
     */
    public boolean isRefreshable() {
        return !isHidden() && getUserVisibleHint() && isVisible();
    }

    /**
     * Override this to restyle for a new skin. pageObserver calls it with the manager's night mode
     * flag.
     */
    @MainThread
    public void onThemeChange(boolean isNightMode) {
    }

    // Guarantees a subscriber method so EventBus registration succeeds for every subclass
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void emptyEvent(EmptyEvent event) {
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(t), so the
        // compiler sees that branch end; the method itself never returns.
        throw (T) thrown;
    }

    /**
     * Static onCreateViewBody cannot call super for another instance, so this instance method
     * forwards to Fragment.onCreateView for it.
     */
    private View superOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
