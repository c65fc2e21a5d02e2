/*
 * Implements Runnable so an instance can be passed to a Thread and run there.
 */
package com.lanbevik;

class PlaybackThreadFunc2  implements Runnable{

	public void  run(){
	}
}
