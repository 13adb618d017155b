package chart;

import image.png.PngEncoder;
import util.Messages;
import app.util.Preconditions;
import url.UrlDecoder;
import http.HttpResponseWriter;

import com.bridalix.chart.ChartAttributeApplier;
import com.bridalix.chart.BarChart;
import com.bridalix.chart.Chart;
import com.bridalix.chart.GenericChart;
import com.bridalix.chart.LineChart;
import com.bridalix.chart.PieChart;
import com.bridalix.chart.ext.ChartDataLoaderExt;
import com.bridalix.chart.ext.GaugeChart;
import com.bridalix.chart.ext.PlotterChart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Produces the rendered chart images based on the request input data.
 *
 */
public class ChartServlet extends AbstractLogger {

private PngEncoder imageEncoder = new PngEncoder(2);
private static ChartServlet INSTANCE = new ChartServlet();

private ChartServlet() {
	super();
}

/**
 * Gets the singleton of this servlet.
 *
 * @return the singleton instance
 */
public final static ChartServlet getInstance()
{
	return INSTANCE;
}

/**
 * Processes the requests for a chart. The chart is generated from within
 * the request data and appended to the output stream. A standard HTTP header
 * it is also written to the stream.
 *
 * @param query the request query string
 * @param output the output stream that should receive the rendered image
 */
public final void service(final String query, OutputStream output) {
	try {
		Preconditions.checkNotNull(Messages.get(138), output);
		
        if (query == null) {
	        HttpResponseWriter.writeResponse(400, Messages.get(159), -1, output);
        } 
        else {
			renderChart(new ChartRequest(query, output));
		}
	}
	catch (IOException e) {
		log(Messages.get(169));
	}
}

/**
 * Renders a chart image based on the request data.
 *
 * @param request wrapper around the HTTP query with some formalized extensions
 * @exception IOException if an I/O write error occurs
 */
private synchronized void renderChart(ChartRequest request) throws IOException {
	Image image = null;

	try {
		Chart chart = null;
		PlotterChart plotter = null;
		GaugeChart gauge = null;
		ChartAttributeApplier applier = createLoader(request.getParameter(Messages.get(208)));
	
	    /* Pick the chart class for the requested type */
		if ((request.matchesParameter(Messages.get(208), Messages.get(214)))
		     || (request.matchesParameter(Messages.get(208), Messages.get(219)))
		     || (request.matchesParameter(Messages.get(208), Messages.get(229)))) {
	    	
			chart = new LineChart();
			applier.attachChart(chart);
		}
		else {
			if (request.matchesParameter(Messages.get(208), Messages.get(236))) {
	    	    chart = new PieChart();
				applier.attachChart(chart);
		    }
			else if (request.matchesParameter(Messages.get(208), Messages.get(240))) {
	    	    chart = new BarChart();
	    	    applier.attachChart(chart);
	       	}
			else if (request.matchesParameter(Messages.get(208), Messages.get(244))) {
		        plotter = new PlotterChart();
		        applier.attachChart(plotter);
		    }
			else if (request.matchesParameter(Messages.get(208), Messages.get(252))) {
				gauge = new GaugeChart();
			    applier.attachChart(gauge);
			}
			else {
				chart = new BarChart();
				applier.attachChart(chart);
			}
		}
		// Assign the extra attributes from the request.
		applier.applyAttributes(parseAttributes(request));
		
		// Render the chart in the preferred size and type
		boolean isAntialiasing = !request.matchesParameter(Messages.get(258), Messages.get(268));
		boolean isServletMode = !request.matchesParameter(Messages.get(274), Messages.get(268)) && request.hasParameter(Messages.get(285));
			
		if (request.matchesParameter(Messages.get(208), Messages.get(244))) {
			image = drawChartImage(plotter, plotter.getSize(), isAntialiasing, isServletMode);
		}
		else if (request.matchesParameter(Messages.get(208), Messages.get(252))) {
			image = drawChartImage(gauge, gauge.getSize(), isAntialiasing, isServletMode);
		}
		else {
			image = drawChartImage(chart, chart.getSize(), isAntialiasing, isServletMode);
		}
		
		// Draw the optional message text in a red box at the top left corner
		if (request.hasParameter(Messages.get(297))) {
			String message = request.getParameter(Messages.get(297));
			Graphics g = image.getGraphics();
			g.setColor(Color.red);
			FontMetrics fm = g.getFontMetrics();
			g.fillRect(0,0,fm.stringWidth(message) + 10, fm.getHeight() + fm.getDescent());
			g.setColor(Color.white);
			g.drawString(message,5,fm.getHeight());
		}
		
		// Determine the output byte array size
		ByteArrayOutputStream array = new ByteArrayOutputStream();
		imageEncoder.encode(image, array);
		
		// Send the response to the HTTP client
	    OutputStream output = request.getOutput();
	   	HttpResponseWriter.writeResponse(200, Messages.get(159), array.size(), Messages.get(303), output);
	    array.writeTo(output);
	} 
	catch(SocketException e) {
		return;
	}
	finally {
		if (image != null) {
		    image.flush();
		} 
	}
}

/**
 * Creates and returns a loader for the requested chart type. Some types
 * get the extended loader. The chart type is always assigned; a
 * <code>null</code> type is replaced by a default type.
 *
 * @param requestType the requested chart type or <code>null</code>
 * @return a chart data loader
 */
private ChartAttributeApplier createLoader(String requestType) {
	ChartAttributeApplier applier = new ChartAttributeApplier();
	
	if (Messages.get(219).equalsIgnoreCase(requestType)) {
		applier = new ChartDataLoaderExt();
	}
	
	if (Messages.get(229).equalsIgnoreCase(requestType)) {
		applier = new ChartDataLoaderExt();
	}
	
	if (Messages.get(244).equalsIgnoreCase(requestType)) {
		applier = new ChartDataLoaderExt();
	}
	
	if (Messages.get(252).equalsIgnoreCase(requestType)) {
		applier = new ChartDataLoaderExt();
	}

	applier.setChartType(requestType != null ? requestType : Messages.get(240));
	
	return applier;
}

/**
 * Parses all parameters that are specified by the servlet request. The
 * values are decoded, the names are trimmed and lower-cased, and a few
 * reserved parameters are removed.
 *
 * @param request the incoming request wrapper
 * @return a hash table of the remaining request parameters
 */
private Hashtable parseAttributes(ChartRequest request) {
	Hashtable attrs = new Hashtable();
	StringTokenizer st = new StringTokenizer(request.getQuery(), Messages.get(10194));
	
	while (st.hasMoreTokens()) {
		String token = st.nextToken();
		int pos = token.indexOf('=');
		if (pos > 0) {
			String name = token.substring(0, pos);
			String value;
			try {
				value = UrlDecoder.decode(token.substring(pos + 1), Messages.get(10197));
				attrs.put(name.trim().toLowerCase(), value);
			} 
			catch (UnsupportedEncodingException e) {
				log(Messages.get(10203));
			}
		}
	}
	attrs.remove(Messages.get(3292));
	attrs.remove(Messages.get(208));
	attrs.remove(Messages.get(10252));
	attrs.remove(Messages.get(3324));
	attrs.remove(Messages.get(10271));
	attrs.remove(Messages.get(10278));
	
	return attrs;
}

/**
 * Creates and returns an image drawn with the specified chart.
 * 
 *
 * @param chart the chart component to be drawn and consequently
 * 		exported into the image
 * @param size the preferred size of the image
 * @param isAntialiasing whether to draw with antialiasing
 * @param isServletMode whether to switch the chart into servlet mode
 * @return a drawn image
 */
private Image drawChartImage(Component chart, Dimension size, boolean isAntialiasing, boolean isServletMode) {
	
	int w = Math.max(1, size.width);
	int h = Math.max(1, size.height);
	Image image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	
	if (chart != null) {	
		chart.setSize(w, h);
		// Draw image
		if (image != null && isAntialiasing) {
			Graphics2D g2d = (Graphics2D)image.getGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (chart instanceof GaugeChart && isServletMode) {
				((GaugeChart)chart).setDirectPaint(true);
			}
			else if (chart instanceof GaugeChart && !isServletMode) {
				((GaugeChart)chart).setPrintTarget(g2d, image);
			}
			else if (chart instanceof GenericChart && isServletMode) {
				((GenericChart)chart).setServletModeOn(true); 
			}
			else {
				((GenericChart) chart).setExternalGraphics(g2d, image);
			}
			chart.paint(g2d);
		}
		else if (image != null) {
		    Graphics g = image.getGraphics();
		    if (g != null) {
	    	    chart.paint(g);
		    }
		}
	}
	return image;
}

}
