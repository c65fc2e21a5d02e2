/*
 * Declares onError, taking a client number, and onAccept, taking a SelectionKey and allowed to
 * throw IOException.
 */
package com.sydetia.coolwatcher;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public interface CliConCallback {
	public void onError(int aClientNum);
	public void onAccept(SelectionKey aKey) throws IOException ;
}
