package com.bridalix.chart;

import java.awt.Color;
import java.io.Serializable;

/**
 * Chart Legend class.
 */
 
public class Legend implements Serializable {


	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOP = 2;
	public static final int BOTTOM = 3;

	private boolean legendOn;
	private int legendColumns;
	private int legendPosition = RIGHT;
	private boolean legendReverseOn;
	private String[] legendLabels;
	private Color[] legendColors;
	private String[] legendImages;
	private Color[] labelColors;
	

	public void setLegendLabels(String[] labels) {
		// The caller's array is stored, not copied, so later changes to it show through.
		legendLabels = labels;
	}

	public String[] getLegendLabels() {
		return legendLabels;
	}

	/**
	 * Set the legend position to TOP, BOTTOM, RIGHT(default), or LEFT.
	 * @exception IllegalArgumentException Thrown if the argument is incorrect (not one of TOP, BOTTOM, RIGHT or LEFT).
	 */
	public void setLegendPosition(int position) {
		// Setting the current position returns before validation, so it never throws.
		if (position != legendPosition) {
			if (position==TOP||position==BOTTOM||position==LEFT||position==RIGHT) {
				legendPosition = position;
			} else {
				throw new IllegalArgumentException(Strings.LookupStrings.text(2547));
			}
		}
	}
	
	public int getLegendPosition() {
		return legendPosition;
	}

	/**
	 * Set the number of legend columns; negative values are stored as 0.
	 */
	public void setLegendColumns(int cols) {
		legendColumns = Math.max(0, cols);
	}

	public int getLegendColumns() {
		return legendColumns;
	}
	
	/**
	 * Turn the reversed legend order on or off.
	 */
	public void setLegendReverseOn(boolean on) {
		if (on != legendReverseOn)
			legendReverseOn = on;
	}
	public boolean isLegendReverseOn() {
		return legendReverseOn;
	}


	/**
	 * Turn the legend on or off.
	 */
	public void setLegendOn(boolean on) {
		if (on!=legendOn)
			legendOn = on;
	}
	public boolean isLegendOn() {
		return legendOn;
	}

	public void setLegendColors(Color[] cs) {
		legendColors = cs;
	}

	public Color[] getLegendColors() {
		return legendColors;
	}

	/**
	 * Set the color of a legend item.
	 * The color array is grown as needed to hold the given index.
	 * @param index Index of the legend item.
	 * @param c Color.
	 */
	public void setLegendColor(int index, Color c) {
		if (legendColors==null) {
			legendColors = new Color[index+1];
		}

		// Grows the array to exactly index+1 and copies the old entries over; gaps stay null and
		// read back as unset. For example, length 3 and index 5 give length 6, with slots 3 and 4
		// null.
		if (index>=legendColors.length) {
			Color[] colors = new Color[index+1];
			System.arraycopy(legendColors, 0, colors, 0, legendColors.length);
			legendColors = colors;
		}
		legendColors[index] = c;
	}

	/**
	 * Returns the explicitly set color for the legend with the given index, or null if none is set.
	 */
	public Color getLegendColor(int index) {
		// A missing array, an out-of-range index and an empty slot all return null, so callers
		// cannot tell them apart.
		if (legendColors!=null && index>=0 && index<legendColors.length && legendColors[index]!=null) {
			return legendColors[index];
		}
		return null;
	}


	/**
	 * Sets a label color.
	 */
	public void setLabelColor(int index, Color c) {
		if (labelColors==null) {
			labelColors = new Color[index+1];
		}

		// Same growth rule as the legend colors: exactly index+1, with old entries kept.
		if (index>=labelColors.length) {
			Color[] colors = new Color[index+1];
			System.arraycopy(labelColors, 0, colors, 0, labelColors.length);
			labelColors = colors;
		}
		labelColors[index] = c;
	}
	
	/**
	 * Returns the label color for the legend with the given index, or null if none is set.
	 */
	public Color getLabelColor(int index) {
		if (labelColors!=null && index>=0 && index<labelColors.length && labelColors[index]!=null) {
			return labelColors[index];
		}
		return null;

	}

	/**
	 * Sets an image for a label.
	 * Indexes outside 0..999 are ignored.
	 */
	public void setLegendImage(int index, String url) {
		// Caps the image array at 1000 entries; other indexes are dropped without an exception.
		if (index>=0 && index<1000) {
			if (legendImages==null) {
				legendImages = new String[index+1];
			}

			if (index>=legendImages.length) {
				String[] labels = new String[index+1];
				System.arraycopy(legendImages, 0, labels, 0, legendImages.length);
				legendImages = labels;
			}
			legendImages[index] = url;
		}
	}

	/**
	 * Get legend image URL string.
	 */
	public String getLegendImage(int index) {
		if (legendImages!=null && index>=0 && index<legendImages.length) {
			return legendImages[index];
		} else {
			return null;
		}
	}
	
}
