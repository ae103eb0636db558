/*
 * Draws a horizontally scrolling candlestick chart together with its price overlays and one footer
 * indicator. drawKLine walks the quotes from offset up to maxWidthNum and draws each candle's body
 * and wicks. It labels the first candle that holds the window's highest high and the first that
 * holds its lowest low. It then adds MA or BOLL lines on top and the volume, MACD, KDJ, RSI, BIAS
 * or CCI series chosen by TARGET_FOOTER_INDEX at the bottom. setKLMaxAndMin computes the price
 * range minKL/maxKL for the same window and stores the raw extremes in high and low, so the
 * high/low labels only appear when it has run for the current offset and window.
 */
package io.ixrizo.community.widget.klineview.view.kview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import io.ixrizo.community.widget.klineview.bean.QuotationBean;
import io.ixrizo.community.widget.klineview.model.TargetManager;
import io.ixrizo.community.widget.klineview.utils.NumberUtils;

/**
 * K 线图视图（带滑动）
 */
public class KLineScollView extends BaseKlineBarView {

    /**
     * Raw extreme high of the visible candles, captured before the range is widened for overlays
     * and padded, so drawKLine can find the exact candle holding it with an equality test on
     * values copied from the same beans.
     */
    private double high;
    private double low;

    public KLineScollView(Context context) {
        this(context, null);
    }

    public KLineScollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KLineScollView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawKLine(Canvas mCanvas) {
        // maxWidthNum is an exclusive end index into mDatas rather than a count of candles, and
        // the loop is also capped by mDatas.size().
        final int len = maxWidthNum;
        // Stays 0 when the touch position lies over no visible candle.
        int indicateLineIndex = 0; // 指示线上拉出的TextView值所在的数组标识位
        // The -1 start values fail the "> 0" checks below, so the first visible candle opens no
        // line segment.
        float lastY5 = -1;
        float lastY10 = -1;
        float lastY30 = -1;

        float lastVoY5 = -1;
        float lastVoY10 = -1;

        // Reset on every draw so no segment starts from a point left over from the previous frame.
        lastX = -1;
        // X positions are absolute over the whole data set: candle i starts at bottomRect.left + i
        // * kLWidth, e.g. offset 10 and kLWidth 20 put the first drawn candle 200px right of the
        // left edge.
        float startX = bottomRect.left + offset * kLWidth;
        float diffY = -1, deaY = -1;

        //画底部滑动指标线
        float kY = -1;
        float dY = -1;
        float jY = -1;
        float rsi6Y = -1;
        float bias6Y = -1;
        float bias12Y = -1;
        float bias24Y = -1;
        float cciY = -1;

        // A flat candle (close == open) takes the colour of the most recent rising or falling
        // candle; before any such candle it defaults to the fall colour.
        boolean isFall = true;
        // Created once on first draw and kept in the field for later frames.
        if (indexLineVerticalPaint == null) {
            indexLineVerticalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            indexLineVerticalPaint.setStrokeWidth(dip2px(0.5f));
            indexLineVerticalPaint.setColor(indexLineColor);
            indexLineVerticalPaint.setStyle(Paint.Style.FILL);
        }
        // These flags make sure only the first candle matching the extreme gets a label when
        // several candles share the same high or low.
        boolean isLowStop = false;
        boolean isHighStop = false;
        for (int i = offset; i < len && i < mDatas.size(); i++) {
            final QuotationBean mQuotationBean = mDatas.get(i);
            final double open = mQuotationBean.getOpen();// 开
            final double close = mQuotationBean.getClose(); // 收
            final double high = mQuotationBean.getHigh();//最高
            final double low = mQuotationBean.getLow();//最低
            final double volume = mQuotationBean.getVolume();
            final float highY = getCutoffKLY(high);
            final float lowY = getCutoffKLY(low);
            float openY = getCutoffKLY(open);
            float closeY = getCutoffKLY(close);
            // Horizontal centre of the candle, used for the wicks, overlay line points, MACD bars
            // and indicator snapping.
            float teamLastX = startX + kLWidth / 2;
            float avgY5 = 0;
            float avgY10 = 0;
            float avgY30 = 0;
            Paint mDrawPaint;
            if (close < open) {
                isFall = true;
                mDrawPaint = mFallPaint;
            } else if (close > open) {
                isFall = false;
                mDrawPaint = mRisePaint;
            } else {
                if (isFall) {
                    mDrawPaint = mFallPaint;
                } else {
                    mDrawPaint = mRisePaint;
                }
            }
            float kLstartX = startX;
            float endX = startX + kLWidth;

            // Insetting 0.5dp on each side leaves a 1dp gap between neighbouring bodies.
            kLstartX = kLstartX + dip2px(0.5f);
            endX = endX - dip2px(0.5f);
            // Screen Y grows downward, so a rising candle has closeY above openY. A body under 1dp
            // tall is stretched to exactly 1dp around its centre, e.g. openY 100 and closeY 99.6
            // become 99.8 ± 0.5dp.
            if (close > open) {
                if (openY - closeY < dip2px(1f)) {
                    float centerY = (closeY + openY) / 2;
                    openY = centerY + dip2px(0.5f);
                    closeY = centerY - dip2px(0.5f);

                }

                mCanvas.drawRect(kLstartX, closeY, endX,
                        openY, mDrawPaint);
            } else {
                // Falling and flat candles land here; a flat candle has a difference of 0 and is
                // drawn as a 1dp bar.
                if (closeY - openY < dip2px(1f)) {
                    float centerY = (closeY + openY) / 2;
                    closeY = centerY + dip2px(0.5f);
                    openY = centerY - dip2px(0.5f);

                }
                mCanvas.drawRect(kLstartX, openY, endX, closeY,
                        mDrawPaint);
            }

            // Compares against the field set by setKLMaxAndMin; the local high shadows it, so
            // this. is required.
            if (high == this.high) {
                if (!isHighStop) {
                    isHighStop = true;
                    if (darkPaint == null) {
                        darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        darkPaint.setColor(highAndLowIndicateColor);
                        darkPaint.setStyle(Paint.Style.FILL);
                        darkPaint.setStrokeWidth(dip2px(0.5f));
                    }
                    // topRect.centerX() is shifted by offset * kLWidth into the same absolute
                    // coordinates as teamLastX. Candles left of the centre get a leader line to
                    // the right with left-aligned text, the others a leader to the left with
                    // right-aligned text, so the label extends toward the middle of the chart.
                    if (teamLastX < topRect.centerX() + offset * kLWidth) {
                        float x = teamLastX + dip2px(15f);
                        // The leader's end is pushed right to at least this sum, so the label
                        // never starts left of it even for candles near the left edge.
                        float xlineWidht = XLineLeftWidth + bottomRect.left + offsetWidth;
                        if (x < xlineWidht) {
                            x = xlineWidht;
                        }
                        mCanvas.drawLine(teamLastX, highY, x, highY, darkPaint);
                        // Adding half the text height to highY as the baseline roughly centres the
                        // price label on the leader line.
                        setText(NumberUtils.getMarketMoney(high), x + dip2px(5), highY + getTextHeight(textSize) / 2, mCanvas, Paint.Align.LEFT, highAndLowIndicateColor, textSize);
                    } else {
                        mCanvas.drawLine(teamLastX - dip2px(15f), highY, teamLastX, highY, darkPaint);
                        setText(NumberUtils.getMarketMoney(high), teamLastX - dip2px(20), highY + getTextHeight(textSize) / 2, mCanvas, Paint.Align.RIGHT, highAndLowIndicateColor, textSize);
                    }
                }
            }

            // Same placement as the high label, reusing darkPaint if the high branch already
            // created it.
            if (low == this.low) {
                if (!isLowStop) {
                    isLowStop = true;
                    if (darkPaint == null) {
                        darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        darkPaint.setColor(highAndLowIndicateColor);
                        darkPaint.setStyle(Paint.Style.FILL);
                        darkPaint.setStrokeWidth(dip2px(0.5f));
                    }
                    if (teamLastX < topRect.centerX() + offset * kLWidth) {
                        float x = teamLastX + dip2px(15f);
                        float xlineWidht = XLineLeftWidth + bottomRect.left + offsetWidth;
                        if (x < xlineWidht) {
                            x = xlineWidht;
                        }
                        mCanvas.drawLine(teamLastX, lowY, x, lowY, darkPaint);
                        setText(NumberUtils.getMarketMoney(low), x + dip2px(5), lowY + getTextHeight(textSize) / 2, mCanvas, Paint.Align.LEFT, highAndLowIndicateColor, textSize);
                    } else {
                        mCanvas.drawLine(teamLastX - dip2px(15f), lowY, teamLastX, lowY, darkPaint);
                        setText(NumberUtils.getMarketMoney(low), teamLastX - dip2px(20), lowY + getTextHeight(textSize) / 2, mCanvas, Paint.Align.RIGHT, highAndLowIndicateColor, textSize);
                    }
                }
            }
            // 收盘绘制
            mCanvas.drawLine(teamLastX, closeY, teamLastX, highY, mDrawPaint);
            // 开盘绘制
            mCanvas.drawLine(teamLastX, openY, teamLastX, lowY, mDrawPaint);

            //画均线或BOLL线
            if (TARGET_HEADER_INDEX == 0 || TARGET_HEADER_INDEX == 1) {
                // Index 0 draws MA5/MA10/MA30 and index 1 draws the BOLL upper, middle and lower
                // bands, reusing the same three variables and paints.
                double ma5, ma10, ma30;
                if (TARGET_HEADER_INDEX == 0) {
                    ma5 = mQuotationBean.ma5;
                    ma10 = mQuotationBean.ma10;
                    ma30 = mQuotationBean.ma30;
                } else {
                    ma5 = mQuotationBean.boll_up;
                    ma10 = mQuotationBean.boll_mb;
                    ma30 = mQuotationBean.boll_dn;
                }
                // Values ≤ 0 count as missing; avgY then stays 0, which becomes lastY for the next
                // candle, so no segment is drawn into or out of the gap.
                if (ma5 > 0) {
                    avgY5 = getCutoffKLY(ma5);
                    if (lastY5 > 0) {
                        mCanvas.drawLine(lastX, lastY5, teamLastX, avgY5,
                                avgY5Paint);
                    }
                }
                if (ma10 > 0) {
                    avgY10 = getCutoffKLY(ma10);
                    if (lastY10 > 0) {
                        mCanvas.drawLine(lastX, lastY10, teamLastX, avgY10,
                                avgY10Paint);
                    }
                }
                if (ma30 > 0) {
                    avgY30 = getCutoffKLY(ma30);
                    if (lastY30 > 0) {
                        mCanvas.drawLine(lastX, lastY30, teamLastX, avgY30,
                                avgY30Paint);
                    }
                }
            }

            //画底部指标
            switch (TARGET_FOOTER_INDEX) {
                case 0:
                    // Volume bar from the bottom edge, forced to at least 1dp tall so zero-volume
                    // candles still show.
                    float volumeY = getCutoffFTY(volume);
                    if (bottomRect.bottom - volumeY < dip2px(1f)) {
                        volumeY = bottomRect.bottom - dip2px(1f);
                    }
                    mCanvas.drawRect(kLstartX, volumeY, endX, bottomRect.bottom,
                            mDrawPaint);
                    float avgVoY5 = 0;
                    float avgVoY10 = 0;
                    // The volume averages are indexed by absolute position i, and the length check
                    // skips candles beyond the array. A segment from the previous candle is drawn
                    // only when that candle's average was positive.
                    if (initVolumeData5 != null && initVolumeData5.length > i) {
                        avgVoY5 = getCutoffFTY(initVolumeData5[i]);
                        if (i != offset) {
                            if (initVolumeData5[i - 1] > 0)
                                mCanvas.drawLine(lastX, lastVoY5, teamLastX, avgVoY5, avgY5Paint);
                        }
                    }

                    if (initVolumeData10 != null && initVolumeData10.length > i) {
                        avgVoY10 = getCutoffFTY(initVolumeData10[i]);
                        if (i != offset) {
                            if (initVolumeData10[i - 1] > 0)
                                mCanvas.drawLine(lastX, lastVoY10, teamLastX, avgVoY10, avgY10Paint);
                        }
                    }

                    // When an array is missing, 0 is stored here, which the next candle's segment
                    // would start from.
                    lastVoY5 = avgVoY5;
                    lastVoY10 = avgVoY10;
                    break;
                case 1:
                    // Y of the MACD zero line; each bar runs from it to macd_bar, in the rise
                    // colour above zero and the fall colour at zero or below.
                    final float farPointsY = getCutoffFT2Y(0);
                    if (mQuotationBean.macd_bar > 0) {
                        mCanvas.drawLine(teamLastX, farPointsY,
                                teamLastX,
                                getCutoffFT2Y(mQuotationBean.macd_bar),
                                mRisePaint);
                    } else {
                        mCanvas.drawLine(teamLastX, farPointsY,
                                teamLastX,
                                getCutoffFT2Y(mQuotationBean.macd_bar),
                                mFallPaint);
                    }

                    final float tempDiffY = getCutoffFT2Y(mQuotationBean.macd_diff);
                    // The first visible candle has no earlier point to connect from.
                    if (i != offset) {
                        mCanvas.drawLine(lastX, diffY, teamLastX, tempDiffY, avgY10Paint);
                    }
                    // Kept for the next candle so the DIFF line connects point to point.
                    diffY = tempDiffY;

                    final float tempDeaY = getCutoffFT2Y(mQuotationBean.macd_dea);
                    if (i != offset) {
                        mCanvas.drawLine(lastX, deaY, teamLastX, tempDeaY, avgY30Paint);
                    }
                    deaY = tempDeaY;
                    break;
                case 2:
                    // KDJ draws K, D and J as three connected lines, each skipping the segment on
                    // the first visible candle.
                    final float tempKY = getCutoffFT2Y(mQuotationBean.kdj_k);
                    if (i != offset) {
                        mCanvas.drawLine(lastX, kY, teamLastX, tempKY, avgY5Paint);
                    }
                    kY = tempKY;

                    final float tempDY = getCutoffFT2Y(mQuotationBean.kdj_d);
                    if (i != offset) {
                        mCanvas.drawLine(lastX, dY, teamLastX, tempDY, avgY10Paint);
                    }
                    dY = tempDY;

                    final float tempJY = getCutoffFT2Y(mQuotationBean.kdj_j);
                    if (i != offset) {
                        mCanvas.drawLine(lastX, jY, teamLastX, tempJY, avgY30Paint);
                    }
                    jY = tempJY;
                    break;
                case 3:
                    // Unlike MACD and KDJ this relies on the previous Y being positive, so a point
                    // at Y 0 (the top edge) also breaks the RSI line.
                    final float tempRsi6 = getCutoffFT2Y(mQuotationBean.rsi);
                    if (rsi6Y > 0) {
                        mCanvas.drawLine(lastX, rsi6Y, teamLastX, tempRsi6, avgY5Paint);
                    }
                    rsi6Y = tempRsi6;
                    break;
                case 4:
                    if (biasMap != null) {
                        // The three BIAS periods are parsed from TargetManager defaults each
                        // frame. A series is drawn only from index i >= its period, which skips
                        // candles without enough history.
                        int bias1 = Integer.valueOf(TargetManager.getInstance().getBiasDefault()[0]);
                        int bias2 = Integer.valueOf(TargetManager.getInstance().getBiasDefault()[1]);
                        int bias3 = Integer.valueOf(TargetManager.getInstance().getBiasDefault()[2]);

                        if (biasMap.get("bias6") != null) {
                            // Segments run from the current point back to the previous one, which
                            // draws the same line. When the previous Y is not positive, a 1px tick
                            // just below the current point is drawn instead.
                            final float tempBias6Y = getCutoffFT2Y(biasMap.get("bias6")[i]);
                            if (i >= bias1 && i != 0) {
                                if (bias6Y > 0) {
                                    mCanvas.drawLine(teamLastX, tempBias6Y, lastX, bias6Y, avgY5Paint);
                                } else {
                                    mCanvas.drawLine(teamLastX, tempBias6Y + 2, teamLastX, tempBias6Y + 3, avgY5Paint);
                                }
                            }
                            bias6Y = tempBias6Y;
                        }
                        if (biasMap.get("bias12") != null) {
                            // Same pattern as bias6 with the second period and the ten-period
                            // paint.
                            final float tempBias12Y = getCutoffFT2Y(biasMap.get("bias12")[i]);
                            if (i >= bias2 && i != 0) {
                                if (bias12Y > 0) {
                                    mCanvas.drawLine(teamLastX, tempBias12Y, lastX, bias12Y, avgY10Paint);
                                } else {
                                    mCanvas.drawLine(teamLastX, tempBias12Y + 2, teamLastX, tempBias12Y + 3, avgY10Paint);
                                }
                            }
                            bias12Y = tempBias12Y;
                        }
                        if (biasMap.get("bias24") != null) {
                            // Same pattern with the third period and the thirty-period paint.
                            final float tempBias24Y = getCutoffFT2Y(biasMap.get("bias24")[i]);
                            if (i >= bias3 && i != 0) {
                                if (bias24Y > 0) {
                                    mCanvas.drawLine(teamLastX, tempBias24Y, lastX, bias24Y, avgY30Paint);
                                } else {
                                    mCanvas.drawLine(teamLastX, tempBias24Y + 2, teamLastX, tempBias24Y + 3, avgY30Paint);
                                }
                            }
                            bias24Y = tempBias24Y;
                        }
                    }
                    break;
                case 5:
                    if (cciMap.get("cci") != null) {
                        // Period for CCI from TargetManager; like BIAS, drawing starts only once i
                        // reaches it and never at index 0.
                        final int cciValue = TargetManager.getInstance().getCciDefault();
                        final float tempCCIY = getCutoffFT2Y(cciMap.get("cci")[i]);
                        if (i != 0 && i >= cciValue) {
                            if (cciY > 0) {
                                mCanvas.drawLine(teamLastX, tempCCIY, lastX, cciY, avgY5Paint);
                            } else {
                                mCanvas.drawLine(teamLastX, tempCCIY + 2, teamLastX, tempCCIY + 3, avgY5Paint);
                            }
                        }
                        // Updated even for candles before the period, so the first drawn CCI
                        // segment connects to the preceding candle.
                        cciY = tempCCIY;
                    }
                    break;
            }

            // 指示线吸附到手指所在 K 线的中心
            if (isShowIndicateLine) {
                // The touch x is matched against the candle span shifted by offsetWidth and then
                // snapped to the candle centre, e.g. kLWidth 20, startX 200 and offsetWidth 0 turn
                // scollX 213 into 210 and record this i.
                if (scollX >= startX - offsetWidth && scollX < kLWidth
                        + startX - offsetWidth) {
                    indicateLineIndex = i;
                    scollX = teamLastX - offsetWidth;
                }
            }
            // Missing averages were left at 0 here, so the next candle skips the connecting
            // segment.
            lastY5 = avgY5;
            lastY10 = avgY10;
            lastY30 = avgY30;
            lastX = teamLastX;
            startX += kLWidth;
        }
        // Draws the indicator using the matched candle index, or index 0 when no candle matched.
        drawIndicateLine(mCanvas, indicateLineIndex, scollY);//画指示线
    }

    @Override
    public void setKLMaxAndMin() {
        // Leaves minKL and maxKL unchanged when there is no data, the offset is out of range, or
        // the window end maxWidthNum runs past the data, which keeps the loops below within
        // bounds.
        if (mDatas.size() == 0 || offset < 0 || maxWidthNum > mDatas.size() || offset >= mDatas.size()) {
            return;
        }

        // Seeding from the first visible candle lets the loop start at offset without a sentinel
        // value.
        minKL = mDatas.get(offset).getLow();
        maxKL = mDatas.get(offset).getHigh();

        int i = offset;
        for (; i < maxWidthNum; i++) {
            final QuotationBean mQuotationBean = mDatas.get(i);
            minKL = minKL < mQuotationBean.getLow() ? minKL : mQuotationBean
                    .getLow();
            maxKL = maxKL > mQuotationBean.getHigh() ? maxKL : mQuotationBean
                    .getHigh();
        }

        // Stored before the overlay pass and padding so drawKLine can match the real candle
        // extremes.
        this.high = maxKL;
        this.low = minKL;

        // Second pass widens the range to include the active MA or BOLL values, ignoring values ≤
        // 0, so the overlay lines stay inside the price area.
        for (i = offset; i < maxWidthNum; i++) {
            final QuotationBean mQuotationBean = mDatas.get(i);

            if (TARGET_HEADER_INDEX == 0) {
                if (mQuotationBean.ma5 > 0) {
                    minKL = minKL < mQuotationBean.ma5 ? minKL
                            : mQuotationBean.ma5;
                    maxKL = maxKL > mQuotationBean.ma5 ? maxKL
                            : mQuotationBean.ma5;
                }
                if (mQuotationBean.ma10 > 0) {
                    minKL = minKL < mQuotationBean.ma10 ? minKL
                            : mQuotationBean.ma10;
                    maxKL = maxKL > mQuotationBean.ma10 ? maxKL
                            : mQuotationBean.ma10;
                }
                if (mQuotationBean.ma30 > 0) {
                    minKL = minKL < mQuotationBean.ma30 ? minKL
                            : mQuotationBean.ma30;
                    maxKL = maxKL > mQuotationBean.ma30 ? maxKL
                            : mQuotationBean.ma30;
                }
            } else if (TARGET_HEADER_INDEX == 1) {
                if (mQuotationBean.boll_dn > 0) {
                    minKL = minKL < mQuotationBean.boll_dn ? minKL
                            : mQuotationBean.boll_dn;
                    maxKL = maxKL > mQuotationBean.boll_dn ? maxKL
                            : mQuotationBean.boll_dn;
                }
                if (mQuotationBean.boll_mb > 0) {
                    minKL = minKL < mQuotationBean.boll_mb ? minKL
                            : mQuotationBean.boll_mb;
                    maxKL = maxKL > mQuotationBean.boll_mb ? maxKL
                            : mQuotationBean.boll_mb;
                }
                if (mQuotationBean.boll_up > 0) {
                    minKL = minKL < mQuotationBean.boll_up ? minKL
                            : mQuotationBean.boll_up;
                    maxKL = maxKL > mQuotationBean.boll_up ? maxKL
                            : mQuotationBean.boll_up;
                }
            }
        }

        // A zero-height range is opened up to ±10%, e.g. all prices at 10 give max 11 and min 9.
        // With all values at 0 the range stays 0 and only the clamp below applies.
        if (maxKL == minKL) {// 若最大值和最小值相等（几种特殊情况）,则最大最小值±相应的值
            maxKL *= 1.1f;
            minKL *= 0.9f;
        }
        // Adds 5% of the range above and below, e.g. 9..11 becomes 8.9..11.1, then the minimum is
        // clamped to 0 so the axis never goes negative.
        double paddingEx = (maxKL - minKL) * 0.05;
        maxKL = maxKL + paddingEx;
        minKL = minKL - paddingEx;

        if (minKL < 0) {
            minKL = 0;
        }
    }

}
