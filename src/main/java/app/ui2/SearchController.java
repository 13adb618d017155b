/*
 * Builds a fixed-size AWT form for one entry and turns it into a fetch request. A type and a sub
 * item decide which address fields are shown and what each means; a mode pair with a scale field,
 * lower and upper thresholds with units, two scale choices and a comment complete the entry.
 * buildQueryString validates every input before it assembles any text, and composeFetchUrl
 * prefixes that query with an action string and the fetcher label. processTextResponse and
 * processIdResponse fetch the URL, report in the status label and notify ModeListeners. loadEntry
 * fills the form from a BaseRow and a ProbePanel, and static package methods open private steps
 * and state to the listener classes.
 */
package app.ui2;

import app.check.MarkerExtractor;
import app.check.Preconditions;
import app.check.TagParser;
import app.ui.StatusLabels;
import app.ui.TitledPanel;
import app.util.IpAddress;
import app.util.StringUtils;
import com.bridalix.probe.client.ContentFetcher;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Every child sits at a fixed pixel position inside a panel with a null layout, so the coordinates
 * in the build methods depend on FRAME_SIZE and on each other; the frame is non-resizable so they
 * stay valid.
 */
public class SearchController extends Frame {

    private static final long serialVersionUID = 1L;

    /**
     * Each inner panel is FRAME_SIZE.width - 25 = 575 pixels wide and each wrapper 5 more, so
     * every column position below is derived from this width.
     */
    private static final Dimension FRAME_SIZE = new Dimension(600, 500);
    /**
     * OUTER_COLOR fills the root panel; INNER_COLOR fills each inner panel and also its
     * TitledPanel wrapper, so the two read as one box.
     */
    private static final Color OUTER_COLOR = new Color(0xe5e7e5);
    private static final Color INNER_COLOR = new Color(0xd5d7d5);

    //@formatter:off
    private String[][] typeMap = {
        { StringLookup.StringTable.get(8043), StringLookup.StringTable.get(7724) },
        { StringLookup.StringTable.get(8023), StringLookup.StringTable.get(7766) },
        { StringLookup.StringTable.get(8029), StringLookup.StringTable.get(7792) },
        { StringLookup.StringTable.get(8172), StringLookup.StringTable.get(7733) },
        { StringLookup.StringTable.get(8112), StringLookup.StringTable.get(7740) },
        { StringLookup.StringTable.get(8053), StringLookup.StringTable.get(7858) },
        { StringLookup.StringTable.get(8085), StringLookup.StringTable.get(7883) },
        { StringLookup.StringTable.get(8290), StringLookup.StringTable.get(4441) },
        { StringLookup.StringTable.get(8164), StringLookup.StringTable.get(8386) }
    };

    /**
     * typeMap above has two columns. Column 0 is the text shown in typeChoice; column 1 is the
     * code sent in the query and held in BaseRow.type. Each row here lists the sub items for
     * the typeChoice item at position row + 1, so both arrays must follow the typeChoice order.
     */
    private String[][] subTypeMap = {
        {
            StringLookup.StringTable.get(7969), StringLookup.StringTable.get(8017), StringLookup.StringTable.get(8023), StringLookup.StringTable.get(8029)
        },
        {
            StringLookup.StringTable.get(8394), StringLookup.StringTable.get(8405), StringLookup.StringTable.get(8417), StringLookup.StringTable.get(8426),
            StringLookup.StringTable.get(7957),
            StringLookup.StringTable.get(8043), StringLookup.StringTable.get(8017), StringLookup.StringTable.get(8029), StringLookup.StringTable.get(7969)
        },
        {
            StringLookup.StringTable.get(7969), StringLookup.StringTable.get(8017), StringLookup.StringTable.get(8043)
        },
        {
            StringLookup.StringTable.get(8394), StringLookup.StringTable.get(8405), StringLookup.StringTable.get(8417), StringLookup.StringTable.get(8426)
        },
        {
            StringLookup.StringTable.get(7969), StringLookup.StringTable.get(8017)
        },
        {
            StringLookup.StringTable.get(8394), StringLookup.StringTable.get(8405), StringLookup.StringTable.get(8417), StringLookup.StringTable.get(8426),
            StringLookup.StringTable.get(5977), StringLookup.StringTable.get(8436), StringLookup.StringTable.get(5995), StringLookup.StringTable.get(8452)
        },
        {
            StringLookup.StringTable.get(7969), StringLookup.StringTable.get(8017)
        },
        {
            StringLookup.StringTable.get(7969), StringLookup.StringTable.get(8017)
        },
        {
            StringLookup.StringTable.get(8043), StringLookup.StringTable.get(8023), StringLookup.StringTable.get(8029), StringLookup.StringTable.get(8053),
            StringLookup.StringTable.get(7969), StringLookup.StringTable.get(8017)
        }
    };

    /**
     * Column 0 is the form sent in the query and read from BaseRow.title and summary; column
     * 1 is the item shown in unitChoiceA and unitChoiceB. translate works in either direction and
     * passes unknown values through.
     */
    private String[][] unitMap = {
        { StringLookup.StringTable.get(8468), StringLookup.StringTable.get(7987) }, { StringLookup.StringTable.get(8475), StringLookup.StringTable.get(7992) },
        { StringLookup.StringTable.get(8482), StringLookup.StringTable.get(7997) }, { StringLookup.StringTable.get(8489), StringLookup.StringTable.get(7977) },
        { StringLookup.StringTable.get(8501), StringLookup.StringTable.get(8075) }
    };
    //@formatter:on

    private Choice typeChoice = new Choice();
    /**
     * Holds a placeholder at index 0 and, after refreshFields, the subTypeMap row for the selected
     * type; buildQueryString rejects index 0 and sends the index minus one, so the first real item
     * goes out as 0.
     */
    private Choice subChoice = new Choice();
    /**
     * Four items with index 2 selected by default; applyUrl picks an item by index, and
     * refreshFields shows the choice only for the three types that use hostField as a host.
     */
    private Choice schemeChoice = new Choice();
    /**
     * Twelve items, shown only for type 8290; buildAddressPart sends the selected index plus one,
     * while loadEntry selects an item by the row's description text.
     */
    private Choice countChoice = new Choice();
    /**
     * firstScaleChoice and scaleChoice reach the query only as selected indexes, scaleChoice
     * first; loadEntry selects them from the row's status and priority.
     */
    private Choice firstScaleChoice = new Choice();
    private Choice scaleChoice = new Choice();
    /**
     * unitChoiceA qualifies minField and unitChoiceB qualifies maxField; updateChoiceOptions
     * replaces the two starting items and always gives both choices the same list.
     */
    private Choice unitChoiceA = new Choice();
    private Choice unitChoiceB = new Choice();

    /**
     * These four fields change role with the type: getHostField, getValueField and
     * getQueryValueField choose among them, and hostField holds the host for types 8043, 8172 and
     * 8112 but the second value for types 8029 and 8085.
     */
    private TextField hostField = new TextField();
    private TextField pathField = new TextField();
    private TextField portField = new TextField();
    private TextField queryField = new TextField();
    /**
     * Starts with the text of entry 8513; buildQueryString leaves the comment parameter out while
     * the field still equals that text, ignoring case, and rejects any text that holds a
     * semicolon.
     */
    private TextField commentField = new TextField(StringLookup.StringTable.get(8513));

    /**
     * Both are created in buildOptionsPanel and stay null until the constructor has run it.
     * Comments here call firstOption selected first mode and secondOption selected second mode;
     * second mode is the starting state, hides the scale field, maxField and unitChoiceB, and
     * skips the unit-group, scale and min-over-max checks.
     */
    private Checkbox firstOption;
    private Checkbox secondOption;

    /**
     * In first mode it must hold a whole number of at least 1, and scaleValue divides every
     * first-group threshold by it.
     */
    private TextField scaleField = new TextField(5);
    /**
     * Both labels sit in the top row beside scaleField and are shown only in first mode.
     */
    private Label optionLabel = new Label(StringLookup.StringTable.get(8535), Label.RIGHT);
    private Label helperLabel = new Label(StringLookup.StringTable.get(8549));

    /**
     * flagYes sends 0 and flagNo sends 1 in buildCountSuffix; with flagYes a minimum is required
     * and with flagNo a maximum, and in second mode updateModeControls forces flagYes on and
     * disables it.
     */
    private Checkbox flagYes;
    private Checkbox flagNo;

    /**
     * Blank text means the threshold is absent (hasMin, hasMax); maxField is emptied each time
     * updateModeControls runs.
     */
    private TextField minField = new TextField();
    private TextField maxField = new TextField();

    /**
     * Its label and the frame title switch together: entry 6347 for a new entry, entry 6357 once
     * loadEntry has filled the form from a stored row.
     */
    private Button actionButton = new Button(StringLookup.StringTable.get(6347));
    private Label statusLabel = new Label();

    /**
     * Set once by the constructor; composeFetchUrl reads its label and both process methods call
     * its fetchContent.
     */
    private ContentFetcher fetcher;
    /**
     * -1 while the form describes a new entry; loadEntry copies the row id, processTextResponse
     * stores the id parsed from the response, and getIdText appends the value to its request.
     */
    private int currentId = -1;
    /**
     * A raw HashSet, so adding the same listener twice keeps one copy and fireModeChanged visits
     * listeners in no fixed order.
     */
    private HashSet modeListeners = new HashSet();

    /**
     * These change only through the static setters below. refreshFields compares previousType with
     * the selected type to decide whether to rebuild subChoice and clear hostField; the empty
     * start makes the first comparison differ for any non-empty item.
     */
    private String previousType = "";
    private String previousValue = "";
    private String previousSubValue = "";

    // ---- construction ----

    public SearchController(ContentFetcher pFetcher) {
        // The frame title starts as the same entry the action button shows for a new entry.
        super(StringLookup.StringTable.get(6347));
        // The fetcher goes through Preconditions before it is stored, since every request the form
        // builds is sent through it.
        Preconditions.checkNotNullWithMessage(StringLookup.StringTable.get(8557), pFetcher);
        fetcher = pFetcher;

        // Index 0 is a placeholder; items 1 to 9 must keep the order of the typeMap and subTypeMap
        // rows, because refreshFields indexes subTypeMap by selected index minus one. Comments
        // here name each type by the StringTable entry of its item, such as type 8043 for item 1.
        typeChoice.addItem(StringLookup.StringTable.get(8275));
        typeChoice.addItem(StringLookup.StringTable.get(8043));
        typeChoice.addItem(StringLookup.StringTable.get(8023));
        typeChoice.addItem(StringLookup.StringTable.get(8029));
        typeChoice.addItem(StringLookup.StringTable.get(8172));
        typeChoice.addItem(StringLookup.StringTable.get(8112));
        typeChoice.addItem(StringLookup.StringTable.get(8053));
        typeChoice.addItem(StringLookup.StringTable.get(8085));
        typeChoice.addItem(StringLookup.StringTable.get(8290));
        typeChoice.addItem(StringLookup.StringTable.get(8164));

        // The placeholder keeps subChoice from ever being empty, so updateChoiceOptions always has
        // a selected item to read.
        subChoice.addItem(StringLookup.StringTable.get(8298));

        schemeChoice.addItem(StringLookup.StringTable.get(2376));
        schemeChoice.addItem(StringLookup.StringTable.get(8573));
        schemeChoice.addItem(StringLookup.StringTable.get(8576));
        schemeChoice.addItem(StringLookup.StringTable.get(8580));
        // Selecting by text picks the item added third, index 2, as the starting scheme.
        schemeChoice.select(StringLookup.StringTable.get(8576));

        // Both scale choices are sent by index, so reordering these items changes the numbers in
        // the query.
        firstScaleChoice.addItem(StringLookup.StringTable.get(8584));
        firstScaleChoice.addItem(StringLookup.StringTable.get(8602));
        firstScaleChoice.addItem(StringLookup.StringTable.get(8616));
        firstScaleChoice.addItem(StringLookup.StringTable.get(8630));

        scaleChoice.addItem(StringLookup.StringTable.get(4472));
        scaleChoice.addItem(StringLookup.StringTable.get(4502));
        scaleChoice.addItem(StringLookup.StringTable.get(4534));

        // These starting items last only until updateChoiceOptions rebuilds both lists.
        unitChoiceA.addItem(StringLookup.StringTable.get(8067));
        unitChoiceA.addItem(StringLookup.StringTable.get(8075));

        unitChoiceB.addItem(StringLookup.StringTable.get(8067));
        unitChoiceB.addItem(StringLookup.StringTable.get(8075));

        // Twelve items; for type 8290 the selected index plus one is sent, so the order of these
        // lines sets the values.
        countChoice.addItem(StringLookup.StringTable.get(5949));
        countChoice.addItem(StringLookup.StringTable.get(5961));
        countChoice.addItem(StringLookup.StringTable.get(5977));
        countChoice.addItem(StringLookup.StringTable.get(5995));
        countChoice.addItem(StringLookup.StringTable.get(6013));
        countChoice.addItem(StringLookup.StringTable.get(6030));
        countChoice.addItem(StringLookup.StringTable.get(6054));
        countChoice.addItem(StringLookup.StringTable.get(6079));
        countChoice.addItem(StringLookup.StringTable.get(6104));
        countChoice.addItem(StringLookup.StringTable.get(6130));
        countChoice.addItem(StringLookup.StringTable.get(6157));
        countChoice.addItem(StringLookup.StringTable.get(6176));

        // Fixed size with resizing off keeps the absolute coordinates below valid.
        setSize(FRAME_SIZE);
        setLayout(new BorderLayout());
        setResizable(false);

        // Container.add(String, Component) returns the component it adds, so the cast yields the
        // new root panel, laid out by coordinates and added under the constraint named by entry
        // 4434.
        Panel root = (Panel)add(StringLookup.StringTable.get(4434), new Panel(null));
        root.setBackground(OUTER_COLOR);

        // Wrapped panels are 145, 145 and 55 pixels high, so the address block spans y 15 to 160,
        // options 175 to 320 and units 335 to 390; the status row at 395, 20 high, ends where the
        // button row starts at 415.
        root.add(buildAddressPanel()).setLocation(10, 15);
        root.add(buildOptionsPanel()).setLocation(10, 175);
        root.add(buildUnitPanel()).setLocation(10, 335);
        root.add(buildButtonPanel()).setLocation(10, 415);
        root.add(statusLabel).setLocation(10, 395);
        // The label is given 580 pixels, the same width as the button panel.
        statusLabel.setSize(FRAME_SIZE.width - 20, 20);

        // Window events for this frame go to a HideOnCloseListener holding it.
        addWindowListener(new HideOnCloseListener(this));
    }

    /**
     * Order matters: the type is selected first, refreshFields(null) rebuilds subChoice for that
     * type and leaves the inputs enabled, only then can the subtype item be selected, and
     * updateChoiceOptions reloads the unit lists for it. The subtype passes through
     * StringUtils.replaceAllDefault with entry 3148 before selection.
     */
    public SearchController(ContentFetcher pFetcher, String type, String subtype) {
        this(pFetcher);
        getTypeChoice().select(type);
        refreshFields(null);
        getSubChoice().select(StringUtils.replaceAllDefault(subtype, StringLookup.StringTable.get(3148)));
        updateChoiceOptions();
    }

    // ---- UI assembly ----

    private Panel buildAddressPanel() {
        // Lays out the type, sub, scheme, count and address fields plus the comment in two
        // columns, and wires their listeners.
        Panel addressPanel = new Panel();
        addressPanel.setBackground(INNER_COLOR);
        addressPanel.setLayout(null);
        addressPanel.setSize(FRAME_SIZE.width - 25, 135);
        addressPanel.add(typeChoice);
        addressPanel.add(subChoice);
        addressPanel.add(schemeChoice);
        addressPanel.add(countChoice);
        addressPanel.add(pathField);
        addressPanel.add(hostField);
        addressPanel.add(portField);
        addressPanel.add(queryField);
        addressPanel.add(commentField);

        // All but typeChoice and commentField start hidden and subChoice disabled; refreshFields
        // later sets the real state for the selected type.
        schemeChoice.setVisible(false);
        countChoice.setVisible(false);
        subChoice.setEnabled(false);
        pathField.setVisible(false);
        pathField.setVisible(false);
        hostField.setVisible(false);
        portField.setVisible(false);
        queryField.setVisible(false);

        // 575 / 2 - 20 = 267 pixels per column.
        int half = addressPanel.getSize().width / 2 - 20;
        // Row height comes from the choice's minimum size; text fields receive their preferred
        // height later in show().
        int rowHeight = typeChoice.getMinimumSize().height;
        typeChoice.setSize(half, rowHeight);
        subChoice.setSize(half, rowHeight);
        schemeChoice.setSize(half, rowHeight);
        countChoice.setSize(half, rowHeight);
        pathField.setSize(half, rowHeight);
        hostField.setSize(half, rowHeight);
        portField.setSize(half, rowHeight);
        queryField.setSize(half, rowHeight);
        // Spans 575 - 25 = 550 pixels; the zero height is replaced with the preferred height in
        // show().
        commentField.setSize(addressPanel.getSize().width - 25, 0);

        // right = 287 + 5 = 292 and left = 292 - 267 - 15 = 10, giving two 267-pixel columns at x
        // 10 and 292.
        int right = addressPanel.getSize().width / 2 + 5;
        int left = right - half - 15;
        typeChoice.setLocation(left, 10);
        subChoice.setLocation(right, 10);
        // schemeChoice, countChoice and pathField share the left slot at y 40; refreshFields shows
        // pathField only when both others are hidden, and those two belong to different types, so
        // at most one of the three is visible.
        schemeChoice.setLocation(left, typeChoice.getLocation().y + 30);
        countChoice.setLocation(left, schemeChoice.getLocation().y);
        pathField.setLocation(left, schemeChoice.getLocation().y);
        // hostField sits right of that slot at y 40, portField and queryField form the row at y
        // 70, and the comment spans the panel at y 100.
        hostField.setLocation(right, subChoice.getLocation().y + 30);
        portField.setLocation(left, pathField.getLocation().y + 30);
        queryField.setLocation(right, hostField.getLocation().y + 30);
        commentField.setLocation(10, portField.getLocation().y + 30);

        // Type changes go to SelectionListener, sub item changes to ModeChoiceListener and scheme
        // changes to ChoiceChangeListener, each given this frame.
        typeChoice.addItemListener(new SelectionListener(this));
        subChoice.addItemListener(new ModeChoiceListener(this));
        schemeChoice.addItemListener(new ChoiceChangeListener(this));

        // Each editable field gets its own FocusHandler, and each text field an ActionRouter,
        // which AWT calls when Enter is pressed in it.
        pathField.addFocusListener(new FocusHandler(this));
        hostField.addFocusListener(new FocusHandler(this));
        portField.addFocusListener(new FocusHandler(this));
        queryField.addFocusListener(new FocusHandler(this));
        commentField.addFocusListener(new FocusHandler(this));

        pathField.addActionListener(new ActionRouter(this));
        hostField.addActionListener(new ActionRouter(this));
        portField.addActionListener(new ActionRouter(this));
        queryField.addActionListener(new ActionRouter(this));
        commentField.addActionListener(new ActionRouter(this));

        // The wrapper is 5 wider and 10 taller than the inner panel, here 580 by 145.
        TitledPanel titledPanel = new TitledPanel(addressPanel);
        titledPanel.setFillColor(INNER_COLOR);
        titledPanel.setSize(addressPanel.getSize().width + 5, addressPanel.getSize().height + 10);
        return titledPanel;
    }

    /**
     * Lays out the mode pair, the flag pair, the scale field, both thresholds with their unit
     * choices and the two labels.
     */
    private Panel buildOptionsPanel() {
        Panel optionsPanel = new Panel();
        optionsPanel.setBackground(INNER_COLOR);
        optionsPanel.setLayout(null);
        optionsPanel.setSize(FRAME_SIZE.width - 25, 135);

        // Each CheckboxGroup makes its pair exclusive; secondOption and flagYes start selected,
        // matching the hidden first-mode controls set below.
        CheckboxGroup modePair = new CheckboxGroup();
        firstOption = new Checkbox(StringLookup.StringTable.get(10212), false, modePair);
        secondOption = new Checkbox(StringLookup.StringTable.get(10224), true, modePair);

        CheckboxGroup scalePair = new CheckboxGroup();
        flagYes = new Checkbox(StringLookup.StringTable.get(10239), true, scalePair);
        flagNo = new Checkbox(StringLookup.StringTable.get(10261), false, scalePair);

        optionsPanel.add(firstOption);
        optionsPanel.add(secondOption);
        optionsPanel.add(minField);
        optionsPanel.add(maxField);
        optionsPanel.add(flagYes);
        optionsPanel.add(flagNo);
        optionsPanel.add(scaleField);
        optionsPanel.add(unitChoiceA);
        optionsPanel.add(unitChoiceB);
        optionsPanel.add(optionLabel);
        optionsPanel.add(helperLabel);

        // Only the first-mode controls start hidden; updateModeControls toggles every one of them
        // with firstOption.
        scaleField.setVisible(false);
        flagNo.setVisible(false);
        maxField.setVisible(false);
        unitChoiceB.setVisible(false);
        optionLabel.setVisible(false);
        helperLabel.setVisible(false);

        firstOption.setSize(150, 20);
        secondOption.setSize(150, 20);
        flagYes.setSize(200, 20);
        flagNo.setSize(200, 20);
        scaleField.setSize(100, 0);
        minField.setSize(100, 0);
        maxField.setSize(100, 0);
        unitChoiceA.setSize(100, 0);
        unitChoiceB.setSize(100, 0);

        // With half = 287, the radio buttons sit at x 10 and y 10, 35, 65 and 90, minField and
        // maxField end 10 pixels left of centre at x 177 and y 65 and 95, and scaleField and both
        // unit choices start at x 292.
        int half = optionsPanel.getSize().width / 2;
        firstOption.setLocation(10, 10);
        secondOption.setLocation(10, firstOption.getLocation().y + 25);
        flagYes.setLocation(10, secondOption.getLocation().y + 30);
        flagNo.setLocation(10, flagYes.getLocation().y + 25);
        scaleField.setLocation(half + 5, firstOption.getLocation().y);
        minField.setLocation(half - minField.getSize().width - 10, flagYes.getLocation().y);
        maxField.setLocation(half - maxField.getSize().width - 10, minField.getLocation().y + 30);
        unitChoiceA.setLocation(half + 5, minField.getLocation().y);
        unitChoiceB.setLocation(half + 5, maxField.getLocation().y);
        optionLabel.setSize(220, 20);
        // optionLabel is 220 wide and ends 5 pixels left of centre at x 62; helperLabel starts 10
        // pixels past scaleField's right edge, at x 292 + 100 + 10 = 402.
        optionLabel.setLocation(half - optionLabel.getSize().width - 5, firstOption.getLocation().y);
        helperLabel.setSize(200, 20);
        helperLabel.setLocation(scaleField.getLocation().x + scaleField.getSize().width + 10, optionLabel.getLocation().y);

        // One RefreshListener instance serves both buttons of the mode pair.
        RefreshListener refreshListener = new RefreshListener(this);
        firstOption.addItemListener(refreshListener);
        secondOption.addItemListener(refreshListener);

        firstOption.addFocusListener(new FocusHandler(this));
        secondOption.addFocusListener(new FocusHandler(this));
        scaleField.addFocusListener(new FocusHandler(this));
        flagYes.addFocusListener(new FocusHandler(this));
        flagNo.addFocusListener(new FocusHandler(this));
        unitChoiceB.addFocusListener(new FocusHandler(this));
        minField.addFocusListener(new FocusHandler(this));
        unitChoiceA.addFocusListener(new FocusHandler(this));

        scaleField.addActionListener(new ActionRouter(this));
        minField.addActionListener(new ActionRouter(this));
        maxField.addActionListener(new ActionRouter(this));

        TitledPanel titledPanel = new TitledPanel(optionsPanel);
        titledPanel.setFillColor(INNER_COLOR);
        titledPanel.setSize(optionsPanel.getSize().width + 5, optionsPanel.getSize().height + 10);
        return titledPanel;
    }

    /**
     * Two choices of 575 / 2 - 20 = 267 pixels at x 10 and x 292 in one row; the wrapper becomes
     * 580 by 55.
     */
    private Panel buildUnitPanel() {
        Panel unitPanel = new Panel();
        unitPanel.setBackground(INNER_COLOR);
        unitPanel.setLayout(null);
        unitPanel.setSize(FRAME_SIZE.width - 25, 45);
        unitPanel.add(firstScaleChoice);
        unitPanel.add(scaleChoice);
        firstScaleChoice.setSize(unitPanel.getSize().width / 2 - 20, 0);
        scaleChoice.setSize(firstScaleChoice.getSize().width, 0);

        int half = unitPanel.getSize().width / 2;
        firstScaleChoice.setLocation(10, 10);
        scaleChoice.setLocation(half + 5, firstScaleChoice.getLocation().y);

        scaleChoice.addFocusListener(new FocusHandler(this));
        firstScaleChoice.addFocusListener(new FocusHandler(this));

        TitledPanel titledPanel = new TitledPanel(unitPanel);
        titledPanel.setFillColor(INNER_COLOR);
        titledPanel.setSize(unitPanel.getSize().width + 5, unitPanel.getSize().height + 10);
        return titledPanel;
    }

    /**
     * A right-aligned flow layout puts the single button at the right edge of a 580-pixel strip;
     * clicks go to an ActionRouter and key events on the button to an EnterKeyHandler.
     */
    private Panel buildButtonPanel() {
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setSize(FRAME_SIZE.width - 20, 45);
        buttonPanel.add(actionButton);
        actionButton.addActionListener(new ActionRouter(this));
        actionButton.addKeyListener(new EnterKeyHandler(this));
        return buttonPanel;
    }

    // ---- accessors ----

    public final Choice getTypeChoice() {
        return typeChoice;
    }

    public final Choice getSubChoice() {
        return subChoice;
    }

    public final Choice getSchemeChoice() {
        return schemeChoice;
    }

    public final Choice getCountChoice() {
        return countChoice;
    }

    public final TextField getScaleField() {
        return scaleField;
    }

    public final Checkbox getFirstOption() {
        return firstOption;
    }

    public final Checkbox getSecondOption() {
        return secondOption;
    }

    public final Checkbox getFlagYes() {
        return flagYes;
    }

    public final Checkbox getFlagNo() {
        return flagNo;
    }

    public final TextField getMinField() {
        return minField;
    }

    public final TextField getMaxField() {
        return maxField;
    }

    public final Choice getFirstScaleChoice() {
        return firstScaleChoice;
    }

    public final Choice getScaleChoice() {
        return scaleChoice;
    }

    public final Choice getUnitChoiceA() {
        return unitChoiceA;
    }

    public final Choice getUnitChoiceB() {
        return unitChoiceB;
    }

    public final TextField getCommentField() {
        return commentField;
    }

    /**
     * Returns hostField only while the selected type is 8043, 8172 or 8112 and throws
     * IllegalStateException otherwise, so applyUrl, validateInputs and buildAddressPart each reach
     * it only after testing the type.
     */
    public final TextField getHostField() {
        String selected = typeChoice.getSelectedItem();
        if (StringLookup.StringTable.get(8043).equals(selected) || StringLookup.StringTable.get(8172).equals(selected) || StringLookup.StringTable.get(8112).equals(selected)) {
            return hostField;
        }
        throw new IllegalStateException(StringLookup.StringTable.get(8254));
    }

    /**
     * pathField serves types 8023, 8029, 8053, 8085 and 8164 and portField serves 8172 and 8112;
     * the placeholder, 8043 and 8290 throw IllegalStateException.
     */
    public final TextField getValueField() {
        String selected = typeChoice.getSelectedItem();
        if (StringLookup.StringTable.get(8023).equals(selected) || StringLookup.StringTable.get(8029).equals(selected) || StringLookup.StringTable.get(8053).equals(selected)
                || StringLookup.StringTable.get(8085).equals(selected) || StringLookup.StringTable.get(8164).equals(selected)) {
            return pathField;
        }
        if (StringLookup.StringTable.get(8172).equals(selected) || StringLookup.StringTable.get(8112).equals(selected)) {
            return portField;
        }
        throw new IllegalStateException(StringLookup.StringTable.get(8191));
    }

    /**
     * Types 8029 and 8085 keep their second value in hostField and type 8112 in queryField; every
     * other type throws IllegalStateException.
     */
    public final TextField getQueryValueField() {
        String selected = typeChoice.getSelectedItem();
        if (StringLookup.StringTable.get(8029).equals(selected) || StringLookup.StringTable.get(8085).equals(selected)) {
            return hostField;
        }
        if (StringLookup.StringTable.get(8112).equals(selected)) {
            return queryField;
        }
        throw new IllegalStateException(StringLookup.StringTable.get(8139));
    }

    public final Button getActionButton() {
        return actionButton;
    }

    // ---- form population ----

    public final void applyUrl(String url) {
        // Markers are tested in a fixed order and the first one found picks scheme index 2, 3, 1
        // or 0; with no marker the scheme stays as it was. The whole url then goes into the host
        // field, which throws unless the selected type has one.
        if (url.indexOf(StringLookup.StringTable.get(8224)) > -1) {
            getSchemeChoice().select(2);
        } else if (url.indexOf(StringLookup.StringTable.get(8233)) > -1) {
            getSchemeChoice().select(3);
        } else if (url.indexOf(StringLookup.StringTable.get(8243)) > -1) {
            getSchemeChoice().select(1);
        } else if (url.indexOf(StringLookup.StringTable.get(8251)) > -1) {
            getSchemeChoice().select(0);
        }
        getHostField().setText(url);
    }

    /**
     * Fills the form from a stored row. refreshFields(service) runs right after the type is
     * selected because it rebuilds subChoice, resets the address fields and, when service.id is
     * not -1, disables the address inputs; the type-specific fills below come afterwards so its
     * defaults do not overwrite them, and each falls back to a StringTable default when the
     * ProbePanel text is blank.
     */
    public final void loadEntry(BaseRow service, ProbePanel dataSource) {
        Preconditions.checkNotNullWithMessage(StringLookup.StringTable.get(7678), service);
        Preconditions.checkNotNullWithMessage(StringLookup.StringTable.get(7702), dataSource);

        // The row holds the type code, so translate searches typeMap column 1 and returns the name
        // to select.
        getTypeChoice().select(translate(typeMap, service.type, true));
        refreshFields(service);

        // A null sub text leaves the placeholder selected.
        if (dataSource.getTypeText(service.id) != null) {
            getSubChoice().select(dataSource.getTypeText(service.id));
        }
        // Codes 7724, 7733 and 7740 are the typeMap codes of types 8043, 8172 and 8112, the three
        // with a host field.
        if (StringLookup.StringTable.get(7724).equals(service.type) || StringLookup.StringTable.get(7733).equals(service.type) || StringLookup.StringTable.get(7740).equals(service.type)) {
            applyUrl(Preconditions.isBlank(dataSource.getTimeText(service.id)) ? StringLookup.StringTable.get(7749) : dataSource.getTimeText(service.id));
        }
        // Codes 7766 and 7733 belong to types 8023 and 8172, so getValueField returns pathField
        // for the first and portField for the second.
        if (StringLookup.StringTable.get(7766).equals(service.type) || StringLookup.StringTable.get(7733).equals(service.type)) {
            getValueField().setText(Preconditions.isBlank(dataSource.getHostText(service.id)) ? StringLookup.StringTable.get(7773) : dataSource.getHostText(service.id));
        }
        // Codes 7792 and 7740 belong to types 8029 and 8112, which have both a value and a second
        // value.
        if (StringLookup.StringTable.get(7792).equals(service.type) || StringLookup.StringTable.get(7740).equals(service.type)) {
            getValueField().setText(Preconditions.isBlank(dataSource.getHostText(service.id)) ? StringLookup.StringTable.get(7801) : dataSource.getHostText(service.id));
            getQueryValueField().setText(Preconditions.isBlank(dataSource.getOriginText(service.id)) ? StringLookup.StringTable.get(7827) : dataSource.getOriginText(service.id));
        }
        // Codes 7858 and 7883 belong to types 8053 and 8085; only the latter also fills a second
        // value.
        if (StringLookup.StringTable.get(7858).equals(service.type)) {
            getValueField().setText(Preconditions.isBlank(dataSource.getHostText(service.id)) ? StringLookup.StringTable.get(7863) : dataSource.getHostText(service.id));
        }
        if (StringLookup.StringTable.get(7883).equals(service.type)) {
            getValueField().setText(Preconditions.isBlank(dataSource.getHostText(service.id)) ? StringLookup.StringTable.get(7890) : dataSource.getHostText(service.id));
            getQueryValueField().setText(Preconditions.isBlank(dataSource.getOriginText(service.id)) ? StringLookup.StringTable.get(7917) : dataSource.getOriginText(service.id));
        }
        // Code 4441 belongs to type 8290, whose count choice is selected by the row's description
        // text.
        if (StringLookup.StringTable.get(4441).equals(service.type)) {
            getCountChoice().select(dataSource.getDescriptionText(service.id));
        }

        // An enabled row selects second mode; a disabled one selects first mode and shows its
        // level in scaleField, so level 3 gives the text 3.
        getSecondOption().setState(service.enabled);
        getFirstOption().setState(!service.enabled);
        getScaleField().setText(service.enabled ? "" : service.level + "");
        // Must run after the mode is set and before the flags, thresholds and units are filled: it
        // reads firstOption, empties maxField, forces flagYes in second mode and rebuilds both
        // unit lists, which would wipe values set earlier. Afterwards order 0 selects flagYes and
        // any other value flagNo, matching the 0 or 1 that buildCountSuffix sends.
        updateModeControls();
        (service.order == 0 ? getFlagYes() : getFlagNo()).setState(true);
        getMinField().setText(service.ratio + "");
        // The row holds the query form of each unit, so translate searches unitMap column 0 and
        // returns the item to show.
        getUnitChoiceA().select(translate(unitMap, service.title, false));
        getMaxField().setText(service.offset + "");
        getUnitChoiceB().select(translate(unitMap, service.summary, false));
        getFirstScaleChoice().select(service.status);
        getScaleChoice().select(service.priority);
        getCommentField().setText(Preconditions.isBlank(service.category) ? "" : service.category);
        // Recording the id makes later getIdText requests name this row.
        currentId = service.id;
        actionButton.setLabel(StringLookup.StringTable.get(6357));
        setTitle(StringLookup.StringTable.get(6357));
    }

    /**
     * Loads the row as a template for a new entry: currentId returns to -1 and the address inputs
     * that refreshFields disabled for a stored row are enabled again.
     */
    public final void showEntry(BaseRow service, ProbePanel dataSource) {
        loadEntry(service, dataSource);
        currentId = -1;
        setInputsEnabled(true);
        actionButton.setLabel(StringLookup.StringTable.get(6347));
        actionButton.setEnabled(true);
        setTitle(StringLookup.StringTable.get(6347));
    }

    // ---- fetcher, listeners and request URLs ----

    public final ContentFetcher getFetcher() {
        return fetcher;
    }

    /**
     * Returns its argument so a caller can register a listener and keep it in one step.
     */
    public final ModeListener addListener(ModeListener listener) {
        Preconditions.checkNotNullWithMessage(StringLookup.StringTable.get(8369), listener);
        modeListeners.add(listener);
        return listener;
    }

    /**
     * Yields null, after showing a message, when validation fails.
     */
    public final String getCreateUrl() {
        return composeFetchUrl(StringLookup.StringTable.get(10098), "");
    }

    /**
     * Appends entry 6758 and currentId to the query, so while currentId is -1 the request carries
     * -1.
     */
    public final String getIdText() {
        return composeFetchUrl(StringLookup.StringTable.get(8761), StringLookup.StringTable.get(6758) + currentId);
    }

    /**
     * Runs after the peers exist, so getPreferredSize gives a real height; the four address fields
     * take pathField's width of 267 and the others keep theirs. The status text is cleared each
     * time the frame is shown.
     */
    public final void show() {
        super.show();
        int width = pathField.getSize().width;
        int height = pathField.getPreferredSize().height;
        pathField.setSize(width, height);
        hostField.setSize(width, height);
        portField.setSize(width, height);
        queryField.setSize(width, height);
        commentField.setSize(commentField.getSize().width, height);
        scaleField.setSize(scaleField.getSize().width, height);
        minField.setSize(minField.getSize().width, height);
        maxField.setSize(maxField.getSize().width, height);
        statusLabel.setText("");
    }

    // ---- fetcher dispatch ----

    private void processTextResponse() {
        // Treats a response holding TagParser's start tag as an error and shows its tag value;
        // otherwise it shows entry 9999, parses the new id from what
        // MarkerExtractor.extractBetween returns for marker 10024 and fires a ModeEvent with code
        // 0. A non-numeric extract makes Integer.parseInt throw NumberFormatException before
        // currentId changes or listeners are called.
        String textUrl = getCreateUrl();
        // Skips the fetch when the URL is blank; composeFetchUrl yields null after it has reported
        // a validation error.
        if (!Preconditions.isBlank(textUrl)) {
            String response = getFetcher().fetchContent(textUrl);
            if (TagParser.containsStartTag(response)) {
                showMessage(null, TagParser.extractTagValue(response));
            } else {
                showMessage(StringLookup.StringTable.get(9999), null);
                currentId = Integer.parseInt(MarkerExtractor.extractBetween(StringLookup.StringTable.get(10024), response));
                fireModeChanged(new ModeEvent(this, 0, currentId));
            }
        }
    }

    /**
     * Same flow for the request naming currentId; success shows entry 8645 and fires code 1 with
     * the unchanged id, and currentId itself is left alone.
     */
    private void processIdResponse() {
        String idUrl = getIdText();
        if (!Preconditions.isBlank(idUrl)) {
            String response = getFetcher().fetchContent(idUrl);
            if (TagParser.containsStartTag(response)) {
                showMessage(null, TagParser.extractTagValue(response));
            } else {
                showMessage(StringLookup.StringTable.get(8645), null);
                fireModeChanged(new ModeEvent(this, 1, currentId));
            }
        }
    }

    // ---- form state refresh ----

    private void updateModeControls() {
        // Every first-mode control follows firstOption: in first mode the scale field, both
        // labels, flagNo, maxField and unitChoiceB show and flagYes is enabled; in second mode
        // they hide and flagYes is disabled.
        getScaleField().setVisible(firstOption.getState());
        optionLabel.setVisible(firstOption.getState());
        helperLabel.setVisible(firstOption.getState());
        getFlagYes().setEnabled(firstOption.getState());
        // In second mode flagYes is forced on, so secondOption on with flagYes off gives true and
        // flagNo turns off; in first mode the current flag is kept.
        getFlagYes().setState(getFlagYes().getState() || getSecondOption().getState());
        getFlagNo().setState(!getFlagYes().getState());
        // maxField is emptied on every call, so any caller that wants a maximum must set it
        // afterwards.
        getMaxField().setText("");
        getFlagNo().setVisible(firstOption.getState());
        getMaxField().setVisible(firstOption.getState());
        getUnitChoiceB().setVisible(firstOption.getState());
        // The unit lists are rebuilt because first-group items are offered only in first mode.
        updateChoiceOptions();
    }

    private void refreshFields(BaseRow service) {
        // Visibility and enablement follow the selected type; the placeholder hides every address
        // field and disables subChoice.
        String selected = getTypeChoice().getSelectedItem();

        getSchemeChoice().setVisible(StringLookup.StringTable.get(8043).equals(selected) || StringLookup.StringTable.get(8172).equals(selected)
                || StringLookup.StringTable.get(8112).equals(selected));
        getSubChoice().setEnabled(!StringLookup.StringTable.get(8275).equals(selected));
        getCountChoice().setVisible(StringLookup.StringTable.get(8290).equals(selected));
        pathField.setVisible(!schemeChoice.isVisible() && !countChoice.isVisible() && !StringLookup.StringTable.get(8164).equals(selected) && !StringLookup.StringTable.get(8275).equals(selected));
        hostField.setVisible(StringLookup.StringTable.get(8043).equals(selected) || StringLookup.StringTable.get(8029).equals(selected) || StringLookup.StringTable.get(8172).equals(selected)
                || StringLookup.StringTable.get(8112).equals(selected) || StringLookup.StringTable.get(8085).equals(selected));
        portField.setVisible(StringLookup.StringTable.get(8172).equals(selected) || StringLookup.StringTable.get(8112).equals(selected));
        queryField.setVisible(StringLookup.StringTable.get(8112).equals(selected));
        // Address inputs are enabled for a new form or a row with id -1 and disabled for any
        // stored row.
        setInputsEnabled(service == null || service.id == -1);

        // subChoice is rebuilt only when the type differs from previousType; the loop guard adds
        // nothing for the placeholder at index 0, and index 2 copies the nine items of
        // subTypeMap[1] behind the placeholder.
        if (!previousType.equals(selected)) {
            getSubChoice().removeAll();
            getSubChoice().add(StringLookup.StringTable.get(8298));
            for (int i = 0; getTypeChoice().getSelectedIndex() >= 1 && i < subTypeMap[getTypeChoice().getSelectedIndex() - 1].length; i++) {
                getSubChoice().add(subTypeMap[getTypeChoice().getSelectedIndex() - 1][i]);
            }
        }

        // Path, port and query text are reset on every call, while hostField keeps its text when
        // the type is unchanged.
        pathField.setText("");
        if (!previousType.equals(selected)) {
            hostField.setText("");
        }
        portField.setText("");
        queryField.setText("");

        // Types with a host field get entry 7749 as host text on a type change, the same default
        // loadEntry uses for a blank time text.
        if (!previousType.equals(selected)
                && (StringLookup.StringTable.get(8043).equals(selected) || StringLookup.StringTable.get(8172).equals(selected) || StringLookup.StringTable.get(8112).equals(selected))) {
            hostField.setText(StringLookup.StringTable.get(7749));
        }
        // The default path joins three StringTable parts; the middle one is entry 8321 for type
        // 8023 and entry 4625 for type 8053.
        if (StringLookup.StringTable.get(8023).equals(selected) || StringLookup.StringTable.get(8053).equals(selected)) {
            pathField.setText(StringLookup.StringTable.get(8313)
                    + (StringLookup.StringTable.get(8023).equals(selected) ? StringLookup.StringTable.get(8321) : StringLookup.StringTable.get(4625)) + StringLookup.StringTable.get(8324));
        }
        // For types 8029 and 8085 both the path and the second value in hostField get three-part
        // defaults, with the middle part chosen the same way.
        if (StringLookup.StringTable.get(8029).equals(selected) || StringLookup.StringTable.get(8085).equals(selected)) {
            pathField.setText(StringLookup.StringTable.get(8334)
                    + (StringLookup.StringTable.get(8029).equals(selected) ? StringLookup.StringTable.get(8321) : StringLookup.StringTable.get(4625)) + StringLookup.StringTable.get(8324));
            hostField.setText(StringLookup.StringTable.get(8349)
                    + (StringLookup.StringTable.get(8029).equals(selected) ? StringLookup.StringTable.get(8321) : StringLookup.StringTable.get(4625)) + StringLookup.StringTable.get(8324));
        }
        // Port and query defaults are the same entries loadEntry uses when the ProbePanel text is
        // blank.
        if (StringLookup.StringTable.get(8172).equals(selected)) {
            portField.setText(StringLookup.StringTable.get(7773));
        }
        if (StringLookup.StringTable.get(8112).equals(selected)) {
            portField.setText(StringLookup.StringTable.get(7801));
            queryField.setText(StringLookup.StringTable.get(7827));
        }
    }

    /**
     * Listeners run one after another on the calling thread in HashSet order; an exception from
     * one stops the rest.
     */
    private void fireModeChanged(ModeEvent event) {
        Iterator listeners = modeListeners.iterator();
        while (listeners.hasNext()) {
            ModeListener mode = (ModeListener)listeners.next();
            mode.modeChanged(event);
        }
    }

    /**
     * Only type, sub, scheme, count and the four address fields are toggled; comment, mode,
     * thresholds, units and scales stay editable for stored rows.
     */
    private void setInputsEnabled(boolean enabled) {
        getTypeChoice().setEnabled(enabled);
        getSubChoice().setEnabled(enabled);
        getSchemeChoice().setEnabled(enabled);
        getCountChoice().setEnabled(enabled);
        pathField.setEnabled(enabled);
        hostField.setEnabled(enabled);
        portField.setEnabled(enabled);
        queryField.setEnabled(enabled);
    }

    /**
     * Rebuilds both unit lists from the selected sub item. In each branch second-group units are
     * always offered and first-group units only in first mode, so in second mode both choices hold
     * only second-group units. The substring tests run first, so a sub item caught by one never
     * reaches the exact-name branch; a sub item matching none leaves both lists empty.
     */
    private void updateChoiceOptions() {
        getUnitChoiceA().removeAll();
        getUnitChoiceB().removeAll();
        String selected = getSubChoice().getSelectedItem();

        // subChoice always keeps at least its placeholder, so selected is not null here.
        if (selected.toLowerCase().indexOf(StringLookup.StringTable.get(7949)) >= 0 || StringLookup.StringTable.get(7957).equals(selected)) {
            addChoiceItem(StringLookup.StringTable.get(7969));
            if (getFirstOption().getState()) {
                addChoiceItem(StringLookup.StringTable.get(7977));
            }
        } else if (selected.toLowerCase().indexOf(StringLookup.StringTable.get(4347)) >= 0) {
            if (getFirstOption().getState()) {
                addChoiceItem(StringLookup.StringTable.get(7987));
                addChoiceItem(StringLookup.StringTable.get(7992));
                addChoiceItem(StringLookup.StringTable.get(7997));
                addChoiceItem(StringLookup.StringTable.get(8002));
            }
            addChoiceItem(StringLookup.StringTable.get(8008));
            addChoiceItem(StringLookup.StringTable.get(8011));
            addChoiceItem(StringLookup.StringTable.get(8014));
            addChoiceItem(StringLookup.StringTable.get(8017));
            // Default selections differ by mode: 7992 and 7997 in first mode, 8011 and 8014
            // otherwise, all of them added just above.
            getUnitChoiceA().select(getFirstOption().getState() ? StringLookup.StringTable.get(7992) : StringLookup.StringTable.get(8011));
            getUnitChoiceB().select(getFirstOption().getState() ? StringLookup.StringTable.get(7997) : StringLookup.StringTable.get(8014));
        } else if (StringLookup.StringTable.get(8023).equals(selected) || StringLookup.StringTable.get(8029).equals(selected) || StringLookup.StringTable.get(8043).equals(selected)
                || StringLookup.StringTable.get(8053).equals(selected)) {
            addChoiceItem(StringLookup.StringTable.get(8067));
            if (getFirstOption().getState()) {
                addChoiceItem(StringLookup.StringTable.get(8075));
            }
        }
    }

    /**
     * Keeps both unit choices with the same items in the same order.
     */
    private void addChoiceItem(String element) {
        getUnitChoiceA().addItem(element);
        getUnitChoiceB().addItem(element);
    }

    /**
     * Maps a scheme name, ignoring case, to a host field text; an unknown name leaves the field
     * unchanged. The texts for the first two names are markers that applyUrl maps to scheme
     * indexes 0 and 1.
     */
    private void applySchemeName(String scheme) {
        if (StringLookup.StringTable.get(10174).equalsIgnoreCase(scheme)) {
            hostField.setText(StringLookup.StringTable.get(8251));
        } else if (StringLookup.StringTable.get(8321).equalsIgnoreCase(scheme)) {
            hostField.setText(StringLookup.StringTable.get(8243));
        } else if (StringLookup.StringTable.get(10183).equalsIgnoreCase(scheme)) {
            hostField.setText(StringLookup.StringTable.get(10187));
        } else if (StringLookup.StringTable.get(10197).equalsIgnoreCase(scheme)) {
            hostField.setText(StringLookup.StringTable.get(10201));
        }
    }

    // ---- URL assembly ----

    private String composeFetchUrl(String action, String text) {
        // Joins the action, the fetcher label, the entry 19 separator, the query and the suffix.
        // Any IllegalArgumentException from validation, NumberFormatException included since it
        // extends that class, and the encoding exception are shown as errors and the method
        // returns null.
        try {
            return action + getFetcher().getLabel() + StringLookup.StringTable.get(19) + buildQueryString() + text;
        } catch (IllegalArgumentException e) {
            showMessage(null, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            showMessage(null, e.getMessage());
        }
        return null;
    }

    /**
     * All checks run before any text is assembled, so a failing check leaves no partial query and
     * its exception reaches composeFetchUrl to be shown.
     */
    private String buildQueryString() throws UnsupportedEncodingException {
        // Index 0 in both choices is the placeholder, so a real type and a real sub item must be
        // chosen.
        Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(8812), typeChoice.getSelectedIndex() >= 1);
        Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(8830), subChoice.getSelectedIndex() >= 1);
        Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(8848), getCommentField().getText().indexOf(';') == -1);
        // Outside second mode both unit choices must fall in the same group; an empty choice gives
        // a null item, which belongs to neither group, so the check fails.
        Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(8868), getSecondOption().getState() || bothInSameUnitGroup(unitChoiceA.getSelectedItem(), unitChoiceB.getSelectedItem()));
        validateInputs(typeChoice.getSelectedItem());
        // && binds tighter than ||: second mode passes, while first mode needs a numeric scale of
        // at least 1, which also keeps scaleValue from dividing by zero or a negative number.
        Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(8901),
                getSecondOption().getState() || Preconditions.isNumeric(getScaleField().getText()) && Integer.parseInt(getScaleField().getText()) >= 1);
        // validateRanges comes after the scale check because scaledMinValue and scaledMaxValue can
        // divide by the scale text.
        validateRanges();

        // Parameters follow a fixed order: type code, sub index, address, comment, mode, count
        // suffix, both units, then the scaleChoice and firstScaleChoice indexes, the last without
        // a trailing separator.
        String result = StringLookup.StringTable.get(8927) + translate(typeMap, typeChoice.getSelectedItem(), false) + StringLookup.StringTable.get(19);
        // Sub index 3 is sent as 2, since index 0 is the placeholder.
        result += StringLookup.StringTable.get(8934) + (subChoice.getSelectedIndex() - 1) + StringLookup.StringTable.get(19);
        result += buildAddressPart(typeChoice.getSelectedItem());

        String commentText = null;
        if (StringLookup.StringTable.get(8513).equalsIgnoreCase(getCommentField().getText())) {
            commentText = "";
        } else {
            // Only a changed comment is sent, URL-encoded with the charset named by entry 8958; an
            // unknown charset raises UnsupportedEncodingException.
            commentText = StringLookup.StringTable.get(8945) + URLEncoder.encode(getCommentField().getText(), StringLookup.StringTable.get(8958)) + StringLookup.StringTable.get(19);
        }
        result += commentText;

        String accessUnits = null;
        // Second mode adds the fixed text of entry 8964, first mode the scale field text.
        if (getSecondOption().getState()) {
            accessUnits = StringLookup.StringTable.get(8964);
        } else {
            accessUnits = StringLookup.StringTable.get(8984) + getScaleField().getText() + StringLookup.StringTable.get(19);
        }
        result += accessUnits;

        result += buildCountSuffix();
        // Units go out in their query form: translate searches unitMap column 1 and returns column
        // 0, and an item missing from unitMap is sent unchanged.
        result += StringLookup.StringTable.get(8998) + translate(unitMap, unitChoiceA.getSelectedItem(), true) + StringLookup.StringTable.get(19);
        result += StringLookup.StringTable.get(9009) + translate(unitMap, unitChoiceB.getSelectedItem(), true) + StringLookup.StringTable.get(19);
        result += StringLookup.StringTable.get(9020) + scaleChoice.getSelectedIndex() + StringLookup.StringTable.get(19);
        result += StringLookup.StringTable.get(9032) + firstScaleChoice.getSelectedIndex();

        return result;
    }

    /**
     * The flag is sent as 0 for flagYes and 1 for flagNo; the minimum is added whenever present,
     * the maximum only in first mode.
     */
    private String buildCountSuffix() {
        String result = StringLookup.StringTable.get(9042) + (getFlagYes().getState() ? 0 : 1) + StringLookup.StringTable.get(19);
        if (hasMin()) {
            result += StringLookup.StringTable.get(9055) + getMinField().getText() + StringLookup.StringTable.get(19);
        }
        if (getFirstOption().getState() && hasMax()) {
            result += StringLookup.StringTable.get(9074) + getMaxField().getText() + StringLookup.StringTable.get(19);
        }
        return result;
    }

    /**
     * Reads every field through the getters so the role mapping stays in one place; type 8290
     * sends the count index plus one, so the third item gives 3, and any other type, such as 8164,
     * adds nothing.
     */
    private String buildAddressPart(String type) {
        if (StringLookup.StringTable.get(8043).equals(type)) {
            return StringLookup.StringTable.get(9093) + getHostField().getText() + StringLookup.StringTable.get(19);
        }
        if (StringLookup.StringTable.get(8023).equals(type) || StringLookup.StringTable.get(8053).equals(type)) {
            return StringLookup.StringTable.get(9098) + getValueField().getText() + StringLookup.StringTable.get(19);
        }
        if (StringLookup.StringTable.get(8029).equals(type) || StringLookup.StringTable.get(8085).equals(type)) {
            return StringLookup.StringTable.get(9098) + getValueField().getText() + StringLookup.StringTable.get(9103) + getQueryValueField().getText() + StringLookup.StringTable.get(19);
        }
        if (StringLookup.StringTable.get(8172).equals(type)) {
            return StringLookup.StringTable.get(9093) + getHostField().getText() + StringLookup.StringTable.get(9109) + getValueField().getText() + StringLookup.StringTable.get(19);
        }
        if (StringLookup.StringTable.get(8112).equals(type)) {
            return StringLookup.StringTable.get(9093) + getHostField().getText() + StringLookup.StringTable.get(9109) + getValueField().getText() + StringLookup.StringTable.get(9103)
                    + getQueryValueField().getText() + StringLookup.StringTable.get(19);
        }
        if (StringLookup.StringTable.get(8290).equals(type)) {
            return StringLookup.StringTable.get(9098) + (getCountChoice().getSelectedIndex() + 1) + StringLookup.StringTable.get(19);
        }
        return "";
    }

    // looks the key up in one column of the map and returns the other column; unknown keys pass through
    private String translate(String[][] map, String key, boolean target) {
        // target true matches column 1 and returns column 0, false the reverse; matching ignores
        // case, the first matching row wins, and a null map or null key matches nothing, so the
        // key comes back unchanged.
        for (int i = 0; map != null && i < map.length; i++) {
            if (map[i][target ? 1 : 0].equalsIgnoreCase(key)) {
                return map[i][target ? 0 : 1];
            }
        }
        return key;
    }

    /**
     * && binds tighter than ||, so both units must be first-group or both second-group; a unit in
     * neither group fails.
     */
    private boolean bothInSameUnitGroup(String a, String b) {
        return isFirstUnitGroup(a) && isFirstUnitGroup(b) || isSecondUnitGroup(a) && isSecondUnitGroup(b);
    }

    /**
     * These six are the units scaleValue multiplies by 1e9, 1e6 or 1e3, or leaves as they are,
     * before dividing by the scale field.
     */
    private boolean isFirstUnitGroup(String unit) {
        return StringLookup.StringTable.get(7987).equals(unit) || StringLookup.StringTable.get(7992).equals(unit) || StringLookup.StringTable.get(7997).equals(unit)
                || StringLookup.StringTable.get(8002).equals(unit) || StringLookup.StringTable.get(7977).equals(unit) || StringLookup.StringTable.get(8075).equals(unit);
    }

    /**
     * Second-group units are multiplied by 1024-based factors or left as they are, and never
     * divided by the scale.
     */
    private boolean isSecondUnitGroup(String unit) {
        return StringLookup.StringTable.get(8008).equals(unit) || StringLookup.StringTable.get(8011).equals(unit) || StringLookup.StringTable.get(8014).equals(unit)
                || StringLookup.StringTable.get(8017).equals(unit) || StringLookup.StringTable.get(7969).equals(unit) || StringLookup.StringTable.get(8067).equals(unit);
    }

    /**
     * A blank or unparseable minimum becomes 9223372036854775807.0, so the min-over-max check
     * passes when no minimum is given.
     */
    private double scaledMinValue() {
        try {
            return scaleValue(Double.parseDouble(getMinField().getText()), getUnitChoiceA().getSelectedItem());
        } catch (NumberFormatException ex) {
            return 9223372036854775807.0D;
        }
    }

    /**
     * A blank or unparseable maximum becomes 0, so with only a minimum the check compares against
     * 0.
     */
    private double scaledMaxValue() {
        try {
            return scaleValue(Double.parseDouble(getMaxField().getText()), getUnitChoiceB().getSelectedItem());
        } catch (NumberFormatException ex) {
            return 0.0D;
        }
    }

    /**
     * Multiplies by 1e9, 1e6 or 1e3 for 7987, 7992 and 7997 and by 2^30, 2^20 or 2^10 for 8008,
     * 8011 and 8014, then divides first-group values by the scale. So 5 with 7997 and scale 10
     * gives 5 × 1000 / 10 = 500, and 2 with 8011 gives 2 × 1048576 = 2097152.
     */
    private double scaleValue(double value, String unit) {
        if (StringLookup.StringTable.get(7987).equals(unit)) {
            value *= 1.0E09D;
        } else if (StringLookup.StringTable.get(7992).equals(unit)) {
            value *= 1000000.0D;
        } else if (StringLookup.StringTable.get(7997).equals(unit)) {
            value *= 1000.0D;
        } else if (StringLookup.StringTable.get(8008).equals(unit)) {
            value *= 1.073741824E09D;
        } else if (StringLookup.StringTable.get(8011).equals(unit)) {
            value *= 1048576.0D;
        } else if (StringLookup.StringTable.get(8014).equals(unit)) {
            value *= 1024.0D;
        }

        if (isFirstUnitGroup(unit)) {
            value /= Double.parseDouble(getScaleField().getText());
        }

        return value;
    }

    /**
     * Each type tests only the fields it has, which also keeps the getters from throwing: host
     * text through IpAddress.isValidDotted, values through isValidIpv4, or isValidMac for types
     * 8053 and 8085.
     */
    private void validateInputs(String type) {
        if (StringLookup.StringTable.get(8043).equals(type) || StringLookup.StringTable.get(8172).equals(type) || StringLookup.StringTable.get(8112).equals(type)) {
            Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(9404), IpAddress.isValidDotted(getHostField().getText()));
        }
        if (StringLookup.StringTable.get(8023).equals(type) || StringLookup.StringTable.get(8172).equals(type)) {
            Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(9425), IpAddress.isValidIpv4(getValueField().getText()));
        }
        if (StringLookup.StringTable.get(8029).equals(type) || StringLookup.StringTable.get(8112).equals(type)) {
            Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(9481), IpAddress.isValidIpv4(getValueField().getText()));
            Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(9544), IpAddress.isValidIpv4(getQueryValueField().getText()));
        }
        // These two type tests ignore case while the ones above do not.
        if (StringLookup.StringTable.get(8053).equalsIgnoreCase(type)) {
            Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(9612), IpAddress.isValidMac(getValueField().getText()));
        }
        if (StringLookup.StringTable.get(8085).equalsIgnoreCase(type)) {
            Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(9671), IpAddress.isValidMac(getValueField().getText()));
            Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(9737), IpAddress.isValidMac(getQueryValueField().getText()));
        }
    }

    /**
     * Checks in order: at least one threshold, both numeric, a minimum for flagYes and a maximum
     * for flagNo, a positive minimum, in first mode a scaled minimum above the scaled maximum, and
     * a first-mode maximum not negative. So minimum 5 and maximum 3, both in 7997 with scale 10,
     * compare 500 with 300 and pass.
     */
    private void validateRanges() {
        Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(9115), hasMin() || hasMax());
        if (hasMin() && !Preconditions.isNumeric(getMinField().getText())) {
            throw new IllegalArgumentException(StringLookup.StringTable.get(9136));
        }
        if (hasMax() && !Preconditions.isNumeric(getMaxField().getText())) {
            throw new IllegalArgumentException(StringLookup.StringTable.get(9176));
        }
        if (getFlagYes().getState() && !hasMin()) {
            throw new IllegalArgumentException(StringLookup.StringTable.get(9216));
        }
        if (!getFlagYes().getState() && !hasMax()) {
            throw new IllegalArgumentException(StringLookup.StringTable.get(9244));
        }
        if (hasMin()) {
            Preconditions.checkPositive(StringLookup.StringTable.get(9272), Double.parseDouble(getMinField().getText()));
        }
        // Second mode skips the comparison; in first mode a missing minimum scores very large and
        // a missing maximum 0, so only two given values can fail it.
        Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(9313), getSecondOption().getState() || scaledMinValue() > scaledMaxValue());
        if (getFirstOption().getState() && hasMax()) {
            Preconditions.checkArgumentWithMessage(StringLookup.StringTable.get(9365), Double.parseDouble(getMaxField().getText()) >= 0.0D);
        }
    }

    // ---- helpers ----

    private void showMessage(String message, String error) {
        // Callers pass either a message or an error and null for the other.
        StatusLabels.setStatus(message, error, statusLabel);
    }

    /**
     * A threshold counts as given whenever its text is not blank, even while the field is hidden.
     */
    private boolean hasMin() {
        return !Preconditions.isBlank(minField.getText());
    }

    private boolean hasMax() {
        return !Preconditions.isBlank(maxField.getText());
    }

    // ---- access for the listener classes ----

    static final void refreshFieldsOf(SearchController controller, BaseRow service) {
        // Package-level bridges for the listener classes in this package; each forwards to a
        // private step or field of the given controller with no added logic.
        controller.refreshFields(service);
    }

    /**
     * The setters return the value they store, so a caller can record and use it in one
     * expression.
     */
    static final String setPreviousType(SearchController controller, String previousType) {
        controller.previousType = previousType;
        return previousType;
    }

    static final String getPreviousValue(SearchController controller) {
        return controller.previousValue;
    }

    static final void updateChoiceOptionsOf(SearchController controller) {
        controller.updateChoiceOptions();
    }

    static final String setPreviousValue(SearchController controller, String previousValue) {
        controller.previousValue = previousValue;
        return previousValue;
    }

    static final String getPreviousSubValue(SearchController controller) {
        return controller.previousSubValue;
    }

    static final void applySchemeNameOf(SearchController controller, String scheme) {
        controller.applySchemeName(scheme);
    }

    static final String setPreviousSubValue(SearchController controller, String previousSubValue) {
        controller.previousSubValue = previousSubValue;
        return previousSubValue;
    }

    static final void updateModeControlsOf(SearchController controller) {
        controller.updateModeControls();
    }

    static final void processTextResponseOf(SearchController controller) {
        controller.processTextResponse();
    }

    static final void processIdResponseOf(SearchController controller) {
        controller.processIdResponse();
    }

    /**
     * -1 until an entry is loaded or created.
     */
    static final int getCurrentId(SearchController controller) {
        return controller.currentId;
    }

    /**
     * Raw field accessors that bypass the type checks in getHostField, getValueField and
     * getQueryValueField.
     */
    static final TextField commentFieldOf(SearchController controller) {
        return controller.commentField;
    }

    static final TextField pathFieldOf(SearchController controller) {
        return controller.pathField;
    }

    static final TextField hostFieldOf(SearchController controller) {
        return controller.hostField;
    }

    static final TextField portFieldOf(SearchController controller) {
        return controller.portField;
    }

    static final TextField queryFieldOf(SearchController controller) {
        return controller.queryField;
    }

    static final Choice schemeChoiceOf(SearchController controller) {
        return controller.schemeChoice;
    }

    static final Label statusLabelOf(SearchController controller) {
        return controller.statusLabel;
    }

}
