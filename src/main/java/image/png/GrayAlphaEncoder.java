/*
 * Converts each pixel to a gray value plus alpha and streams the rows to the inherited compressor,
 * reusing the inherited row buffer across calls and enlarging it when a scanline needs more room.
 */
package image.png;

import java.awt.image.ColorModel;
import java.io.IOException;

public class GrayAlphaEncoder extends GrayscaleEncoder
{
    GrayAlphaEncoder(int level)
    {
        super(level);
        colorType = 4;
    }

    public final void setPixels(int x, int y, int w, int h, ColorModel colorModel, int pixels[], int off, int scansize)
    {
        if(colorModel == null || pixels == null)
        {
            return;
        }
        // Each row holds one leading filter byte plus four bytes per pixel.
        if(row == null || row.length < scansize * 4 + 1)
        {
            row = new byte[scansize * 4 + 1];
        }
        // Pixels that do not fill a whole scanline are dropped; for example, 10 pixels with
        // scansize 4 give 2 rows.
        int rows = pixels.length / scansize;
        int index = 0;
        for(int rowIndex = 0; rowIndex < rows; rowIndex++)
        {
            // Filter type 0 (None) leads every PNG scanline.
            row[0] = 0;
            int pos = 1;
            for(int col = 0; col < scansize; col++)
            {
                int argb = colorModel.getRGB(pixels[index]);
                int alpha = argb >> 24 & 0xff;
                int red = argb >> 16 & 0xff;
                int green = argb >> 8 & 0xff;
                int blue = argb & 0xff;
                // Equal channels are copied exactly; otherwise a weighted sum is used, so
                // (200,100,0) gives 60+59+0=119.
                if(red == green && red == blue)
                {
                    row[pos] = (byte)red;
                } else
                {
                    // weighted gray value for coloured pixels
                    row[pos] = (byte)(red * 0.3D + green * 0.59D + blue * 0.11D);
                }
                row[pos + 2] = (byte)(alpha % 256);
                row[pos + 3] = (byte)(alpha / 256);
                pos += 4;
                index++;
            }

            try
            {
                // An IOException is ignored, so later rows are still written.
                compressor.write(row, 0, scansize * 4 + 1);
            }
            catch(IOException ignored) { }
        }

    }
}
