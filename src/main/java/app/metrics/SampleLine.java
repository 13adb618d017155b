/*
 * Each reset parses the row's first five comma-separated decimal values into fields. They are
 * source, destination, metric id, time and slot. It then seeks back to 0 so callers can copy or
 * rescan the whole row.
 */
package app.metrics;

import app.util.DelimitedScanner;

public class SampleLine extends DelimitedScanner
{
	private long sourceId;
	private long destId;
	private long metricId;
	private int time;
	private int slot;
	public SampleLine()
	{
		super(',');
	}

	public final synchronized void reset(byte[] buf, int offset, int length)
	{
	    
		super.reset(buf, offset, length);
		
		sourceId = nextDecimal();
		
		destId = nextDecimal();
		
		metricId = nextDecimal();
		
		time = (int) nextDecimal();
		
		slot = (int) nextDecimal();

		seek(0);
	}

	public final long getSourceId(){ return sourceId; }
	public final long getDestId(){ return destId; }
	public final long getMetricId(){ return metricId; }
	public final int getTime(){ return time; }
	public final int getSlot(){ return slot; }
}
