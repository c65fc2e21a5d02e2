package com.sydetia.coolwatcher;

import org.junit.After;

import standin.CctvStandIn;

/** Test helper: a test that logs in against its own stand-in and leaves the app idle after. */
abstract class StandInTest {
	protected CctvStandIn standIn;
	protected cct_android_client main;

	@After
	public void tearDown() {
		Harness.finish(main, standIn);
	}

	/** Starts a stand-in answering the connect type, points the app at it and logs in. */
	protected void open(String connectType, String serial, String password) throws Exception {
		standIn = Harness.standIn(connectType);
		Harness.pointAt(standIn);
		main = Harness.login(serial, password);
	}

	protected void open(String connectType) throws Exception {
		open(connectType, Harness.SERIAL, Harness.PASSWORD);
	}

	/** How many of the stand-in's log lines start so. */
	protected int logCount(String start) {
		int n = 0;
		for (String line : standIn.log())
			if (line.startsWith(start))
				n++;
		return n;
	}
}
