package com.bridalix.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class Renderer
implements Serializable {

  /**
  * The double click time in milliseconds.
  */
  protected static final int DOUBLE_CLICK_TIME = 350;
  /**
  * The cursor to show when cursor is over resize area. The default is the N
  * resize cursor.
  */
  public static Cursor RESIZE_CURSOR;
  public static Cursor RESIZE_HOR_CURSOR;
  public static Cursor GRID_CURSOR_HORZ;
  public static Cursor GRID_CURSOR_VERT;
  public static Cursor HAND_CURSOR;
  public static Cursor DEFAULT_CURSOR;

  protected GenericChart chart;

  /**
  * Creates a renderer without a chart.
  */
  public Renderer() {}

  /**
  * Creates a renderer for the given chart.
  */
  public Renderer(GenericChart chart) {

    this.chart = chart;
    RESIZE_CURSOR = new Cursor(Cursor.N_RESIZE_CURSOR);
    RESIZE_HOR_CURSOR = new Cursor(Cursor.E_RESIZE_CURSOR);
    HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
    DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    GRID_CURSOR_VERT = new Cursor(Cursor.N_RESIZE_CURSOR);
    GRID_CURSOR_HORZ = new Cursor(Cursor.E_RESIZE_CURSOR);
    // Every renderer built with a chart reassigns the shared static cursors. The no-argument
    // constructor leaves them and is_java2 unset.
    is_java2 = !System.getProperty(StringTable.DEFAULT.get(3919)).startsWith(StringTable.DEFAULT.get(3932));

  }

  /**
   * @return    The seriesCount value
   */
  protected int getSeriesCount() {
    return chart.getSeriesCount();
  }

  /**
   * @return    The sampleCount value
   */
  protected int getSampleCount() {
    return chart.getSampleCount();
  }

  /**
   * @return    The label value
   */
  protected String getLabel(String key) {
    return chart.getLabel(key);
  }

  /**
   * @return    The label angle value
   */
  protected int getLabelAngle(String key) {
    return chart.getLabelAngle(key);
  }

  /**
   * @return    The font value
   */
  protected Font getFont(String key) {
    return chart.getFont(key);
  }

  /**
   * @return    The font metrics value
   */
  protected FontMetrics getFontMetrics(Font font) {
    return chart.getFontMetrics(font);
  }

  /**
   * Returns the size of the image for the given key, or 0x0 if there is none.
   */
  protected Dimension getImageSize(String key) {

    Dimension s = new Dimension(0, 0);

    if (key != null) {

      Image image = chart.getImage(key);
      if (image != null) {
        // Image.getWidth and getHeight return -1 while the size is not yet known.
        s.width = image.getWidth(chart);
        s.height = image.getHeight(chart);
      }
    }
    return s;
  }

  /**
  * Return the darker color of a color.
  */
  protected static Color getDarker(Color color) {

    if (color == null) {
      return null;
    }
    // Each channel is scaled by 0.7 and alpha is kept, e.g. 200 becomes 140.
    return new Color(
    (int)(color.getRed() * .7),
    (int)(color.getGreen() * .7),
    (int)(color.getBlue() * .7),
    color.getAlpha());
  }

  /**
  * Return the lighter color of a color.
  */
  protected static Color getBrighter(Color color) {

    if (color == null) {
      return null;
    }
    int r = color.getRed();
    int g = color.getGreen();
    int b = color.getBlue();
    int a = color.getAlpha();
    // A zero channel would stay zero when divided, so it becomes 64. Others grow by 1/0.7, capped
    // at 255: 100 becomes 142, 200 becomes 255.
    r = r == 0 ? 64 : Math.min((int)(r / .7), 255);
    g = g == 0 ? 64 : Math.min((int)(g / .7), 255);
    b = b == 0 ? 64 : Math.min((int)(b / .7), 255);
    return new Color(r, g, b, a);
  }

  protected void clearBackground(Graphics g, Dimension size) {

    // Only acts when is_java2 is true. A failing reflective step is ignored and leaves the
    // background as it was.
    if (is_java2) {

      Rectangle bounds = new Rectangle(0, 0, size.width, size.height);

      try {

        Class graphicsClass = Class.forName(StringTable.DEFAULT.get(3732));

        Method getter = graphicsClass.getMethod(StringTable.DEFAULT.get(4036), null);
        // The current setting is read first so it can be put back after the fill.
        Object previousSetting = getter.invoke(g, null);

        Class valueClass = Class.forName(StringTable.DEFAULT.get(4049));
        Field field = valueClass.getField(StringTable.DEFAULT.get(4073));
        Object newSetting = field.get(null);

        Class[] setterParams = new Class[1];
        setterParams[0] = Class.forName(StringTable.DEFAULT.get(4079));
        Method setter = graphicsClass.getMethod(StringTable.DEFAULT.get(4098), setterParams);
        setter.invoke(g, newSetting);

        Class[] boundsParams = new Class[1];
        boundsParams[0] = Class.forName(StringTable.DEFAULT.get(4111));
        Method boundsMethod = graphicsClass.getMethod(StringTable.DEFAULT.get(4126), boundsParams);
        boundsMethod.invoke(g, bounds);

        /** restore the previous setting */
        setter.invoke(g, previousSetting);
      }
      catch (ClassNotFoundException err) {
      }
      catch (NoSuchFieldException err) {
      }
      catch (java.lang.reflect.InvocationTargetException err) {
      }
      catch (IllegalAccessException err) {
      }
      catch (NoSuchMethodException err) {
      }

    }

  }

  /** private stuff */
  private Image rotateImage, pixel_grabber_image;

  private static final int FIFO_SIZE = 900;
  private static Object[] fifoQueue =  new Object[FIFO_SIZE];
  private static int count;
  private static int removeIndex;
  private static int addIndex;
  boolean is_java2;

  /**
   * Draw a label onto a graphics context starting at position x, y and
   * related to the bounding box size. If the alignment is not -1 the
   * label gets aligned in the box: 1 aligns right, any other value
   * centers it. If the flag underline is on, an underline is drawn
   * below the label. The angle param determines the label's reading
   * direction.
   */
  protected void paintLabel(Graphics g, String s, int x, int y,
    Dimension size, int alignment, int angle, boolean underline) {

    FontMetrics fm = g.getFontMetrics();

    /** paint single or multi-line labels? */
    if (s != null && angle == 0) {

      /** paint multi-line labels? */
      String[] labels = Chart.getStringValues(s, StringTable.DEFAULT.get(3148));
      for (int i = 0; labels != null && i < labels.length; i++) {
        if (labels[i] != null && !labels[i].equals(StringTable.DEFAULT.get(3148))) {

          int x1 = x, y1 = y;

          if (alignment != -1) {

            if (alignment == 1) { /** align right */
              // E.g. box width 100 and text width 40: right alignment gives x+60, centring gives
              // x+30.
              x1 = x + size.width - fm.stringWidth(labels[i]);
            }
            else { /** align center */
              x1 = x + size.width / 2 - fm.stringWidth(labels[i]) / 2;
            }
          }
          g.drawString(labels[i], x1, y1);
          if (underline)
            g.drawLine(x1, y1 + 1, x1 + fm.stringWidth(labels[i]) - 2, y1 + 1);
        }
        // y advances for every part, including skipped separator parts, so blank lines keep their
        // spacing. The pitch matches getLabelSize.
        y += fm.getMaxAscent() + 1;
      }

    }
    else /** paint angled labels? */
    if (s != null && size.width != 0 && size.height != 0) {
      // Angled labels are painted only into a box of non-zero width and height.
      paintAngledLabel(g, s, x, y, size, alignment, angle, underline);
    }
  }

  void paintAngledLabel(Graphics g, String s, int x, int y,
    Dimension size, int alignment, int angle, boolean underline) {

    /** reset FIFO & HashTable when they are out of sync */
    if (count != angledLabelCache.size()) {
      // The queue and the table must hold the same entries; if their sizes differ, both are
      // emptied rather than repaired.
      fifo_clear();
    }

    FontMetrics fm = g.getFontMetrics();
    Image image = null;
    Long key = null;

    /** is the label cached already? */
    if (fifoQueue != null && !chart.isServletModeOn()) {
      // The key is the int sum of the text, angle, font and colour hashes, boxed as a Long.
      // Servlet mode neither reads nor fills the cache.
      key = new Long(hashCode(s) + angle + g.getFont().hashCode() + g.getColor().hashCode());
      image = (Image)angledLabelCache.get(key);
    }

    if (image == null) {

      // This local value is recomputed here and hides the field of the same name.
      boolean is_java2 = !System.getProperty(StringTable.DEFAULT.get(3919)).startsWith(StringTable.DEFAULT.get(3932));

      if (!is_java2) { /** rotate the pixels manually */

        /** the image needs to be re-created? */
        if (rotateImage == null
          || size.width > rotateImage.getWidth(chart)
          || size.height > rotateImage.getHeight(chart)) {

          // The scratch image only grows. The old one is flushed before a larger one is made.
          if (rotateImage != null) { /** flush before new creation */
            rotateImage.flush();
            rotateImage = null;
            System.gc();
          }

          // On failure the label cache is emptied and creation retried, then the old-style path is
          // tried. If all fail, rotateImage stays null and nothing is painted.
          try {
            rotateImage = chart.createImage(size.width, size.height);
          }
          catch (Throwable err) {
            fifo_clear();
            try {
              rotateImage = chart.createImage(size.width, size.height);
            }
            catch (Throwable err2) {
              try {
                rotateImage = chart.createImage_oldstyle(size.width, size.height);
              }
              catch (Throwable err3) {}
            }
          }
        }

        if (rotateImage != null) {

          /** pick two good contrast colors for
          * the off-screen image */
          Color[] f_colors = new Color[2];
          f_colors[1] = g.getColor();
          int[] f_pixels = new int[2];
          pickContrastColors(f_colors, f_pixels);

          Graphics gi = rotateImage.getGraphics();
          gi.setColor(f_colors[0]);
          gi.fillRect(0, 0, size.width, size.height);
          gi.setColor(f_colors[1]);
          gi.setFont(g.getFont());
          // The label is drawn unrotated and centred into the scratch image, then its pixels are
          // rotated.
          paintLabel(gi, s, 0, fm.getMaxAscent() - fm.getDescent() + 2, size, 0, 0, underline);
          gi.dispose();

          /** grab the image data */
          int[] pixels = new int[size.width * size.height];
          PixelGrabber grabber = new PixelGrabber(rotateImage, 0, 0, size.width, size.height,
            pixels, 0, size.width);
          grabber.startGrabbing();
          grabber.getPixels();

          /** make the background pixels transparent */
          for (int i = 0; i < pixels.length; i++) {
            // Only pixels equal to the background value lose their alpha byte, e.g. 0xffffffff
            // becomes 0x00ffffff. Text pixels keep theirs.
            if (pixels[i] == f_pixels[0])
              pixels[i] = f_pixels[0] & 0x00ffffff; // clear the alpha byte
          }

          /** rotate and calculate the new image sizes */
          Dimension newSize = new Dimension(size.width, size.height);
          // rotatePixels rewrites newSize to the rotated image's width and height.
          pixels = rotatePixels(pixels, angle, newSize, f_pixels[0]);

          try {
            image = chart.createImage(new MemoryImageSource
              (newSize.width, newSize.height, pixels, 0, newSize.width));
          }
          catch (Throwable e) {}

        }

      }
      else { /** rotate through reflection */

        // This widens the Dimension passed in, so the caller sees the new width as well.
        if (angle == 90) {
          size.width += 2;
        }

        // size2 bounds the rotated box. dx and dy centre the unrotated label in it. E.g. 100x20 at
        // 90 becomes 102x20, size2 is 20x102, dx = -41, dy = 41, and the rotation is about (10,
        // 51).
        Dimension size2 = getAngledLabelSize(size, angle);
        Float angle2 = new Float(angle / 180.0 * Math.PI);
        Float x2 = new Float(size2.width / 2.0);
        Float y2 = new Float(size2.height / 2.0);
        int dy = (size2.height - size.height) / 2;
        int dx = (size2.width - size.width) / 2;

        try {

          Class imageClass = Class.forName(StringTable.DEFAULT.get(3936));
          Class[] constructorParams = new Class[3];
          constructorParams[0] = Integer.TYPE;
          constructorParams[1] = Integer.TYPE;
          constructorParams[2] = Integer.TYPE;
          Constructor constructor = imageClass.getConstructor(constructorParams);
          Field constantField = imageClass.getField(StringTable.DEFAULT.get(3965));
          int constant = constantField.getInt(null);
          Integer[] constructorArgs = new Integer[3];
          constructorArgs[0] = new Integer(size2.width);
          constructorArgs[1] = new Integer(size2.height);
          constructorArgs[2] = new Integer(constant);
          image = (Image)constructor.newInstance(constructorArgs);

          Class transformClass = Class.forName(StringTable.DEFAULT.get(3979));
          Object transform = transformClass.newInstance();
          Class[] rotateParams = new Class[3];
          rotateParams[0] = Double.TYPE;
          rotateParams[1] = Double.TYPE;
          rotateParams[2] = Double.TYPE;
          Method rotateMethod = transformClass.getMethod(StringTable.DEFAULT.get(4009), rotateParams);
          rotateMethod.invoke(transform, angle2, x2, y2);

          Graphics gg = image.getGraphics();

          Class[] transformParams = new Class[1];
          transformParams[0] = transformClass;
          Class graphicsClass = Class.forName(StringTable.DEFAULT.get(3732));
          Method transformMethod = graphicsClass.getMethod(StringTable.DEFAULT.get(4023), transformParams);
          transformMethod.invoke(gg, transform);

          /** turn on anti-aliasing if requested */
          if (chart.isAntialiasingOn()) {

            Class constantsClass = Class.forName(StringTable.DEFAULT.get(3752));
            Class[] settingParams = new Class[2];
            settingParams[0] = Class.forName(StringTable.DEFAULT.get(3776));
            settingParams[1] = Class.forName(StringTable.DEFAULT.get(3804));
            Method settingMethod = graphicsClass.getMethod(StringTable.DEFAULT.get(3821), settingParams);
            Field keyField = constantsClass.getField(StringTable.DEFAULT.get(3838));
            Field valueField = constantsClass.getField(StringTable.DEFAULT.get(3855));
            settingMethod.invoke(gg,
              keyField.get(null), valueField.get(null)
              );
          }

          gg.setColor(g.getColor());
          gg.setFont(g.getFont());
          // Alignment -1 means no offset inside the box; dx and dy do the centring.
          paintLabel(gg, s, dx, dy + fm.getAscent() - fm.getDescent() + 2, size, -1, 0, underline);

        }
        catch (ClassNotFoundException err) {}
        catch (NoSuchMethodException err) {}
        catch (NoSuchFieldException err) {}
        catch (InstantiationException err) {}
        catch (IllegalAccessException err) {}
        catch (java.lang.reflect.InvocationTargetException err) {}
      }

      /**
      * Add label image to cache and fifo queue
      */
      if (fifoQueue != null && !chart.isServletModeOn() && key != null && image != null) {

        // Eviction and insert are done under the queue lock, because fifo_add and fifo_remove do
        // not lock themselves.
        synchronized (fifoQueue) {

          /** remove first rotate label from FIFO queue */
          if (count >= fifoQueue.length) {
            Object[] o = fifo_remove();

            if (o != null) {
              /** remove rotate label from hash cache */
              angledLabelCache.remove(o[0]);

              /** remove image from memory manually */
              ((Image)o[1]).flush();
            }
          }

          /** add new rotated label to FIFO queue & hash cache */
          angledLabelCache.put(key, image);
          fifo_add(new Object[] { key, image });

        }
      }

    }

    /** Compensate 180 degrees although rotate offset */
    if (angle == 180)
      y -= fm.getAscent() - 2;

    /** paint the image */
    if (image != null) {
      g.drawImage(image, x, y, null);
    }

  }

  /** pick two color values which will always "fit" */
  private void pickContrastColors(Color[] f_colors, int[] f_pixels) {

    // White background unless the text is white, then black.
    f_colors[0] = Color.white;
    if (f_colors[0].equals(f_colors[1]))
      f_colors[0] = Color.black;

    /** double test the (0,0) pixel */
    if (pixel_grabber_image == null) {
      try {
        // The 2x1 probe image is made once and reused.
        pixel_grabber_image = chart.createImage(2, 1);
      }
      catch (Throwable err) {
        pixel_grabber_image = chart.createImage_oldstyle(2, 1);
      }
    }
    if (pixel_grabber_image != null) {
      Graphics gi = pixel_grabber_image.getGraphics();
      gi.setColor(f_colors[0]);
      gi.drawLine(0, 0, 0, 0);
      gi.setColor(f_colors[1]);
      gi.drawLine(1, 0, 1, 0);

      /** grab the first two pixels */
      PixelGrabber grabber = new PixelGrabber(pixel_grabber_image, 0, 0, 2, 1, f_pixels, 0, 2);
      grabber.startGrabbing();
      grabber.getPixels();

      /** compare pixel values */
      if (f_pixels[0] == f_pixels[1]) {
        // If both colours give the same pixel value, the transparency pass would also erase the
        // text, so a different background is used.
        f_colors[0] = new Color(0x007fffff);
      }
      gi.dispose();
    }
  }

  /** rotate the pixel array of an image and calculates the new dimensions */
  private int[] rotatePixels(int[] pixels, int angle, Dimension newSize, int bg) {

    /** 360 degree modulo same as zero rotation */
    if ((angle % 360) == 0) { return pixels; }

    /** 90 degree rotation */
    if ((angle % 360) == 90) {

      int[] pixels2 = new int[pixels.length];

      // 90 degrees: destination index x*h+y takes source row h-1-y, column x; width and height are
      // then swapped. E.g. for w=3, h=2, dest[0] = src[3].
      for (int y = 0; y < newSize.height; y++)
        for (int x = 0; x < newSize.width; x++)
          pixels2[x * newSize.height + y] =
            pixels[newSize.width * newSize.height - newSize.width - y * newSize.width + x];

      int dummy = newSize.width;
      newSize.width = newSize.height;
      newSize.height = dummy;
      return pixels2;
    }

    /** 180 degree rotation */
    if ((angle % 360) == 180) {

      int[] pixels2 = new int[pixels.length];

      // 180 degrees: each pixel maps to its point reflection, w*h-1 minus the source index, and
      // the size is unchanged.
      for (int y = 0; y < newSize.width; y++)
        for (int x = 0; x < newSize.height; x++)
          pixels2[x * newSize.width + y] =
            pixels[newSize.width * newSize.height - 1 - x * newSize.width - y];

      return pixels2;
    }

    /** 270 degree rotation */
    if ((angle % 360) == 270) {

      int[] pixels2 = new int[pixels.length];

      // 270 degrees: dest[x*h+y] takes source row y, column w-1-x; the size is then swapped.
      for (int y = 0; y < newSize.height; y++)
        for (int x = 0; x < newSize.width; x++)
          pixels2[x * newSize.height + y] =
            pixels[y * newSize.width + newSize.width - x - 1];

      int dummy = newSize.width;
      newSize.width = newSize.height;
      newSize.height = dummy;
      return pixels2;
    }

    /** any other angle: rotate in the opposite direction */

    angle = -angle;

    double sinAngle = Math.sin(angle * (Math.PI / 180.0));
    double cosAngle = Math.cos(angle * (Math.PI / 180.0));

    /** scratch point for rotated coordinates */
    double[] dst_corner = new double[2];

    /** calculate the bounding box of the rotate rectangle */
    Rectangle bounds = new Rectangle(newSize);
    computeRotatedBounds(cosAngle, sinAngle, bounds, dst_corner);

    /** handle translation (x|y offset) into the dst. bounding box */
    int xOffset = -bounds.x;
    int yOffset = -bounds.y;

    /** initialize destination image */
    int dst[] = new int[bounds.width * bounds.height];

    int[] dst_samples = new int[bounds.width];
    double dx, dy;
    int col, row, xsrc, ysrc;

    /** do actual rotation */
    for (row = 0; row < bounds.height; row += 1) {

      /** rotate the left and right end of the destination row into the source */
      rotateForward(cosAngle, sinAngle, 0 - xOffset, row - yOffset, dst_corner);
      double xs = dst_corner[0];
      double ys = dst_corner[1];

      rotateForward(cosAngle, sinAngle, bounds.width - xOffset, row - yOffset, dst_corner);
      double xe = dst_corner[0];
      double ye = dst_corner[1];

      /** step per destination column */
      dx = (xe - xs) / bounds.width;
      dy = (ye - ys) / bounds.width;

      for (col = 0; col < bounds.width; col += 1) {

        // Nearest-neighbour sampling. Points outside the source take the background with a zero
        // alpha byte, so they are transparent.
        xsrc = (int)Math.round(xs);
        ysrc = (int)Math.round(ys);

        /** get value from source image */
        if (xsrc >= 0 && ysrc >= 0 && xsrc < newSize.width && ysrc < newSize.height) {
          dst_samples[col] = pixels[ysrc * newSize.width + xsrc];

        }
        else { /** use background color */
          dst_samples[col] = bg & 0x00ffffff;
        }

        /** add dist to current coordinate */
        xs += dx;
        ys += dy;

      }
      System.arraycopy(dst_samples, 0, dst, row * bounds.width, dst_samples.length);
    }

    /** set new size */
    newSize.width = bounds.width;
    newSize.height = bounds.height;
    return dst;
  }

  /** rotate a point backward, result is in pt */
  private void rotateBackward(double cosAngle, double sinAngle, double x, double y, double[] pt) {

    pt[0] = cosAngle * x + sinAngle * y;
    pt[1] = -sinAngle * x + cosAngle * y;
  }

  /** rotate a point forward, result is in pt */
  private void rotateForward(double cosAngle, double sinAngle, double x, double y, double[] pt) {

    pt[0] = cosAngle * x - sinAngle * y;
    pt[1] = sinAngle * x + cosAngle * y;
  }

  /** calculate bounding box of a rotated rectangle */
  private void computeRotatedBounds
    (double cosAngle, double sinAngle, Rectangle bounds, double[] pt) {

    double xMin, yMin, xMax, yMax;

    /** rotate the 4 corners and collect the bounds */
    int x, y;
    xMin = yMin = Double.POSITIVE_INFINITY;
    xMax = yMax = Double.NEGATIVE_INFINITY;
    for (y = 0; y <= 1; ++y) {
      for (x = 0; x <= 1; ++x) {
        rotateBackward(cosAngle, sinAngle,
          x * bounds.width + bounds.x,
          y * bounds.height + bounds.y, pt);
        xMin = Math.min(xMin, pt[0]);
        yMin = Math.min(yMin, pt[1]);
        xMax = Math.max(xMax, pt[0]);
        yMax = Math.max(yMax, pt[1]);
      }
    }

    // Floor and ceil plus one keep both edge pixels. E.g. x from 0 to 9.6 gives x 0 and width 11.
    bounds.x = (int)Math.floor(xMin);
    bounds.y = (int)Math.floor(yMin);
    bounds.width = (int)Math.ceil(xMax) - bounds.x + 1;
    bounds.height = (int)Math.ceil(yMax) - bounds.y + 1;
  }

  /**
  * Paint a stylish 3D effect box
  */
  protected void paintBox(Graphics g, Color color, int x, int y, int width, int height,
    boolean pressed) {

    g.setColor(color);
    g.fillRect(x, y, width, height);
    // Light top and left edges with dark bottom and right edges; pressed swaps them. The edge
    // lines make the box one pixel wider and taller.
    g.setColor(pressed ? color.darker() : Color.white);
    g.drawLine(x, y, x + width, y);
    g.drawLine(x, y + 1, x, y + height);
    g.setColor(pressed ? Color.white : color.darker());
    g.drawLine(x + 1, y + height, x + width, y + height);
    g.drawLine(x + width, y + 1, x + width, y + height);
  }

  /**
  * Calculates the dimension of a label, which may span several lines.
  */
  protected Dimension getLabelSize(String s, FontMetrics fm) {

    if (s == null || fm == null) {
      return new Dimension(0, 0);
    }

    /** use hashed cache */
    Long key = new Long(s.hashCode() + fm.getFont().hashCode());
    Dimension size = (Dimension)chart.labelSizeCache.get(key);

    /** calculate label string size if not found */
    if (size == null) {

      size = new Dimension(0, 0);

      /** single-line label? */
      if (s.indexOf(StringTable.DEFAULT.get(3148)) == -1) {
        size.width = fm.stringWidth(s) + 2;
        size.height = fm.getMaxAscent() + 2;
      }
      else { /** multi-line label */
        String[] labels = Chart.getStringValues(s, StringTable.DEFAULT.get(3148));
        for (int i = 0; labels != null && i < labels.length; i++) {
          // Each line takes maxAscent+1, plus 1 overall. E.g. 3 lines with maxAscent 10 give
          // height 34.
          size.height += fm.getMaxAscent() + 1;
          if (labels[i] != null) {
            size.width = Math.max(size.width, fm.stringWidth(labels[i]) + 2);
          }
        }
        size.height += 1;
      }

      // Keeps at least one line's height when the split yields no lines.
      size.height = Math.max(size.height, fm.getMaxAscent());

      if (!chart.isServletModeOn()) {
        chart.labelSizeCache.put(key, size);
      }
    }

    return size != null ? size : new Dimension(0, 0);
  }

  /**
  * Calculates the dimension of a string at a given angle.
  */
  protected Dimension getAngledLabelSize(Dimension dim, int angle) {

    /** simple swap? */
    if (angle == 90 || angle == 270) {
      return new Dimension(dim.height, dim.width);
    }

    // Angles at or below 0, or at or above 360, return the same Dimension object unchanged.
    if (angle <= 0 || angle >= 360) {
      return dim;
    }

    double s = Math.sin(angle * (Math.PI / 180.0));
    double c = Math.cos(angle * (Math.PI / 180.0));
    // E.g. 100x20 at 45 degrees: 70.71 + 14.14 + .5 gives width 85, and height is also 85.
    int width = (int)(Math.abs(dim.width * c) + Math.abs(dim.height * s) + .5);
    int height = (int)(Math.abs(dim.width * s) + Math.abs(dim.height * c) + .5);
    return new Dimension(width, height);
  }

  /**
  * Set the FIFO cache size
  */
  public static void setLabelAngleCacheSize(int size) {

    if (fifoQueue != null) {
      synchronized (fifoQueue) {
        if (size > 0) {
          // A positive size starts an empty queue of that capacity. Otherwise the queue is null,
          // which turns off label caching.
          fifoQueue = new Object[size];
          count = removeIndex = addIndex = 0;
          angledLabelCache.clear();
        }
        else {
          fifoQueue = null;
          angledLabelCache.clear();
        }
      }
    }
    else {
      if (size > 0) {
        fifoQueue = new Object[size];
        count = removeIndex = addIndex = 0;
        angledLabelCache.clear();
      }
      else {
        /* The FIFO stays switched off, but the cache
        * may still hold items, so clear it.
        */
        angledLabelCache.clear();
      }
    }
  }

  static Hashtable angledLabelCache = new Hashtable();

  /**
     Returns the hash table with rotated labels as images.
  */
  public static Hashtable getAngledLabelCache() {
    return angledLabelCache;
  }

  /**
     Adds the rotate label (key) and its image (object) to the FIFO queue.
     The object array must have size 2.
    */
  public static void fifo_add(Object[] o) {

    if (o == null || o.length != 2) return;

    // The queue is a ring in which addIndex is the last filled slot and removeIndex the slot
    // before the oldest. Equal indices mean empty when that slot is null and full when it is
    // filled, so a full queue drops the new item.
    if (removeIndex != addIndex || fifoQueue[addIndex] == null) {
      if (++addIndex >= fifoQueue.length) {
        addIndex = 0;
      }
      fifoQueue[addIndex] = o;
      ++count;
    }
  }

  /**
     Removes the oldest object from the FIFO queue.
  */
  public static Object[] fifo_remove() {

    // Empty when the indices meet on a null slot; null is returned then. Otherwise the oldest item
    // is the slot after removeIndex, and it is cleared before return.
    if (removeIndex != addIndex || fifoQueue[addIndex] != null) {

      if (++removeIndex >= fifoQueue.length) {
        removeIndex = 0;
      }
      Object[] o = (Object[])fifoQueue[removeIndex];
      fifoQueue[removeIndex] = null;
      --count;
      return o;
    }
    else {
      return null;
    }
  }

  /**
     Clears the FIFO queue and flushes all cached images.
  */
  public static void fifo_clear() {

    if (fifoQueue == null) {
      count = removeIndex = addIndex = 0;
      angledLabelCache.clear();
      return;
    }

    synchronized (fifoQueue) {

      for (int i = 0; fifoQueue != null && i < fifoQueue.length; i++) {

        Object[] o = (Object[])fifoQueue[i];
        if (o != null && o[1] != null) {

          Image image = (Image)o[1];
          // Every cached image is flushed before the slots and indices are reset.
          image.flush();
        }
        fifoQueue[i] = null;
      }

      count = removeIndex = addIndex = 0;

      angledLabelCache.clear();
      System.gc();
    }
  }

  /**
     Returns the FIFO queue array
  */
  public static Object[] getfifo_queue() {
    return fifoQueue;
  }

  /**
     Returns the size of the FIFO queue
  */
  public static int getfifo_count() {
    return count;
  }

  /**
     Calculates an order sensitive hash number for a given string by
     multiplying the previous sum by a factor of 37 and adding the loop's
     current character:

     result_i = 37 * result_i-1 + string.charAt(i)
     result_0 = 0
     result = result_length-1
  */
  public static int hashCode(String s) {

    int result = 0;
    int cursor = 0;
    int length = s.length();
    char[] chars = new char[length];
    s.getChars(0, length, chars, 0);

    // process the chars
    for (int i = length; i > 0; i--) {
      // Overflow wraps in int. E.g. "ab" gives 37*97+98 = 3687, and an empty string gives 0.
      result = 37 * result + chars[cursor++];
    }

    return result;
  }

}
