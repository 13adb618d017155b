package com.bridalix.probe.server;

import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.SystemInfo;

/**
 * This thread asks for the memory consumption every ten minutes and
 * logs it.
 *
*/

class MemoryMonitor extends Thread
{
private final ProbeController server;

MemoryMonitor( ProbeController pServer ) {
	super();
	this.server = pServer;
	}

public final void run()
{
  try
  {
    Runtime runtime = Runtime.getRuntime();

    for(;;)
    {
      // 10 * 60 * 1000 is 600000 ms. An interrupt ends the loop and the thread.
      sleep( 10 * 60 * 1000 );

      // Collecting garbage first makes the logged figure closer to live data.
      runtime.gc();
      long memory = SystemInfo.getUsedMemory();
      Logger.getInstance().info(ResourceStrings.StringTable.get(-24952) + memory / 1024 + ResourceStrings.StringTable.get(-24937));
    }
  }
  catch( InterruptedException e )
  {
  }
}
}
