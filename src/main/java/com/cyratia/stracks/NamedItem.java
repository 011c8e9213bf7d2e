/*
 * Holds a text value that toString returns unchanged, for display.
 */
package com.cyratia.stracks;

abstract class NamedItem {
	public NamedItem(String value) {
		this.text = value;
	}

	String text;

	@Override
	public final String toString() {
		return this.text;
	}
}
