/*
 * Holds one mutable static counter, allData, shared app-wide, starting at zero.
 */
package com.veltetro.djzc.util;

public class Const {

	public static long allData = 0;
}
