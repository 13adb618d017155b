/*
 * Builds eight table views that share one ContentFetcher and one DataStore: seven ChartModel
 * tables, held both in numbered fields and in the graphs array, and one NetworkGraph held on its
 * own. Each private factory creates one table with a fixed column count. It then sets the table's
 * id, code, name, column labels, tooltips, alignment, types, sizes, widths, collapsing, visibility
 * and decimals, and finally an initial sort, with all text read from StringTable by numeric key.
 * The constructor runs the eight factories and then applies the settings common to the seven
 * ChartModels, and configureLabels adds ImageBank icons afterwards. The bulk methods
 * setAppletContext, load, refresh and reset walk only the graphs array, so the NetworkGraph is
 * reached only through network().
 */
package com.bridalix.probe.client;

import com.bridalix.probe.client.gui.table.ImageBank;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Image;
import java.io.IOException;

public class GraphPanel
{
	
	/**
	 * Stripe color shared by all eight tables. The constructor loop hands it to the seven
	 * ChartModels, and createNetworkGraph sets it on the NetworkGraph directly because that table
	 * is not in the graphs array.
	 */
	private final static Color				backgroundColor = new Color(0xe7e7e7);
	
	/**
	 * graph0 to graph6 name the same objects as graphs[0] to graphs[6]. Only the constructor
	 * assigns them, so each getter returns the same instance as getGraphAt with the matching
	 * index.
	 */
	private ChartModel			graph0;
	private ChartModel			graph1;
	private ChartModel			graph2;
	private ChartModel			graph3;
	private ChartModel			graph4;
	private ChartModel			graph5;
	private ChartModel			graph6;
	/**
	 * Kept apart from graphs and built with id 7, one past the last array index. No loop in this
	 * class touches it.
	 */
	private NetworkGraph		networkGraph;
	/**
	 * Holds the seven ChartModels in id order, so each element's id equals its index (graphs[3]
	 * has id 3). Its length of 7 bounds every loop below and the positions getGraphAt accepts.
	 */
	private ChartModel[]		graphs			= new ChartModel[7];
	
    //----------------------------------------------------------------------
    
    public GraphPanel( ContentFetcher cf, DataStore dataStore )
    {
        // Each statement stores the new table in its field and in its array slot in one step, so
        // both refer to the same object. Every factory receives the same cf and dataStore. All
        // seven slots must be filled before the loop below, which dereferences every one of them.
        graph0 = graphs[0] = createPrimaryGraph( cf, dataStore );
		graph1 = graphs[1] = createSecondaryGraph( cf, dataStore );
		graph2 = graphs[2] = createTertiaryGraph( cf, dataStore );
		graph3 = graphs[3] = createQuaternaryGraph( cf, dataStore );
		graph4 = graphs[4] = createQuinaryGraph( cf, dataStore );
		graph5 = graphs[5] = createSenaryGraph( cf, dataStore );
		graph6 = graphs[6] = createSeptenaryGraph( cf, dataStore );
		// The NetworkGraph is built last and gets its colors and filter bar inside its own
		// factory, since the loop that follows covers only the array.
		networkGraph = createNetworkGraph( cf, dataStore );
		// Applies the settings the seven ChartModel factories leave out: stripe and selection
		// colors, the label text under key 6902, sorting with column -1, and a visible filter bar.
		for( int i = 0; i < graphs.length; i++ )
		{
		    graphs[i].setStripeColor( backgroundColor );
		    // Each table gets its own new Color object. createNetworkGraph builds another one with
		    // the same RGB value, so changing the selection color means editing both places.
		    graphs[i].setSelectionColor( new Color( 0x2b789c ));
		    graphs[i].setLabelText( StringTable.get( 6902 ));
		    graphs[i].setColumnSortable( -1, true );
		    graphs[i].setFilterBarShown( true );
		}
    }
    
    //----------------------------------------------------------------------
    
    public final ChartModel getGraphAt( int pos )
    {
        // Positions 0 to 6 map to the tables from createPrimaryGraph through createSeptenaryGraph,
        // in construction order. Any other pos throws ArrayIndexOutOfBoundsException from the
        // array access, and the NetworkGraph cannot be reached this way.
        return graphs[pos];
    }
    
    //----------------------------------------------------------------------
    
    public final ChartModel getGraph0()
    {
        // The table from createPrimaryGraph, with id 0 and series column 1.
        return graph0;
    }

    //----------------------------------------------------------------------
    
    public final ChartModel getGraph1()
    {
        // The table from createSecondaryGraph, with id 1.
        return graph1;
    }

    //----------------------------------------------------------------------
    
    public final ChartModel getGraph2()
    {
        // The table from createTertiaryGraph, with id 2 and series columns 1 and 3.
        return graph2;
    }

    //----------------------------------------------------------------------
    
    public final ChartModel getGraph3()
    {
        // The table from createQuaternaryGraph, with id 3.
        return graph3;
    }

    //----------------------------------------------------------------------
    
    public final ChartModel getGraph4()
    {
        // The table from createQuinaryGraph, with id 4 and three series columns.
        return graph4;
    }

    //----------------------------------------------------------------------
    
    public final ChartModel getGraph5()
    {
        // The table from createSenaryGraph, with id 5.
        return graph5;
    }

    //----------------------------------------------------------------------
    
    public final ChartModel getGraph6()
    {
        // The table from createSeptenaryGraph, with id 6 and series columns 1 and 5.
        return graph6;
    }

    //----------------------------------------------------------------------
    
    public final NetworkGraph network()
    {
        // The only accessor for the NetworkGraph, since none of the bulk methods reach it.
        return networkGraph;
    }
    
    //----------------------------------------------------------------------
    
    public final void setAppletContext( AppletContext appletContext )
    {
        // Passes the same context to each ChartModel in array order. The NetworkGraph gets none
        // from this method.
        for( int i = 0; i < graphs.length; i++ )
            graphs[i].setAppletContext( appletContext );
    }
    
    //----------------------------------------------------------------------

    public final void configureLabels()
    {
		// graph0
		getGraph0().setColumnIcon( 1, loadImage( StringTable.get( 11730 )));
		// In this method, icons go on exactly the columns each factory passes to setSeriesIndexes:
		// column 1 for graph0, columns 1 and 3 for graph2, columns 1, 3 and 5 for graph4, and so
		// on. Each header icon uses the same key as the table's highest series column. Every call
		// asks ImageBank again through loadImage, so a key used twice is looked up twice. The
		// NetworkGraph gets no icons here.
		getGraph0().setHeaderIcon( loadImage( StringTable.get( 11730 )));

		// graph1
		getGraph1().setColumnIcon( 1, loadImage( StringTable.get( 11755 )));
		// graph1 has one series column, so it gets one column icon plus the header.
		getGraph1().setHeaderIcon( loadImage( StringTable.get( 11755 )));

		// graph2
		getGraph2().setColumnIcon( 1, loadImage( StringTable.get( 11755 )));
		// graph2's two series columns and its header all use key 11755.
		getGraph2().setColumnIcon( 3, loadImage( StringTable.get( 11755 )));
		getGraph2().setHeaderIcon( loadImage( StringTable.get( 11755 )));

		// graph3
		getGraph3().setColumnIcon( 1, loadImage( StringTable.get( 11755 )));
		// graph3 mixes keys: column 1 uses 11755, while column 3 and the header use 11730, in line
		// with the rule that the header follows the last series column.
		getGraph3().setColumnIcon( 3, loadImage( StringTable.get( 11730 )));
		getGraph3().setHeaderIcon( loadImage( StringTable.get( 11730 )));

		// graph4
		getGraph4().setColumnIcon( 1, loadImage( StringTable.get( 11755 )));
		getGraph4().setColumnIcon( 3, loadImage( StringTable.get( 11755 )));
		// graph4's third series column, 5, takes key 11730, and so the header below uses it too.
		getGraph4().setColumnIcon( 5, loadImage( StringTable.get( 11730 )));
		getGraph4().setHeaderIcon( loadImage( StringTable.get( 11730 )));

		// graph5
		getGraph5().setColumnIcon( 1, loadImage( StringTable.get( 11780 )));
		// graph5 and graph6 use key 11780 for every icon.
		getGraph5().setHeaderIcon( loadImage( StringTable.get( 11780 )));

		// graph6
		getGraph6().setColumnIcon( 1, loadImage( StringTable.get( 11780 )));
		// graph6's series columns are 1 and 5, skipping 3, matching its setSeriesIndexes call.
		getGraph6().setColumnIcon( 5, loadImage( StringTable.get( 11780 )));
		getGraph6().setHeaderIcon( loadImage( StringTable.get( 11780 )));
    }
    
    //----------------------------------------------------------------------

    public final void load() throws IOException
    {
        // Calls loadGzipped on each ChartModel from index 0 up. An IOException from one table
        // leaves the loop and propagates, so later tables are not loaded, while earlier ones have
        // already been. The NetworkGraph is not loaded here.
        for( int i = 0; i < graphs.length; i++ )
            graphs[i].loadGzipped();
    }
    
    //----------------------------------------------------------------------

    public final void refresh()
    {
        // Not synchronized, so it does not wait for a reset running on another thread. It covers
        // the seven ChartModels only.
        for( int i = 0; i < graphs.length; i++ )
            graphs[i].refresh();
    }
    
    //----------------------------------------------------------------------
    
    public final synchronized void reset()
    {
	    // Holds this panel's monitor while resetting the seven ChartModels in order, so two reset
	    // calls cannot overlap. load, refresh and setAppletContext take no lock and can run
	    // alongside it.
	    for( int i = 0; i < graphs.length; i++ )
	        graphs[i].reset();
    }
    
    //----------------------------------------------------------------------
    
	private ChartModel createPrimaryGraph( ContentFetcher cf, DataStore dataStore )
	{
		// The first argument matches the column indices configured below, 0 to 9. Column 0 never
		// gets a label, only a tooltip, type 11, alignment 2 and width 25, and every factory in
		// this class repeats that setup.
		ChartModel	graph = new ChartModel( 10, cf, dataStore );
		// Ids follow array position: 0 here, 1 to 6 in the next factories, and 7 for the
		// NetworkGraph.
		graph.setId( 0 );
		graph.setCode( StringTable.get( 7724 ));
		graph.setName( StringTable.get( 8043 ));
		graph.getColumn( 1 ).setLabel( StringTable.get( 18977 ));
		graph.getColumn( 2 ).setLabel( StringTable.get( 16741 ));
		graph.getColumn( 3 ).setLabel( StringTable.get( 13387 ));
		graph.getColumn( 4 ).setLabel( StringTable.get( 7969 ));
		graph.getColumn( 5 ).setLabel( StringTable.get( 8017 ));
		graph.getColumn( 6 ).setLabel( StringTable.get( 8023 ));
		graph.getColumn( 7 ).setLabel( StringTable.get( 8029 ));
		// Columns 8 and 9 use keys 15126 and 15137. That same pair closes the label list of every
		// ChartModel factory, always with type 2 and alignment 2, collapsible, and with no
		// setVisible call.
		graph.getColumn( 8 ).setLabel( StringTable.get( 15126 ));
		graph.getColumn( 9 ).setLabel( StringTable.get( 15137 ));

		// Column 1 is the only series column. configureLabels puts this table's column icon on it,
		// and it is the one column left out of setCollapsible below.
		graph.setSeriesIndexes( new int[]{ 1 });
		
		// Tooltips start at column 0, unlike labels, so every column including the first has one.
		graph.setColumnTooltip( 0, StringTable.get( 18991 ));
		graph.setColumnTooltip( 1, StringTable.get( 19035 ));
		graph.setColumnTooltip( 2, StringTable.get( 16935 ));
		graph.setColumnTooltip( 3, StringTable.get( 19088 ));
		graph.setColumnTooltip( 4, StringTable.get( 19120 ));
		graph.setColumnTooltip( 5, StringTable.get( 19200 ));
		graph.setColumnTooltip( 6, StringTable.get( 19278 ));
		graph.setColumnTooltip( 7, StringTable.get( 19318 ));
		graph.setColumnTooltip( 8, StringTable.get( 19366 ));
		graph.setColumnTooltip( 9, StringTable.get( 19402 ));

		// Alignment 2 goes to column 0 and to columns 4 to 9. Columns 1 to 3 get no setAlignment
		// call.
		graph.getColumn( 0 ).setAlignment( 2 );
		graph.getColumn( 4 ).setAlignment( 2 );
		graph.getColumn( 5 ).setAlignment( 2 );
		graph.getColumn( 6 ).setAlignment( 2 );
		graph.getColumn( 7 ).setAlignment( 2 );
		graph.getColumn( 8 ).setAlignment( 2 );
		graph.getColumn( 9 ).setAlignment( 2 );
		
		graph.getColumn( 0 ).setType( 11 );
		// Columns 1 to 3 take types 7, 6 and 8, a run that starts at the series column. The same
		// 7-then-6 pair reappears on columns 3 and 4 of createQuaternaryGraph and on columns 5 and
		// 6 of createQuinaryGraph.
		graph.getColumn( 1 ).setType( 7 );
		graph.getColumn( 2 ).setType( 6 );
		graph.getColumn( 3 ).setType( 8 );
		graph.getColumn( 4 ).setType( 1 );
		// Column 5 is the only column of type 5 here and is the one sorted on below. Every
		// ChartModel factory sorts on its first type-5 column.
		graph.getColumn( 5 ).setType( 5 );
		graph.getColumn( 6 ).setType( 1 );
		graph.getColumn( 7 ).setType( 1 );
		graph.getColumn( 8 ).setType( 2 );
		graph.getColumn( 9 ).setType( 2 );

		// Only columns 1 and 3 get a size.
		graph.getColumn( 1 ).setSize( 2 );
		graph.getColumn( 3 ).setSize( 2 );
		
		// Each call pairs a first argument, 0 to 3, with a column. The columns named, 4 to 7, are
		// exactly the ones given one decimal further down, and every ChartModel factory keeps that
		// match.
		graph.getModel().interval().setValue( 0, 4 );
		graph.getModel().interval().setValue( 1, 5 );
		graph.getModel().interval().setValue( 2, 6 );
		graph.getModel().interval().setValue( 3, 7 );
		
		// These ten widths add up to 925 (25+210+95+165+65+65+55+95+75+75), and column 1 is the
		// widest at 210.
		graph.getColumn( 0 ).setPercent( 25.0 );
		graph.getColumn( 1 ).setPercent( 210.0 );
		graph.getColumn( 2 ).setPercent( 95.0 );
		graph.getColumn( 3 ).setPercent( 165.0 );
		graph.getColumn( 4 ).setPercent( 65.0 );
		graph.getColumn( 5 ).setPercent( 65.0 );
		graph.getColumn( 6 ).setPercent( 55.0 );
		graph.getColumn( 7 ).setPercent( 95.0 );
		graph.getColumn( 8 ).setPercent( 75.0 );
		graph.getColumn( 9 ).setPercent( 75.0 );
		
		// Every column except the series column 1 is made collapsible.
		graph.getColumn( 0 ).setCollapsible( true );
		graph.getColumn( 2 ).setCollapsible( true );
		graph.getColumn( 3 ).setCollapsible( true );
		graph.getColumn( 4 ).setCollapsible( true );
		graph.getColumn( 5 ).setCollapsible( true );
		graph.getColumn( 6 ).setCollapsible( true );
		graph.getColumn( 7 ).setCollapsible( true );
		graph.getColumn( 8 ).setCollapsible( true );
		graph.getColumn( 9 ).setCollapsible( true );

		// Only columns 0, 1 and 4 to 7 get setVisible(true). Columns 2, 3, 8 and 9 get no
		// visibility call.
		graph.getColumn( 0 ).setVisible( true );
		graph.getColumn( 1 ).setVisible( true );
		graph.getColumn( 4 ).setVisible( true );
		graph.getColumn( 5 ).setVisible( true );
		graph.getColumn( 6 ).setVisible( true );
		graph.getColumn( 7 ).setVisible( true );

		graph.getColumn( 4 ).setDecimals( 1 );
		graph.getColumn( 5 ).setDecimals( 1 );
		graph.getColumn( 6 ).setDecimals( 1 );
		graph.getColumn( 7 ).setDecimals( 1 );

		// The direction comes from getDefaultSortOrder for the same column, so it is whatever
		// ChartModel picks for column 5, not a value fixed here.
		graph.sort( 5, graph.getDefaultSortOrder( 5 ));
		
		// Columns 6 and 7, the last two of the one-decimal group, are marked absolute.
		graph.getColumn( 6 ).setAbsolute( true );
		graph.getColumn( 7 ).setAbsolute( true );

		return graph;
	}
	
	//----------------------------------------------------------------------
    
	private ChartModel createSecondaryGraph( ContentFetcher cf, DataStore dataStore )
	{
		// Twelve columns, 0 to 11. The name key 8023 is the one createPrimaryGraph uses for its
		// column 6 label, and this table's column 8 label reuses createPrimaryGraph's name key
		// 8043.
		ChartModel	graph = new ChartModel( 12, cf, dataStore );
		graph.setCode( StringTable.get( 18400 ));
		graph.setId( 1 );
		graph.setName( StringTable.get( 8023 ));
		graph.getColumn( 1 ).setLabel( StringTable.get( 17314 ));
		graph.getColumn( 2 ).setLabel( StringTable.get( 17324 ));
		graph.getColumn( 3 ).setLabel( StringTable.get( 8394 ));
		graph.getColumn( 4 ).setLabel( StringTable.get( 8417 ));
		graph.getColumn( 5 ).setLabel( StringTable.get( 8405 ));
		graph.getColumn( 6 ).setLabel( StringTable.get( 8426 ));
		graph.getColumn( 7 ).setLabel( StringTable.get( 7957 ));
		graph.getColumn( 8 ).setLabel( StringTable.get( 8043 ));
		graph.getColumn( 9 ).setLabel( StringTable.get( 8029 ));
		graph.getColumn( 10 ).setLabel( StringTable.get( 15126 ));
		graph.getColumn( 11 ).setLabel( StringTable.get( 15137 ));

		// One series column again, so configureLabels gives this table a single column icon.
		graph.setSeriesIndexes( new int[]{ 1 });

		// Twelve tooltips, one for each column from 0 to 11.
		graph.setColumnTooltip( 0, StringTable.get( 17877 ));
		graph.setColumnTooltip( 1, StringTable.get( 17332 ));
		graph.setColumnTooltip( 2, StringTable.get( 18407 ));
		graph.setColumnTooltip( 3, StringTable.get( 18438 ));
		graph.setColumnTooltip( 4, StringTable.get( 18507 ));
		graph.setColumnTooltip( 5, StringTable.get( 18574 ));
		graph.setColumnTooltip( 6, StringTable.get( 18646 ));
		graph.setColumnTooltip( 7, StringTable.get( 18716 ));
		graph.setColumnTooltip( 8, StringTable.get( 18812 ));
		graph.setColumnTooltip( 9, StringTable.get( 18854 ));
		graph.setColumnTooltip( 10, StringTable.get( 18918 ));
		graph.setColumnTooltip( 11, StringTable.get( 18948 ));
		
		// Every column except the series column 1 and its neighbor column 2 gets alignment 2.
		graph.getColumn( 0 ).setAlignment( 2 );
		graph.getColumn( 3 ).setAlignment( 2 );
		graph.getColumn( 4 ).setAlignment( 2 );
		graph.getColumn( 5 ).setAlignment( 2 );
		graph.getColumn( 6 ).setAlignment( 2 );
		graph.getColumn( 7 ).setAlignment( 2 );
		graph.getColumn( 8 ).setAlignment( 2 );
		graph.getColumn( 9 ).setAlignment( 2 );
		graph.getColumn( 10 ).setAlignment( 2 );
		graph.getColumn( 11 ).setAlignment( 2 );

		graph.getColumn( 0 ).setType( 11 );
		// Column 1 starts a 9-then-3 block, the pair that createTertiaryGraph and
		// createQuinaryGraph use for their series columns too. Columns 3 to 9 alternate types 1
		// and 5, except that 7 to 9 are all type 1.
		graph.getColumn( 1 ).setType( 9 );
		graph.getColumn( 2 ).setType( 3 );
		graph.getColumn( 3 ).setType( 1 );
		graph.getColumn( 4 ).setType( 5 );
		graph.getColumn( 5 ).setType( 1 );
		graph.getColumn( 6 ).setType( 5 );
		graph.getColumn( 7 ).setType( 1 );
		graph.getColumn( 8 ).setType( 1 );
		graph.getColumn( 9 ).setType( 1 );
		graph.getColumn( 10 ).setType( 2 );
		graph.getColumn( 11 ).setType( 2 );

		// Slots are set in the order 0, 2, 1, 3, 4, 5, 7, so slot 1 gets column 5 and slot 2 gets
		// column 4. The columns named, 3 to 9, match the one-decimal columns below.
		graph.getModel().interval().setValue( 0, 3 );
		graph.getModel().interval().setValue( 2, 4 );
		graph.getModel().interval().setValue( 1, 5 );
		graph.getModel().interval().setValue( 3, 6 );
		graph.getModel().interval().setValue( 4, 7 );
		graph.getModel().interval().setValue( 5, 8 );
		graph.getModel().interval().setValue( 7, 9 );
		
		// Only the series column gets a size here.
		graph.getColumn( 1 ).setSize( 2 );	
		
		// The widths sum to 939, with the series column widest at 150.
		graph.getColumn( 0 ).setPercent( 25.0 );
		graph.getColumn( 1 ).setPercent( 150.0 );
		graph.getColumn( 2 ).setPercent( 87.0 );
		graph.getColumn( 3 ).setPercent( 74.0 );
		graph.getColumn( 4 ).setPercent( 65.0 );
		graph.getColumn( 5 ).setPercent( 81.0 );
		graph.getColumn( 6 ).setPercent( 70.0 );
		graph.getColumn( 7 ).setPercent( 80.0 );
		graph.getColumn( 8 ).setPercent( 70.0 );
		graph.getColumn( 9 ).setPercent( 95.0 );
		graph.getColumn( 10 ).setPercent( 71.0 );
		graph.getColumn( 11 ).setPercent( 71.0 );
		
		// All columns but column 1 are collapsible.
		graph.getColumn( 0 ).setCollapsible( true );
		graph.getColumn( 2 ).setCollapsible( true );
		graph.getColumn( 3 ).setCollapsible( true );
		graph.getColumn( 4 ).setCollapsible( true );
		graph.getColumn( 5 ).setCollapsible( true );
		graph.getColumn( 6 ).setCollapsible( true );
		graph.getColumn( 7 ).setCollapsible( true );
		graph.getColumn( 8 ).setCollapsible( true );
		graph.getColumn( 9 ).setCollapsible( true );
		graph.getColumn( 10 ).setCollapsible( true );
		graph.getColumn( 11 ).setCollapsible( true );

		// Columns 0, 1 and 3 to 9 are made visible. Columns 2, 10 and 11 get no visibility call.
		graph.getColumn( 0 ).setVisible( true );
		graph.getColumn( 1 ).setVisible( true );
		graph.getColumn( 3 ).setVisible( true );
		graph.getColumn( 4 ).setVisible( true );
		graph.getColumn( 5 ).setVisible( true );
		graph.getColumn( 6 ).setVisible( true );
		graph.getColumn( 7 ).setVisible( true );
		graph.getColumn( 8 ).setVisible( true );
		graph.getColumn( 9 ).setVisible( true );

		graph.getColumn( 3 ).setDecimals( 1 );
		graph.getColumn( 4 ).setDecimals( 1 );
		graph.getColumn( 5 ).setDecimals( 1 );
		graph.getColumn( 6 ).setDecimals( 1 );
		graph.getColumn( 7 ).setDecimals( 1 );
		graph.getColumn( 8 ).setDecimals( 1 );
		graph.getColumn( 9 ).setDecimals( 1 );

		// Columns 4 and 6 are both type 5, and the sort starts on the first of them.
		graph.sort( 4, graph.getDefaultSortOrder( 4 ));	

		// The last two one-decimal columns, 8 and 9, are marked absolute, as 6 and 7 are in
		// createPrimaryGraph.
		graph.getColumn( 8 ).setAbsolute( true );
		graph.getColumn( 9 ).setAbsolute( true );

		return graph;
	}
	
	//----------------------------------------------------------------------
    
	private ChartModel createTertiaryGraph( ContentFetcher cf, DataStore dataStore )
	{
		// Ten columns with two series columns, 1 and 3, each followed by a type-3 column, so
		// columns 1 to 4 form two 9-then-3 blocks.
		ChartModel	graph = new ChartModel( 10, cf, dataStore );
		graph.setCode( StringTable.get( 17855 ));
		graph.setId( 2 );
		graph.setName( StringTable.get( 8029 ));
		graph.getColumn( 1 ).setLabel( StringTable.get( 15025 ));
		graph.getColumn( 2 ).setLabel( StringTable.get( 16706 ));
		graph.getColumn( 3 ).setLabel( StringTable.get( 15090 ));
		graph.getColumn( 4 ).setLabel( StringTable.get( 17864 ));
		graph.getColumn( 5 ).setLabel( StringTable.get( 7969 ));
		graph.getColumn( 6 ).setLabel( StringTable.get( 8017 ));
		graph.getColumn( 7 ).setLabel( StringTable.get( 8043 ));
		graph.getColumn( 8 ).setLabel( StringTable.get( 15126 ));
		graph.getColumn( 9 ).setLabel( StringTable.get( 15137 ));

		// configureLabels gives both series columns an icon with the same key.
		graph.setSeriesIndexes( new int[]{ 1, 3 });

		graph.setColumnTooltip( 0, StringTable.get( 17877 ));
		graph.setColumnTooltip( 1, StringTable.get( 17917 ));
		graph.setColumnTooltip( 2, StringTable.get( 17949 ));
		graph.setColumnTooltip( 3, StringTable.get( 17987 ));
		graph.setColumnTooltip( 4, StringTable.get( 18024 ));
		graph.setColumnTooltip( 5, StringTable.get( 18067 ));
		graph.setColumnTooltip( 6, StringTable.get( 18171 ));
		graph.setColumnTooltip( 7, StringTable.get( 18273 ));
		graph.setColumnTooltip( 8, StringTable.get( 18321 ));
		graph.setColumnTooltip( 9, StringTable.get( 18361 ));

		// Columns 1 to 4, the two series blocks, get no alignment call.
		graph.getColumn( 0 ).setAlignment( 2 );
		graph.getColumn( 5 ).setAlignment( 2 );
		graph.getColumn( 6 ).setAlignment( 2 );
		graph.getColumn( 7 ).setAlignment( 2 );
		graph.getColumn( 8 ).setAlignment( 2 );
		graph.getColumn( 9 ).setAlignment( 2 );

		graph.getColumn( 0 ).setType( 11 );
		graph.getColumn( 1 ).setType( 9 );
		graph.getColumn( 2 ).setType( 3 );
		graph.getColumn( 3 ).setType( 9 );
		graph.getColumn( 4 ).setType( 3 );
		graph.getColumn( 5 ).setType( 1 );
		graph.getColumn( 6 ).setType( 5 );
		graph.getColumn( 7 ).setType( 1 );
		graph.getColumn( 8 ).setType( 2 );
		graph.getColumn( 9 ).setType( 2 );
		
		// Three slots cover columns 5 to 7, the three one-decimal columns.
		graph.getModel().interval().setValue( 0, 5 );
		graph.getModel().interval().setValue( 1, 6 );
		graph.getModel().interval().setValue( 2, 7 );

		// The two series columns get sizes 2 and 4, and createQuaternaryGraph gives its columns 1
		// and 3 the same pair.
		graph.getColumn( 1 ).setSize( 2 );	
		graph.getColumn( 3 ).setSize( 4 );	

		// Both series columns are 148 wide and both type-3 columns are 100, so the two blocks take
		// equal space. The total is 896.
		graph.getColumn( 0 ).setPercent( 25.0 );
		graph.getColumn( 1 ).setPercent( 148.0 );
		graph.getColumn( 2 ).setPercent( 100.0 );
		graph.getColumn( 3 ).setPercent( 148.0 );
		graph.getColumn( 4 ).setPercent( 100.0 );
		graph.getColumn( 5 ).setPercent( 75.0 );
		graph.getColumn( 6 ).setPercent( 75.0 );
		graph.getColumn( 7 ).setPercent( 75.0 );
		graph.getColumn( 8 ).setPercent( 75.0 );
		graph.getColumn( 9 ).setPercent( 75.0 );
		
		// Columns 1 and 3, both series columns, are left out of setCollapsible.
		graph.getColumn( 0 ).setCollapsible( true );
		graph.getColumn( 2 ).setCollapsible( true );
		graph.getColumn( 4 ).setCollapsible( true );
		graph.getColumn( 5 ).setCollapsible( true );
		graph.getColumn( 6 ).setCollapsible( true );
		graph.getColumn( 7 ).setCollapsible( true );
		graph.getColumn( 8 ).setCollapsible( true );
		graph.getColumn( 9 ).setCollapsible( true );

		// Series column 3 gets no setVisible call, although series column 1 does.
		graph.getColumn( 0 ).setVisible( true );
		graph.getColumn( 1 ).setVisible( true );
		graph.getColumn( 5 ).setVisible( true );
		graph.getColumn( 6 ).setVisible( true );
		graph.getColumn( 7 ).setVisible( true );

		graph.getColumn( 5 ).setDecimals( 1 );
		graph.getColumn( 6 ).setDecimals( 1 );
		graph.getColumn( 7 ).setDecimals( 1 );

		// Column 6 is the only type-5 column.
		graph.sort( 6, graph.getDefaultSortOrder( 6 ));	

		// Only column 7, the last one-decimal column, is marked absolute here.
		graph.getColumn( 7 ).setAbsolute( true );
		
		return graph;
	}
	
	//----------------------------------------------------------------------
    
	private ChartModel createQuaternaryGraph( ContentFetcher cf, DataStore dataStore )
	{
		// Eleven columns with series columns 1 and 3. Column 1 starts a 9-then-3 block and column
		// 3 a 7-then-6 block.
		ChartModel	graph = new ChartModel( 11, cf, dataStore );
		graph.setCode( StringTable.get( 17307 ));
		graph.setId( 3 );
		graph.setName( StringTable.get( 8172 ));
		graph.getColumn( 1 ).setLabel( StringTable.get( 17314 ));
		graph.getColumn( 2 ).setLabel( StringTable.get( 17324 ));
		graph.getColumn( 3 ).setLabel( StringTable.get( 13782 ));
		graph.getColumn( 4 ).setLabel( StringTable.get( 16741 ));
		graph.getColumn( 5 ).setLabel( StringTable.get( 8394 ));
		graph.getColumn( 6 ).setLabel( StringTable.get( 8417 ));
		graph.getColumn( 7 ).setLabel( StringTable.get( 8405 ));
		graph.getColumn( 8 ).setLabel( StringTable.get( 8426 ));
		graph.getColumn( 9 ).setLabel( StringTable.get( 15126 ));
		graph.getColumn( 10 ).setLabel( StringTable.get( 15137 ));

		// Icons from configureLabels land on columns 1 and 3, with different keys for each.
		graph.setSeriesIndexes( new int[]{ 1, 3 });

		graph.setColumnTooltip( 0, StringTable.get( 14843 ));
		graph.setColumnTooltip( 1, StringTable.get( 17332 ));
		graph.setColumnTooltip( 2, StringTable.get( 17357 ));
		graph.setColumnTooltip( 3, StringTable.get( 16905 ));
		graph.setColumnTooltip( 4, StringTable.get( 16935 ));
		graph.setColumnTooltip( 5, StringTable.get( 17388 ));
		graph.setColumnTooltip( 6, StringTable.get( 17485 ));
		graph.setColumnTooltip( 7, StringTable.get( 17580 ));
		graph.setColumnTooltip( 8, StringTable.get( 17680 ));
		graph.setColumnTooltip( 9, StringTable.get( 17778 ));
		graph.setColumnTooltip( 10, StringTable.get( 17817 ));

		// Alignment 2 covers column 0 and columns 5 to 10, leaving both series blocks out.
		graph.getColumn( 0 ).setAlignment( 2 );
		graph.getColumn( 5 ).setAlignment( 2 );
		graph.getColumn( 6 ).setAlignment( 2 );
		graph.getColumn( 7 ).setAlignment( 2 );
		graph.getColumn( 8 ).setAlignment( 2 );
		graph.getColumn( 9 ).setAlignment( 2 );
		graph.getColumn( 10 ).setAlignment( 2 );

		graph.getColumn( 0 ).setType( 11 );
		graph.getColumn( 1 ).setType( 9 );
		graph.getColumn( 2 ).setType( 3 );
		graph.getColumn( 3 ).setType( 7 );
		graph.getColumn( 4 ).setType( 6 );
		graph.getColumn( 5 ).setType( 1 );
		graph.getColumn( 6 ).setType( 5 );
		graph.getColumn( 7 ).setType( 1 );
		graph.getColumn( 8 ).setType( 5 );
		graph.getColumn( 9 ).setType( 2 );
		graph.getColumn( 10 ).setType( 2 );	
			
		
		// Slots 1 and 2 are assigned crosswise, slot 1 to column 7 and slot 2 to column 6, the
		// same crossing used in createSecondaryGraph and createSenaryGraph.
		graph.getModel().interval().setValue( 0, 5 );
		graph.getModel().interval().setValue( 2, 6 );
		graph.getModel().interval().setValue( 1, 7 );
		graph.getModel().interval().setValue( 3, 8 );

		// Sizes 2 and 4 go to the series columns, as in createTertiaryGraph.
		graph.getColumn( 1 ).setSize( 2 );
		graph.getColumn( 3 ).setSize( 4 );
		
		// Series column 1 is the widest at 170, followed by series column 3 at 150.
		graph.getColumn( 0 ).setPercent( 25.0 );
		graph.getColumn( 1 ).setPercent( 170.0 );
		graph.getColumn( 2 ).setPercent( 90.0 );
		graph.getColumn( 3 ).setPercent( 150.0 );
		graph.getColumn( 4 ).setPercent( 95.0 );
		graph.getColumn( 5 ).setPercent( 75.0 );
		graph.getColumn( 6 ).setPercent( 75.0 );
		graph.getColumn( 7 ).setPercent( 85.0 );
		graph.getColumn( 8 ).setPercent( 75.0 );
		graph.getColumn( 9 ).setPercent( 75.0 );
		graph.getColumn( 10 ).setPercent( 75.0 );
		
		// Here series column 3 is collapsible, so column 1 is the only column left out.
		graph.getColumn( 0 ).setCollapsible( true );
		graph.getColumn( 2 ).setCollapsible( true );
		graph.getColumn( 3 ).setCollapsible( true );
		graph.getColumn( 4 ).setCollapsible( true );
		graph.getColumn( 5 ).setCollapsible( true );
		graph.getColumn( 6 ).setCollapsible( true );
		graph.getColumn( 7 ).setCollapsible( true );
		graph.getColumn( 8 ).setCollapsible( true );
		graph.getColumn( 9 ).setCollapsible( true );
		graph.getColumn( 10 ).setCollapsible( true );

		// Column 4 is the type-6 column after series column 3 and is set to wrap.
		// createQuinaryGraph wraps its type-6 column 6 the same way.
		graph.getColumn( 4 ).setWrapped( true );

		// Visible columns are 0, 1 and the one-decimal columns 5 to 8.
		graph.getColumn( 0 ).setVisible( true );
		graph.getColumn( 1 ).setVisible( true );
		graph.getColumn( 5 ).setVisible( true );
		graph.getColumn( 6 ).setVisible( true );
		graph.getColumn( 7 ).setVisible( true );
		graph.getColumn( 8 ).setVisible( true );

		graph.getColumn( 5 ).setDecimals( 1 );
		graph.getColumn( 6 ).setDecimals( 1 );
		graph.getColumn( 7 ).setDecimals( 1 );
		graph.getColumn( 8 ).setDecimals( 1 );

		// Columns 6 and 8 are type 5, and the first of them is sorted on. This factory makes no
		// setAbsolute call.
		graph.sort( 6, graph.getDefaultSortOrder( 6 ));	

		return graph;
	}
	
	//----------------------------------------------------------------------
    
	private ChartModel createQuinaryGraph( ContentFetcher cf, DataStore dataStore )
	{
		// Eleven columns with three series columns, 1, 3 and 5: two 9-then-3 blocks followed by a
		// 7-then-6 block. configureLabels gives each of the three an icon.
		ChartModel	graph = new ChartModel( 11, cf, dataStore );
		graph.setCode( StringTable.get( 16697 ));
		graph.setId( 4 );
		graph.setName( StringTable.get( 8112 ));
		graph.getColumn( 1 ).setLabel( StringTable.get( 15025 ));
		graph.getColumn( 2 ).setLabel( StringTable.get( 16706 ));
		graph.getColumn( 3 ).setLabel( StringTable.get( 15090 ));
		graph.getColumn( 4 ).setLabel( StringTable.get( 16721 ));
		graph.getColumn( 5 ).setLabel( StringTable.get( 13782 ));
		graph.getColumn( 6 ).setLabel( StringTable.get( 16741 ));
		graph.getColumn( 7 ).setLabel( StringTable.get( 7969 ));
		graph.getColumn( 8 ).setLabel( StringTable.get( 8017 ));
		graph.getColumn( 9 ).setLabel( StringTable.get( 15126 ));
		graph.getColumn( 10 ).setLabel( StringTable.get( 15137 ));

		// Every series column is listed here, and configureLabels relies on the same three
		// positions.
		graph.setSeriesIndexes( new int[]{ 1, 3, 5 });

		graph.setColumnTooltip( 0, StringTable.get( 14843 ));
		graph.setColumnTooltip( 1, StringTable.get( 16755 ));
		graph.setColumnTooltip( 2, StringTable.get( 16787 ));
		graph.setColumnTooltip( 3, StringTable.get( 16825 ));
		graph.setColumnTooltip( 4, StringTable.get( 16862 ));
		graph.setColumnTooltip( 5, StringTable.get( 16905 ));
		graph.setColumnTooltip( 6, StringTable.get( 16935 ));
		graph.setColumnTooltip( 7, StringTable.get( 16968 ));
		graph.setColumnTooltip( 8, StringTable.get( 17101 ));
		graph.setColumnTooltip( 9, StringTable.get( 17232 ));
		graph.setColumnTooltip( 10, StringTable.get( 17270 ));

		// Only column 0 and columns 7 to 10 get alignment 2. Columns 1 to 6, the three series
		// blocks, get none.
		graph.getColumn( 0 ).setAlignment( 2 );
		graph.getColumn( 7 ).setAlignment( 2 );
		graph.getColumn( 8 ).setAlignment( 2 );
		graph.getColumn( 9 ).setAlignment( 2 );
		graph.getColumn( 10 ).setAlignment( 2 );

		graph.getColumn( 0 ).setType( 11 );
		graph.getColumn( 1 ).setType( 9 );
		graph.getColumn( 2 ).setType( 3 );
		graph.getColumn( 3 ).setType( 9 );
		graph.getColumn( 4 ).setType( 3 );
		graph.getColumn( 5 ).setType( 7 );
		graph.getColumn( 6 ).setType( 6 );
		graph.getColumn( 7 ).setType( 1 );	
		graph.getColumn( 8 ).setType( 5 );
		graph.getColumn( 9 ).setType( 2 );
		graph.getColumn( 10 ).setType( 2 );

		// Two slots cover the two one-decimal columns, 7 and 8.
		graph.getModel().interval().setValue( 0, 7 );
		graph.getModel().interval().setValue( 1, 8 );

		// Sizes rise with series position: 2, 4 and 6 on columns 1, 3 and 5.
		graph.getColumn( 1 ).setSize( 2 );
		graph.getColumn( 3 ).setSize( 4 );			
		graph.getColumn( 5 ).setSize( 6 );			

		// The three series columns are the widest (150, 150, 154). The total is 1091.
		graph.getColumn( 0 ).setPercent( 25.0 );
		graph.getColumn( 1 ).setPercent( 150.0 );
		graph.getColumn( 2 ).setPercent( 100.0 );
		graph.getColumn( 3 ).setPercent( 150.0 );
		graph.getColumn( 4 ).setPercent( 117.0 );
		graph.getColumn( 5 ).setPercent( 154.0 );
		graph.getColumn( 6 ).setPercent( 95.0 );
		graph.getColumn( 7 ).setPercent( 75.0 );
		graph.getColumn( 8 ).setPercent( 75.0 );
		graph.getColumn( 9 ).setPercent( 75.0 );
		graph.getColumn( 10 ).setPercent( 75.0 );
		
		// Exactly the three series columns are left out of setCollapsible.
		graph.getColumn( 0 ).setCollapsible( true );
		graph.getColumn( 2 ).setCollapsible( true );
		graph.getColumn( 4 ).setCollapsible( true );
		graph.getColumn( 6 ).setCollapsible( true );
		graph.getColumn( 7 ).setCollapsible( true );
		graph.getColumn( 8 ).setCollapsible( true );
		graph.getColumn( 9 ).setCollapsible( true );
		graph.getColumn( 10 ).setCollapsible( true );

		// Columns 2, 4 and 6 are each the column right after a series column, and all three wrap.
		graph.getColumn( 2 ).setWrapped( true );
		graph.getColumn( 4 ).setWrapped( true );
		graph.getColumn( 6 ).setWrapped( true );

		// Only column 0, the first series column and the two one-decimal columns are made visible.
		graph.getColumn( 0 ).setVisible( true );
		graph.getColumn( 1 ).setVisible( true );
		graph.getColumn( 7 ).setVisible( true );
		graph.getColumn( 8 ).setVisible( true );

		graph.getColumn( 7 ).setDecimals( 1 );
		graph.getColumn( 8 ).setDecimals( 1 );

		// Column 8 is the only type-5 column.
		graph.sort( 8, graph.getDefaultSortOrder( 8 ));	
			
		return graph;
	}
	
	//----------------------------------------------------------------------
    
	private ChartModel createSenaryGraph( ContentFetcher cf, DataStore dataStore )
	{
		// Fifteen columns, the most of any table here. There is one series column, but eight
		// one-decimal columns, 5 to 12, alternating types 1 and 5.
		ChartModel	graph = new ChartModel( 15, cf, dataStore );
		graph.setCode( StringTable.get( 7858 ));
		graph.setId( 5 );
		graph.setName( StringTable.get( 8053 ) );
		graph.getColumn( 1 ).setLabel( StringTable.get( 15879 ));
		graph.getColumn( 2 ).setLabel( StringTable.get( 15891 ));
		graph.getColumn( 3 ).setLabel( StringTable.get( 13791 ));
		graph.getColumn( 4 ).setLabel( StringTable.get( 15902 ));
		graph.getColumn( 5 ).setLabel( StringTable.get( 8394 ));
		graph.getColumn( 6 ).setLabel( StringTable.get( 8417 ));
		graph.getColumn( 7 ).setLabel( StringTable.get( 8405 ));
		graph.getColumn( 8 ).setLabel( StringTable.get( 8426 ));
		graph.getColumn( 9 ).setLabel( StringTable.get( 15909 ));
		graph.getColumn( 10 ).setLabel( StringTable.get( 15927 ));
		graph.getColumn( 11 ).setLabel( StringTable.get( 15943 ));
		graph.getColumn( 12 ).setLabel( StringTable.get( 15961 ));
		graph.getColumn( 13 ).setLabel( StringTable.get( 15126 ));
		graph.getColumn( 14 ).setLabel( StringTable.get( 15137 ));

		// One series column, as in createPrimaryGraph and createSecondaryGraph.
		graph.setSeriesIndexes( new int[]{ 1 });

		graph.setColumnTooltip( 0, StringTable.get( 15147 ));
		graph.setColumnTooltip( 1, StringTable.get( 15977 ));
		graph.setColumnTooltip( 2, StringTable.get( 16018 ));
		graph.setColumnTooltip( 3, StringTable.get( 16062 ));
		graph.setColumnTooltip( 4, StringTable.get( 16103 ));
		graph.setColumnTooltip( 5, StringTable.get( 16134 ));
		graph.setColumnTooltip( 6, StringTable.get( 16185 ));
		graph.setColumnTooltip( 7, StringTable.get( 16234 ));
		graph.setColumnTooltip( 8, StringTable.get( 16288 ));
		graph.setColumnTooltip( 9, StringTable.get( 16340 ));
		graph.setColumnTooltip( 10, StringTable.get( 16404 ));
		graph.setColumnTooltip( 11, StringTable.get( 16481 ));
		graph.setColumnTooltip( 12, StringTable.get( 16545 ));
		graph.setColumnTooltip( 13, StringTable.get( 16622 ));
		graph.setColumnTooltip( 14, StringTable.get( 16660 ));

		// Every column from 5 up gets alignment 2. Columns 1 to 4 get none.
		graph.getColumn( 0 ).setAlignment( 2 );
		graph.getColumn( 5 ).setAlignment( 2 );
		graph.getColumn( 6 ).setAlignment( 2 );
		graph.getColumn( 7 ).setAlignment( 2 );
		graph.getColumn( 8 ).setAlignment( 2 );
		graph.getColumn( 9 ).setAlignment( 2 );
		graph.getColumn( 10 ).setAlignment( 2 );
		graph.getColumn( 11 ).setAlignment( 2 );
		graph.getColumn( 12 ).setAlignment( 2 );
		graph.getColumn( 13 ).setAlignment( 2 );
		graph.getColumn( 14 ).setAlignment( 2 );

		graph.getColumn( 0 ).setType( 11 );
		// Columns 1 to 4 take types 4, 3, 9 and 10, a block that createSeptenaryGraph uses twice.
		graph.getColumn( 1 ).setType( 4 );
		graph.getColumn( 2 ).setType( 3 );
		graph.getColumn( 3 ).setType( 9 );
		graph.getColumn( 4 ).setType( 10 );
		graph.getColumn( 5 ).setType( 1 );
		graph.getColumn( 6 ).setType( 5 );
		graph.getColumn( 7 ).setType( 1 );	
		graph.getColumn( 8 ).setType( 5 );
		graph.getColumn( 9 ).setType( 1 );
		graph.getColumn( 10 ).setType( 5 );
		graph.getColumn( 11 ).setType( 1 );
		graph.getColumn( 12 ).setType( 5 );
		graph.getColumn( 13 ).setType( 2 );
		graph.getColumn( 14 ).setType( 2 );

		// Eight slots, 0 to 7, cover columns 5 to 12. Slots 1 and 2 are crossed, as in
		// createSecondaryGraph.
		graph.getModel().interval().setValue( 0, 5 );
		graph.getModel().interval().setValue( 2, 6 );
		graph.getModel().interval().setValue( 1, 7 );
		graph.getModel().interval().setValue( 3, 8 );
		graph.getModel().interval().setValue( 4, 9 );
		graph.getModel().interval().setValue( 5, 10 );
		graph.getModel().interval().setValue( 6, 11 );
		graph.getModel().interval().setValue( 7, 12 );

		// Sizes go to columns 3 and 4 rather than to the series column. createSeptenaryGraph gives
		// the same 2 and 1 to its columns 3 and 4.
		graph.getColumn( 3 ).setSize( 2 );	
		graph.getColumn( 4 ).setSize( 1 );

		// Widths here sum to 1253 across the fifteen columns.
		graph.getColumn( 0 ).setPercent( 25.0 );
		graph.getColumn( 1 ).setPercent( 120.0 );
		graph.getColumn( 2 ).setPercent( 90.0 );
		graph.getColumn( 3 ).setPercent( 100.0 );
		graph.getColumn( 4 ).setPercent( 120.0 );
		graph.getColumn( 5 ).setPercent( 75.0 );
		graph.getColumn( 6 ).setPercent( 63.0 );
		graph.getColumn( 7 ).setPercent( 82.0 );
		graph.getColumn( 8 ).setPercent( 70.0 );
		graph.getColumn( 9 ).setPercent( 75.0 );
		graph.getColumn( 10 ).setPercent( 73.0 );
		graph.getColumn( 11 ).setPercent( 67.0 );
		graph.getColumn( 12 ).setPercent( 67.0 );
		graph.getColumn( 13 ).setPercent( 75.0 );
		graph.getColumn( 14 ).setPercent( 75.0 );
		
		// All columns except series column 1 are collapsible.
		graph.getColumn( 0 ).setCollapsible( true );
		graph.getColumn( 2 ).setCollapsible( true );
		graph.getColumn( 3 ).setCollapsible( true );
		graph.getColumn( 4 ).setCollapsible( true );
		graph.getColumn( 5 ).setCollapsible( true );
		graph.getColumn( 6 ).setCollapsible( true );
		graph.getColumn( 7 ).setCollapsible( true );
		graph.getColumn( 8 ).setCollapsible( true );
		graph.getColumn( 9 ).setCollapsible( true );
		graph.getColumn( 10 ).setCollapsible( true );
		graph.getColumn( 11 ).setCollapsible( true );
		graph.getColumn( 12 ).setCollapsible( true );
		graph.getColumn( 13 ).setCollapsible( true );
		graph.getColumn( 14 ).setCollapsible( true );

		// Visible columns are 0, 1 and the eight one-decimal columns. Columns 2 to 4, 13 and 14
		// get no call.
		graph.getColumn( 0 ).setVisible( true );
		graph.getColumn( 1 ).setVisible( true );
		graph.getColumn( 5 ).setVisible( true );
		graph.getColumn( 6 ).setVisible( true );
		graph.getColumn( 7 ).setVisible( true );
		graph.getColumn( 8 ).setVisible( true );
		graph.getColumn( 9 ).setVisible( true );
		graph.getColumn( 10 ).setVisible( true );
		graph.getColumn( 11 ).setVisible( true );
		graph.getColumn( 12 ).setVisible( true );

		graph.getColumn( 5 ).setDecimals( 1 );
		graph.getColumn( 6 ).setDecimals( 1 );
		graph.getColumn( 7 ).setDecimals( 1 );
		graph.getColumn( 8 ).setDecimals( 1 );
		graph.getColumn( 9 ).setDecimals( 1 );
		graph.getColumn( 10 ).setDecimals( 1 );
		graph.getColumn( 11 ).setDecimals( 1 );
		graph.getColumn( 12 ).setDecimals( 1 );

		// The type-5 columns are 6, 8, 10 and 12, and the sort starts on the first of them.
		graph.sort( 6, graph.getDefaultSortOrder( 6 ));
			
		return graph;
	}
	
	//----------------------------------------------------------------------
    
	private ChartModel createSeptenaryGraph( ContentFetcher cf, DataStore dataStore )
	{
		// Thirteen columns with series columns 1 and 5. Columns 5 to 8 repeat the 4, 3, 9, 10 type
		// block of columns 1 to 4.
		ChartModel	graph = new ChartModel( 13, cf, dataStore );
		graph.setCode( StringTable.get( 7883 ));
		graph.setId( 6 );
		graph.setName( StringTable.get( 8085 ));
		graph.getColumn( 1 ).setLabel( StringTable.get( 14996 ));
		graph.getColumn( 2 ).setLabel( StringTable.get( 15015 ));
		graph.getColumn( 3 ).setLabel( StringTable.get( 15025 ));
		graph.getColumn( 4 ).setLabel( StringTable.get( 15037 ));
		graph.getColumn( 5 ).setLabel( StringTable.get( 15051 ));
		graph.getColumn( 6 ).setLabel( StringTable.get( 15075 ));
		graph.getColumn( 7 ).setLabel( StringTable.get( 15090 ));
		graph.getColumn( 8 ).setLabel( StringTable.get( 15107 ));
		graph.getColumn( 9 ).setLabel( StringTable.get( 7969 ));
		graph.getColumn( 10 ).setLabel( StringTable.get( 8017 ));
		graph.getColumn( 11 ).setLabel( StringTable.get( 15126 ));
		graph.getColumn( 12 ).setLabel( StringTable.get( 15137 ));

		// configureLabels gives icons to columns 1 and 5, matching this list.
		graph.setSeriesIndexes( new int[]{ 1, 5 });

		graph.setColumnTooltip( 0, StringTable.get( 15147 ));
		graph.setColumnTooltip( 1, StringTable.get( 15195 ));
		graph.setColumnTooltip( 2, StringTable.get( 15243 ));
		graph.setColumnTooltip( 3, StringTable.get( 15294 ));
		graph.setColumnTooltip( 4, StringTable.get( 15342 ));
		graph.setColumnTooltip( 5, StringTable.get( 15380 ));
		graph.setColumnTooltip( 6, StringTable.get( 15433 ));
		graph.setColumnTooltip( 7, StringTable.get( 15489 ));
		graph.setColumnTooltip( 8, StringTable.get( 15542 ));
		graph.setColumnTooltip( 9, StringTable.get( 15585 ));
		graph.setColumnTooltip( 10, StringTable.get( 15667 ));
		graph.setColumnTooltip( 11, StringTable.get( 15747 ));
		graph.setColumnTooltip( 12, StringTable.get( 15799 ));

		// Only column 0 and columns 9 to 12 get alignment 2.
		graph.getColumn( 0 ).setAlignment( 2 );
		graph.getColumn( 9 ).setAlignment( 2 );
		graph.getColumn( 10 ).setAlignment( 2 );
		graph.getColumn( 11 ).setAlignment( 2 );
		graph.getColumn( 12 ).setAlignment( 2 );

		graph.getColumn( 0 ).setType( 11 );
		graph.getColumn( 1 ).setType( 4 );
		graph.getColumn( 2 ).setType( 3 );
		graph.getColumn( 3 ).setType( 9 );
		graph.getColumn( 4 ).setType( 10 );
		graph.getColumn( 5 ).setType( 4 );
		graph.getColumn( 6 ).setType( 3 );
		graph.getColumn( 7 ).setType( 9 );	
		graph.getColumn( 8 ).setType( 10 );
		graph.getColumn( 9 ).setType( 1 );
		graph.getColumn( 10 ).setType( 5 );
		graph.getColumn( 11 ).setType( 2 );
		graph.getColumn( 12 ).setType( 2 );

		// Two slots cover columns 9 and 10, the one-decimal pair.
		graph.getModel().interval().setValue( 0, 9 );
		graph.getModel().interval().setValue( 1, 10 );

		// Each block gets sizes on its third and fourth column: 2 and 1 on columns 3 and 4, then 6
		// and 5 on columns 7 and 8.
		graph.getColumn( 3 ).setSize( 2 );	
		graph.getColumn( 4 ).setSize( 1 );
		graph.getColumn( 7 ).setSize( 6 );	
		graph.getColumn( 8 ).setSize( 5 );
		
		// The second block's series column is wider than the first (140 against 120). The total is
		// 1194.
		graph.getColumn( 0 ).setPercent( 25.0 );
		graph.getColumn( 1 ).setPercent( 120.0 );
		graph.getColumn( 2 ).setPercent( 92.0 );
		graph.getColumn( 3 ).setPercent( 100.0 );
		graph.getColumn( 4 ).setPercent( 120.0 );
		graph.getColumn( 5 ).setPercent( 140.0 );
		graph.getColumn( 6 ).setPercent( 92.0 );
		graph.getColumn( 7 ).setPercent( 100.0 );
		graph.getColumn( 8 ).setPercent( 120.0 );
		graph.getColumn( 9 ).setPercent( 65.0 );
		graph.getColumn( 10 ).setPercent( 70.0 );
		graph.getColumn( 11 ).setPercent( 75.0 );
		graph.getColumn( 12 ).setPercent( 75.0 );
		
		// Series columns 1 and 5 are left out of setCollapsible.
		graph.getColumn( 0 ).setCollapsible( true );
		graph.getColumn( 2 ).setCollapsible( true );
		graph.getColumn( 3 ).setCollapsible( true );
		graph.getColumn( 4 ).setCollapsible( true );
		graph.getColumn( 6 ).setCollapsible( true );
		graph.getColumn( 7 ).setCollapsible( true );
		graph.getColumn( 8 ).setCollapsible( true );
		graph.getColumn( 9 ).setCollapsible( true );
		graph.getColumn( 10 ).setCollapsible( true );
		graph.getColumn( 11 ).setCollapsible( true );
		graph.getColumn( 12 ).setCollapsible( true );

		// Columns 4 and 8, the type-10 column that ends each block, wrap.
		graph.getColumn( 4 ).setWrapped( true );
		graph.getColumn( 8 ).setWrapped( true );

		// Only columns 0, 1, 9 and 10 are made visible, so the second block gets no setVisible
		// call.
		graph.getColumn( 0 ).setVisible( true );
		graph.getColumn( 1 ).setVisible( true );
		graph.getColumn( 9 ).setVisible( true );
		graph.getColumn( 10 ).setVisible( true );

		graph.getColumn( 9 ).setDecimals( 1 );
		graph.getColumn( 10 ).setDecimals( 1 );

		// Column 10 is the only type-5 column.
		graph.sort( 10, graph.getDefaultSortOrder( 10 ));
			
		return graph;
	}
	
	//----------------------------------------------------------------------
    
	private NetworkGraph createNetworkGraph( ContentFetcher cf, DataStore dataStore )
	{
		// Four columns, 0 to 3. There are no setSeriesIndexes, sort, collapsible, visibility or
		// decimals calls, and configureLabels gives this table no icons.
		NetworkGraph	graph = new NetworkGraph( 4, cf, dataStore );
		graph.setId( 7 );
		graph.setName( StringTable.get( 8290 ));
		graph.setCode( StringTable.get( 4441 ));
		// Sorting is set with a column of -1 and false here, where the tables get a sort column
		// and the constructor loop's setColumnSortable(-1, true).
		graph.setColumnSortable( -1, false );
		// Only this table gets setExpandableX.
		graph.setExpandableX( true );
		graph.getColumn( 1 ).setLabel( StringTable.get( 14089 ));
		graph.getColumn( 2 ).setLabel( StringTable.get( 7969 ));
		graph.getColumn( 3 ).setLabel( StringTable.get( 8017 ));

		// Tooltips cover all four columns, while labels start at column 1 as in the ChartModel
		// factories.
		graph.setColumnTooltip( 0, StringTable.get( 14843 ));
		graph.setColumnTooltip( 1, StringTable.get( 14884 ));
		graph.setColumnTooltip( 2, StringTable.get( 14911 ));
		graph.setColumnTooltip( 3, StringTable.get( 14951 ));
			
		graph.getColumn( 0 ).setAlignment( 2 );
		graph.getColumn( 2 ).setAlignment( 2 );
		graph.getColumn( 3 ).setAlignment( 2 );

		graph.getColumn( 0 ).setType( 11 );
		// Column 1 gets type 0, a value no ChartModel factory uses. Column 3 is type 5, as each
		// ChartModel's sort column is, but no sort is set.
		graph.getColumn( 1 ).setType( 0 );
		graph.getColumn( 2 ).setType( 1 );
		graph.getColumn( 3 ).setType( 5 );

		// The widths sum to 325.
		graph.getColumn( 0 ).setPercent( 25.0 );
		graph.getColumn( 1 ).setPercent( 150.0 );
		graph.getColumn( 2 ).setPercent( 75.0 );
		graph.getColumn( 3 ).setPercent( 75.0 );

		// The filter bar is turned on here because the constructor loop that does it for the
		// ChartModels walks only the graphs array.
		graph.setFilterBarShown( true );

		// Columns 2 and 3 go to slots 0 and 1, although neither gets a setDecimals call in this
		// factory.
		graph.getModel().interval().setValue( 0, 2 );
		graph.getModel().interval().setValue( 1, 3 );

		// The same stripe color and selection RGB value the constructor gives the seven
		// ChartModels.
		graph.setStripeColor( backgroundColor );
        graph.setSelectionColor( new Color( 0x2b789c ));

        return graph;
	}
	
    //----------------------------------------------------------------------

	private Image loadImage( String location )
	{
		// The location string goes straight to ImageBank. Whatever getImage returns for a
		// location it cannot resolve is passed on to setHeaderIcon and setColumnIcon unchanged.
		return ImageBank.getImage( location );

	}
	
}
