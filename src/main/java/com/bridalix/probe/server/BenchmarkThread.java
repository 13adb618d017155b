package com.bridalix.probe.server;

import java.text.NumberFormat;

import app.metrics.Cache;
import app.metrics.MeterRegistry;

/**
 * Collects benchmark figures for a run.
 * <p>
 * Every ten seconds, six times over, this thread takes a sample of the
 * counters in the meter registry and prints a line with the figures since
 * the previous sample and the totals. Afterwards it stops the controller
 * and exits the process.
 */

class BenchmarkThread
	extends Thread {

/**
 * Samples collected for ten second intervals. Each sample holds two counter
 * totals from the meter registry and two values from a cache entry.
 */

private    long[][] samples = new long[6][4];

/**
 * Print formatter for one or two fraction digits.
 */

private    NumberFormat formatter = NumberFormat.getInstance();

private final ProbeController controller;

/**
 * Creates the benchmark thread.
 * 
 * @param pController the controller to stop when the samples are done
 */

public BenchmarkThread( ProbeController pController ) {
	super();
	this.controller = pController;

     	// Values print with one or two fraction digits and no grouping, e.g. 3 as "3.0" and 12.345
     	// as "12.35".
     	formatter.setMaximumFractionDigits( 2 );
     	formatter.setMinimumFractionDigits( 1 );
     	formatter.setGroupingUsed( false );
     	// The raised priority keeps the ten second samples close to schedule under load.
     	setPriority( Thread.NORM_PRIORITY + 2 );
}


/**
 * Thread entry point. Collects statistics and prints them via stdout. When
 * done, stops the controller and calls <code>System.exit(0)</code>. 
 */

public final void run() {
    try {
	int i = 0;
       	// The cache item is looked up once, while the two counters are looked up again at every
       	// sample.
       	Cache cache = MeterRegistry.getInstance().getItem(ResourceStrings.StringTable.get(9658));
	for ( ; i < samples.length; i++ ) {
	    // Six sleeps of 10000 ms cover one minute. An interrupt ends the thread without stopping
	    // the controller or exiting.
	    Thread.sleep( 10000 );
	    
	    samples[i][0] = MeterRegistry.getInstance().getItem(ResourceStrings.StringTable.get(9482)).size();
	    samples[i][1] = MeterRegistry.getInstance().getItem(ResourceStrings.StringTable.get(9553)).size();
	    samples[i][2]= cache.getEntry(1L, 0L, 0L).getCounter(0);
	    samples[i][3] = cache.getEntry(1L, 0L, 0L).getCounter(1);

	    System.out.println( formatSample(i) );
	}

	controller.stop();
	System.exit(0);

    } catch (InterruptedException ex) { /* told to stop */ }
}


private String formatSample( int i )
{
    // Samples hold running totals; subtracting the previous sample gives the figures for one
    // interval.
    long packets      = samples[i][0];
    long kbytes       = samples[i][1];
    long events       = samples[i][2];
    float memory      = samples[i][3];

    if (i > 0) {
    	packets -= samples[i-1][0];
       	kbytes -= samples[i-1][1];
        events -= samples[i-1][2];
        memory -= samples[i-1][3];
    }

    // Packets and kbytes are divided by the 10 second interval, giving rates per second.
    float pps  = (float)packets / 10;
    float kbps = (float)kbytes / 10;
    float eps  = (float)events / 10;
    // A rise of 10240 over the interval gives 10240 / 10 * 8 / 1024 = 8.0.
    float mbps = ((memory / 10) * 8) / 1024;

    // Each line starts with the elapsed seconds, e.g. 30 for the third sample.
    String sample = new StringBuffer().append( (i + 1) * 10 ).append(ResourceStrings.StringTable.get(-25011)).toString();

    sample += ResourceStrings.StringTable.get(-25007) + packets + ResourceStrings.StringTable.get(2804) +
     		 samples[i][0] + ResourceStrings.StringTable.get(2804) + formatter.format( pps ) + ResourceStrings.StringTable.get(-24998);

	sample += ResourceStrings.StringTable.get(-24996) + kbytes + ResourceStrings.StringTable.get(2804) +
			  samples[i][1] + ResourceStrings.StringTable.get(2804) + formatter.format( kbps ) + ResourceStrings.StringTable.get(-24998);

    sample += ResourceStrings.StringTable.get(-24987) + formatter.format( eps ) +
    		  ResourceStrings.StringTable.get(-24978) + samples[i][2] + ResourceStrings.StringTable.get(-24998);

    sample += ResourceStrings.StringTable.get(-24972) + formatter.format( mbps ) +
                ResourceStrings.StringTable.get(-24963) + formatter.format( samples[i][3] / 1024 ) + ResourceStrings.StringTable.get(-24956);

    return sample;
}
}
