package com.bridalix.chart;

import java.awt.Dimension;
import java.util.Hashtable;

/**
 * The <code>RepaintThread</code> class provides a thread that performs periodic work
 * for a <code>ChartApplet</code> object.
 * A thread of this class performs one of two kinds of actions: periodic repainting of the chart,
 * or periodic refreshing of the chart's data followed by a repaint.
 * The actions are performed until a thread's reference in the <code>ChartApplet</code> object,
 * upon which the thread is serving, differs from the thread's own reference.
 */
class RepaintThread extends Thread {

	/** Type of thread: 0 repaints, 1 refreshes the data. */
	int kind = -1;

	/** This is the chart upon which this thread is serving. */
	private final ChartApplet owner;

	/**
	 * Creates a new thread serving specified chart.
	 * @param owner The chart this thread serves.
	 * @param kind Type of thread.
	 * @param name Name for the thread.
	 */
	public RepaintThread(ChartApplet owner, int kind, String name) {
		super(name);
		this.owner = owner;
		this.kind = kind;
	}

	/**
	 * Implementation of thread's main routine which works on the chart time to time.
	 */
	public final void run(){
		switch(kind) {
		case 1:
			{
			try {
				// Each pass re-reads the interval in seconds, so setting it to zero or below ends
				// the loop after the current sleep.
				Thread thread = Thread.currentThread();
				while(ChartApplet.getAnimationDelay(owner)>0 &&
					  ChartApplet.getAnimationThread(owner)==thread) {
					sleep(ChartApplet.getAnimationDelay(owner)*1000);
					// The check is repeated after sleeping because the chart may have replaced or
					// cleared this thread while it slept; a stale thread must not refresh.
					if(ChartApplet.getAnimationThread(owner)==thread) {
						
		        		if(!owner.chartType.equals(I.I_2.I(244))) {
		        			// Automatic repaint is turned off while the data is rebuilt so that
		        			// partial states are never painted; it is turned back on before the
		        			// final repaint.
		        			owner.activeChart.setAutomaticRepaintOn(false);
							// The size is saved before the refresh because reset() and reloading
							// may change it, and it is restored afterwards.
							Dimension size = owner.activeChart.getSize();
							Hashtable keepProperties = new Hashtable();
							if(ChartApplet.isAnimationLoop(owner)) {
								owner.reset();
								owner.loadSubCharts();
								owner.collectParameters(keepProperties);
							}
							owner.loadExternalParams(ChartApplet.getTagName(owner), keepProperties);
							owner.chartState.applyAttributes(keepProperties);
							owner.applyParameters(keepProperties);
							owner.activeChart.setSize(size);
							owner.activeChart.setAutomaticRepaintOn(true);
							owner.activeChart.repaint();
		        		}
						else {
							// This branch does the same refresh as the one above but on owner.customChart,
							// and without toggling automatic repaint.
							Dimension size = owner.customChart.getSize();
							Hashtable keepProperties = new Hashtable();
							if(ChartApplet.isAnimationLoop(owner)) {
								owner.reset();
								owner.loadSubCharts();
								owner.collectParameters(keepProperties);
							}
							owner.loadExternalParams(ChartApplet.getTagName(owner), keepProperties);
							owner.chartState.applyAttributes(keepProperties);
							owner.applyParameters(keepProperties);
							owner.customChart.setSize(size);
							owner.customChart.repaint();
						}
						
					}
				}
			}
			catch(InterruptedException ex){}
			}
			break;

		case 0:
			try {
				Thread thread = Thread.currentThread();
				// A random delay of up to one second staggers the start of several repaint threads
				// so they do not all fire at once.
				sleep((int)(Math.random()*1000));
				while(ChartApplet.getReloadThread(owner)==thread) {
					// The sleep is in milliseconds, unlike the refresh thread, which multiplies
					// its value by 1000.
					sleep(ChartApplet.getReloadInterval(owner));
				    // The check is repeated after sleeping so a thread that was replaced during
				    // the sleep does not repaint.
				    if(ChartApplet.getReloadThread(owner)==thread) {
		        		if(owner.chartType.equals(I.I_2.I(244)) ||
	        				owner.chartType.equals(I.I_2.I(252))) {
		        			// A matching mode with a null target paints nothing; it does not fall
		        			// back to I_3.
		        			if(owner.chartType.equals(I.I_2.I(244)) &&
		        				owner.customChart != null) {
		        				owner.customChart.repaint();
		        				}
		        			else if(owner.chartType.equals(I.I_2.I(252)) &&
		        				owner.customComponent != null) {
		        					owner.customComponent.repaint();
		        				}
		        		}
		        		else {
		        			owner.activeChart.repaint();
		        		}
				    }
				}
			}
			catch(InterruptedException ex){}
			break;
		}
	}
}
