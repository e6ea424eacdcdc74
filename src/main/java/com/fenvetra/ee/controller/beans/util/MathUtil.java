package com.fenvetra.ee.controller.beans.util;

/**
 * Every helper returns null when either operand is null, so nulls pass through chained calls
 * instead of failing on unboxing.
 */
public final class MathUtil
{
	//Divide only when right is != 0 and not null
	public static Double doSafeDivide(Double left, Double right) {
		Double result;
		// A zero divisor (0.0 or -0.0) also gives null, so division never yields Infinity. A NaN
		// operand still passes through.
		if (left == null || right == null || right == 0)
			result = null;
		else
			result = (left/right);
		
		return result;
	}

	//Multiply only when left and right are != null
	public static Double doSafeMultiply(Double left, Double right) {
		Double result;
		if (left == null || right == null)
			result = null;
		else
			result = (left*right);
		
		return result;
	}
	
	//Add only when left and right are != null
	public static Double doSafeAdd(Double left, Double right) {
		Double result;
		if (left == null || right == null)
			result = null;
		else
			result = (left+right);
		
		return result;
	}
	
	//Subtract only when left and right are != null
	public static Double doSafeSubtract (Double left, Double right) {
		Double result;
		if (left == null || right == null)
			result = null;
		else
			result = (left-right);
		
		return result;
	}

}
