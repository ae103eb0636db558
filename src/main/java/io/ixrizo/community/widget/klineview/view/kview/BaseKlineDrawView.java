/*
 * Draws the frame of a K-line chart and leaves the candles to subclasses. onDraw fills the
 * background, draws five price grid lines with labels over the top area and three lines over the
 * bottom area, and draws a vertical line at each tagging position. It then calls the abstract
 * drawKLine, or shows "No data" when the list is empty and isShowDefault is set. drawIndicateLine
 * draws the legend rows through drawTop and drawCenter and, when the indicator is on, a crosshair
 * with value and time boxes. Paints are created lazily when null, and resetCanvas nulls most of
 * them so they are rebuilt from the current color fields on the next draw.
 */
package io.ixrizo.community.widget.klineview.view.kview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import io.ixrizo.community.widget.klineview.bean.QuotationBean;
import io.ixrizo.community.widget.klineview.bean.Tagging;
import io.ixrizo.community.widget.klineview.model.TargetManager;
import io.ixrizo.community.widget.klineview.utils.DrawTextUtils;
import io.ixrizo.community.widget.klineview.utils.NumberUtils;

/**
 *	画布绘制类
 */
public abstract class BaseKlineDrawView extends BaseKlineView {

    //坐标轴画笔
    public Paint mXLinePaint;
    //是否展示默认
    private boolean isShowDefault;
    /**
     * Width of the widest price label measured during the most recent drawAllXLine pass. It is
     * reset to 0 at the start of each pass, so it only reflects the labels currently on screen.
     */
    protected float XLineLeftWidth;

    public BaseKlineDrawView(Context context) {
        this(context, null);
    }

    public BaseKlineDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseKlineDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs the base initialisation first, then creates the grid and candle paints so they exist
     * before the first draw.
     */
    @Override
    protected void initBaseKline(AttributeSet attrs) {
        super.initBaseKline(attrs);
        initXLine();
        initDrawKLine();
    }

    /**
     * Order matters: the background is filled first so everything else paints over it, and the
     * grid is drawn before the candles so the candles sit on top of the grid lines.
     */
    @Override
    protected void onDraw(Canvas mCanvas) {
        //画布背景
        mCanvas.drawColor(colorCanvas);

        // Recreates the grid paint if resetCanvas cleared it since the last frame.
        initXLine();
        //横坐标更新
        drawAllXLine(mCanvas);

        //纵坐标更新
        drawAllYLine(mCanvas);

        //K线图更新
        if (mDatas.size() > 0) {
            // Candle and moving-average paints are rebuilt here for the same reason, and only when
            // there is data to draw.
            initDrawKLine();
            drawKLine(mCanvas);
        } else {
            if (isShowDefault) {
                // The baseline sits at half the canvas height plus half the text height, so the
                // size-15 text is roughly centred vertically.
                setText("No data", topRect.centerX(), canvasHeight / 2.0F + getTextHeight(15) / 2, mCanvas, Paint.Align.CENTER, textDefaultColor, 15);
            }
        }
        // Only makes sure mBorderPaint exists; nothing is drawn with it in this method.
        initBorderPaint();
    }

    /**
     * 画横轴K线
     */
    protected void drawAllXLine(Canvas mCanvas) {
        // Five lines split the top area into four equal bands, e.g. a height of 400 gives lines at
        // top+0, 100, 200, 300 and 400. The price step is (maxKL-minKL)/4, e.g. max 120 and min
        // 100 give 120, 115, 110, 105 and 100. When minKL is 0 or maxKL is not above minKL, the
        // step stays 0 and every label shows maxKL.
        float betweenParent = topRect.height() / 4;
        double paddingIndexNews = 0;
        if (minKL != 0 && maxKL > minKL) {
            paddingIndexNews = (maxKL - minKL) / 4;
        }
        // Labels start 4dp inside the left edge and use the same offsetWidth shift as the lines.
        float startX = topRect.left + offsetWidth + dip2px(4);

        XLineLeftWidth = 0;

        for (int i = 0; i < 5; i++) {
            float startY = i * betweenParent + topRect.top;
            Path path = new Path();
            path.moveTo(topRect.left + offsetWidth, startY);
            path.lineTo(topRect.right + offsetWidth, startY);
            mCanvas.drawPath(path, mXLinePaint);

            //绘制文本
            float widthTemp;
            // The top label is moved below its line by one text height plus 2dp so it stays inside
            // the area. Every other label sits 2dp above its line.
            if (i == 0) {
                startY += getTextHeight(textSize) + dip2px(2);
            } else {
                startY -= dip2px(2);
            }
            // The label for line i is maxKL minus i steps, and its measured width feeds
            // XLineLeftWidth.
            String moneyStr = NumberUtils.getMarketMoney(maxKL - i * paddingIndexNews);
            widthTemp = DrawTextUtils.getTextWidth(moneyStr, sp2px(textSize));
            if (XLineLeftWidth < widthTemp) {
                XLineLeftWidth = widthTemp;
            }
            setText(moneyStr, startX, startY, mCanvas, Paint.Align.LEFT, textDefaultColor, textSize);
        }

        //绘制分时成交图坐标
        betweenParent = bottomRect.height() / 2;
        // The bottom area gets three lines at its top, middle and bottom, with no labels.
        for (int i = 0; i < 3; i++) {
            float startY = i * betweenParent + bottomRect.top;
            Path path = new Path();
            path.moveTo(bottomRect.left + offsetWidth, startY);
            path.lineTo(bottomRect.right + offsetWidth, startY);
            mCanvas.drawPath(path, mXLinePaint);
        }
    }

    /**
     * 画纵轴K线
     */
    protected void drawAllYLine(Canvas mCanvas) {
        // Each tagging supplies its own text, position and alignment. A vertical line is drawn at
        // its x through the top area and again through the bottom area, leaving the gap between
        // them empty.
        for (Tagging mData : taggings) {
            setText(mData.getText(), mData.getX(), mData.getY(), mCanvas, mData.getAlign(), textDefaultColor, textSize);

            //上部
            Path pathTop = new Path();
            pathTop.moveTo(mData.getX(), topRect.top);
            pathTop.lineTo(mData.getX(), topRect.bottom);
            mCanvas.drawPath(pathTop, mXLinePaint);

            //下部
            Path pathBottom = new Path();
            pathBottom.moveTo(mData.getX(), bottomRect.top);
            pathBottom.lineTo(mData.getX(), bottomRect.bottom);
            mCanvas.drawPath(pathBottom, mXLinePaint);

        }
    }

    /**
     *  副图指标信息
     */
    protected void drawCenter(Canvas mCanvas, int indicateLineIndex) {
        // Does nothing when indicateLineIndex is past the end of mDatas. The legend row sits 11dp
        // below the top area. Each item's x is the value setTextR returns plus a 10dp gap, so
        // items are laid out left to right. TARGET_FOOTER_INDEX picks the indicator: 0 volume, 1
        // MACD, 2 KDJ, 3 RSI, 4 BIAS, 5 CCI.
        if(mDatas.size() > indicateLineIndex){
            //获取绘制起始点
            float startX = bottomRect.left + offsetWidth + dip2px(4);
            float startY = topRect.bottom + dip2px(11);
            String title = null;

            QuotationBean mQuotationBean = mDatas.get(indicateLineIndex);

            switch (TARGET_FOOTER_INDEX) {
                case 0:{
                    //成交量
                    title = NumberUtils.getMarketMoney(maxFT);
                    double volume = mQuotationBean.getVolume();
                    String volumeStr;
                    // isCny chooses between the Chinese and the English volume label.
                    if(isCny){
                        volumeStr ="成交量：" + NumberUtils.getMarketMoney(volume);
                    } else {
                        volumeStr ="VOL:" + NumberUtils.getMarketMoney(volume);
                    }
                    startX = setTextR(volumeStr, startX, startY, mCanvas, Paint.Align.LEFT, Color.WHITE, textSize) + dip2px(10);

                    // The moving-average periods shown in the labels are the first two entries of
                    // the MA defaults.
                    String titleM5 = "MA" + TargetManager.getInstance().getMaDefault()[0] + "：";
                    String titleM10 = "MA" + TargetManager.getInstance().getMaDefault()[1] + "：";

                    // A value is printed only when the array exists, covers the index and is
                    // positive. Zero, negative or missing values print "--".
                    if (initVolumeData5 != null && initVolumeData5.length > indicateLineIndex && initVolumeData5[indicateLineIndex] > 0) {
                        titleM5 += NumberUtils.getMarketMoney(initVolumeData5[indicateLineIndex]);
                    } else {
                        titleM5 += "--";
                    }
                    startX = setTextR(titleM5, startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData5, textSize) + dip2px(10);

                    if (initVolumeData10 != null && initVolumeData10.length > indicateLineIndex && initVolumeData10[indicateLineIndex] > 0) {
                        titleM10 += NumberUtils.getMarketMoney(initVolumeData10[indicateLineIndex]);
                    } else {
                        titleM10 += "--";
                    }
                    startX = setTextR(titleM10, startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData10, textSize) + dip2px(10);
                }
                break;
                case 1:{
                    //MACD
                    title = NumberUtils.getMarketMoney(maxFT);
                    TargetManager.getInstance().getMacdDefault();
                    // The MACD parameters in this title are fixed text. The three values come
                    // directly from the selected bean's macd fields.
                    startX = setTextR("MACD(12,26,9)", startX, startY, mCanvas, Paint.Align.LEFT, Color.WHITE, textSize) + dip2px(10);
                    startX = setTextR("MACD：" + NumberUtils.getMarketMoney(mQuotationBean.macd_bar), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData5, textSize) + dip2px(10);
                    startX = setTextR("DIF：" + NumberUtils.getMarketMoney(mQuotationBean.macd_diff), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData10, textSize) + dip2px(10);
                    setText("DEA：" + NumberUtils.getMarketMoney(mQuotationBean.macd_dea), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData30, textSize);
                }
                break;
                case 2:{
                    //KDJ
                    title = NumberUtils.getMarketMoney(maxFT);
                    startX = setTextR("KDJ(9,3,3)", startX, startY, mCanvas, Paint.Align.LEFT, Color.WHITE, textSize) + dip2px(10);
                    startX = setTextR("K：" + NumberUtils.getMarketMoney(mQuotationBean.kdj_k), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData5, textSize) + dip2px(10);
                    startX = setTextR("D：" + NumberUtils.getMarketMoney(mQuotationBean.kdj_d), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData10, textSize) + dip2px(10);
                    startX = setTextR("J：" + NumberUtils.getMarketMoney(mQuotationBean.kdj_j), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData30, textSize) + dip2px(10);
                }
                break;
                case 3:{
                    //RSI
                    title = NumberUtils.getMarketMoney(maxFT);
                    // RSI shows one value, formatted by getTwoStepStr according to isCny.
                    startX = setTextR("RSI14：" + NumberUtils.getTwoStepStr(mQuotationBean.rsi, isCny), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData5, textSize) + dip2px(10);
                }
                break;
                case 4:{
                    //BIAS
                    title = NumberUtils.getMarketMoney(maxFT / 100);
                    // Each BIAS series is looked up by key and shown only when it is present and
                    // long enough for the index. Values are divided by 100 before formatting, and
                    // the label numbers come from the BIAS defaults.
                    if(biasMap != null){
                        double[] bias6 = biasMap.get("bias6");
                        double[] bias12 = biasMap.get("bias12");
                        double[] bias24 = biasMap.get("bias24");
                        if(bias6 != null && bias6.length > indicateLineIndex){
                            startX = setTextR("b"+TargetManager.getInstance().getBiasDefault()[0] +":"+ NumberUtils.getTwoStep(bias6[indicateLineIndex] / 100), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData5, textSize) + dip2px(10);
                        }
                        if(bias12 != null && bias12.length > indicateLineIndex){
                            startX = setTextR("b"+TargetManager.getInstance().getBiasDefault()[1] +":"+ NumberUtils.getTwoStep(bias12[indicateLineIndex] / 100), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData10, textSize) + dip2px(10);
                        }
                        if(bias24 != null && bias24.length > indicateLineIndex){
                            startX = setTextR("b"+TargetManager.getInstance().getBiasDefault()[2] +":"+ NumberUtils.getTwoStep(bias24[indicateLineIndex] / 100), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData30, textSize);
                        }
                    }

                }
                break;
                case 5:{
                    //CCI
                    title = NumberUtils.getMarketMoney(maxFT / 100);
                    if(cciMap != null){
                        double[] cci = cciMap.get("cci");
                        if(cci != null && cci.length > 0) {
                            // Shows the last entry of the cci array rather than the entry at
                            // indicateLineIndex, again divided by 100.
                            setText("CCI:" + NumberUtils.getTwoStep(cci[cci.length - 1] / 100), startX, startY, mCanvas, Paint.Align.LEFT, colorAvlData5, textSize);
                        }
                    }

                }
                break;
            }
            // The scale title (maxFT, divided by 100 for BIAS and CCI) is drawn 10dp below the top
            // of the bottom area at the left.
            startY = bottomRect.top + dip2px(10);
            setText(title, bottomRect.left + offsetWidth + dip2px(4), startY, mCanvas, Paint.Align.LEFT, textDefaultColor, textSize);
        }
    }

    /**
     * 绘制顶部信息
     */
    protected abstract void drawTop(Canvas mCanvas, int indicateLineIndex);

    /**
     * 画K线
     */
    protected abstract void drawKLine(Canvas mCanvas);

    /**
     * 绘制指示线
     * @param indicateLineY 指示线Y
     */
    protected void drawIndicateLine(Canvas mCanvas, int indicateLineIndex, float indicateLineY){
        // When the indicator is on, the legends follow the selected index and the crosshair is
        // drawn. Otherwise only the legends are drawn, for the last data item.
        if(isShowIndicateLine){
            drawTop(mCanvas, indicateLineIndex);
            drawCenter(mCanvas, indicateLineIndex);
            // Indicator paints are created on first use and reused on later draws. resetCanvas
            // clears only some of them.
            if (indicateRectPaint == null) {
                indicateRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                indicateRectPaint.setColor(indicateRectColor);
                indicateRectPaint.setStyle(Style.FILL);
            }
            if (indexLineVerticalPaint == null) {
                indexLineVerticalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                indexLineVerticalPaint.setStrokeWidth(dip2px(0.5f));
                indexLineVerticalPaint.setColor(indexLineColor);
                indexLineVerticalPaint.setStyle(Style.FILL);
            }
            if (indexLineHorizontalPaint == null) {
                indexLineHorizontalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                indexLineHorizontalPaint.setStrokeWidth(dip2px(0.5f));
                indexLineHorizontalPaint.setColor(indexLineColor);
                indexLineHorizontalPaint.setStyle(Style.STROKE);
            }
            if (indicateRectBorderPaint == null) {
                indicateRectBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                indicateRectBorderPaint.setStrokeWidth(dip2px(0.5f));
                indicateRectBorderPaint.setColor(indicateRectOutColor);
                indicateRectBorderPaint.setStyle(Style.STROKE);
            }
            if (indicateCirclePaint == null) {
                indicateCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                indicateCirclePaint.setStrokeWidth(dip2px(0.7f));
                indicateCirclePaint.setColor(Color.WHITE);
                indicateCirclePaint.setStyle(Style.FILL);
            }
            if (indicateCirclePaintOut == null) {
                indicateCirclePaintOut = new Paint(Paint.ANTI_ALIAS_FLAG);
                indicateCirclePaintOut.setStrokeWidth(dip2px(0.7f));
                indicateCirclePaintOut.setColor(Color.WHITE);
                indicateCirclePaintOut.setStyle(Style.STROKE);
            }
            if (indicateCirclePaintOut2 == null) {
                indicateCirclePaintOut2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                indicateCirclePaintOut2.setStrokeWidth(dip2px(0.5f));
                indicateCirclePaintOut2.setColor(Color.BLACK);
                indicateCirclePaintOut2.setStyle(Style.FILL);
            }

            // The crosshair x uses the same offsetWidth shift as the grid, so it lines up with the
            // drawn candles.
            float widthNews = scollX + offsetWidth;

            //画中心线
            mCanvas.drawLine(widthNews, topRect.top, widthNews, topRect.bottom, indexLineVerticalPaint);
            mCanvas.drawLine(widthNews, bottomRect.top, widthNews, bottomRect.bottom, indexLineVerticalPaint);

            //纵坐标点
            String startYStr = "";
            //显示收盘坐标
            boolean isShowstartYStr = false;
            // Inside the top area, the touch y is converted to a price. From getCutoffFTY(maxFT)
            // down to the bottom of the lower area, it is converted to an indicator value.
            // Anywhere else, such as the gap between the areas, no value box is drawn.
            if (indicateLineY > topRect.top && indicateLineY < topRect.bottom) {
                //显示K线Y
                startYStr = NumberUtils.getMarketMoney(getCoordinateKLY(indicateLineY));
                isShowstartYStr = true;
            } else if (indicateLineY >= getCutoffFTY(maxFT) && indicateLineY < bottomRect.bottom) {
                //显示FT-Y
                startYStr = NumberUtils.getMarketMoney(getCoordinateFTY(indicateLineY));
                isShowstartYStr = true;
            }

            //画横线
            Path path = new Path();
            path.moveTo(topRect.left + offsetWidth, indicateLineY);
            path.lineTo(topRect.right + offsetWidth, indicateLineY);
            mCanvas.drawPath(path, indexLineHorizontalPaint);

            // The marker is three layers: a black filled 3.5dp disc, a white 3.5dp ring over it,
            // then a white 2.3dp centre.
            mCanvas.drawCircle(widthNews, indicateLineY, dip2px(3.5f), indicateCirclePaintOut2);
            mCanvas.drawCircle(widthNews, indicateLineY, dip2px(3.5f), indicateCirclePaintOut);
            mCanvas.drawCircle(widthNews, indicateLineY, dip2px(2.3f), indicateCirclePaint);

            // indicateLineIndex must be a valid index into mDatas at this point.
            QuotationBean mQuotationBean = mDatas.get(indicateLineIndex);

            //时间信息
            String timeS = mQuotationBean.getTimeS(TIME_UNIT);

            //收盘宽/高
            float widthColose = DrawTextUtils.getTextWidth(startYStr, sp2px(textSize)) + dip2px(10);
            //时间宽
            float timeSWidth = DrawTextUtils.getTextWidth(timeS, sp2px(textSize)) + dip2px(12);
            // Text height is used both for the value box height and for centring the time text.
            float textheight = getTextHeight(textSize);

            //K线图指示线收盘信息
            float startCloseX;
            // The value box is pinned 2dp inside the left edge of the top area rather than
            // following the crosshair.
            startCloseX = offsetWidth + topRect.left + dip2px(2);

            //修正X
            float timeX ;
            // Clamps the time box centre so the box stays within the area's width. E.g. with the
            // area spanning 0 to 1000 and timeSWidth 120: scollX 980 is above 940, so the centre
            // becomes 940; scollX 30 is below 60, so it becomes 60. Both get offsetWidth added.
            if (scollX > topRect.right - timeSWidth / 2) {
                timeX =  topRect.right - timeSWidth / 2 + offsetWidth;
            } else if (scollX < topRect.left + timeSWidth / 2) {
                timeX = topRect.left + timeSWidth / 2 + offsetWidth;
            } else {
                timeX = widthNews;
            }
            // Half the value box height: 7dp plus half the text height.
            float halhHeihgt = dip2px(7) + textheight / 2;

            // Pushes the box down so it does not cross the top edge. This runs after the
            // horizontal line and marker are drawn, so only the box moves.
            if(indicateLineY - topRect.top < halhHeihgt){
                indicateLineY = topRect.top + halhHeihgt;
            }

            //绘制收盘信息
            if (isShowstartYStr) {
                // The box is as wide as the value text plus 10dp and is centred vertically on the
                // (possibly moved) y.
                RectF closeRectF = new RectF(startCloseX, indicateLineY - halhHeihgt,
                        startCloseX + widthColose, indicateLineY + halhHeihgt);
                mCanvas.drawRoundRect(closeRectF, dip2px(2), dip2px(2), indicateRectPaint);
                mCanvas.drawRoundRect(closeRectF, dip2px(2), dip2px(2), indicateRectBorderPaint);

                if (!TextUtils.isEmpty(startYStr)) {
                    // The 3dp baseline offset roughly centres the text vertically in the box.
                    setText(startYStr, closeRectF.centerX(), indicateLineY + dip2px(3), mCanvas, Paint.Align.CENTER, indicateRectTextColor, textSize);
                }
            }
            //绘制时间
            RectF timeRectF = new RectF(timeX - timeSWidth / 2, canvasHeight - bottomHeightNews,
                    timeSWidth / 2 + timeX, canvasHeight );
            // The time box fills the strip of height bottomHeightNews at the bottom of the canvas,
            // centred on timeX.
            mCanvas.drawRoundRect(timeRectF, dip2px(2), dip2px(2), indicateRectPaint);
            mCanvas.drawRoundRect(timeRectF, dip2px(2), dip2px(2), indicateRectBorderPaint);

            if (!TextUtils.isEmpty(timeS)) {
                // The baseline sits half the leftover strip height above the canvas bottom, which
                // centres the text vertically in the strip.
                setText(timeS, timeRectF.centerX(), canvasHeight - (bottomHeightNews - textheight)/ 2, mCanvas, Paint.Align.CENTER, indicateRectTextColor, textSize);
            }


            //置入数据
            if (mOnClickSurfaceListener != null) {
                // The listener receives the selected bean every time this branch draws, so it is
                // called on each redraw, not just once per selection.
                mOnClickSurfaceListener.showIndicateQuotation(mQuotationBean);
            }
        }else {
            // With the indicator off, both legend rows show the most recent data item.
            drawTop(mCanvas, mDatas.size() - 1);
            drawCenter(mCanvas, mDatas.size() - 1);
        }

    }

    /**
     * 横轴K线
     */
    private void initXLine() {
        // Created once and then reused: a 0.5dp stroke in the coordinate color.
        if (mXLinePaint == null) {
            mXLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mXLinePaint.setColor(colorCoordinates);
            mXLinePaint.setStrokeWidth(dip2px(0.5f));
            mXLinePaint.setStyle(Style.STROKE);
        }
    }

    /**
     * Built from borderlineWidth and colorFrame the first time it is needed.
     */
    private void initBorderPaint() {
        if(mBorderPaint == null){
            mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBorderPaint.setStyle(Style.STROKE);
            mBorderPaint.setStrokeWidth(borderlineWidth);
            mBorderPaint.setColor(colorFrame);
        }
    }

    /**
     * KLine
     */
    private void initDrawKLine() {
        // Fall, rise and unchanged candle paints plus the three moving-average line paints, all
        // 1dp wide. Each is created only when null.
        if (mFallPaint == null) {
            mFallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mFallPaint.setColor(colorFall);
            mFallPaint.setStyle(Style.FILL);
            mFallPaint.setStrokeWidth(dip2px(1.0f));
        }
        if (mRisePaint == null) {
            mRisePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mRisePaint.setColor(colorRise);
            mRisePaint.setStyle(Style.FILL);
            mRisePaint.setStrokeWidth(dip2px(1.0f));
        }
        if (mPingPaint == null) {
            mPingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPingPaint.setColor(colorPing);
            mPingPaint.setStyle(Style.FILL);
            mPingPaint.setStrokeWidth(dip2px(1.0f));
        }

        if(avgY5Paint == null){
            avgY5Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            avgY5Paint.setColor(colorAvlData5);
            avgY5Paint.setStyle(Style.FILL);
            avgY5Paint.setStrokeWidth(dip2px(1.0f));
        }

        if(avgY10Paint == null){
            avgY10Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            avgY10Paint.setColor(colorAvlData10);
            avgY10Paint.setStyle(Style.FILL);
            avgY10Paint.setStrokeWidth(dip2px(1.0f));
        }

        if(avgY30Paint == null){
            avgY30Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            avgY30Paint.setColor(colorAvlData30);
            avgY30Paint.setStyle(Style.FILL);
            avgY30Paint.setStrokeWidth(dip2px(1.0f));
        }
    }

    /**
     * 清空画布
     */
    public void resetCanvas() {
        // Nulls these paints so they are rebuilt from the current color fields on the next onDraw
        // or drawIndicateLine. The indicator border and circle paints are not in this list and
        // keep their existing settings.
        mXLinePaint = null;
        mBorderPaint = null;
        mFallPaint = null;
        mRisePaint = null;
        mPingPaint = null;
        avgY5Paint = null;
        avgY10Paint = null;
        avgY30Paint = null;
        indicateRectPaint = null;
        indexLineVerticalPaint = null;
        indexLineHorizontalPaint = null;
    }


    /**
     *设置是否显示默认
     */
    @Override
    public void setShowDefault(boolean isShowDefault) {
        // Only stores the flag; the "No data" text appears or disappears on the next draw.
        this.isShowDefault = isShowDefault;
    }
}
