/*
 * Starts a thread in the constructor that runs the subclass's _RunThread, optionally holding it in
 * isSuspendAndWait until resume() is called. An exception thrown from _RunThread is printed and
 * ends the thread.
 */
package com.sydetia.coolwatcher;

public abstract class CThreadTemplate implements Runnable {
	public Thread m_hThread;
	private volatile boolean m_bSuspend;
	
	public CThreadTemplate(boolean bSuspend){
		this.m_bSuspend = bSuspend;
		this.m_hThread = new Thread(this);
		this.m_hThread.start();
	}

	public abstract void _RunThread() throws Exception;
	@Override
	public void run() {
		System.out.println(System.currentTimeMillis() + ",[ThreadTemplate] Enter...");
		
		isSuspendAndWait();
		System.out.println(System.currentTimeMillis() + ",[ThreadTemplate] begin _RunThread...");
        try {
			_RunThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		System.out.println(System.currentTimeMillis() + ",[ThreadTemplate] Exit...");
	}
	
	public synchronized void isSuspendAndWait(){
		try {
			while(m_bSuspend){
				this.wait();		
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void resume(){
		this.m_bSuspend = false;
		this.notify();
	}
	
	/**
	 * Only sets the flag; run checks it once before _RunThread, so a thread already running is not
	 * paused.
	 */
	public synchronized void suspend(){
		this.m_bSuspend = true;
	}
}
