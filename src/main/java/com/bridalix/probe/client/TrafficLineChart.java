/*
 * Draws a stacked 3D line chart of per-interval traffic amounts taken from `intervalData()`, with
 * a secondary axis showing the same scale as a per-second rate. `paintIntervalData` is the entry
 * point for new readings: it loads sample values, rounds the primary range up, derives the
 * secondary axis through `updateRangeUnits` and sets the time label. When the newest value is
 * missing, the chart starts a `CountDownThread` and `renderOffScreen` shows its remaining time.
 * Mouse events on a refresh icon, or any click while waiting, send an `IntervalEvent` to the
 * registered `IntervalListener`s. Most mutators switch automatic repaint off while they batch
 * chart changes and issue a single repaint at the end.
 */
package com.bridalix.probe.client;

import com.bridalix.chart.Renderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * A chart with the purpose of displaying average throughput of a traffic
 * stream.
 */
public class TrafficLineChart extends NetworkProbeLineChart {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Reused by both `constructLabel` and `updateTimeLabel`, each of which applies its own pattern
	 * before formatting.
	 */
	private SimpleDateFormat timeFormatter;
	/**
	 * Empty until `drawRefreshButton` first sets it, so hit tests in `processEvent` fail until the
	 * icon has been drawn once.
	 */
	private Rectangle refreshButtonBounds;
	private boolean refreshButtonPushed, refreshButtonBoundsOn, tooltipOn;
	private Vector listeners;
	private Image refreshIcon;
	private String amountLabel;
	/**
	 * Only 5 or 1 is ever stored. For 5, values are treated as octets and converted to kilobits or
	 * megabits per second; for 1, values are divided by the interval length.
	 */
	private int amountType;
	/**
	 * Set when the newest reading is missing (NaN or empty) and the session is not keep-alive.
	 * While set, any click on the chart requests an update.
	 */
	private boolean intervalNotAvailableYet;
	private CountDownThread countDownThread;
	private boolean absoluteIntervalOn;

	/**
	 * Sets fixed chart styling, an initial range of 10 on both axes and amount type 5 before any
	 * data arrives.
	 */
	public TrafficLineChart(ContentFetcher session) {
		super(session);
		
		timeFormatter = new SimpleDateFormat(StringTable.instance.get(4968));
		listeners = new Vector();
		refreshButtonBounds = new Rectangle();
		setTitleOn(true);
		setFont(StringTable.instance.get(3032), new Font(StringTable.instance.get(3191), Font.BOLD, 12));
		setStackedOn(true);
		set3DModeOn(true);
		set3DDepth(7);
		setLabelAngle(StringTable.instance.get(2991), 270);
		setFont(StringTable.instance.get(2972), new Font(StringTable.instance.get(3191), Font.BOLD, 12));
		setFont(StringTable.instance.get(2863), new Font(StringTable.instance.get(3191), Font.PLAIN, 12));
		setSampleColors(new Color[] {LINE_COLOR});
		setSampleColors2(new Color[] {LINE_COLOR_GRADIENT});
		setAlternateChartBackground(ALTERNATE_COLOR);
		setValueLinesOn(true);
		setValueLabelsOn(true);
		setValueLabelStyle(3);
		setLabel(StringTable.instance.get(3113), StringTable.instance.get(3148));
		setSampleLabelsOn(true);
		setSampleLabelStyle(3);
		setRangeOn(1, true);
		setRange(0, 10);
		setRange(1, 10);
		setZoomOn(true);
		setSampleScrollerOn(true);
		Renderer.setLabelAngleCacheSize(0);
		amountLabel = StringTable.instance.get(4347);
		amountType = 5;
	}
	
	/**
	 * In absolute mode the secondary axis labels are hidden, and tooltips show a single timestamp
	 * with no per-second rate.
	 */
	public final void setAbsoluteIntervalOn(boolean on) {
		absoluteIntervalOn = on;
		setRangeLabelsOn(1, !on);
		repaint();
	}
	
	public final synchronized void setRefreshIcon(Image image) {
		this.refreshIcon = image;
		repaint();
	}
	
	/**
	 * Saves the caller's automatic-repaint setting and restores it afterwards, so the batch of
	 * changes produces only the single repaint at the end.
	 */
	public final synchronized void reset() {
		boolean auto = isAutomaticRepaintOn();
		setAutomaticRepaintOn(false);
		setSampleValues(0, null);
		setRange(0, 10);
		setRange(1, 10);
		setRangeDecimalCount(1, 0);
		setLabel(StringTable.instance.get(2847), null);
		setAutomaticRepaintOn(auto);
		repaint();
	}
	
	/**
	 * Null and already-registered listeners are ignored, so each listener is notified at most once
	 * per event.
	 */
	public final void addListener(IntervalListener l) {
		if (l != null) {
			if (!listeners.contains(l))
				listeners.addElement(l);
		}
	}
	
	/**
	 * Clearing the reference hides the countdown messages, because `renderOffScreen` shows them
	 * only while a thread is referenced.
	 */
	public final void stop() {
		countDownThread = null;
	}
	
	/**
	 * Builds the hover text for a sample. It joins the time span, the raw amount, an optional
	 * binary-scaled size and a per-second rate. It returns an empty string when there are no
	 * timestamps or the sample is out of range.
	 */
	protected final String constructLabel(int series, int sample, int x, boolean xDetached, String customText) {
		String s = "", label2;
		long ts[];
		double val;

		ts = intervalData().getTimestamps();
		if (ts != null && sample >= 0 && sample < ts.length) {
			timeFormatter.applyPattern(StringTable.instance.get(4932));
			// Intervals shorter than a minute use a different time pattern from longer ones.
			if (intervalData().getIntervalSeconds() < 60)
				timeFormatter.applyPattern(StringTable.instance.get(4943));
			// Shows a range from the previous timestamp to this one when a nonzero previous
			// timestamp exists. A zero timestamp leaves the time prefix empty.
			if (!absoluteIntervalOn && sample > 0 && ts[sample - 1] > 0)
				s = new StringBuffer().append(timeFormatter.format(new Date(ts[sample - 1]))).append(StringTable.instance.get(4740)).append(timeFormatter.format(new Date(ts[sample]))).append(StringTable.instance.get(3148)).toString();
			else if (ts[sample] > 0)
				s = new StringBuffer().append(timeFormatter.format(new Date(ts[sample]))).append(StringTable.instance.get(3148)).toString();
			val = getSampleValue(series, sample);
			if (amountLabel != null)
				label2 = new StringBuffer().append(s).append(formatNumber(val, 0)).append(StringTable.instance.get(2450)).append(amountLabel).toString();
			else
				label2 = new StringBuffer().append(s).append(formatNumber(val, 0)).toString();
			// Only append additional info if interval is not absolute:
			if (absoluteIntervalOn)
				return label2;
			// For values above 1024, appends the size in K, M or G units of 1024. For example,
			// 3,145,728 falls between M and G and shows 3.0 with the M suffix.
			int K = 1024, M = K * K, G = K * M;
			if (val > K && !Double.isNaN(val) && amountLabel != null && amountType == 5)
				if (val < M)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(4353)).append(formatNumber(val/K, 1)).append(StringTable.instance.get(4356)).toString();
				else if (val < G)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(4353)).append(formatNumber(val/M, 1)).append(StringTable.instance.get(4361)).toString();
				else
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(4353)).append(formatNumber(val/G, 1)).append(StringTable.instance.get(4366)).toString();
			if (amountType == 5) {
				// Converts octets per interval to kilobits per second. For example, 1,500,000
				// octets over 60 s gives 1,500,000·8/60/1000 = 200, which stays in the first unit
				// and prints with 0 decimals because it is at least 100.
				val = val * 8 / intervalData().getIntervalSeconds() / 1000;
				String unit = StringTable.instance.get(4781);
				if (val >= 1000) {
					val /= 1000;
					unit = StringTable.instance.get(4789);
				}
				// Smaller rates get more decimals: 3 below 1, 2 below 10, 1 below 100, and 0 from
				// 100 upward. An exact zero prints with 1 decimal.
				if (val == 0)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(formatNumber(val, 1)).append(unit).toString();
				else if (val < 1)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(formatNumber(val, 3)).append(unit).toString();
				else if (val < 10)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(formatNumber(val, 2)).append(unit).toString();
				else if (val < 100)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(formatNumber(val, 1)).append(unit).toString();
				else
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(formatNumber(val, 0)).append(unit).toString();
			}
			else if (amountType == 1) {
				// For amount type 1 the rate is the raw value divided by the interval length in
				// seconds, using the same decimal steps.
				val /= intervalData().getIntervalSeconds();
				if (val == 0)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(formatNumber(val, 1)).append(StringTable.instance.get(4957)).toString();
				else if (val < 1)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(formatNumber(val, 3)).append(StringTable.instance.get(4957)).toString();
				else if (val < 10)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(formatNumber(val, 2)).append(StringTable.instance.get(4957)).toString();
				else if (val < 100)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(formatNumber(val, 1)).append(StringTable.instance.get(4957)).toString();
				else
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(formatNumber(val, 0)).append(StringTable.instance.get(4957)).toString();
			}
			return label2;
		}
		else
			return "";
	}
	
	/**
	 * Draws overlays only. With no data it shows a message. When the session is not keep-alive it
	 * may show a countdown and always draws the refresh button.
	 */
	protected final void renderOffScreen(Graphics g) {
		if (!intervalData().hasData())
			drawMessage(g, StringTable.instance.get(4832));
		else if (!session().isKeepAlive()) {
			// Above 60 seconds the countdown is shown as minutes and seconds; for example, 125
			// remaining gives 2 and 5.
			if (intervalNotAvailableYet && countDownThread != null && countDownThread.remaining > 60) {
				drawMessage(g, new StringBuffer().append(StringTable.instance.get(4880)).append(countDownThread.remaining/60).append(StringTable.instance.get(4898)).append(countDownThread.remaining%60).append(StringTable.instance.get(4904)).toString());
			}
			else if (intervalNotAvailableYet && countDownThread != null) {
				drawMessage(g, new StringBuffer().append(StringTable.instance.get(4880)).append(countDownThread.remaining).append(StringTable.instance.get(4909)).toString());
			}
			drawRefreshButton(g);
		}
	}
	
	/**
	 * A click while waiting for an interval triggers a refresh anywhere on the chart. Otherwise
	 * only a press and click inside the button bounds do. Every event is still passed to the
	 * superclass for zoom and scrolling.
	 */
	protected final void processEvent(AWTEvent event) {
		int id, x, y;
		
		if (event instanceof MouseEvent) {
			x = ((MouseEvent) event).getX();
			y = ((MouseEvent) event).getY();
			id = event.getID();
			switch (id) {
				case MouseEvent.MOUSE_CLICKED:
					if (intervalNotAvailableYet)
						notifyListeners(new IntervalEvent(0));
					else if (refreshButtonBounds.contains(x, y)) {
						refreshButtonPushed = false;
						tooltipOn = false;
						repaint();
						notifyListeners(new IntervalEvent(0));
					}
					break;
				case MouseEvent.MOUSE_PRESSED:
					if (refreshButtonBounds.contains(x, y)) {
						refreshButtonPushed = true;
						tooltipOn = false;
						repaint();
					}
					break;
				case MouseEvent.MOUSE_RELEASED:
					refreshButtonPushed = false;
					tooltipOn = false;
					repaint();
					break;
				case MouseEvent.MOUSE_MOVED:
				case MouseEvent.MOUSE_EXITED:
					// Hover state toggles only on crossing the button edge, so plain movement
					// inside or outside causes no extra repaints.
					if (refreshButtonBounds.contains(x, y) && !refreshButtonBoundsOn) {
						refreshButtonBoundsOn = true;
						tooltipOn = true;
						repaint();
					}
					else if (!refreshButtonBounds.contains(x, y) && refreshButtonBoundsOn) {
						refreshButtonBoundsOn = false;
						tooltipOn = false;
						// A forced repaint is used when leaving the button so the tooltip box
						// drawn beside it is cleared.
						forceRepaint();
					}
					break;
				default:
					break;
			}
		}
		super.processEvent(event);
	}

	/**
	 * Updates the line chart with the current interval values, using the <i>amountLabel</i> string
	 * as labeling of the y values.
	 */
	public final void paintIntervalData(int freshReadingIndex, int refreshIntervalSeconds, String amountLabel, int amountType) {
		double vals[];
		
		setAutomaticRepaintOn(false);
		if (!intervalData().hasData()) {
			countDownThread = null;
			setSampleCount(60);
			setSampleValues(0, null);
			setRange(0, 100);
			setRangeOn(1, false);
			setLabel(StringTable.instance.get(2941), "");
			setLabel(StringTable.instance.get(2847), "");
			setAutomaticRepaintOn(true);
			repaint();
			return;
		}
		if (amountType == 5 || amountType == 1)
			this.amountType = amountType;
		vals = intervalData().getValues(freshReadingIndex, refreshIntervalSeconds);
		// A missing or NaN newest value is treated as not yet available: the chart shows 60 empty
		// samples and, without keep-alive, starts or corrects the countdown.
		if (vals == null || vals.length == 0 || Double.isNaN(vals[vals.length - 1])) {
			setSampleCount(60);
			setSampleValues(0, null);
			if (intervalData().hasData() && !session().isKeepAlive()) {
				intervalNotAvailableYet = true;
				startCountDown();
			}
		}
		else {
			intervalNotAvailableYet = false;
			countDownThread = null;
			setSampleCount(vals.length);
			setSampleValues(0, vals);
		}
		// The primary range is rounded up to a leading-digit boundary and is never below 10. A NaN
		// maximum leaves the range unchanged.
		double max = roundUpToMagnitude(getMaxValue(0));
		if (!Double.isNaN(max))
			setRange(0, Math.max(10, max));
		// Must follow the primary range update, because the secondary axis is derived from
		// `getRange(0)`.
		updateRangeUnits();
		setLabel(StringTable.instance.get(2941), amountLabel);
		this.amountLabel = amountLabel;
		updateTimeLabel();
		setAutomaticRepaintOn(true);
		repaint();
	}
	
	/**
	 * Starts a countdown for the seconds until the next interval. An existing one is replaced only
	 * when it differs by more than one second; for example, remaining 30 and s = 33 restarts it,
	 * while s = 31 does not.
	 */
	private void startCountDown() {
		int s = intervalData().getSecondsUntilNext();
		if (countDownThread == null && s > 0) {
			countDownThread = new CountDownThread(this, s);
			countDownThread.start();
		}
		else if (countDownThread != null && 
			(s < countDownThread.remaining - 1 || s > countDownThread.remaining + 1)) {
			countDownThread = new CountDownThread(this, s);
			countDownThread.start();
		}
	}
	
	/**
	 * Sets the secondary axis to the per-second equivalent of the primary range. For example, a
	 * range of 100,000 octets over 10 s gives 80 in the first unit, shown with 0 decimals.
	 */
	private void updateRangeUnits() {
		double range1;
		
		setRangeOn(1, true);
		if (amountType == 5) {
			range1 = getRange(0) * 8 / intervalData().getIntervalSeconds() / 1000; // Octets -> Kbit/sec
			// Ranges of 1000 or more switch to the larger unit after dividing by 1000.
			if (range1 < 1000) {
				setRange(1, range1);
				setLabel(StringTable.instance.get(4761), StringTable.instance.get(4781));
			}
			else {
				setRange(1, range1 / 1000);
				setLabel(StringTable.instance.get(4761), StringTable.instance.get(4789));
			}
		}
		else if (amountType == 1) {
			setRange(1, getRange(0) / intervalData().getIntervalSeconds());
			setLabel(StringTable.instance.get(4761), StringTable.instance.get(4797));
		}
		range1 = getRange(1);
		if (amountType == 5 && range1 >= 1000)
			range1 /= 1000;
		// Axis decimals grow as the range shrinks: 3 below 0.1, 2 below 1, 1 below 10, and 0
		// otherwise.
		if (getRange(1) < 0.1)
			setRangeDecimalCount(1, 3);
		else if (getRange(1) < 1)
			setRangeDecimalCount(1, 2);
		else if (getRange(1) < 10)
			setRangeDecimalCount(1, 1);
		else
			setRangeDecimalCount(1, 0);
	}
	
	/**
	 * Labels the time axis from the first nonzero timestamp to the last one. If every timestamp is
	 * zero, the start stays 0.
	 */
	private void updateTimeLabel() {
		long ts[], start = 0, end;
		String s;

		ts = intervalData().getTimestamps();
		if (ts == null || ts.length == 0)
			return;
		end = ts[ts.length-1];
		// NB: The first timestamp reading may be zero.
		for (int i=0; i<ts.length; i++) {
			if (ts[i] != 0) {
				start = ts[i];
				break;
			}
		}
		if (start >= 0 && end >= 0) {
			timeFormatter.applyPattern(StringTable.instance.get(4744));
			s = new StringBuffer().append(timeFormatter.format(new Date(start))).append(StringTable.instance.get(4740)).append(timeFormatter.format(new Date(end))).toString();
			setLabel(StringTable.instance.get(2847), s);
		}
	}
	
	/**
	 * Rounds up to the next multiple of the power of ten below the leading digit; for example, 347
	 * counts 3 digits, so res = 100, giving 400, while 300 stays 300. Zero returns 0 and NaN
	 * returns NaN.
	 */
	private double roundUpToMagnitude(double val) {
		double res;
		long x=(long) val;
		int i=0;
		
		while (x > 0) {
			x/=10;
			i++;
		}
		res=Math.pow(10, i-1);
		if (val % res != 0)
			val=val-val%res+res;
		return val;
	}
	
	/**
	 * Listeners are called synchronously on the caller's thread, in registration order.
	 */
	private void notifyListeners(IntervalEvent e) {
		IntervalListener l;
		
		for (int i=0; listeners != null && i<listeners.size(); i++) {
			l = (IntervalListener) listeners.elementAt(i);
			l.onEvent(e);
		}
	}

	/**
	 * Centers a padded message box in the graph area by offsetting half the text size plus the
	 * margin from the center.
	 */
	private void drawMessage(Graphics g, String text) {
		FontMetrics fm;
		Rectangle r;
		int w, h, margin = 15;
		
		g.setFont(new Font(StringTable.instance.get(3191), Font.BOLD, 12));
		fm = g.getFontMetrics();
		w = fm.stringWidth(text);
		h = fm.getHeight();
		r = getGraphBounds();
		drawLabelBox(g, text, r.x + r.width / 2 - w / 2 - margin, r.y + r.height / 2 - h / 2 - margin, 
			margin, Color.gray.darker(), Color.white);
	}
	
	/**
	 * The icon sits at (5,5) with 5 px of padding, so the bounds start at (0,0). When pushed, the
	 * icon shifts 1 px and the 3D border is drawn sunken.
	 */
	private void drawRefreshButton(Graphics g) {
		if (refreshIcon == null)
			return;
		int x = 5, y = 5, b = 5, w, h, d;
		
		w = refreshIcon.getWidth(this);
		h = refreshIcon.getHeight(this);
		d = refreshButtonPushed ? 1 : 0;
		refreshButtonBounds.setBounds(x - b, y - b, w + b * 2, h + b * 2);
		Rectangle r = refreshButtonBounds;
		g.drawImage(refreshIcon, x + d, y + d, this);
		g.setColor(getBackground());
		if (refreshButtonBoundsOn) {
			g.draw3DRect(r.x, r.y, r.width, r.height, !refreshButtonPushed);
			if (tooltipOn) {
				g.setFont(new Font(StringTable.instance.get(3191), Font.PLAIN, 11));
				drawLabelBox(g, StringTable.instance.get(4918), r.x + r.width + 3, r.y + 2, 2, Color.black, new Color(0xFFFFE7));
			}
		}
		else
			g.drawRect(r.x, r.y, r.width, r.height);
	}

	/**
	 * Fills and outlines a box of text size plus twice the inset, then draws the text with its
	 * baseline at the ascent plus the inset. Null colors fall back to black and a pale yellow.
	 */
	private void drawLabelBox(Graphics g, String l, int xx, int yy, int inset, Color lineColor, Color bgColor) {
		if (g == null || l == null)
			return;
		if (lineColor == null)
			lineColor = Color.black;
		if (bgColor == null)
			bgColor = new Color(0xFFFFE7);
		int w, h, x, y;
		FontMetrics fm = g.getFontMetrics();
		w = fm.stringWidth(l);
		h = fm.getAscent() + fm.getDescent() - 1;
		x = xx + inset + 1;
		y = yy + fm.getAscent() + inset;
		g.setColor(bgColor);
		g.fillRect(xx, yy, w + inset * 2, h + inset * 2);
		g.setColor(lineColor);
		g.drawRect(xx, yy, w + inset * 2, h + inset * 2);
		g.drawString(l, x, y);
	}

	/**
	 * Package-level access to the chart's current countdown thread for other classes in this
	 * package.
	 */
	static final CountDownThread countDownThreadOf(TrafficLineChart chart) {
		return chart.countDownThread;
	}

	static final void notifyListenersOf(TrafficLineChart chart, IntervalEvent e) {
		chart.notifyListeners(e);
	}

}
