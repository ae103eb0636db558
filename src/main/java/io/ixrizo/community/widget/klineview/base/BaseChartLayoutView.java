/*
 * Abstract FrameLayout base for chart views. It gives subclasses text and tinted-image drawing
 * helpers, cached dp-to-pixel and sp-to-pixel conversion, and max/min over value lists that skip
 * the MIN_VALUE sentinel. Construction reads the text colour, text size and isCny flag from XML
 * attributes and creates the Float-keyed caches the conversion helpers depend on. Every text
 * helper takes its size in sp and converts it through sp2px.
 */
package io.ixrizo.community.widget.klineview.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.klineview.utils.DisplayUtils;
import io.ixrizo.community.widget.klineview.utils.DrawImageUtils;
import io.ixrizo.community.widget.klineview.utils.DrawTextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseChartLayoutView extends FrameLayout {
    /**
     * Sentinel for a missing value, equal to Integer.MIN_VALUE as a float. getMaxArray and
     * getMinArray skip it.
     */
    protected static final float MIN_VALUE = -2147483648f;
    /**
     * 是否为人民币
     */
    protected boolean isCny = true;
    protected int textDefaultColor = 0xFF5E5E5E;
    /**
     * 画布高度 宽度
     */
    protected float canvasHeight, canvasWidth;
    /**
     * 文字大小
     */
    protected float textSize;
    protected Context mContext;

    public BaseChartLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBaseChartView(context, attrs);
    }

    public BaseChartLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChartLayoutView(Context context) {
        this(context, null);
    }

    private void initBaseChartView(Context context,
                                   AttributeSet attrs) {
        // ViewGroups skip onDraw by default; clearing the flag lets subclasses draw the chart on
        // this layout.
        this.setWillNotDraw(false);
        this.mContext = context;
        // android.util.ArrayMap exists only from API 19, so older devices use HashMap instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dip2pxMaps = new ArrayMap<>();
            sp2pxMaps = new ArrayMap<>();
            textHeightMaps = new ArrayMap<>();
        } else {
            dip2pxMaps = new HashMap<>();
            sp2pxMaps = new HashMap<>();
            textHeightMaps = new HashMap<>();
        }
        // When built from code with no attributes, textSize stays 0. When inflated from XML,
        // text_sizes defaults to 10.
        if (attrs != null) {
            TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs,
                    R.styleable.BaseChartView);
            textDefaultColor = mTypedArray.getColor(R.styleable.BaseChartView_text_color, textDefaultColor);
            textSize = mTypedArray.getFloat(R.styleable.BaseChartView_text_sizes, 10);
            isCny = mTypedArray.getBoolean(R.styleable.BaseChartView_is_cny, isCny);
            mTypedArray.recycle();
        }
    }

    /**
     * Converts the sp size to pixels before DrawTextUtils draws. setTextR does the same and
     * returns its result.
     */
    protected void setText(String text, float x, float y,
                           Canvas canvas, Paint.Align align, int color, float textSize) {
        DrawTextUtils.setText(text, x, y, canvas, align, color, sp2px(textSize));
    }

    protected float setTextR(String text, float x, float y,
                             Canvas canvas, Paint.Align align, int color, float textSize) {
        return DrawTextUtils.setTextR(text, x, y, canvas, align, color, sp2px(textSize));
    }


    /**
     * Centres the text vertically on y instead of using y as the baseline. With top -12 and bottom
     * 3, baseline = y + 6 - 1.5 = y + 4.5.
     */
    protected void setVerticalText(String text, float x, float y,
                                   Canvas canvas, Paint.Align align, @ColorInt int color, float textSize) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(sp2px(textSize));
        p.setColor(color);
        p.setTextAlign(align);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        float baseLineY = y - top / 2 - bottom / 2;//基线中间点的y轴计算公式
        canvas.drawText(text, x, baseLineY, p);
    }

    /**
     * Decodes the resource on each call and scales it to the rectangle without filtering.
     * DrawImageUtils.drawBg4Bitmap then applies color, and the result is drawn at left/top. Right
     * must exceed left and bottom must exceed top, or createScaledBitmap throws.
     */
    protected void drawImage(Canvas mCanvas, int top, int bottom, int left, int right, int resId, int color) {
        Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);

        Rect fqRect = new Rect();
        fqRect.top = top;
        fqRect.bottom = bottom;
        fqRect.right = right;
        fqRect.left = left;
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mBitmap = Bitmap.createScaledBitmap(mBitmap, fqRect.width(), fqRect.height(), false);
        mBitmap = DrawImageUtils.drawBg4Bitmap(color, mBitmap);
        mCanvas.drawBitmap(mBitmap, fqRect.left, fqRect.top, mPaint);
    }

    /**
     * Keys are boxed floats, so only an exactly equal value reuses an entry.
     */
    private Map<Float, Float> dip2pxMaps;

    private Map<Float, Float> sp2pxMaps;
    private Map<Float, Float> textHeightMaps;

    /**
     * On a cache miss, TypedValue applies the display's sp scaling and the pixel value is stored
     * for later calls.
     */
    protected float sp2px(float spValue) {
        Float px = sp2pxMaps.get(spValue);
        if (px == null) {
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                    mContext.getResources().getDisplayMetrics());
            sp2pxMaps.put(spValue, px);
        }
        return px;
    }


    /**
     * Same caching as sp2px, converting through DisplayUtils.dip2px.
     */
    public float dip2px(float dpValue) {
        Float px = dip2pxMaps.get(dpValue);
        if (px == null) {
            px = DisplayUtils.dip2px(mContext, dpValue);
            dip2pxMaps.put(dpValue, px);
        }
        return px;
    }

    /**
     * Returns the largest non-sentinel value. It returns 0 for an empty list or when the result is
     * still MIN_VALUE. Example: [MIN_VALUE, 3, 1, 5] moves from MIN_VALUE to 3, then to 5.
     */
    protected float getMaxArray(List<Float> array) {
        float max;
        if (array.size() == 0) {
            max = 0;
        } else {
            max = array.get(0);
            for (float i : array) {
                if (i != MIN_VALUE) {
                    if (max > i) {

                    } else {
                        max = i;
                    }
                }
            }
            if (max == MIN_VALUE) {
                max = 0;
            }
        }
        return max;
    }

    /**
     * Returns the smallest non-sentinel value, or 0 if there is none. A sentinel start is swapped
     * for the first real value instead of being compared, because it is lower than ordinary
     * values. Example: [MIN_VALUE, 3, 1, 5] goes MIN_VALUE, then 3, then 1.
     */
    protected float getMinArray(List<Float> array) {

        float min;
        if (array.size() == 0) {
            min = 0;
        } else {
            min = array.get(0);
            for (float i : array) {
                if (i != MIN_VALUE) {
                    if (min == MIN_VALUE) {
                        min = i;
                    } else {
                        if (min < i) {

                        } else {
                            min = i;
                        }
                    }
                }
            }
            if (min == MIN_VALUE) {
                min = 0;
            }
        }
        return min;
    }

    /**
     * Measures the digit "1" through DrawTextUtils at the pixel size of the given sp value.
     */
    public float getTextHeight(float textSize) {
        Float height = textHeightMaps.get(textSize);
        if (height == null) {
            height = DrawTextUtils.getTextHeight("1", sp2px(textSize));
        }
        return height;
    }

}
