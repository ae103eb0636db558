/*
 * Formats doubles as display strings: fixed two decimals, unit-scaled amounts, trailing zeros
 * trimmed, or a precision that depends on magnitude. It also picks the maximum of a varargs list
 * and counts decimal digits.
 */
package io.ixrizo.community.widget.klineview.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {
	public static String getTwoStep(double vaule) {
		String String;
		try {
			DecimalFormat df = new DecimalFormat("######0.00");
			// The value is rounded to cents before the pattern pads to two places, e.g. 3.14159
			// gives "3.14" and 2 gives "2.00".
			String = df.format(Math.round(vaule * 100) / 100.0);
		} catch (Exception e) {
			String = Math.round(vaule * 100) / 100f + "";
		}
		return String;
	}
	
	public static String getTwoStepStr(double vaule,boolean isCny) {
		// In the CNY branch a value with cents keeps two decimals after scaling, and any exception
		// falls through to "--".
		if (isCny) {
			try {
				String unit = "";
				// Tests run from the largest threshold down, so 250,000,000 becomes 2.5 and is
				// shown as "2.50亿".
				if (Math.abs(vaule)>100000000) {
					unit  = "亿";
					vaule = vaule/100000000;
				}else if (Math.abs(vaule)>1000000) {
					unit  = "万";
					vaule = vaule/10000;
					// Above one million the scaled value is truncated to an integer, e.g.
					// 2,345,678 becomes 234.5678 and returns "234万".
					return (int)vaule + unit;
				}else if (Math.abs(vaule)>10000) {
					unit  = "万";
					vaule = vaule/10000;
				}
				// A whole scaled value drops its decimals, e.g. 30,000 gives "3万", while 12,345
				// gives "1.23万".
				if (vaule == (int)vaule) {
					return (int)vaule + unit;
				}else {
					DecimalFormat df = new DecimalFormat("###########0.00");
					return df.format(Math.round(vaule * 100) / 100.0) + unit;
				}
			} catch (Exception e) {  }
		}else {
			try {
				String unit = "";
				if (Math.abs(vaule)>1000000000) {
					unit  = "b";
					vaule = vaule/1000000000;
				}else if (Math.abs(vaule)>1000000) {
					unit  = "m";
					vaule = vaule/1000000;
				}else if (Math.abs(vaule)>1000) {
					unit  = "k";
					vaule = vaule/1000;
				}
				// This branch always pads to two decimals, e.g. 1,500 gives "1.50k".
				DecimalFormat df = new DecimalFormat("###########0.00");
				return df.format(Math.round(vaule * 100) / 100.0) + unit;
			} catch (Exception e) {  }
		}
		return "--";
	}
	
	public static float getTwoStepFloat(double vaule) {
		return Math.round(vaule * 100) / 100f;
	}
	
	public static String getTwoStepAndInt(double vaule) {
		String String;
		try {
			// Whole values print without decimals, e.g. 2.0 gives "2", while 2.5 gives "2.50".
			if (vaule == (int)vaule) {
				String = (int)vaule + "";
			}else {
				DecimalFormat df = new DecimalFormat("###########0.00");
				String = df.format(Math.round(vaule * 100) / 100.0);
			}
		} catch (Exception e) {
			String = Math.round(vaule * 100) / 100f + "";
		}
		return String;
	}
	public static double getMaxArray(double... array) {
		// With no arguments the maximum is 0.
		if (array.length==0) {
			return 0;
		}
		double max = array[0];
		for (double item : array) {
			if (!(max>item)) {
				max = item;
			}
		}
		return max;
	}
	public static int getMaxArray(int... array) {
		if (array.length==0) {
			return 0;
		}
		int max = array[0];
		for (int item : array) {
			if (max<=item) {
				max = item;
			}
		}
		return max;
	}
	public static String subZeroAndDot(double value) {
		// BigDecimal.valueOf uses the shortest decimal form of the double, so 0.1 gives "0.1"
		// rather than its long binary expansion.
		String string =  BigDecimal.valueOf(value).toPlainString();
		// The check for a dot keeps zeros in whole numbers such as "100". Stripping trailing zeros
		// and then a trailing dot turns "1.500" into "1.5" and "2.0" into "2".
		if (string.indexOf(".")>0) {
			string = string.replaceAll("0+?$", "");// 去掉后面无用的零
			string = string.replaceAll("[.]$", "");// 如小数点后面全是零则去掉小数点
		}
		return string;
	}

	public static String formatDecimalWithZero(double d, int newScale) {
		System.out.println("============================方法2================================");
		String pattern = "0.";
		// One zero is added per place, so newScale 3 builds "0.000" and 1.5 formats as "1.500".
		for (int i = 0; i < newScale; i++) {
			pattern +="0";
		}
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(d);
	}

	
	public static int getNumberDecimalDigits(double balance){
		// The digits are counted after trailing zeros are trimmed, so 1.250 gives "1.25" and
		// returns 2. A value with no dot returns 0.
		String balanceStr = subZeroAndDot(balance);
		int dcimalDigits = 0;
		int indexOf = balanceStr.indexOf(".");
		if (indexOf>0) {
			dcimalDigits = balanceStr.length()-1-indexOf;
		}
		return dcimalDigits;
	}

	public static String getMarketMoney(double money) {
		String formatmoney;
		// Smaller magnitudes allow more decimals, with "#" dropping trailing zeros: 123.456 gives
		// "123.46" and 2.5 gives "2.5".
		if (Math.abs(money) > 1) {
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.applyPattern("#.##");
			formatmoney = decimalFormat.format(money);
		} else if (Math.abs(money) > 0.01) {
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.applyPattern("#.####");
			formatmoney = decimalFormat.format(money);
		} else if (Math.abs(money) > 0.0001) {
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.applyPattern("#.######");
			formatmoney = decimalFormat.format(money);
		}else {
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.applyPattern("#.########");
			formatmoney = decimalFormat.format(money);
		}

		return formatmoney;
	}
}
