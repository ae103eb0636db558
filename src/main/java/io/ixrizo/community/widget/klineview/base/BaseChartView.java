/*
 * Abstract View base for charts. It provides text drawing with sizes in sp, tinted image drawing,
 * cached dp-to-pixel and sp-to-pixel conversion, and max/min over value lists that ignore the
 * MIN_VALUE sentinel. Construction reads the text colour, text size and isCny from XML attributes
 * and creates the caches before any helper runs. Both pixel conversions go through DisplayUtils.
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
import android.view.View;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.klineview.utils.DisplayUtils;
import io.ixrizo.community.widget.klineview.utils.DrawImageUtils;
import io.ixrizo.community.widget.klineview.utils.DrawTextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础图表 View
 */
public abstract class BaseChartView extends View {
    /**
     * Marks a missing value. It equals Integer.MIN_VALUE as a float and is skipped when finding
     * max and min.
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
    /**
     * Kept for resource and display-metric lookups by the helpers below.
     */
    protected Context mContext;

    public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBaseChartView(context, attrs);
    }

    public BaseChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChartView(Context context) {
        this(context, null);
    }

    private void initBaseChartView(Context context,
                                   AttributeSet attrs) {
        this.mContext = context;
        // ArrayMap is only available from API 19; earlier versions get a HashMap, which behaves
        // the same for these caches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dip2pxMaps = new ArrayMap<>();
            sp2pxMaps = new ArrayMap<>();
            textHeightMaps = new ArrayMap<>();
        } else {
            dip2pxMaps = new HashMap<>();
            sp2pxMaps = new HashMap<>();
            textHeightMaps = new HashMap<>();
        }
        // Without attributes the field defaults hold and textSize stays 0. With attributes,
        // text_sizes falls back to 10.
        if (attrs != null) {
            TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs,
                    R.styleable.BaseChartView);
            textDefaultColor = mTypedArray.getColor(R.styleable.BaseChartView_text_color, textDefaultColor);
            textSize = mTypedArray.getFloat(R.styleable.BaseChartView_text_sizes, 10);
            isCny = mTypedArray.getBoolean(R.styleable.BaseChartView_is_cny, isCny);
            // The TypedArray is returned to the pool once all three attributes are read.
            mTypedArray.recycle();
        }
    }

    protected void setText(String text, float x, float y,
                           Canvas canvas, Paint.Align align, int color, float textSize) {
        // Takes the size in sp and passes the pixel value to DrawTextUtils.
        DrawTextUtils.setText(text, x, y, canvas, align, color, sp2px(textSize));
    }

    protected float setTextR(String text, float x, float y,
                             Canvas canvas, Paint.Align align, int color, float textSize) {
        // Returns whatever DrawTextUtils.setTextR reports after drawing with the converted size.
        return DrawTextUtils.setTextR(text, x, y, canvas, align, color, sp2px(textSize));
    }


    protected void setVerticalText(String text, float x, float y,
                                          Canvas canvas, Paint.Align align, @ColorInt int color, float textSize) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(sp2px(textSize));
        p.setColor(color);
        p.setTextAlign(align);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        // Shifts the baseline by the font box's midpoint so the text is centred on y. For example,
        // top -12 and bottom 3 put the baseline at y + 4.5.
        float baseLineY = y - top / 2 - bottom / 2;//基线中间点的y轴计算公式
        canvas.drawText(text, x, baseLineY, p);
    }

    /**
     * Scales the decoded resource to (right - left) by (bottom - top) without filtering. It then
     * tints the bitmap through DrawImageUtils.drawBg4Bitmap and draws it at the top-left corner. A
     * zero or negative size makes createScaledBitmap throw.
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
     * Pixel caches keyed by boxed float; only an exactly equal value reuses an entry.
     */
    private Map<Float, Float> dip2pxMaps;

    private Map<Float, Float> sp2pxMaps;
    private Map<Float, Float> textHeightMaps;

    /**
     * On a miss, converts via DisplayUtils.sp2px and stores the result, so repeated sizes skip the
     * conversion.
     */
    protected float sp2px(float spValue) {
        Float px = sp2pxMaps.get(spValue);
        if (px == null) {
            px = DisplayUtils.sp2px(mContext, spValue);
            sp2pxMaps.put(spValue, px);
        }
        return px;
    }


    /**
     * Same scheme as sp2px, using DisplayUtils.dip2px.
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
     * Returns 0 for an empty list or when the running maximum stays MIN_VALUE. Otherwise it
     * returns the largest non-sentinel value; for example, [4, MIN_VALUE, 9, 2] gives 9.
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
     * Returns the smallest non-sentinel value, or 0 when the list is empty or has none.
     */
    protected float getMinArray(List<Float> array) {

        float min;
        if (array.size() == 0) {
            min = 0;
        } else {
            min = array.get(0);
            for (float i : array) {
                // A sentinel start is replaced outright and never compared, because it is lower
                // than ordinary values. Example: [MIN_VALUE, 3, 1, 5] yields 1.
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
     * Height of the digit "1" as measured by DrawTextUtils at the converted pixel size.
     */
    public float getTextHeight(float textSize) {
        Float height = textHeightMaps.get(textSize);
        if (height == null) {
            height = DrawTextUtils.getTextHeight("1", sp2px(textSize));
        }
        return height;
    }

}
