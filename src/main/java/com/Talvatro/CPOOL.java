/*
 * Keeps a list of UdpHole objects and shuts down each one it removes: Del and endClose call dtor
 * on each entry they take out. Entries are matched by reference with ==, either directly or
 * through getUdpChl. The methods that change the list are synchronized on the pool; the Find
 * methods are not.
 */
package com.Talvatro;

import java.nio.channels.DatagramChannel;
import java.util.Vector;

public class CPOOL {
	private Vector<UdpHole> m_lst = new Vector<>();

	public synchronized void endClose()
	{
		UdpHole pUdp;
		for (int idx = 0; idx < m_lst.size(); idx++)
		{
			pUdp = m_lst.get(idx);
			pUdp.dtor();
		}
		m_lst.clear();
	}

	/**
	 * Rejects null; the same hole can be added twice, and Del removes only the first copy.
	 */
	public synchronized boolean Add(UdpHole pUdpSoket)
	{
		if (pUdpSoket == null)
		{
			return false;
		}
		m_lst.addElement(pUdpSoket);
		return true;
	}

	public synchronized boolean Del(UdpHole pUdpSoket)
	{
		if (pUdpSoket == null)
		{
			return false;
		}
		UdpHole pUdp;
		for (int idx = 0; idx < m_lst.size(); idx++)
		{
			pUdp = m_lst.get(idx);
			if (pUdp == pUdpSoket)
			{
				// dtor runs before the entry leaves the list, so a removed hole is already shut
				// down.
				pUdpSoket.dtor();
				m_lst.remove(idx);
				return true;
			}
		}
		return false;
	}
	
	public synchronized boolean Del(DatagramChannel aUdpChl)
	{
		if (aUdpChl == null)
		{
			return false;
		}
		for (int idx = 0; idx < m_lst.size(); idx++)
		{
			UdpHole udpHole = m_lst.get(idx);
			if (aUdpChl == udpHole.getUdpChl())
			{
				udpHole.dtor();
				m_lst.remove(idx);
				return true;
			}
		}
		return false;
	}

	public synchronized void DelAll()
	{
		endClose();
	}

	public UdpHole Find(DatagramChannel aUdpChl)
	{
		UdpHole udpHole;
		for (int idx = 0; idx < m_lst.size(); idx++)
		{
			udpHole = m_lst.get(idx);
			if (udpHole.getUdpChl() == aUdpChl)
			{
				return udpHole;
			}
		}
		return null;
	}

	/**
	 * Returns its argument when it is in the pool and null otherwise, so it serves as a membership
	 * test.
	 */
	public UdpHole Find(UdpHole aUdpHole)
	{
		for (int idx = 0; idx < m_lst.size(); idx++)
		{
			if (m_lst.get(idx) == aUdpHole)
			{
				return m_lst.get(idx);
			}
		}
		return null;
	}
}
