/*
 * Converts sizes between dp, sp and pixels using the given Context's display density. The density
 * is read once and cached in a static field, while sp conversion reads scaledDensity on every
 * call.
 */
package io.ixrizo.community.widget.klineview.utils;

import android.content.Context;

public class DisplayUtils {
	private static float scale = 0;
	private static void initScale(Context context){
		// A scale of 0 means not yet read, so later calls ignore their Context's density.
		if(scale==0){
			scale = context.getResources().getDisplayMetrics().density; 
		}
	}
	
	public static float dip2px(Context context, float dpValue) {
		initScale(context);
		return dpValue*scale;
	}

	public static int px2dip(Context context, float pxValue) {
		initScale(context);
		return (int) (pxValue / scale);
	}
	
	public static int px2sp(Context context, float pxValue) {
		initScale(context);
		return (int) (pxValue/scale);
	}
	
	public static float sp2px(Context context, float spValue) {
		return spValue*context.getResources().getDisplayMetrics().scaledDensity;
	}
}
