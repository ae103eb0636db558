/*
 * Computes the point reached on a circle at a given angle in degrees from its centre and radius.
 * Angle 0 points along +x, and y grows with the sine.
 */
package io.ixrizo.community.widget.klineview.utils;

import android.graphics.PointF;

public class XChartCalc {
	/**
	 * 计算终点电位置
	 * 
	 * @param cirX 圆心X
	 * @param cirY 圆心Y
	 * @param radius 半径
	 * @param cirAngle 角度
	 * @return 圆弧终点坐标
	 */
	public static PointF mCalcArcEndPointXY(float cirX, float cirY, float radius, float cirAngle) {
		float posX = 0;
		float posY = 0;
		float arcAngle = (float) (Math.PI * cirAngle / 180.0);
		// Each quadrant works from a reference angle below 90 and sets the signs. With centre
		// (100,100), radius 50 and angle 120, the reference angle is 60, giving x = 100 - 25 = 75
		// and y = 100 + 43.3 = 143.3.
		if (cirAngle < 90) {
			posX = cirX + (float) (Math.cos(arcAngle)) * radius;
			posY = cirY + (float) (Math.sin(arcAngle)) * radius;
		} else if (cirAngle == 90) {
			posX = cirX;
			posY = cirY + radius;
		} else if (cirAngle > 90 && cirAngle < 180) {
			arcAngle = (float) (Math.PI * (180 - cirAngle) / 180.0);
			posX = cirX - (float) (Math.cos(arcAngle)) * radius;
			posY = cirY + (float) (Math.sin(arcAngle)) * radius;
		} else if (cirAngle == 180) {
			posX = cirX - radius;
			posY = cirY;
		} else if (cirAngle > 180 && cirAngle < 270) {
			arcAngle = (float) (Math.PI * (cirAngle - 180) / 180.0);
			posX = cirX - (float) (Math.cos(arcAngle)) * radius;
			posY = cirY - (float) (Math.sin(arcAngle)) * radius;
		} else if (cirAngle == 270) {
			posX = cirX;
			posY = cirY - radius;
		} else {
			arcAngle = (float) (Math.PI * (360 - cirAngle) / 180.0);
			posX = cirX + (float) (Math.cos(arcAngle)) * radius;
			posY = cirY - (float) (Math.sin(arcAngle)) * radius;
		}
		return new PointF(posX, posY);
}
}
