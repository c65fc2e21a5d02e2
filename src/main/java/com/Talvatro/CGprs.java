/*
 * Holds GPRS connection methods that do no work: each boolean one returns true, and
 * CloseRasGPRSConnections returns 0.
 */
package com.Talvatro;

// GPRS连接
public class CGprs
{
	boolean GPRS_WapConnect()
	{
		return true;
	}

	boolean GPRS_NetConnect()
	{
		return true;
	}

	int CloseRasGPRSConnections()
	{
		return 0;
	}

	boolean GPRSInternetConnect()
	{
		return true;
	}

	boolean GPRSWapConnect()
	{
		return true;

	}

}
