/*
 * Plain holder tying an index to a selection key and its channel object.
 */
package com.Talvatro;

import java.nio.channels.SelectionKey;

public class SkMap {

	public SelectionKey m_sk;
	public Object m_sockChl;
	public int m_idx;	

	public SkMap(int aIdx, SelectionKey aSK, Object aSockChl) {
		
		m_idx = aIdx;
		m_sk = aSK;
		m_sockChl = aSockChl;
	}
}
