/*
 * Renders a chart description string into image bytes through ChartServlet, turns those bytes into
 * text, URL-encodes it with one substitution and returns it with a prefix. The method is
 * synchronized, so calls on one instance run one at a time.
 */
package com.bridalix.probe.client;

import I.I_2;
import app.util.Preconditions;
import chart.ChartServlet;
import url.UrlPath;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChartCreator extends Applet {

    private static final long serialVersionUID = 1L;
    
    public final synchronized String createChart(String jfreeChartXml) {

        Preconditions.checkNotNull(I_2.I(1), jfreeChartXml);
        
        try {
            
            // Render the chart described by the string into a byte stream
            ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
            // The servlet writes the rendered image into the in-memory stream, which is read back
            // on the next line.
            ChartServlet.getInstance().service(jfreeChartXml, pngBytes);
            String chartPNGString = new String(pngBytes.toByteArray(), I_2.I(49));
            
            // Encode the chart data
            String encodedData = chartPNGString;
            // Only the part kept by UrlPath.stripBefore is encoded, and every match of the pattern
            // is then replaced.
            String data = URLEncoder.encode(UrlPath.stripBefore(encodedData), I_2.I(49)).replaceAll(I_2.I(59), I_2.I(62));
            
            // Prefix the encoded data
            return I_2.I(66) + data;
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name makes the method return null rather than throw.
            return null;
        }        
    }
    
}
