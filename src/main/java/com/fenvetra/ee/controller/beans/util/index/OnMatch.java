/*
 * Position a partial search key takes among keys sharing its prefix.
 */
package com.fenvetra.ee.controller.beans.util.index;

public enum OnMatch {
	MATCH_BEFORE(-1), MATCH_AT(0), MATCH_AFTER(+1);
	
	private final int value;
	
	private OnMatch(int value) { this.value = value;}
	
	public int getValue() { return this.value;}
}
