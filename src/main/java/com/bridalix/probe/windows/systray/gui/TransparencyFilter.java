package com.bridalix.probe.windows.systray.gui;

import java.awt.image.RGBImageFilter;

/**
 * Image filter that clears the top bit of each pixel's alpha value.
 */
class TransparencyFilter extends RGBImageFilter {
    private final ImageButton image;

    TransparencyFilter(ImageButton button) {
        this.image = button;
    }

    public final int filterRGB(int x, int y, int rgb) {
        // Masks alpha with 0x7F, so 0xFF becomes 0x7F (about half opacity) while RGB is kept
        // unchanged.
        rgb = (rgb & 0x7F000000) | (rgb & 0x00FF0000) | (rgb & 0x0000FF00) | (rgb & 0x000000FF);
        return rgb;
    }
}
