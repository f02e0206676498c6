package com.callavo.flyfuring.lib;

/** The composer buttons' animations: they come in (shown) or go out (hidden). */
public class InOutAnimation {

	public enum Direction {
		IN, OUT
	}
}
