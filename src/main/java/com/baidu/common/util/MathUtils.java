/*
 * Computes the cosine of the angle between sides a and b from three side lengths, by the law of
 * cosines.
 */
package com.baidu.common.util;

public class MathUtils {

	private MathUtils(){
		//prevent instant
	}
	
	/**
	 * 取三角形中边a、b夹角的余弦值（c为该角的对边）
	 */
	public static float getTriangleConsine(float a, float b, float c){
		// Sides 3, 4, 5 give (9 + 16 - 25) / 24 = 0, a right angle.
		return (a * a + b * b - c * c) / (2 * a * b);
	}
}
