/*
 * Multiplies doubles through BigDecimals built from their decimal strings, so 0.1 times 3 gives
 * 0.3 instead of 0.30000000000000004.
 */
package cn.brivovia.gamemanager.biz.quickdown;

import java.math.BigDecimal;

public class PreciseMath {

	public static double multiply(double a, double b) {
		BigDecimal big1 = new BigDecimal(Double.toString(a));
		BigDecimal big2 = new BigDecimal(Double.toString(b));
		return big1.multiply(big2).doubleValue();
	}
}
