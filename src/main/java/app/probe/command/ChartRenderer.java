/*
 * Serves chart images as PNG over HTTP from one shared instance. handle passes the request text to
 * renderChart, which picks a chart class from the type parameter and has a loader apply the other
 * query parameters to it. It then paints the chart into an image through renderImage, optionally
 * stamps a text banner, and encodes and writes the PNG.
 */
package app.probe.command;

import com.bridalix.chart.ChartAttributeApplier;
import com.bridalix.chart.BarChart;
import com.bridalix.chart.Chart;
import com.bridalix.chart.GenericChart;
import com.bridalix.chart.LineChart;
import com.bridalix.chart.PieChart;
import com.bridalix.chart.ext.ChartDataLoaderExt;
import com.bridalix.chart.ext.GaugeChart;
import com.bridalix.chart.ext.PlotterChart;
import com.bridalix.probe.server.HttpFileServer;
import com.bridalix.probe.util.UrlDecoder;

import image.png.PngEncoder;
import app.text.StringTable;
import app.util.Preconditions;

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

public class ChartRenderer extends BaseCommand
{
	/**
	 * One encoder serves every request, and renderChart is synchronized so two requests never use
	 * it at once.
	 */
	private PngEncoder encoder = new PngEncoder(2);
	private static ChartRenderer INSTANCE = new ChartRenderer();

	private ChartRenderer()
	{ 

	}

	public static final ChartRenderer getInstance()
	{
		return INSTANCE;
	}
	public final boolean isReadOnly()
	{
		return false;
	}

	public final boolean requiresAuth()
	{
		return false;
	}

	public final boolean isCacheable()
	{
		return false;
	}

	public final void handle(String arg, OutputStream os)
	{
		try
		{
			Preconditions.checkNotNull(StringTable.get(24336),os);
			if(arg == null)
			{
				// With no request text a 400 header is written and nothing is rendered.
				HttpFileServer.writeHeader(400, StringTable.get(3260), -1, os);
			}
			else
			{
				renderChart(new RequestParser(arg,os));
			}
		}
		catch(IOException ioe)
		{
			// I/O failures are logged and not rethrown, so handle itself never throws an
			// IOException.
			logMessage(StringTable.get(24357));
		}
	}

	private synchronized void renderChart(RequestParser parser) throws IOException
	{
		Image img = null;
		try
		{
			PlotterChart pColumnChart = null;
			Chart chart = null;
			 GaugeChart gaugeChart = null;
			ChartAttributeApplier loader = createLoader(parser.getParam(StringTable.get(24396)));
			// Three type values give a line chart, and a type matching none of the listed values
			// falls back to a bar chart.
			if(parser.paramEquals(StringTable.get(24396), StringTable.get(24402)) || parser.paramEquals(StringTable.get(24396), StringTable.get(24407))
			|| parser.paramEquals(StringTable.get(24396), StringTable.get(24417)))
			{
				chart = new LineChart();
				loader.attachChart(chart);
			}
			else
			if(parser.paramEquals(StringTable.get(24396), StringTable.get(24424)))
			{
				chart = new PieChart();
				loader.attachChart(chart);
			}
			else
			if(parser.paramEquals(StringTable.get(24396), StringTable.get(24428)))
			{
				chart = new BarChart();
				loader.attachChart(chart);
			}
			else
			if(parser.paramEquals(StringTable.get(24396), StringTable.get(24432)))
			{
				pColumnChart = new PlotterChart();
				loader.attachChart(pColumnChart);
			}
			else
			if(parser.paramEquals(StringTable.get(24396), StringTable.get(24440) ))
			{
				gaugeChart = new GaugeChart();
				loader.attachChart(gaugeChart);
				
			}
			else
			{
				chart = new BarChart();
				loader.attachChart(chart);
			}
			loader.applyAttributes(parseParams(parser));
			// Antialiasing is on unless its parameter equals one specific value. Hybrid mode needs
			// its own parameter not to equal that value and a second parameter to be present.
			boolean antialias = !parser.paramEquals( StringTable.get(24446), StringTable.get(17815));
			boolean hybrid = !parser.paramEquals( StringTable.get(24456), StringTable.get(17815));
			hybrid = hybrid && parser.hasParam(StringTable.get(24467));

			// The type test is repeated so the image is taken from whichever of the three chart
			// variables was filled.
			if(parser.paramEquals(StringTable.get(24396), StringTable.get(24432)))
			{
				img = renderImage(pColumnChart, pColumnChart.getSize(), antialias, hybrid);
			}
			else if (parser.paramEquals(StringTable.get(24396), StringTable.get(24440)))
			{
				img = renderImage(gaugeChart, gaugeChart.getSize(), antialias, hybrid);
			}
			else
			{
				img = renderImage(chart, chart.getSize(), antialias, hybrid);
			}
			
			if(parser.hasParam(StringTable.get(24479)))
			{
				String txt = parser.getParam(StringTable.get(24479));
				Graphics gr = img.getGraphics();
				gr.setColor(Color.red);
				
				FontMetrics fm = gr.getFontMetrics();
				// The banner box is the text width plus 10 pixels wide and the font height plus
				// descent tall. The text starts 5 pixels in, with its baseline at the font height.
				gr.fillRect(0, 0, fm.stringWidth(txt) + 10, fm.getHeight() + fm.getDescent());
				gr.setColor(Color.white);

				gr.drawString(txt, 5, fm.getHeight());
			}

			// Encoding into memory first gives the exact byte count for the header before any body
			// bytes are sent.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			encoder.encode(img, baos);
			OutputStream os = parser.getStream();
			HttpFileServer.writeHeaderWithType(200, StringTable.get(3260), baos.size(), StringTable.get(7022), os);
			baos.writeTo(os);
		}
		catch(SocketException se)
		{
			// A socket error ends the request without a reply or a log entry.
			return;
		}
		finally
		{
			if(img != null)
 				img.flush();
		}
	}

	private ChartAttributeApplier createLoader(String ctype)
	{
		ChartAttributeApplier loader = new ChartAttributeApplier();
		// Two of the line types, the plotter type and the gauge type get the extended loader. A
		// null type is stored as the same value that selects a bar chart.
		if (StringTable.get(24407).equalsIgnoreCase(ctype))
		 loader = new ChartDataLoaderExt();
		if(StringTable.get(24417).equalsIgnoreCase(ctype))
			loader = new ChartDataLoaderExt();
		if(StringTable.get(24432).equalsIgnoreCase(ctype))
			loader = new ChartDataLoaderExt();
		if(StringTable.get(24440).equalsIgnoreCase(ctype))
			loader = new ChartDataLoaderExt();			
		loader.setChartType(ctype != null ? ctype : StringTable.get(24428));
		return loader;
	}

	private Hashtable parseParams(RequestParser loader)
	{
		Hashtable props = new Hashtable();
		StringTokenizer st = new StringTokenizer(loader.getQuery(), StringTable.get(7123));
		while(st.hasMoreTokens())
		{
			String pair = st.nextToken();
			int index = pair.indexOf('=');
			// A pair needs an '=' after at least one character, so for example Title=abc gives key
			// title with its value decoded, while =x or a pair with no '=' is skipped. A later
			// duplicate key replaces an earlier one.
			if(index > 0)
			{
				String key = pair.substring(0, index);
				try
				{
					String value = UrlDecoder.decodeUrl(pair.substring(index + 1), StringTable.get(7359));
					props.put(key.trim().toLowerCase(), value);
				}
				catch(UnsupportedEncodingException uee)
				{
					logMessage(StringTable.get(-31435));
				}
			}
		}
		// Drops the chart type key and five other keys so they are not passed to applyAttributes.
		props.remove( StringTable.get(27216));
		props.remove( StringTable.get(24396));
		props.remove( StringTable.get(-31386));
		props.remove( StringTable.get(7088));
		props.remove( StringTable.get(-31367));
		props.remove( StringTable.get(-31360));
		return props;
	}

	private Image renderImage(Component comp, Dimension size, boolean drawBg, boolean svg)
	{
		// Sizes are raised to at least 1 pixel, since a BufferedImage cannot have a zero width or
		// height.
		int w = Math.max(1, size.width);
		int  h = Math.max(1, size.height);
		Image img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		if(comp != null)
		{
			comp.setSize(w, h);
			// drawBg carries the antialias flag and svg carries the hybrid flag. Each chart kind
			// is told how to paint before paint is called with the antialiased graphics.
			if(img != null && drawBg)
			{
				Graphics2D gr = (Graphics2D) img.getGraphics();
				gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
				if(comp instanceof GaugeChart && svg)
				((GaugeChart)comp).setDirectPaint(true);
				else if(comp instanceof GaugeChart && !svg)
					((GaugeChart)comp).setPrintTarget(gr, img);
				else if(comp instanceof GenericChart && svg)
					((GenericChart)comp).setServletModeOn(true);
				else
					((GenericChart)comp).setExternalGraphics(gr, img);
				comp.paint(gr);
			}
			else
			if(img != null)
			{
				// Without antialiasing the chart paints straight onto the image's plain graphics.
				Graphics gr = img.getGraphics();
				if(gr != null)
					comp.paint(gr);
			}
		}

		return img;
	}
}
