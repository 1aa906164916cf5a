/*
 * Row kinds; each ordinal doubles as the adapter's view type index.
 */
package com.branera.amplifi.ui.drawer;

public enum ItemType {
	HEADER,
	SIMPLE,
	SUB,
}
