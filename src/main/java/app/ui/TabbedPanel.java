package app.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A custom <c>Container</c> that implements a tab panel with tabs placed on the
 * top, bottom, left, or right. This class supports detaching tabs from the 
 * main window and placing their associated components in their own windows.
 * 
 * @see AppEventListener
 */
public class TabbedPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/** The strip of tabs, which paints the tab strip. */
	private DiagramPanel tabStrip;
	
	/** The strip of tabs; stores the tabs when all the tabs are detached for 
	 * display on a Frame. */
	private DiagramPanel overflowStrip;

	/**
	 * The Frame used to contain the tabs when all tabs are detached. 
	 * @see #detachAll()
	 */
	private Frame detachedWindow;

	/**
	 * Listens for events of the detached windows. 
	 */
	private WindowListener windowCloseHandler = 
		new WindowCloseHandler(this);

	/**
	 * The keys of the tabs, in display order.
	 */
	private Vector tabKeys;

	/**
	 * Maps tab keys to the their associated components.
	 */
	private Hashtable tabComponents;

	/** Maps tab keys to their associated images. */
	private Hashtable tabImages;

	/**
	 * The placement of the tabs, relative to their container: 0 top,
	 * 1 bottom, 2 left or 3 right.
	 */
	private int placement;

	/**
	 * The margin enclosing tabs and the tabbed panel's components.
	 */
	private int margin;

	/** A 1-bit for each tab that is open. */
	private BitSet openTabs;

	/** A 1-bit for each tab whose label is painted. */
	private BitSet flaggedTabs;

	/** A 1-bit for each tab whose image is painted. */
	private BitSet imageFlags;

	private boolean tabsEnabled, open, closable;

	private String title, overflowLabel;

	/** Overrides the font used to paint the overflow label. */
	private Font fontOverride;

	private Color tabBackground, defaultTextColor;
	
	private Hashtable tabColors, textColors;

	/**
	 * A special font used to paint tab labels. If the tabLabelFont is not
	 * overridden, it defaults to the standard font.
	 */
	private Font labelFont;

	private Vector listeners;

	/** Maps tab keys to their associated window icons. */
	private Hashtable tabIcons;

	/** Enables the offscreen image used for double buffering. */
	private boolean offscreenEnabled;

	/** Enables layout of the tab components. */
	private boolean layoutEnabled;

	/** Used for double buffering. */
	private Image offscreenImage;

	/** Currently selected key. */
	private String selectedKey;

	private boolean leftPressed, rightPressed;

	private Rectangle leftArrowBounds, rightArrowBounds, closeBounds,
			tabCloseBounds, dropdownBounds;

	private boolean scrollLeftHovered, scrollRightHovered, closeHovered,
			closePressed;

	private Hashtable detachedFrames;

	/** Keeps track of whether all the tabs have been detached. */
	private boolean stripDetached;

	private boolean windowShown;

	/**
	 * Set when the system property read at construction starts with a given
	 * prefix; window icons are then not set.
	 */
	private boolean skipIcons;

	
	/**
	 * Creates a tabbed panel with its tabs placed at the top.
	 */
	public TabbedPanel() {
		this(0);
	}

    /**
     * Creates a tabbed panel with its tabs placed at the given position
     * relative to the panel's container.
     * @param placement The placement of the tabs: 0 top, 1 bottom, 2 left or
     * 3 right.
     */
    public TabbedPanel(int placement) {
        ResizeListener rl = new ResizeListener(this);

        addComponentListener(rl);

        CanvasMouseHandler mouseHandler = new CanvasMouseHandler(this);

        tabStrip = new DiagramPanel(this);

        tabStrip.setLayout(null);
        tabStrip.setBackground(Color.lightGray);
        tabStrip.addMouseListener(mouseHandler);
        tabStrip.addMouseMotionListener((MouseMotionListener)mouseHandler);

        setLayout(null);
        super.add(tabStrip);

        overflowStrip = new DiagramPanel(this);
        overflowStrip.setLayout(null);
        overflowStrip.addMouseListener(mouseHandler);
        overflowStrip.addMouseMotionListener((MouseMotionListener)mouseHandler);
        overflowStrip.addComponentListener(rl);
        overflowStrip.setBackground(Color.lightGray);

        tabsEnabled = true;
        margin = 5;

        setBackground(Color.lightGray);
        offscreenEnabled = true;
        this.placement = placement;

        tabBackground = getBackground();
        tabColors = new Hashtable();
        defaultTextColor = Color.black;
        textColors = new Hashtable();

        open = true;
        layoutEnabled = true;
        setFont(new Font(Strings.StringTable.get(3191), Font.PLAIN, 11));

        tabComponents = new Hashtable();
        tabKeys = new Vector();
        tabImages = new Hashtable();

        openTabs = new BitSet();
        flaggedTabs = new BitSet();
        imageFlags = new BitSet();

        leftArrowBounds = new Rectangle();
        rightArrowBounds = new Rectangle();
        leftArrowBounds.width = 10;
        leftArrowBounds.height = 14;
        rightArrowBounds.width = 10;
        rightArrowBounds.height = 14;
        closeBounds = new Rectangle();
        closeBounds.width = 8;
        closeBounds.height = 8;
        tabCloseBounds = new Rectangle();
        dropdownBounds = new Rectangle();
        tabCloseBounds.width = 8;
        tabCloseBounds.height = 8;

        detachedFrames = new Hashtable();

        listeners = new Vector();

        tabIcons = new Hashtable();
        // The icon flag stays false when the property is absent (trim throws on null) or when
        // reading it is denied.
        try {
            String ver = System.getProperty(Strings.StringTable.get(4617));
            ver = ver.trim().toLowerCase();
            skipIcons = ver.startsWith(Strings.StringTable.get(4625));
        } catch (SecurityException e) {
        } catch(NullPointerException e){
        }
    }

    /**
     * Delegates mouse handling to the tab strip and the overflow strip.
     */
    public void addMouseListener(MouseListener ml) {
			tabStrip.addMouseListener(ml);
			overflowStrip.addMouseListener(ml);
    }

    public final void addListener(AppEventListener l) {
			listeners.addElement(l);
	}

    /**
	 * Adds or replaces a tab that has the given key.
	 * 
	 * @param key
	 *            The tab's key.
	 * @param c
	 *            A component associated with the given tab.
	 */
    public final synchronized Component add(String key, Component c){
		if(key == null || c == null)
			return null;
	
		c.setName(key);
	
		// A detached tab's new component goes straight into its frame. tabKeys and the bit sets
		// are left unchanged, and no layout of the strip is done.
		if(isDetached(key)){
		    Frame frame = (Frame)detachedFrames.get(key);
		    
		    if(frame != null){
					frame.removeAll();
					frame.add(Strings.StringTable.get(4434), c);
					frame.doLayout();
		    }
		}else{
		int i;
	
		if(tabComponents.containsKey(key)){
		    Component comp = (Component)tabComponents.get(key);
		    
		    // The old component is removed from whichever strip currently holds the components.
		    if(stripDetached)
                overflowStrip.remove(comp);
            else
                tabStrip.remove(comp);
	
		    // Register change in order.
		    i = tabKeys.indexOf(key);
	
		    if(i > 0){
					tabKeys.removeElementAt(i);
					tabKeys.insertElementAt(key, i);
			}
		}else
		    tabKeys.addElement(key);
	
		if(stripDetached)
            overflowStrip.add(c);
	    else
	        tabStrip.add(c);
		
		tabComponents.put(key, c);
	
		i = tabKeys.indexOf(key);
	
		// openTabs, flaggedTabs and imageFlags are indexed by a key's position in tabKeys, so they
		// must be set after the key is placed.
		openTabs.set(i);
	
		// If first tab, this will now be the selected tab.
		if(selectedKey == null)
		    selectedKey = key;
	
		i = tabKeys.indexOf(key);
	
		if(i >= 0)
		    flaggedTabs.set(i);
	
		doLayout();
		repaint();
		}
	
		// Event type 4 is fired for both new and replaced tabs, including detached ones.
		fireEvent(new AppEvent(4, this, key, c));
	
		return c;
    }

    /**
     * Returns the component associated with the given key.
     * @param key The key to use.
     * @return The component associated with this key.
     */
    public final synchronized Component getTabComponent(String key){
    	return (Component)tabComponents.get(key);
    }

    /**
     * Returns <c>true</c> if the key corresponds to an added tab.
     * @param key The key to use.
     * @return <c>true</c> if the key corresponds to an added tab.
     */
    public final synchronized boolean hasTab(String key){
    	return tabComponents.containsKey(key);
    }

    /**
     * Returns the number of tabs that have been added.
     * @return The number of tabs that have been added.
     */
    public final synchronized int getTabCount(){
    	return tabKeys.size();
    }

    /**
     * Shows the component associated with the given key.
     * @param key The key to show.
     * @return The associated component.
     */
    public final synchronized Component selectTab(String key){
		if(key == null)
		    return null;
	
		// A detached tab is only brought to front; selectedKey and the selection events are
		// unchanged.
		if(isDetached(key)){
		    Frame frame = (Frame)detachedFrames.get(key);
		    
		    if(frame != null){
		    	frame.toFront();
		    	return getTabComponent(key);
		    }else
		    	return null;
		}else if(!isOpen(key))
		    return null;
	
		String oldKey = selectedKey;
	
		selectedKey = key;
	
		doLayout();
	
		// Deselect (1) and select (0) events fire only on a real change. No deselect event is sent
		// for a previous key that is now detached.
		if(!key.equals(oldKey)){
			if(!isDetached(oldKey))
				fireEvent(new AppEvent(1, this, oldKey, getTabComponent(oldKey)));
	
		    fireEvent(new AppEvent(0, this, key, getTabComponent(key)));
		}
	
		return getTabComponent(key);
    }

    /**
     * Returns the currently selected tab's key.
     * @return The currently selected tab's key.
     */
    public final synchronized String getSelectedKey(){
    	return selectedKey;
    }

    /**
     * Returns true if the given key corresponds to the currently selected tab.
     * @param key The key to use.
     * @return true if the given key corresponds to the currently selected tab.
     */
    public final boolean isSelected(String key){
    	return key != null && key.equals(selectedKey);
    }

    /**
     * Sets the placement of the tabs: 0 top, 1 bottom, 2 left or 3 right.
     * @param newPlacement The desired placement.
     */
    public final synchronized void setPlacement(int newPlacement){
    	placement = newPlacement;
	
		validate();
		doLayout();
		repaint();
    }

    /**
     * Marks the tab associated with the key as open or closed.
     * @param key The key to use.
     * @param inTabs If true, the tab is marked as open.
     */
    public final synchronized void setOpen(String key, boolean inTabs){
		int i = tabKeys.indexOf(key);
	
		if(inTabs && i >= 0)
		    openTabs.set(i);
		else if(i >= 0)
		    openTabs.clear(i);
	
    	repaint();
    }

    /**
     * Determines whether the tab associated with the key is open.
     * @param key The key to use.
     * @return <c>true</c> if the tab associated with the key is open.
     */
    public final synchronized boolean isOpen(String key){
		int i = tabKeys.indexOf(key);
	
		if(i >= 0)
		    return openTabs.get(i);
		else
		    return false;
    }

    /**
     * Determines whether the detach button is shown beside the tabs.
     * @param b If true, the detach button is shown.
     */
    public final synchronized void setClosable(boolean b){
    	closable = b;
    }

    /**
     * Returns true if the detach button is shown beside the tabs.
     * @return true if the detach button is shown beside the tabs.
     */
    public final synchronized boolean isClosable(){
    	return closable;
    }

    /**
     * Enables a background image to appear in the tab area.
     * @param bi The image to be painted.
     */
    public final void setBackgroundImage(Image bi){
		tabStrip.setImage(bi);
		
		repaint();
    }

    /**
     * Sets the window icon for the given tab. A null key sets the default
     * icon.
     * @param key The key of the tab.
     * @param img The image to assign to the given tab, or null to remove it.
     */
    public final void setTabIcon(String key, Image img){
    	if(tabIcons == null)
    		return;
	
	    if(key == null)
	    	key = Strings.StringTable.get(4649);
	
		if(img != null)
		    tabIcons.put(key, img);
		else
		    tabIcons.remove(key);
    }

    /**
     * Returns the window icon associated with the given tab.
     * @param key The key of the tab.
     * @return The icon for the given key, or the default icon.
     */
    public final Image getTabIcon(String key){
    	if(tabIcons == null)
    		return null;
	
		Image img = null;
	
		if(key == null)
		    img = (Image)tabIcons.get(Strings.StringTable.get(4649));
		else{
		    img = (Image)tabIcons.get(key);
	
		    if(img == null)
			img = (Image)tabIcons.get(Strings.StringTable.get(4649));
		}
	
		return img;
    }

    /**
     * Sets the title of the window used when all tabs are detached.
     * @param s The title of the window.
     */
    public final void setTitle(String s){
    	title = s;
    }

    /**
     * Shows the given tab in its own window.
     */
    public final synchronized Frame detachTab(String key){
		// Detaching is refused for unknown or already-detached keys, and when the panel's open
		// flag is clear.
		if(key == null || !hasTab(key) || isDetached(key) || !open)
		    return null;
	
		// The tab stays in tabKeys but is marked closed, so it is still drawn, greyed out, on the
		// strip.
		setOpen(key, false);
	
		Frame win = new MainFrame(this, key);
	
		win.setLayout(new BorderLayout());
		win.addNotify();
		win.addWindowListener(windowCloseHandler);
	
		if(getTabIcon(key) != null && !skipIcons)
		    win.setIconImage(getTabIcon(key));
	
		// The component leaves tabComponents, so doLayout stops sizing it while it lives in the
		// frame.
		Component c = (Component)tabComponents.remove(key);
	
		win.add(Strings.StringTable.get(4434), c);
	
		detachedFrames.put(key, win);
	
		Dimension d = null;
	
		if(stripDetached)
		    d = overflowStrip.getSize();
		else
		    d = getSize();
	
		Insets ins = getInsets();
		Insets iw = win.getInsets();
	
		// The frame is given the panel's content size minus the panel insets, plus the frame's own
		// decorations, so the component keeps roughly the same size.
		win.setSize(
		    d.width - ins.left - ins.right + iw.left + iw.right,
		    d.height - ins.top - ins.bottom + iw.top + iw.bottom);
	
		Point p = null;
	
		// getLocationOnScreen throws if the panel is not showing; the frame then keeps its
		// default location.
		try{
		    if(stripDetached)
			p = overflowStrip.getLocationOnScreen();
		    else
			p = getLocationOnScreen();
		}catch(IllegalComponentStateException e){
		}
	
		if(p != null)
		    win.setLocation(p.x + 20, p.y + 20);
	
		win.setVisible(true);
		c.setVisible(true);
	
		fireEvent(new AppEvent(2, this, key, c));
	
		// After the detach event, selection moves to the first open tab, or to the first tab if
		// none are open.
		selectTab(firstOpenKey());
	
		win.toFront();
	
		return win;
    }

    /**
     * Returns <c>true</c> if the tab associated with the given key is 
     * detached from the main window. 
     * @param key The key to use.
     * @return <c>true</c> if the tab associated with the given key is detached.
     */
    public final boolean isDetached(String key){
    	if(key != null)
	    	return detachedFrames.containsKey(key);
    	else
    		return false;
    }

    /**
     * Returns <c>true</c> if there are any detached tabs. 
     * @return <c>true</c> if there are detached tabs.
     */
    public final boolean hasDetachedTabs(){
    	return detachedFrames != null && !detachedFrames.isEmpty();
    }

    /**
     * Closes the frame and shows it as a tab in the main window. Associates it
     * with a given key.
     * @param key The key to use.
     */
    public final synchronized void attachTab(String key){
		if(key == null)
		    return;
	
		Frame frame = (Frame)detachedFrames.get(key);
	
		if(frame == null)
		    return;
	
		Component c = null;
	
		// The frame holds exactly one component, added at index 0. A frame with none makes
		// attaching a no-op.
		try{
		    c = frame.getComponent(0);
	
		    if(c == null)
			return;
		}catch(ArrayIndexOutOfBoundsException e){
		    return;
		}
	
		frame.setVisible(false);
		frame.dispose();
	
		detachedFrames.remove(key);
	
		// Zero bounds keep the component hidden until selectTab's layout gives it the content
		// area.
		c.setBounds(0, 0, 0, 0);
	
		if(stripDetached)
	        overflowStrip.add(key, c);
		else
		    tabStrip.add(key, c);
	
		tabComponents.put(key, c);
	
		// The open bit is restored at the key's unchanged tabKeys index.
		setOpen(key, true);
	
		fireEvent(new AppEvent(3, this, key, c));
	
		selectTab(key);
    }

    /**
     * Shows all tabs in their own window.
     */
    public final synchronized Frame detachAll(){
		// Repeated calls return the existing window instead of creating a second one.
		if(stripDetached)
		    return detachedWindow;
	
		detachedWindow = new Frame();
		detachedWindow.setLayout(new BorderLayout());
		detachedWindow.addNotify();
		detachedWindow.addWindowListener(windowCloseHandler);
	
		if(title != null)
		    detachedWindow.setTitle(title);
	
		if(getTabIcon(null) != null && !skipIcons)
		    detachedWindow.setIconImage(getTabIcon(null));
	
		// The components move to the overflow strip before stripDetached is set, so layout and
		// painting then target that strip.
		overflowStrip.moveChildrenFrom(tabStrip);
		detachedWindow.add(Strings.StringTable.get(4434), overflowStrip);
	
		stripDetached = true;
	
		Dimension d = getSize();
		Insets i = detachedWindow.getInsets();
		int w = d.width + i.left + i.right;
		int h = d.height + i.top + i.bottom;
	
		detachedWindow.setSize(w, h);
	
		try{
		    Point p = getLocationOnScreen();
	
		    detachedWindow.setLocation(p.x + 20, p.y + 20);
		}catch(IllegalComponentStateException e){
		    detachedWindow.setSize(200, 200);
		}
	
		detachedWindow.show();
		doLayout();
	
		return detachedWindow;
    }

    /**
     * Collects all windows together into one window and shows them as tabs in
     * the main window.
     */
    public final synchronized void attachAll(){
		if(detachedWindow == null || !stripDetached)
		    return;
	
		// The components are moved back before the window is disposed, so they are not disposed
		// with it.
		tabStrip.moveChildrenFrom(overflowStrip);
	
		detachedWindow.setVisible(false);
		detachedWindow.dispose();
		detachedWindow = null;
		stripDetached = false;
	
		doLayout();
    }

    /**
     * Returns <c>true</c> if all the windows are detached.
     * @return <c>true</c> if all windows are detached.
     */
    public final synchronized boolean isAllDetached(){
    	return stripDetached;
    }

    /**
     * Returns the font used to paint the overflow label. If not set,
     * this will be the panel's default font.
     * @return The font used to paint the overflow label.  
     */
    public final Font getTabFont(){
		if(fontOverride != null){
		    return fontOverride;
		}else
		    return getFont();
    }

    /**
     * Returns the label font used to paint tab labels. If not set, this will be
     * the panel's default font.
     * @return The label font used to paint tab labels.
     */
    public final Font getLabelFont(){
    	return labelFont != null ? labelFont : getFont();
    }

    /**
     * Sets the background of all the tabs.
     * @param bg The desired background in the tab area.
     */
    public final void setTabBackground(Color bg){
		tabBackground = bg;
		
		if(bg != null && tabStrip != null && overflowStrip != null){
			tabStrip.setBackground(bg);
			overflowStrip.setBackground(bg);
		}
	
		repaint();
    }

    /**
     * Returns the background color used to paint the tabs. If not set, this
     * will be the TabbedPanel's default background color.
     * @return The background color used to paint the tabs.
     */
    public final Color getTabBackground(){
    	return tabBackground != null ? tabBackground : getBackground();
    }

    /**
     * Returns the background color used for the given tab, or the tab
     * background if none is set.
     * @return The background color used for this tab.
     */
    public final Color getTabColor(String key){
		if(key != null && tabColors != null && tabColors.get(key) != null)
		    return (Color)tabColors.get(key);
		else
		    return getTabBackground();
    }	

    /**
     * Returns the default color used to paint text labels on tabs.
     * @return The default color used to paint text labels on tabs.
     */
    public final Color getDefaultTextColor(){
    	return defaultTextColor;
    }

    /**
     * Returns the color used to paint the given tab's label.
     * @param key The key of the tab.
     * @return The color for painting the label of the given tab.
     */
    public final Color getTextColor(String key){
    if(key != null){
		Color color = (Color)textColors.get(key);
	
		return color != null ? color : defaultTextColor;
    }else
	return getDefaultTextColor();
    }

    /**
     * Registers an image with the given key.
     * @param key The key of the tab.
     * @param i The image painted on the tab, or null to remove it.
     */
    public final synchronized void setTabImage(String key, Image i){
		if(key != null && i != null){
		    tabImages.put(key, i);
	
		    int k = tabKeys.indexOf(key);
	
		    if(k >= 0)
			imageFlags.set(k);
		}else if(key != null)
		    tabImages.remove(key);
	
		// A tab image also becomes the tab's window icon, unless an icon is already set.
		if(key != null && i != null && getTabIcon(key) == null)
			setTabIcon(key, i);
    }

    /**
     * Returns the image associated with the given key.
     * @param key The key of the tab.
     * @return The associated tab image.
     */
    public final synchronized Image getTabImage(String key){
    	return key != null ? (Image)tabImages.get(key) : null;
    }

    /**
     * Determines whether the tab associated with the given key will have its
     * image painted on it.
     * @param key The key of the tab.
     * @return <c>true</c> if the image of the given tab is painted.
     */
    public final synchronized boolean hasImage(String key){
		// An unknown key gives index -1, and BitSet.get throws on it; this is reported as false.
		try{
		    return imageFlags.get(tabKeys.indexOf(key));
		}catch(Exception e){
			return false;
		}
    }

    /**
     * Shows or hides the tab label associated with the given key.
     * @param key The key of the tab.
     * @param b If true, the tab in the given tab will have a label painted
     * on it.
     */
    public final synchronized void setFlagged(String key, boolean b){
		// Unknown keys are ignored the same way, since set or clear at -1 throws.
		try{
		    if(b)
				flaggedTabs.set(tabKeys.indexOf(key));
		    else
				flaggedTabs.clear(tabKeys.indexOf(key));
		    doLayout();
		}catch(Exception e){}
    }

    /**
     * Determines whether the tab associated with the given key will have a label
     * painted on it.
     * @param key The key of the tab.
     * @return true if the tab associated with the given key will have a label
     * painted on it.
     */
    public final synchronized boolean isFlagged(String key){
		try{
		    return flaggedTabs.get(tabKeys.indexOf(key));
		}catch(Exception e){
		    return false;
		}
    }

	/**
	 * Returns the insets for the boundary where the tabs of this 
	 * <tt>TabbedPanel</tt> are placed.
	 * @return <tt>TabbedPanel</tt> insets. 
	 */
    public final synchronized Insets getInsets(){
		// With tabs hidden, only the plain margin is reserved on all four sides.
		if(!tabsEnabled)
		    return new Insets(margin, margin, margin, margin);
		
		FontMetrics metrics = getFontMetrics(getTabFont());
		FontMetrics labelFontMetrics = getFontMetrics(getLabelFont());
		int borderHeight = 0;
		int borderWidth = 0;
		int maxHeight = 0;
		Enumeration e = tabKeys.elements();
	
		while(e.hasMoreElements()){
		    String t = (String)e.nextElement();
	
		    // Only flagged, non-empty labels and images that are both set and enabled count toward
		    // the band size.
		    if(t != null && t.length() > 0 && isFlagged(t))
			maxHeight = Math.max(maxHeight, labelFontMetrics.stringWidth(t));
	
		    Image image = getTabImage(t);
	
		    if(image != null && hasImage(t)){
			borderHeight = Math.max(borderHeight, image.getHeight(this));
			borderWidth = Math.max(borderWidth, image.getWidth(this));
		    }
		}
	
		Insets i = new Insets(margin, margin, margin, margin);
	
		int adj;
	
		// For top and bottom tabs, the tab band is the larger of the label line height and the
		// tallest image, plus 5 px. For example, with margin 5, a 13 px line height and no images,
		// i.top is 5 + 18 = 23.
		switch(placement){
		case 1:
	
			adj = Math.max(labelFontMetrics.getHeight() + 5, borderHeight + 5);
	
			if(overflowLabel != null && overflowLabel.trim().length() > 0)
			    i.bottom += Math.max(adj, metrics.getHeight());
			else
			    i.bottom += adj;
	
			break;
	
		// For left and right tabs, maxHeight holds the widest label width, not a height, because
		// side tabs grow in width with their label.
		case 2:
	
			if(overflowLabel != null && overflowLabel.length() > 0)
			    i.left += Math.max(
					maxHeight + 10, metrics.stringWidth(overflowLabel) + 7);
			else
			    i.left += maxHeight + 10;
	
			break;
	
		case 3:
			if(overflowLabel != null && overflowLabel.length() > 0)
			    i.right += Math.max(
					maxHeight + borderWidth + 10,
					metrics.stringWidth(overflowLabel) + 7);
			else
			    i.right += maxHeight + borderWidth + 10;
	
			break;
	
		default:
	
			adj = Math.max(labelFontMetrics.getHeight() + 5, borderHeight + 5);
	
			if(overflowLabel != null && overflowLabel.trim().length() > 0)
			    i.top += Math.max(adj, metrics.getHeight());
			else
			    i.top += adj;
	
			break;
		}
	
		return i;
    }

    /**
     * Called by the layout manager.
     */
    public final void doLayout(){
		if(!layoutEnabled)
	    	return;
	
		// The tab strip always spans the whole panel. Components are sized from the overflow strip
		// instead while all tabs are detached.
		Dimension d = getSize();
		
		tabStrip.setBounds(0, 0, d.width - 1, d.height - 1);
	
		if(stripDetached)
		    d = overflowStrip.getSize();
	
		Insets i = getInsets();
	
		Enumeration e = tabComponents.elements();
	
		while(e.hasMoreElements()){
		    Component c = (Component)e.nextElement();
	
		    if(c != null){
				// Only the selected tab's component gets the area inside the insets; all others
				// are shrunk to 0x0 to hide them. For example, a 400x300 panel with insets
				// 23/5/5/5 gives the component 390x272.
				if(c.getName().equals(selectedKey)){
				    int cw = d.width - i.left - i.right;
				    int ch = d.height - i.top - i.bottom;
	
				    c.setLocation(i.left, i.top);
	
				    // The size is only set when both sides are positive, so a tiny panel never
				    // receives a negative size.
				    if(cw > 0 && ch > 0)
					c.setSize(cw, ch);
	
				    c.validate();
				}else
				    c.setSize(0, 0);
		    }
		}
	
		repaint();
    }

    /**
     * Repainting is routed to the strips, which do the actual drawing; the overflow strip is
     * repainted only while it is in use.
     */
    public void repaint(){
		if(tabStrip != null){
		    tabStrip.repaint();
	
		    if(stripDetached && overflowStrip != null)
	        overflowStrip.repaint();
		}
    }

    /**
     * Called by the AWT thread whenever a request is made to paint this
     * <c>TabbedPanel</c>.
     */
    public final void update(Graphics g){
    }

    /**
     * Paints the tabs of the given strip.
     */
    final void paintPanel(Graphics g, DiagramPanel tabs){
		if(g == null || tabs == null)
		    return;
	
		paintTabs(g, tabs);
    }

    /**
     * Paints all the tabs of the given diagram.
     */
    protected final void paintTabs(Graphics g, DiagramPanel dp){
		if(g == null || dp == null)
		    return;
	
		FontMetrics metrics = getFontMetrics(getLabelFont());
	
		layoutTabs(dp, metrics);
		layoutArrows(dp);
	
		if(margin > 0)
		    drawBorder(g, dp);
	
		if(tabsEnabled){
		    drawStrip(g, dp);
		    drawOverflowLabel(g, dp);
		    drawArrows(g, dp);
		    drawDetachButton(g, dp);
		}
    }

    private final void drawBorder(Graphics g, DiagramPanel tabs){
		if(g == null || tabs == null)
		    return;
	
		Dimension d = tabs.getSize();
		Insets i = getInsets();
	
		g.setColor(getTabColor(selectedKey));
	
		switch(placement){
		case 1:
			drawBevel(
			    g, 0, 0, d.width - 1, d.height - 1 - i.bottom + margin);
	
			break;
	
		case 2:
			drawBevel(
			    g, i.left - margin, 0, d.width - 1 - i.left + margin,
			    d.height - 1);
	
			g.setColor(getTabBackground());
			g.drawRect(
				i.left - margin + 1, 1, d.width - 3 - i.left + margin,
				d.height - 3);
			g.drawRect(
				i.left - margin + 2, 2, d.width - 5 - i.left + margin,
				d.height - 5);
			g.drawRect(
				i.left - margin + 3, 3, d.width - 7 - i.left + margin,
				d.height - 7);
			g.drawRect(
				i.left - margin + 4, 4, d.width - 9 - i.left + margin,
				d.height - 9);
	
			break;
	
		case 3:
			drawBevel(g, 0, 0, d.width - 1 - i.right + margin, d.height - 1);
	
			g.setColor(getTabBackground());
			g.drawRect(
				1, 1, d.width - 3 - i.right + margin,
				d.height - 3);
			g.drawRect(
				2, 2, d.width - 5 - i.right + margin,
				d.height - 5);
			g.drawRect(
				3, 3, d.width - 7 - i.right + margin,
				d.height - 7);
			g.drawRect(
				4, 4, d.width - 9 - i.right + margin,
				d.height - 9);
	
			break;
	
		default:
			drawBevel(
			    g, 0, i.top - margin, d.width - 1,
			    d.height - 1 - i.top + margin);
	
			break;
		}    
    }

    /**
     * Draws a beveled border.
     */
    private final void drawBevel(Graphics g, int x, int y, int w, int h){
    	Color c = getTabColor(selectedKey);
	
		g.setColor(c.brighter());
	
		// With an offscreen image, the edge facing the tab strip is skipped, so the selected tab
		// appears joined to the content area.
		if(placement != 2 || offscreenImage == null)
		    g.drawLine(x, y, x, y + h);
	
		if(placement != 0 || offscreenImage == null)
		    g.drawLine(x, y, x + w, y);
	
		g.setColor(Color.black);
	
		if(placement != 1 || offscreenImage == null)
	    	g.drawLine(x, y + h, x + w, y + h);
	
		if(placement != 3 || offscreenImage == null)
	    	g.drawLine(x + w, y, x + w, y + h);
	
		g.setColor(c.darker());
	
		if(placement != 1 || offscreenImage == null)
		    g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
	
		if(placement != 3 || offscreenImage == null)
		    g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
    }

    /**
     * Lays out the tabs in the given diagram.
     */
    private final void layoutTabs(DiagramPanel dp, FontMetrics metrics){    
		if(dp == null || metrics == null)
		    return;
	
		int maxWidth = 0;
		int maxHeight = 0;
		Enumeration e = tabKeys.elements();
	
		while(e.hasMoreElements()){
		    String key = (String)e.nextElement();
	
		    int width = 0;
		    int height = 0;
	
		    if(key != null && key.length() > 0 && isFlagged(key)){
			width = metrics.stringWidth(key);
			height = metrics.getHeight();
		    }
	
		    int imageWidth = 0;
		    int imageHeight = 0;
	
		    if(getTabImage(key) != null && hasImage(key)){
			Image image = getTabImage(key);
	
			imageWidth = image.getWidth(this);
			imageHeight = image.getHeight(this);
		    }
	
		    maxWidth = Math.max(maxWidth, width + imageWidth);
		    maxHeight = Math.max(maxHeight, Math.max(height, imageHeight));
		}
	
		// This adds 6 px of padding on each side. maxWidth is only used as the common width of the
		// side (left or right) tabs.
		maxWidth += 6 + 6;
	
		Dimension d = getSize();
		Insets i = getInsets();
		int minHeight = 4;
		int labelHeight = metrics.getHeight();
		int tabHeight = maxHeight + minHeight;
		int x = 2;
		int y = 2;
		int index = 0;
	
		// A positive scrollOffset shifts every tab left, so the leading tabs can end up at
		// negative x; drawTab then paints a torn edge instead of a normal left border.
		x -= dp.scrollOffset;
	
		e = tabKeys.elements();
	
		while(e.hasMoreElements()){
		    // hitRects is indexed in step with tabKeys, so index i is always the rectangle of the
		    // key at position i; tabAt relies on this when it maps a hit back to a key.
		    if(dp.hitRects[index] == null)
			dp.hitRects[index] = new Rectangle();
	
		    Rectangle rect = dp.hitRects[index];
	
		    String key = (String)e.nextElement();
	
		    int width = 0;
	
		    if(key != null && key.length() > 0 && isFlagged(key))
			width = metrics.stringWidth(key);
	
		    boolean sel = false;
	
		    if(key != null && selectedKey != null &&
		        key.equalsIgnoreCase(selectedKey))
		    	sel = true;
	
		    int imageWidth = 0;
		    int imageHeight = 0;
	
		    if(getTabImage(key) != null && hasImage(key)){
				Image img = getTabImage(key);
				
				imageWidth = img.getWidth(this) + 4;
				imageHeight = img.getHeight(this);
		    }
	
		    int height = Math.max(labelHeight + minHeight, imageHeight);
	
		    switch(placement){
			case 1:
				rect.x = x;
	
				// Each tab advances x by its label width plus 6 px of padding on each side, plus
				// the image width and 4 px gap when it has an image. For example, a 40 px label
				// with no image advances x by 52.
				x += width + 6 + 6 + imageWidth;
	
				// The selected tab is widened by 2 px on the left and 2 px on the right, and is
				// taller, so it overlaps its neighbours when drawStrip paints it last.
				if(sel){
				    rect.x -= 2;
				    rect.width = x - rect.x + 4;
				    rect.height = tabHeight + 2 + 2;
				    rect.y = d.height - i.bottom + 1;
				}else{
				    rect.width = x - rect.x;
				    rect.height = tabHeight + 2;
				    rect.y = d.height - i.bottom + 1;
				}
	
				break;
	
			case 2:
				rect.x = 2;
				rect.width = maxWidth;
				rect.y = y;
	
				// Left-side tabs are spaced by the label line height plus 9 px, whether or not
				// they carry an image.
				y += metrics.getHeight() + 7 + 2;
			
				rect.height = y - rect.y;
	
				if(sel){
				    rect.y -= 2;
				    rect.height += 4;
				    rect.width += 2;
				    rect.x -= 2;
				}
	
				break;
	
			case 3:
				rect.x = d.width - i.right + 1;
				rect.width = maxWidth - 1;
				rect.y = y;
	
				y += height + 7 + 2;
	
				rect.height = y - rect.y;
	
				if(sel){
				    rect.y -= 2;
				    rect.height += 4;
				    rect.width += 2;
				}
	
				break;
	
			default:
				rect.x = x;
	
				x += width + 6 + 6 + imageWidth;
	
				if(sel){
				    rect.x -= 2;
				    rect.width = x - rect.x + 4;
				    rect.height = tabHeight + 2;
				    rect.y = y - 2;
				}else{
				    rect.width = x - rect.x;
				    rect.height = tabHeight;
				    rect.y = y;
				}
	
				break;
		    }
	
		    index++;
	
		    // The detach-square and dropdown bounds below are only computed for the selected tab.
		    if(!sel)
			continue;
	
		    switch(placement){
				case 0:
				case 3:
					tabCloseBounds.x = rect.x + rect.width - 11;
					tabCloseBounds.y = rect.y + 3;
					dropdownBounds.x = tabCloseBounds.x + 2;
					dropdownBounds.y = tabCloseBounds.y;
					dropdownBounds.width = 8;
					dropdownBounds.height = rect.height - 4;
	
					break;
	
				case 1:
					tabCloseBounds.x = rect.x + rect.width - 11;
					tabCloseBounds.y =
					    rect.y + rect.height - tabCloseBounds.height - 1;
					dropdownBounds.x = tabCloseBounds.x + 2;
					dropdownBounds.y = rect.y + 4;
					dropdownBounds.width = 8;
					dropdownBounds.height = rect.height - 4;
	
					break;
	
				case 2:
					tabCloseBounds.x = rect.x + 1;
					tabCloseBounds.y = rect.y + 3;
					dropdownBounds.x = tabCloseBounds.x + 2;
					dropdownBounds.y = rect.y + 3;
					dropdownBounds.width = 8;
					dropdownBounds.height = rect.height - 4;
	
					break;
	
				default:
					break;
			}
		}
    }

    /**
     * Draws the strip of tabs.
     */
    private final void drawStrip(Graphics g, DiagramPanel dp){
		if(g == null || dp == null || tabKeys.size() == 0)
			return;
	
		Dimension d = dp.getSize();
		Insets i = getInsets();
		Graphics g1 = g;
		Image back = getOffscreenImage(d);
	
		if(back != null)
		    g = back.getGraphics();
	
		g.setFont(getLabelFont());
		g.setColor(getBackground());
	
		if(back != null)
		    g.fillRect(0, 0, back.getWidth(this), back.getHeight(this));
		else{
			switch(placement){
			case 0:
				g.fillRect(0, 0, d.width, i.top - margin);
				break;
		
			case 1:
				g.fillRect(
				    0, d.height - i.bottom + margin,
				    d.width, i.bottom - margin);
				break;
		
			case 2:
				g.fillRect(0, 0, i.left - margin, d.height);
				break;
		
			case 3:
				g.fillRect(
				    d.width - i.right + margin, 0,
				    i.right - margin, d.height);
				break;
		
			default:
				break;
			}
		}
	
		// The offscreen image only covers the tab area, so shift drawing into it.
		if(placement == 1 && back != null && g1 != g)
		    g.translate(0, -d.height + back.getHeight(this));
		else if(placement == 3 && back != null && g1 != g)
		    g.translate(-d.width + back.getWidth(this), 0);
	
		for(int index = 0; index < getTabCount(); index++){
			drawTab(g, dp, index);
	    }
	
		switch(placement){
		case 0:
			g.setColor(getTabColor(selectedKey).brighter());
			g.drawLine(
			    0, i.top - margin, d.width - 1, i.top - margin);
	
			break;
	
		case 1:
			g.setColor(Color.black);
			g.drawLine(
			    0, d.height - i.bottom + margin - 1, d.width - 1,
			    d.height - i.bottom + margin - 1);
			g.drawLine(
			    d.width - 1, d.height - i.bottom + margin - 1, d.width - 1,
			    d.height - i.bottom + margin - 1 - 1);
	
			g.setColor(getTabColor(selectedKey).darker());
			g.drawLine(
			    0, d.height - i.bottom + margin - 2, d.width - 2,
			    d.height - i.bottom + margin - 2);
	
			break;
	
		case 2:
			g.setColor(getTabColor(selectedKey).brighter());
			g.drawLine(
			    i.left - margin, 0, i.left - margin,
			    d.height - i.bottom + margin);
	
			break;
	
		case 3:
			g.setColor(Color.black);
			g.drawLine(
			    d.width - i.right + margin - 1, 1, d.width - i.right + margin - 1,
			    d.height - i.bottom + margin);
			g.drawLine(
			    d.width - i.right + margin - 1,
			    d.height - i.bottom + margin - 1, d.width - i.right + margin - 3,
			    d.height - i.bottom + margin - 1);
	
			g.setColor(getTabColor(selectedKey).darker());
			g.drawLine(
			    d.width - i.right + margin - 2, 1,
			    d.width - i.right + margin - 2, d.height - i.bottom + margin - 2);
	
			break;
	
		default:
			break;
		} 
	
		// The selected tab is painted again on top of its neighbours.
		drawTab(
		    g, dp, tabKeys.indexOf(selectedKey));
	
		// When the image is copied back, it is placed at the band's edge so that it matches the
		// translation applied above.
		if(back != null && g1 != g)
		    switch(placement){
			case 1:
				g1.drawImage(back, 0, d.height - back.getHeight(this), this);
	
				break;
	
			case 3:
				g1.drawImage(back, d.width - back.getWidth(this), 0, this);
	
				break;
	
			default:
				g1.drawImage(back, 0, 0, this);
	
				break;
		    }
	}

    /**
     * Draws just one tab in the given diagram.
     * @param g The graphics object to use.
     * @param dp The diagram containing the tab.
     * @param index The index of the tab to draw.
     */
    private final void drawTab(Graphics g, DiagramPanel dp, int index){
    	if(g == null || dp == null || dp.hitRects == null || index < 0 ||
		index >= dp.hitRects.length || dp.hitRects[index] == null)
    		return;
	
		if(tabKeys == null || index >= tabKeys.size())
			return;
	
		Rectangle rect = dp.hitRects[index];
		String key = (String)tabKeys.elementAt(index);
    	boolean cut = isFlagged(key);
		FontMetrics fm = g.getFontMetrics();
	
		boolean selected = key != null && selectedKey != null && 
			key.equalsIgnoreCase(selectedKey);
		
		boolean open = isOpen(key);
	
		// Tabs remaining on the main strip after detachAll are drawn as closed.
		if(dp == tabStrip && stripDetached)
		    open = false;
	
		Color tabColor = getTabColor(key);
		
		g.setColor(tabColor);
	
		g.fillRect(rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 1);
	
		Image image = getTabImage(key);
		int imageWidth = 0;
		boolean showImage = hasImage(key);
		
		if(image != null && showImage)
		    imageWidth = image.getWidth(this);
	
		int vo = 4;
		int textX, textY;
		int imageX, imageY;
		imageX = 0;
		imageY = 0;
	
		if(placement == 0 || placement == 1){
			textX = rect.x + 6 + (selected ? 2 : 0);
			textY = rect.y + rect.height - fm.getDescent();
	
			if(selected && placement == 0)
				textY -= 2;
	
			if(image != null && showImage)		
				textX += image.getWidth(this) + 4;
	
			imageX = textX - imageWidth - 4;
			imageY = rect.y + vo;
		}else{
			textX = rect.x + (rect.width / 2) -  (fm.stringWidth(key) / 2);
			textY = rect.y + rect.height - 6 - (selected ? 2 : 0);
			
			imageX = rect.x + 4;
			imageY = rect.y + vo;
			
			if(selected){
				imageX += 2;
				imageY += 2;
			}
		 }
	
		if(cut){
			Color cutColor = getTextColor(key);
	
			// Closed tabs draw their label embossed (a light copy offset 1 px, then a dark copy)
			// rather than in the text colour.
			if(open){
				g.setColor(cutColor);
	
				g.drawString(key, textX, textY);
			}else{
				g.setColor(tabColor.brighter());
	
				g.drawString(key, textX + 1, textY + 1); 
				g.setColor(tabColor.darker());
				g.drawString(key, textX, textY);
			}
		}
	
		if(showImage && image != null){ 
			g.drawImage(image, imageX, imageY, this);
		}
	
		boolean flag = true;
	
		Dimension d = getSize();
	
		if(placement == 0 || placement == 1){
			int dw = d.width;
	
			if(needsScroll(dp))
			    dw = leftArrowBounds.x;
	
			// flag becomes false when a tab runs into the scroll arrows or the panel's right edge.
			// Instead of a right border, it gets the torn edge drawn below.
			if((dp != tabStrip || !stripDetached) &&
			    rect.x + rect.width >= dw)
			    flag = false;
		}
	
		if(placement == 0){
			g.setColor(tabColor.brighter());
	
			g.drawLine(
			    rect.x + 2, rect.y, rect.x + rect.width - 4, rect.y);
	
		    if(rect.x >= 0){
				g.drawLine(
				    rect.x + 2, rect.y, rect.x, rect.y + 2);
				g.drawLine(
				    rect.x, rect.y + 2, rect.x, rect.y + rect.height - 2);
		    }else{   
				Insets ins = getInsets();
				int yy = rect.height;
		
				int width= rect.height;
				int xx = ins.top - margin - width + 1;
	
				g.setColor(getBackground());
			
				g.fillRect(0, xx, 3, yy - 2);
	
				g.fillRect(0, xx + 1, 5, yy - 4);
		
				g.setColor(tabColor);
				g.fillRect(2, xx + 1, 3, yy - 4);
				
				g.setColor(tabColor.darker());
				g.drawLine(2, xx + 1, 0, xx + (int)(width * 0.25));
				g.drawLine(0, xx + (int)(width * 0.25), 2, xx + (int)(width * 0.5));
				g.drawLine(2, xx + (int)(width * 0.5), 0, xx + (int)(width * 0.75));
		
				g.setColor(tabColor.brighter());
				g.drawLine(0, xx + (int)(width * 0.75), 0, xx + width + 1);
	
				g.drawLine(4, xx, 1, xx + (int)(width * 0.25));
				g.drawLine(1, xx + (int)(width * 0.25), 3, xx + (int)(width * 0.5));
				g.drawLine(3, xx + (int)(width * 0.5), 1, xx + (int)(width * 0.75));
	
		    }
	
		    if(flag){
				g.setColor(tabColor.darker());
				g.drawLine(
				    rect.x + rect.width - 2, rect.y + 1, rect.x + rect.width - 2,
				    rect.y + rect.height - 1);
	
				g.setColor(Color.black);
				g.drawLine(
				    rect.x + rect.width - 1, rect.y + 2, rect.x + rect.width - 1,
				    rect.y + rect.height - 1);
		    }else{
				Insets ins = getInsets();
				int width = rect.width;
				int height = rect.height;
				int xx = leftArrowBounds.x - 5;
				int yy = ins.top - margin - height + 1;
	
				g.setColor(getBackground());
			
				g.fillRect(xx, yy, width, height - 2);
				g.setColor(tabColor.darker());
	
				g.drawLine(xx, yy, xx + 1, yy + (int)(height * 0.25));
				g.drawLine(xx + 1, yy + (int)(height * 0.25), xx, yy + (int)(height * 0.5));
				g.drawLine(xx, yy + (int)(height * 0.5), xx + 1, yy + (int)(height * 0.75));
				g.drawLine(xx + 1, yy + (int)(height * 0.75), xx, yy + height - 3);
	
				g.setColor(Color.black);
				g.drawLine(xx + 1, yy + 1, xx + 2, yy + (int)(height * 0.25));
				g.drawLine(xx + 2, yy + (int)(height * 0.25), xx + 1, yy + (int)(height * 0.5));
				g.drawLine(xx + 1, yy + (int)(height * 0.5), xx + 2, yy + (int)(height * 0.75));
				g.drawLine(xx + 2, yy + (int)(height * 0.75), xx + 1, yy + height - 3);
		    }
		}else if(placement == 1){
			g.setColor(Color.black);
			g.drawLine(
			    rect.x + 2, rect.y + rect.height - 1, rect.x + rect.width - 2,
			    rect.y + rect.height - 1);
	
			g.setColor(tabColor.darker());
			g.drawLine(
			    rect.x + 1, rect.y + rect.height - 2, rect.x + rect.width - 2,
			    rect.y + rect.height - 2);
	
		    if(rect.x >= 0){
				g.setColor(tabColor.brighter());
				g.drawLine(
				    rect.x, rect.y, rect.x, rect.y + rect.height - 3);
		    }else{
				int yy = rect.y - 1;
				int height = rect.height;
				int height3 = height / 3;
	
				g.setColor(getBackground());
			
				g.fillRect(0, yy + 2, 2, height + 2);
				g.fillRect(0, yy + height + 2, 3, 2);
		
				g.setColor(tabColor);
				g.fillRect(2, yy + 2, 3, height - 2);
	
				g.setColor(tabColor.darker());
				g.drawLine(0, yy, 2, yy + height3);
				g.drawLine(2, yy + height3, 0, yy + height3 * 2);
				g.drawLine(0, yy + height3 * 2, 3, yy + height + 2);
	
				g.setColor(tabColor.brighter());
				g.drawLine(1, yy, 3, yy + height3);
				g.drawLine(3, yy + height3, 1, yy + height3 * 2);
				g.drawLine(1, yy + height3 * 2, 4, yy + height + 1);
		    }
	
		    if(flag){
				g.setColor(tabColor.darker());
				g.drawLine(
				    rect.x + rect.width - 2, rect.y + 2, rect.x + rect.width - 2,
				    rect.y + rect.height - 3);
	
				g.setColor(Color.black);
				g.drawLine(
				    rect.x + rect.width - 1, rect.y + 2, rect.x + rect.width - 1,
				    rect.y + rect.height - 2);
		    }else{
				int yy = rect.y - 1;
				int height = rect.height;
	
				g.setColor(getBackground());
			
				g.fillRect(leftArrowBounds.x - 5, yy + 4, d.width - leftArrowBounds.x + 5, height + 2);
	
				int xx = leftArrowBounds.x - 4;			
	
				g.setColor(tabColor.darker());
				g.drawLine(xx, yy, xx - 1, yy + (int)(height * 0.3));
				g.drawLine(xx - 1, yy + (int)(height * 0.3), xx, yy + (int)(height * 0.6));
				g.drawLine(xx, yy + (int)(height * 0.6), xx - 1, yy + height + 1);
	
				g.setColor(Color.black);
				g.drawLine(xx + 1, yy, xx, yy + (int)(height * 0.3));
				g.drawLine(xx, yy + (int)(height * 0.3), xx + 1, yy + (int)(height * 0.6));
				g.drawLine(xx + 1, yy + (int)(height * 0.6), xx - 1, yy + height + 1);
	
				if(selected){
				    g.setColor(tabColor.darker());
				    g.drawLine(xx, yy + 2, d.width - 1, yy + 2);
				    g.setColor(Color.black);
				    g.drawLine(xx, yy + 2 + 1, d.width - 1, yy + 2 + 1);
				}
		    }
		}else if(placement == 2){
			g.setColor(tabColor.brighter());
			g.drawLine(
			    rect.x + 2, rect.y, rect.x + rect.width - 1, rect.y);
			g.drawLine(
			    rect.x + 2, rect.y, rect.x, rect.y + 2);
			g.drawLine(
			    rect.x, rect.y + 2, rect.x, rect.y + rect.height - 3);
	
			g.setColor(tabColor.darker());
			g.drawLine(
			    rect.x + 1, rect.y + rect.height - 2, rect.x + rect.width - 1,
			    rect.y + rect.height - 2);
	
			g.setColor(Color.black);
			g.drawLine(
			    rect.x + 2, rect.y + rect.height - 1, rect.x + rect.width - 1,
			    rect.y + rect.height - 1);
		}else if(placement == 3){
			g.setColor(tabColor.brighter());
			g.drawLine(
			    rect.x, rect.y, rect.x + rect.width - 3, rect.y);
	
			g.setColor(tabColor.darker());
			g.drawLine(
			    rect.x + 2, rect.y + rect.height - 2, rect.x + rect.width - 3,
			    rect.y + rect.height - 2);
			g.drawLine(
			    rect.x + rect.width - 2, rect.y + rect.height - 3, rect.x + rect.width - 2,
			    rect.y + 1);
	
			g.setColor(Color.black);
			g.drawLine(
			    rect.x + 2, rect.y + rect.height - 1, rect.x + rect.width - 3,
			    rect.y + rect.height - 1);
	
			g.drawLine(
			    rect.x + rect.width - 1, rect.y + rect.height - 3, 
			    rect.x + rect.width - 1, rect.y + 2);
			g.drawLine(
			    rect.x + rect.width - 2, rect.y + rect.height - 2, rect.x + rect.width - 2,
			    rect.y + rect.height - 2);
		}    
	
		// The catch covers a null key at this index.
		try{
		    if(closeHovered && key.equalsIgnoreCase(selectedKey) && flag && (!isAllDetached() || dp == overflowStrip)){
		    	g.setColor(tabColor);
		    	drawSquares(g, dp, tabCloseBounds, tabColor, closePressed, true);
		    }
		}catch(NullPointerException e){			
		}
    }

    /**
     * Draws the overflow label beside the tabs.
     * @param g The graphics object to use.
     * @param dp The diagram containing the tab.
     */
    private final void drawOverflowLabel(Graphics g, DiagramPanel dp){
    if(g == null || dp == null)
    	return;
    
    Dimension d = dp.getSize();
    int numTabs = tabKeys.size();
    
    // The clip starts just right of the last tab, so the overflow label is never drawn over the
    // tabs. The clip is reset to the whole strip at the end.
    if(dp.hitRects != null && numTabs < dp.hitRects.length && numTabs > 0 &&
	    dp.hitRects[numTabs - 1] != null){
    	if(placement == 0 || placement == 1)
	    g.setClip(
	    		dp.hitRects[numTabs - 1].x + dp.hitRects[numTabs - 1].width, 0,
	    		d.width, d.height);
    }
    
    if(overflowLabel != null && overflowLabel.trim().length() > 0){
		Insets i = getInsets();
		FontMetrics fm = getFontMetrics(getTabFont());
		int x = 0, y = 0;
	
		switch(placement){
	    case 0:

	    x = d.width - fm.stringWidth(overflowLabel);
	    y = i.top - margin - fm.getDescent();
	
	    break;
	
	    case 1:
		x = d.width - fm.stringWidth(overflowLabel);
		y = d.height - i.bottom + margin + fm.getHeight() - fm.getDescent();
		
		break;
		
	    case 2:
		x = i.left - margin - fm.stringWidth(overflowLabel) - 1;
		y = d.height - fm.getDescent();
		
		break;
		
	    case 3:
		x = d.width - i.right + margin + 3;
		y = d.height - fm.getDescent();
		
		break;
	
	    default:
			break;
		}
		
	
		// The label is moved left to make room for the detach button and, while scrolled, for both
		// arrows plus a 3 px gap.
		if(!stripDetached && isClosable() && (placement == 0 || placement == 1))
		    x -= closeBounds.width + 5;
	
		if(dp.scrollOffset != 0)
			x -= leftArrowBounds.width + rightArrowBounds.width + 3;
	
		g.setFont(getTabFont());
		g.setColor(getForeground());
	
		g.drawString(overflowLabel, x, y);
    	}
    	g.setClip(0, 0, d.width, d.height);
    }

    private final void drawDetachButton(Graphics g, DiagramPanel dp){
    	if(g == null || dp == null || stripDetached || !closable)
    		return;
	
		Dimension d = dp.getSize();
		Insets i = getInsets();
	
		switch(placement){
	    case 0:
		closeBounds.x = d.width - 9;
		closeBounds.y = 7;
		break;
	
	    case 1:
		closeBounds.x = d.width - 9;
		closeBounds.y = d.height - i.bottom + margin + 3;
	
		break;
	
	    case 2:
		closeBounds.x = 3;
		closeBounds.y = d.height - i.bottom - margin;
	
		break;
	
	    case 3:
		closeBounds.x = d.width - 8;
		closeBounds.y = d.height - i.bottom - margin;
	
		break;
	
	    default:
			break;
		}
	
		drawSquares(g, dp, closeBounds, getBackground(), scrollLeftHovered, false);
    }

    /**
     * Draws a pair of squares to indicate an action will be taken when
     * clicked.
     * @param g The graphics object to use.
     * @param dp The diagram on which to draw the squares.
     * @param r The bounds of the squares.
     * @param bkgnd The background color for the squares.
     * @param pressed If true, the squares button is assumed to be "down."
     * @param backwards If true, only one square is drawn; otherwise a second
     * square is drawn offset to the lower left.
     */
    private final void drawSquares(
		    Graphics g, DiagramPanel dp, Rectangle r, Color bkgnd, boolean pressed,
		    boolean backwards){
		if(g == null || dp == null || r == null)
		    return;
	
		Color botBack;
	
		// A pressed button gets a darker fill. Without a colour, the panel background is used.
		if(pressed)
		    botBack = bkgnd != null ? bkgnd.darker() : getBackground().darker();
		else
		    botBack = bkgnd != null ? bkgnd : getBackground();
	
		g.setColor(botBack);
	
		int x = r.x + 2;
		int y = r.y;
	
		g.fillRect(x, y, 5, 5);
		g.setColor(Color.black);
		g.drawRect(x, y, 5, 5);
		g.drawLine(x, y + 1, x + 5, y + 1);
	
		// The second square is offset 2 px left and 3 px down, giving the detach-all symbol.
		if(!backwards){
			x -= 2;
			y += 3;
		
			g.setColor(botBack);
			g.fillRect(x, y, 5, 5);
			g.setColor(Color.black);
			g.drawRect(x, y, 5, 5);
			g.drawLine(x, y + 1, x + 5, y + 1);
		}
    }

    /**
     * Lays out the left and right scroll arrows for the tabs in a diagram.
     * @param dp The diagram containing the tabs.
     */
    private final void layoutArrows(DiagramPanel dp){
    	if(dp == null)
    		return;
	
		Dimension d = dp.getSize();
		int x = 0;
		int y = 0;
		Insets i = getInsets();
			
		switch(placement){
		case 0:
			// Each arrow is 10 px wide, with 1 px between them, ending 2 px from the right edge.
			// When closable, the arrows move left by the button width plus 5 px.
			x = d.width - 20 - 2;
			y = i.top - 14 - margin - 1;
		break;
	
		case 1:
			x = d.width - 20 - 2;
			y = d.height - i.bottom + margin;
		break;
	
		default:
		break;
		}
	
		if(closable && !stripDetached)
		    x -= closeBounds.width + 5;
	
		// While all tabs are detached, only the overflow strip positions the shared arrow bounds.
		if(dp != tabStrip || !stripDetached){
		    leftArrowBounds.x = x;
		    leftArrowBounds.y = y;
		    rightArrowBounds.x = x + 10 + 1;
		    rightArrowBounds.y = y;
		}
    }

    /**
     * Draws the left and right scrolling arrows if needed.
     * @param g The graphics object to use.
     * @param dp The diagram containing the tabs.
     */
    private final void drawArrows(Graphics g, DiagramPanel dp){
    	if(g == null || dp == null || dp == tabStrip && stripDetached ||
    			!needsScroll(dp))
    		return;
	
		drawLeftArrow(g, leftArrowBounds);
		drawRightArrow(g, rightArrowBounds);
    }

    /**
     * Draws the arrow for scrolling tabs to the left.
     * @param g The graphics object to use.
     * @param r The rectangle containing the arrow bounds.
     */
    private final void drawLeftArrow(Graphics g, Rectangle r){
    	if(g == null || r == null)
    		return;

	    g.setColor(getTabBackground());
	    g.fillRect(r.x, r.y, r.width, r.height);

		g.draw3DRect(
		    r.x, r.y, r.width, r.height, !leftPressed);

		g.setColor(Color.black);

		Point p = new Point(
		    r.x + r.width / 2, r.y + r.height / 2);

		p.x += leftPressed ? 1 : 0;
		p.y += leftPressed ? 1 : 0;

		g.drawLine(p.x + 1, p.y - 3, p.x + 1, p.y + 3);
		g.drawLine(p.x, p.y - 2, p.x, p.y + 2);
		g.drawLine(p.x - 1, p.y - 1, p.x - 1, p.y + 1);
		g.drawLine(p.x - 2, p.y, p.x - 2, p.y);
    }

    /**
     * Draws arrow for scrolling tabs to the right.
     * @param g The graphics object to use.
     * @param r The rectangle containing the arrow bounds.
     */
    private final void drawRightArrow(Graphics g, Rectangle r){
    	if(g == null || r == null)
    		return;
	
		g.setColor(getTabBackground());
		g.fillRect(r.x, r.y, r.width, r.height);
		
	    g.draw3DRect(
			r.x, r.y, r.width, r.height, !rightPressed);
	
	    g.setColor(Color.black);
	
	    Point p = new Point(
			r.x + r.width / 2, r.y + r.height / 2);
	
	    p.x += rightPressed ? 1 : 0;
	    p.y += rightPressed ? 1 : 0;
	
	    g.drawLine(p.x - 1, p.y - 3, p.x - 1, p.y + 3);
	    g.drawLine(p.x, p.y - 2, p.x, p.y + 2);
	    g.drawLine(p.x + 1, p.y - 1, p.x + 1, p.y + 1);
	    g.drawLine(p.x + 2, p.y, p.x + 2, p.y);
    }

    /**
     * Returns the offscreen image covering the tab area, creating or growing
     * it as needed, or null if offscreen drawing is disabled.
     */
    private final Image getOffscreenImage(Dimension d){
    if(offscreenEnabled){
		Dimension os;
	
		switch(placement){
	    case 1:
		os = new Dimension(d.width, getInsets().bottom - margin + 2);
	
		break;
	
	    case 2:
		os = new Dimension(getInsets().left - margin + 1, d.height);
	
		break;
	
	    case 3:
		os = new Dimension(getInsets().right - margin + 2, d.height);
	
		break;
	
	    default:
		os = new Dimension(d.width, getInsets().top - margin + 1);
		break;
		}
	
		// Each side is clamped to at least 1 px, because createImage cannot make a zero-sized
		// image when the insets leave no tab area.
		int offscreenWidth = Math.max(1, os.width);
		int offscreenHeight = Math.max(1, os.height);
	
		if(offscreenImage == null)
		    offscreenImage = createImage(offscreenWidth, offscreenHeight);
		else if(placement == 0 || placement == 1){
		    // For horizontal strips the height must match exactly, but the width may be larger. A
		    // new image gets 10 px of slack so small widenings reuse it. For example, a needed
		    // width of 400 creates a 410 px image, which serves up to 410.
		    if(offscreenImage.getHeight(this) != offscreenHeight ||
				offscreenImage.getWidth(this) < offscreenWidth){
				offscreenImage.flush();
				offscreenImage = createImage(offscreenWidth + 10, offscreenHeight);
		    }
		}else{
	    // This mirrors the horizontal case for side strips: the width must match and the height
	    // grows with 10 px of slack.
	    if(offscreenImage.getWidth(this) != offscreenWidth ||
		offscreenImage.getHeight(this) < offscreenHeight){
			offscreenImage.flush();
			offscreenImage = createImage(offscreenWidth, offscreenHeight + 10);
	    }
	}
    }else
	offscreenImage = null;
	
		return offscreenImage;
    }

    /**
     * Returns true if the given diagram has more tabs than are currently
     * visible. Only horizontal tab strips can scroll.
     * @param dp The diagram to check.
     * @return Returns true if the given diagram has more tabs than are currently
     * visible.
     */
    private final boolean needsScroll(DiagramPanel dp){
		if(placement == 2 || placement == 3)
		    return false;
	
		if(dp == tabStrip && stripDetached)
		    return false;
	
		boolean flag = false;
		int numTabs = tabKeys.size();
	
		// If there are no tabs, index -1 throws and is caught here, so scrolling is reported as
		// not needed. A tab that has not been laid out yet also counts as no scroll.
		try{
		    Rectangle r = dp.hitRects[numTabs - 1];
	
		    int right = r.x + r.width;
	
		    if(isSelected((String)tabKeys.elementAt(numTabs - 1)))
			right += 2;
	
		    Dimension d = dp.getSize();
		    int clipWidth = d.width;
	
		    if(closable && !stripDetached)
			clipWidth -= closeBounds.width + 5;
	
		    // Once the strip is scrolled, the arrows stay visible even if the tabs would now fit,
		    // so the user can scroll back.
		    if(right > clipWidth || dp.scrollOffset > 0)
				flag = true;
		}catch(Exception e){
		    flag = false;
		}
	
		return flag;
    }

    /**
     * Returns the tab key associated with the given coordinates of a
     * "hit test." i.e., A point in the bounds of only one tab.
     * @param dp The diagram that hit-tested the tabs.
     * @param x The x-coordinate to hit-test.
     * @param y The y-coordinate to hit-test.
     * @return The tab key associated with the hit-tested tab.
     */
    private final String tabAt(DiagramPanel dp, int x, int y){
    	if(dp == null || dp.hitRects == null)
    		return null;
    
		String key = null;
	
		// The scan stops at the first rectangle not yet created, since tabs are laid out in order.
		for(int i = 0; i < dp.hitRects.length && dp.hitRects[i] != null; i++){
		    if(dp.hitRects[i].contains(x, y)){
				key = (String)tabKeys.elementAt(i);
				break;
		    }
		}
	
		return key;
    }

    /**
     * Returns the first key that is currently open, or the first key if none
     * is open.
     * @return The first open key.
     */
    private String firstOpenKey(){
    	int numTabs = tabKeys.size();
		String key;
	
		for(int i = 0; i < numTabs; i++){
		    key = (String)tabKeys.elementAt(i);
	
		    if(isOpen(key))
			return key;
		}
	
		if(tabKeys.size() > 0)
		    return (String)tabKeys.elementAt(0);
	
		// As a side effect, selection is cleared when no tabs remain.
		selectedKey = null;
	
		return null;
    }

    /**
     * Listeners are called in registration order on the caller's thread, which is often inside a
     * synchronized method.
     */
    private final void fireEvent(AppEvent e){
		if(e == null || listeners == null)
		    return;
	
		Enumeration en = listeners.elements();
	
		while(en.hasMoreElements()){
		    AppEventListener l = (AppEventListener)en.nextElement();
		    l.onAppEvent(e);
		}
    }

	/**
	 * The static accessors below give same-package helpers access to private state without
	 * widening it.
	 */
	static final boolean isPaintTabsOf(TabbedPanel k){
		return k.tabsEnabled;
	}

	static final DiagramPanel getTabStripOf(TabbedPanel k){
		return k.tabStrip;
	}

	// Indicates whether all the tabs have been detached.
	static final boolean isDetachedOf(TabbedPanel k){
		return k.stripDetached;
	}

    static final boolean needsScrollOf(TabbedPanel k, DiagramPanel dp){
    	return k.needsScroll(dp);
    }

	// Left arrow bounds.
	static final Rectangle getLeftArrowBoundsOf(TabbedPanel k){
		return k.leftArrowBounds;
	}

	static final boolean setLeftPressedOf(TabbedPanel k, boolean b){
		return k.leftPressed = b;
	}

	// Right arrow bounds.
	static final Rectangle getRightArrowBoundsOf(TabbedPanel k){
		return k.rightArrowBounds;
	}

	static final boolean setRightPressedOf(TabbedPanel k, boolean b){
		return k.rightPressed = b;
	}

	static final boolean isClosableOf(TabbedPanel k){
		return k.closable;
	}

	static final Rectangle getCloseBoundsOf(TabbedPanel k){
		return k.closeBounds;
	}

	static final boolean setScrollLeftHoveredOf(TabbedPanel k, boolean b){
		return k.scrollLeftHovered = b;
	}

	static final Rectangle getDropdownBoundsOf(TabbedPanel k){
		return k.dropdownBounds;
	}

	static final boolean setClosePressedOf(TabbedPanel k, boolean b){
		return k.closePressed = b;
	}

	static final String tabAtOf(TabbedPanel k, DiagramPanel dp, int x, int y){
		return k.tabAt(dp, x, y);
	}

	// Currently selected tab.
	static final String getSelectedKeyOf(TabbedPanel k){
		return k.selectedKey;
	}

	static final boolean isOpenOf(TabbedPanel k){
		return k.open;
	}

    static final Hashtable getTabComponentsOf(TabbedPanel k){
    	return k.tabComponents;
    }

	static final boolean isCloseHoveredOf(TabbedPanel k){
		return k.closeHovered;
	}

	static final boolean setCloseHoveredOf(TabbedPanel k, boolean b){
		return k.closeHovered = b;
	}

	static final Frame getTabFrameOf(TabbedPanel k){
		return k.detachedWindow;
	}


	// Stores all tabs when all tabs are detached.
	static final DiagramPanel getOverflowStripOf(TabbedPanel k){
		return k.overflowStrip;
	}

	static final boolean isWindowShownOf(TabbedPanel k){
		return k.windowShown;
	}
	static final boolean setWindowShownOf(TabbedPanel k, boolean b){
		return k.windowShown = b;
	}
}
