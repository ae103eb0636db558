/*
 * Draws a ring-shaped pie chart with a leader line and a label for each slice. setData and
 * setTagging copy in the values and labels, and setColors builds one fill paint and one line paint
 * per colour. refresh runs initData, which turns each value into a sweep angle proportional to its
 * share, and then redraws. onDraw fills the slices starting from angle 630, places and shrinks the
 * labels so they do not overlap, adds the split lines and covers the centre with the inner disc.
 * Before any draw with data, setColors must have been called and tagging must hold at least one
 * label per value.
 */
package io.ixrizo.community.widget.klineview.view.line;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import io.ixrizo.community.R;
import io.ixrizo.community.widget.klineview.base.BaseChartLayoutView;
import io.ixrizo.community.widget.klineview.utils.DrawTextUtils;
import io.ixrizo.community.widget.klineview.utils.XChartCalc;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆形饼状图
 * 
 */
public class PieChartView extends BaseChartLayoutView {
	private float circleCenterX; // 圆心X坐标
	private float circleCenterY; // 圆心Y坐标
	private float circleRadius; // 圆形半径
	private float circleInnerRadius;// 内圆半径
	private int[] colors; // 颜色数组
	private Paint coordLinePaint; // 坐标线画笔
	private Paint[] mPaints; // 画笔对象数组
	private Paint[] mPaintCircles; // 画笔对象数组
	private Paint mPaintInner;// 内圆背景色画笔
	private Paint mPaintSplitLine;// 分隔线画笔
	private RectF rectInner;// 内圆矩形
	private RectF rectAbroad;// 外圆矩形
	private int coordLineColor; // 坐标线颜色值
	private int innerColor;// 内圆背景
	private boolean isSplitLine;// 是否要分隔线
	/**
	 * Gap left per slice when split lines are on. It is also used to size the split-line stroke.
	 */
	private float splitLinesDegrees = 4.0f;// 分隔线的度数
	private List<Float> datas = new ArrayList<Float>(); // 图表数据列表
	private List<String> tagging = new ArrayList<String>(); // 描述
	/**
	 * Sweep angle per slice, filled only by initData. While it is empty, onDraw draws nothing.
	 */
	private List<Float> degreess = new ArrayList<Float>();

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	/**
	 * 初始化效果界面
	 * 
	 * @param attrs
	 */
	private void initView(AttributeSet attrs) {

		// Without attrs both radii stay 0 and both colours stay 0. The attribute indices are
		// positions in the PieChartView styleable array.
		if (attrs != null) { // 取得自定义属性
			TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs,
					R.styleable.PieChartView);
			circleRadius = mTypedArray.getDimensionPixelSize(1,
					(int) dip2px(70)); // 实际大小
			circleInnerRadius = mTypedArray.getDimensionPixelSize(0,
					(int) dip2px(40)); // 实际大小
			isSplitLine = mTypedArray.getBoolean(4, false); // 是否要分隔线
			innerColor = mTypedArray.getColor(3, 0xffffffff); // 内圆颜色背景
			coordLineColor = mTypedArray.getColor(2, 0xffffffff); // 坐标轴线颜色
			mTypedArray.recycle();
		}
		setCoordLinePaint();
		mPaintInner = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintInner.setStyle(Paint.Style.FILL);
		mPaintInner.setColor(innerColor);

		mPaintSplitLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSplitLine.setStyle(Paint.Style.STROKE);
		mPaintSplitLine.setColor(innerColor);
		// The stroke is the arc length of the gap at the inner radius. For example, 4° at 40dp
		// gives 4·40·π/180 ≈ 2.79dp, so the line is as wide as the gap where it meets the inner
		// disc.
		mPaintSplitLine.setStrokeWidth((float) (splitLinesDegrees
				* circleInnerRadius * Math.PI / 180));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// Only AT_MOST specs are changed; other specs keep super's size. For example, a wrapped
		// width with an exact 300px height measures 300×300.
		if (widthSpecMode == MeasureSpec.AT_MOST
				&& heightSpecMode == MeasureSpec.AT_MOST) {
			// 宽高均为wrap时使用默认大小
			int demoDensity = (int) dip2px(100);
			setMeasuredDimension(demoDensity, demoDensity);
		} else if (widthSpecMode == MeasureSpec.AT_MOST) {
			// 当宽度采用wrap的时候，强制宽度与高度相等
			setMeasuredDimension(heightSpecSize, heightSpecSize);
		} else if (heightSpecMode == MeasureSpec.AT_MOST) {
			// 当高度采用wrap的时候，强制宽度与高度相等
			setMeasuredDimension(widthSpecSize, widthSpecSize);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stores the size into the base-class canvas fields, which updateRect and the
		// label-fitting loops read.
		canvasHeight = h;
		canvasWidth = w;
		updateRect();
	}

	/**
	 * Both circles are centred in the view. The radii come from attributes and do not scale with
	 * the view size.
	 */
	private void updateRect() {
		circleCenterX = canvasWidth / 2f; // 圆心X坐标
		circleCenterY = canvasHeight / 2f; // 圆心Y坐标
		rectInner = new RectF(circleCenterX - circleInnerRadius, circleCenterY
				- circleInnerRadius, circleCenterX + circleInnerRadius,
				circleCenterY + circleInnerRadius);
		rectAbroad = new RectF(circleCenterX - circleRadius, circleCenterY
				- circleRadius, circleCenterX + circleRadius, circleCenterY
				+ circleRadius);
	}

	/**
	 * 设置图表数据
	 * 
	 * @param datas
	 *            数据集合
	 */
	public PieChartView setData(List<Float> datas) {
		// A null list keeps the old data. The angles change only when refresh runs initData.
		if (datas != null) {
			this.datas.clear();
			this.datas.addAll(datas);
		}
		return this;
	}

	/**
	 * 设置标记
	 * 
	 * @param tagging
	 */
	public PieChartView setTagging(List<String> tagging) {
		if (tagging != null) {
			this.tagging.clear();
			this.tagging.addAll(tagging);
			updateRect();
		}
		return this;
	}

	/**
	 * 刷新界面
	 */
	public void refresh() {
		// initData must run before invalidate so that onDraw sees angles that match the current
		// data.
		initData();
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (degreess.size() != 0) {
			// 630 is 270 plus one full turn. The sweeps are negative and total -360, so sumDegrees
			// falls to 270 at the end and never goes below zero, which keeps cirAngle % 360 within
			// 0..360.
			float sumDegrees = 270 + 360, xOld = 0, yOld = 0, x;
			char textshowtype = 0;
			float row = DrawTextUtils.getTextHeight(tagging.get(0),
					sp2px(textSize));
			if (isSplitLine) {
				// Shifts the start by half a gap, so each split line later lands in the middle of
				// a gap.
				sumDegrees += splitLinesDegrees / 2;
			}
			for (int i = 0; i < degreess.size(); i++) {
				// initData already removed the gaps, so adding one gap back makes the sweeps total
				// 360 again. The gaps show only through the split lines drawn over them.
				float degrees = -degreess.get(i).floatValue();
				if (isSplitLine) {
					degrees -= splitLinesDegrees;
				}
				canvas.drawArc(rectAbroad, sumDegrees, degrees, true,
						mPaintCircles[i % mPaintCircles.length]);
				// A slice under 0.036° (0.01% of the circle) is drawn but gets no leader line or
				// label; only its angle is advanced.
				if (degreess.get(i).floatValue() < 0.036) {
					sumDegrees += degrees;
					continue;
				}

				float cirAngle = sumDegrees + degrees / 2;
				PointF mPointF1 = XChartCalc.mCalcArcEndPointXY(circleCenterX,
						circleCenterY, circleRadius, cirAngle); // 折线起点
				// The leader length is 10dp plus 20dp·|sin(angle)|. It is 10dp where the sine is 0
				// and 30dp where its magnitude is 1.
				float mulriple = (float) (dip2px(10) + dip2px(20)
						* Math.abs(Math.sin(cirAngle * Math.PI / 180)));
				PointF mPointF2 = XChartCalc.mCalcArcEndPointXY(circleCenterX,
						circleCenterY, circleRadius + mulriple, cirAngle); // 折线转折点
				// Overlap is checked only when there are several slices, and always against the
				// last label that did not overlap, stored in xOld and yOld.
				if (degreess.size() > 1) {
					sumDegrees += degrees;
					// On the left half, a label that comes within one text row of the previous one
					// is moved. Between 135° and 225° it drops to one row plus 1dp past the
					// previous label. Otherwise its radius shrinks by (overlap + 2dp) /
					// |sin(angle)|.
					if (xOld <= circleCenterX && mPointF2.x <= circleCenterX
							&& yOld + row > mPointF2.y) { // 文字重叠
						if (textshowtype == 0) {
							if (cirAngle % 360 > 135 && cirAngle % 360 < 225) { // 位于下面，后面的往下挪一点
								mPointF2.y = yOld + row + dip2px(1);
							} else {// 其余全部沿半径方向收缩
								mPointF2 = XChartCalc.mCalcArcEndPointXY(
										circleCenterX,
										circleCenterY,
										(float) (circleRadius
												+ mulriple
												- (row + yOld - mPointF2.y + dip2px(2))
												/ Math.abs(Math.sin(cirAngle
														* Math.PI / 180))),
										cirAngle); // 折线转折点
							}
							textshowtype = 'l';
						} else {
							continue;
						}
					} else if (xOld > circleCenterX
							&& mPointF2.x > circleCenterX && yOld - row < mPointF2.y) {
						if (textshowtype == 0) {
							// This is the mirror of the left-side case. Here 'r' records that one
							// right-side label has already been moved.
							if (cirAngle % 360 < 45 || cirAngle % 360 > 315) {// 位于上面，后面的往上挪一点
								mPointF2.y = yOld - row - dip2px(1);
							} else {// 其余全部沿半径方向收缩
								mPointF2 = XChartCalc.mCalcArcEndPointXY(
										circleCenterX,
										circleCenterY,
										(float) (circleRadius
												+ mulriple
												- (row + yOld - mPointF2.y + dip2px(2))
												/ Math.abs(Math.sin(cirAngle
														* Math.PI / 180))),
										cirAngle); // 折线转折点
							}
							textshowtype = 'r';
						} else {
							continue;
						}
					} else {
						// A label with no overlap clears the adjustment flag and becomes the new
						// reference point.
						textshowtype = 0;
						xOld = mPointF2.x;
						yOld = mPointF2.y;
					}
				}
				Path path = new Path();
				path.moveTo(mPointF1.x, mPointF1.y);
				path.lineTo(mPointF2.x, mPointF2.y);

				// 线末端的横线长15dp；文字超出可用宽度时逐步缩小字号
				if (mPointF2.x > circleCenterX) { // 右边
					x = mPointF2.x + dip2px(15);
					path.lineTo(x, mPointF2.y);
					float textSize = this.textSize;
					float textWidth = DrawTextUtils.getTextWidth(tagging.get(i),
							sp2px(textSize));
					// The text size shrinks by 10% per step until the label fits between x + 5dp
					// and the edge. With 100px of room and a 130px label, it takes three steps (to
					// about 95px). The loop stops when there is no room at all.
					while (canvasWidth - x - dip2px(5) > 0
							&& textWidth > canvasWidth - x - dip2px(5)) {
						textSize *= 0.9f;
						textWidth = DrawTextUtils.getTextWidth(tagging.get(i),
								sp2px(textSize));
					}
					setText(tagging.get(i), x + dip2px(5), mPointF2.y + row / 2,
							canvas, Paint.Align.LEFT, textDefaultColor, textSize);
				} else { // 左边
					x = mPointF2.x - dip2px(15);
					path.lineTo(x, mPointF2.y);
					float textSize = this.textSize;
					float textWidth = DrawTextUtils.getTextWidth(tagging.get(i),
							sp2px(textSize));
					while (x - dip2px(5) > 0 && textWidth > x - dip2px(5)) {
						textSize *= 0.9f;
						textWidth = DrawTextUtils.getTextWidth(tagging.get(i),
								sp2px(textSize));
					}
					setText(tagging.get(i), x - dip2px(5), mPointF2.y + row / 2,
							canvas, Paint.Align.RIGHT, textDefaultColor, textSize);
				}

				// Line and fill paints cycle through the colours by modulo, so fewer colours than
				// slices repeat.
				canvas.drawPath(path, mPaints[i % mPaints.length]);
			}
			if (isSplitLine && datas.size() > 1) {// 画出分隔线，位于相邻扇形之间，从圆心到外圆
				// Repeats the angle walk from the top and draws one line from the centre to the
				// outer circle in the middle of each gap.
				sumDegrees = 270 + 360;
				for (int i = 0; i < degreess.size(); i++) {
					sumDegrees -= degreess.get(i);
					sumDegrees -= splitLinesDegrees;
					float cirAngle = sumDegrees + splitLinesDegrees / 2;
					PointF mPointF1 = XChartCalc.mCalcArcEndPointXY(
							circleCenterX, circleCenterY, 0, cirAngle); // 折线起点
					PointF mPointF2 = XChartCalc.mCalcArcEndPointXY(
							circleCenterX, circleCenterY, circleRadius,
							cirAngle); // 折线转折点
					canvas.drawLine(mPointF1.x, mPointF1.y, mPointF2.x,
							mPointF2.y, mPaintSplitLine);
				}
			}
			// The inner disc is drawn last. It hides the slice centres and the inner ends of the
			// split lines, which leaves a ring.
			canvas.drawArc(rectInner, 0, 360, false, mPaintInner);
		}
	}

	/**
	 * 计算数据的总和，按比例算出每块扇形的度数
	 */
	private void initData() {
		// When the values sum to zero, including an empty list, degreess stays empty. For example,
		// values 1, 1, 2 with split lines give 360 − 3·4 = 348°, split into 87°, 87° and 174°.
		degreess.clear();
		float sumData = 0;
		for (float data : datas) {
			sumData += data;
		}
		if (sumData != 0) { // 如果有非0数值
			float maxHeight = 360;
			if (isSplitLine) { // 需要分隔符
				maxHeight -= datas.size() * splitLinesDegrees;
			}
			for (float data : datas) {
				float rateData = data / sumData;
				degreess.add(maxHeight * rateData);
			}
		}
	}

	/**
	 * 设置扇形颜色
	 * 
	 * @param colors
	 *            颜色数组
	 */
	public void setColors(int[] colors) {
		// A null array is ignored. Stroke paints draw the leader lines and fill paints draw the
		// slices.
		if (colors != null) {
			this.colors = colors;
			mPaints = new Paint[colors.length];
			mPaintCircles = new Paint[colors.length];
			for (int i = 0; i < colors.length; i++) {
				Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(dip2px(0.5f));
				mPaint.setColor(colors[i]);
				mPaints[i] = mPaint;
				Paint mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
				mPaintCircle.setStyle(Paint.Style.FILL);
				mPaintCircle.setStrokeWidth(dip2px(0.5f));
				mPaintCircle.setColor(colors[i]);
				mPaintCircles[i] = mPaintCircle;
			}
		}
	}

	public void setSplitLine(boolean isSplit) {
		// initData reads this flag, so call refresh after changing it for the angles to follow.
		isSplitLine = isSplit;
	}

	public void setAbroadColor(int abroadColor) {
		// The same colour fills the inner disc and draws the split lines.
		innerColor = abroadColor;
		mPaintInner.setColor(innerColor);
		mPaintSplitLine.setColor(innerColor);
	}

	/**
	 * 设置坐标线画笔
	 */
	public void setCoordLinePaint() {
		// Uses coordLineColor, so it must run after the attributes are read, as it does in
		// initView.
		coordLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		coordLinePaint.setStyle(Paint.Style.STROKE);
		coordLinePaint.setStrokeWidth(dip2px(0.5f));
		coordLinePaint.setColor(coordLineColor);
	}
}
