package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Stand-in for the Sensors Analytics AspectJ runtime's FragmentAspectj: the aspect woven into the
 * app's fragments. The around advice runs the woven body and hands back its result; the after
 * advices just return. Nothing is recorded.
 */
public class FragmentAspectj {

    private static final FragmentAspectj INSTANCE = new FragmentAspectj();

    /** The aspect's single instance, as woven code fetches it. */
    public static FragmentAspectj aspectOf() {
        return INSTANCE;
    }

    /** Around onCreateView: runs the fragment's own onCreateView and returns its view. */
    public Object fragmentOnCreateViewMethod(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }

    /** After onResume. */
    public void onResumeMethod(JoinPoint joinPoint) {
    }

    /** After setUserVisibleHint. */
    public void setUserVisibleHintMethod(JoinPoint joinPoint) {
    }

    /** After onHiddenChanged. */
    public void onHiddenChangedMethod(JoinPoint joinPoint) {
    }
}
