package com.jalrovik.test;

import com.jalrovik.log.Logger;
import com.jalrovik.uhf.UhfServerManager;

/**
 * Thread that seeds the request for a connection to be open on 
 * the RMI server.
 *
 */
public class RmiCallsGeneratorThread extends Thread{
	
	/**
	 * Volatile, so a stopExecution call from another thread is seen by the loop.
	 */
	private volatile boolean shouldStop;
	private int sleepTime;
	
	/**
	 * An instance of the class will be made using the interval of 
	 * milliseconds to be sleep in between requests to the RMI server.
	 */
	public RmiCallsGeneratorThread(int sleepTime)
	{
		this.sleepTime = sleepTime;
	}
	
	public void run()
	{
		while(!shouldStop)
		{
			try
			{
				UhfServerManager.getInstance().testConnection();
			}
			catch (Exception e)
			{
				System.out.println("Failed to connect - " + e.getMessage());			
			}
			finally
			{
				try {
					// The sleep sits in finally, so failed attempts are spaced by sleepTime too.
					// An interrupt is only logged; the loop stops solely through stopExecution.
					sleep(sleepTime);
				} catch (InterruptedException e) {
					Logger.log(e);
				}
			}
		}
	}
	
	public void stopExecution()
	{
		shouldStop = true;
	}
}
