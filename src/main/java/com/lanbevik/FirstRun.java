/*
 * Package-private holder for a single int field, with no methods.
 */
package com.lanbevik;

class FirstRun {

	/**
	 * Starts at 0, since no initializer or constructor sets it.
	 */
	int g_bFirstRun;
	
}
