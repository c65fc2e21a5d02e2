package com.android.internal.telephony;

/**
 * The hidden telephony interface as apps of that era declared it to reach endCall, which the
 * platform's public API does not offer. cct_android_client.endCall obtains it by reflection.
 */
public interface ITelephony {
	boolean endCall();
}
