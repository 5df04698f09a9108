/*
 * A plain holder that pairs a Length with a Color and has no behavior.
 */
package com.DralaVia.Engine;

public class GroupBasedColorLine {
	public int Length;
	public int Color;
}
