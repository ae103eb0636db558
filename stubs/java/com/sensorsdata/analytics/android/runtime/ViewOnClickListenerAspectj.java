package com.sensorsdata.analytics.android.runtime;

import org.aspectj.lang.JoinPoint;

/**
 * Stand-in for the Sensors Analytics AspectJ runtime's ViewOnClickListenerAspectj: the aspect
 * woven after the app's click handlers. Its advices just return; nothing is recorded.
 */
public class ViewOnClickListenerAspectj {

    private static final ViewOnClickListenerAspectj INSTANCE = new ViewOnClickListenerAspectj();

    /** The aspect's single instance, as woven code fetches it. */
    public static ViewOnClickListenerAspectj aspectOf() {
        return INSTANCE;
    }

    /** After a View.OnClickListener's onClick. */
    public void onViewClickAOP(JoinPoint joinPoint) {
    }

    /** After a ButterKnife @OnClick method. */
    public void onButterknifeClickAOP(JoinPoint joinPoint) {
    }
}
