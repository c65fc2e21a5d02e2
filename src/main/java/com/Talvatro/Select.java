/*
 * Opens a table of 32 Selectors on the first get call and hands them out by index. Every caller
 * using the same index shares one selector; all RtspSocket instances use rtsp.
 */
package com.Talvatro;

import java.io.IOException;
import java.nio.channels.Selector;

public class Select {
	
	public static final int http = 0; 
	public static final int rtsp = 1;
	public static final int udpHole = 2;
	public static final int udpRtsp = 3;
	public static final int udpRtp = 4;
	public static final int tcpRtsp = 5;
	public static final int tcpRtp = 6;
	public static final int tcpRtcpListener = 7;
	public static final int udpPortDrift = 8;
	public static final int udpRtpExternelInfo = 9;
	public static final int monitorsdk = 31;

	private static final int MAX_SELECTOR_NUM = 32;
	
	private static Select m_select;
	private static Selector[] m_selector;
	
	public static boolean m_bFinish = false; 
	
	private static synchronized void Select_init() {
		
		m_select = new Select();
	}
	
	private Select() {
		
		int idx;
		m_selector = new Selector[MAX_SELECTOR_NUM];
		
		for (idx = 0; idx < MAX_SELECTOR_NUM; ++idx) {
			
			try {
				m_selector[idx] = Selector.open();
			} catch (IOException e) {
				System.out.println("Error: open Selector failed! idx=" + idx);
			}
		}
		
		m_bFinish = true;
	}		
	
	public static Selector get(int aIdx) {
		
		if (null == m_select)
			Select_init();
		
		// Indexes of 32 and up give null, as does a slot whose Selector.open failed.
		if (m_bFinish && MAX_SELECTOR_NUM > aIdx)
			return m_selector[aIdx];
		
		return null;
	}
}
