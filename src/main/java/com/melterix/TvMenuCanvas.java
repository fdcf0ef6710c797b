package com.melterix;

import com.melterix.gzip.GzipInflater;
import com.melterix.text.IconItem;
import com.melterix.text.ImageItem;
import com.melterix.text.RadioButton;
import com.melterix.text.RowItem;
import com.melterix.text.ScrollList;
import com.melterix.text.TextField;
import com.melterix.text.Theme;
import com.melterix.text.ToggleItem;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main application canvas: renders the TV guide, the main and channel menus,
 * settings, channel selection, about and search screens, and runs page
 * loading and searching in a background LoaderThread.
 */
public class TvMenuCanvas extends BaseCanvas {

    // --- Navigation and guide data ---

    /** Index of the record set currently shown. */
    public int pageIndex = 0;
    private long lastKeyTime; // timestamp of last key event, for debounce
    /** Record sets or records of the current page (as byte arrays). */
    private Vector records = new Vector();
    /** Entries shown in the current list. */
    private Vector items = new Vector();
    /** Upper-case letters, position-aligned with lowerAlphabet. */
    private String upperAlphabet = "ABWGDEVZIJKLMNOPRSTUFHCQYX\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f";
    /** Lower-case letters, position-aligned with upperAlphabet. */
    private String lowerAlphabet = "abwgdevzijklmnoprstufhcqyx\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";

    // Checkbox list for channel selection screen
    private Vector channelBoxes;
    /** Index of the last available record set. */
    public int lastIndex = 0;

    private byte[] rawData;
    private byte[] pageData;
    /** Two spaces, used as an empty header entry in search results. */
    public final byte[] separator = {' ', ' '};

    static boolean firstRun = true;
    private boolean showClock = false; // if true, overlay current time (key 0)

    /** Flag that keeps the active LoaderThread alive; set false to stop it. */
    private boolean running = true;
    /** When set, a new-version notice is shown. */
    static boolean newVersionAlert = false;

    // Search parameters saved for the background search thread
    /** Search scope: 0 = current channel only, 1 = all channels. */
    private int searchScope;
    private boolean todayOnly; // only today's records when searching
    /** Toggled with key 3; keeps the current page index when the guide is reloaded. */
    public static boolean reverseOrder = false;
    private String searchQuery;

    // --- State persistence for back-navigation ---
    protected int selectedIndex; // index of menu item last selected
    protected int startIndex;    // menu item to preselect
    protected int savedSelection;
    protected int savedCursor;
    static int lastChannel;      // last chosen channel index

    private Clock clock;
    private boolean expired = false; // guide data is outdated
    private ScrollList menu = null;  // current UI list being shown

    protected int savedState; // state to restore on goBack()

    private boolean busy; // blocks menu keys while set
    /** Right soft key: back, beside the raw -12. */
    private int backKeyCode = -7;

    /** Toggled with key 1; passed to the list as its view mode. */
    public static boolean fullView = false;
    /** Saved setting 5; applySettings sets it and fillSettingValues reads it back. */
    static boolean alternateView = false;
    private int cursorMemory = 0; // saved scroll position

    // Channel name and file path arrays for the current selection
    private String[] pageNames;
    private String[] pageFiles;

    /** Main menu items. */
    private final String[] mainMenuItems = {
        "\u041a\u0430\u043d\u0430\u043b\u044b",
        "\u041f\u043e\u0438\u0441\u043a",
        "\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c",
        "\u0412\u044b\u0431\u043e\u0440 \u043a\u0430\u043d\u0430\u043b\u043e\u0432",
        "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438",
        "\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435",
        "\u0412\u044b\u0445\u043e\u0434"
    };

    /** Current screen state (bit values). */
    protected int state;
    /** Current worker action: 0 = channel guide, 1 = now on TV, 2 = search. */
    protected int action;
    /** Application version string shown on the about screen. */
    public static String version = "0.4";
    /** GMT offset string in "[+-]HHMM" format, e.g. "+0300". */
    public static String timeZone;
    /** Formatted current time string shown in the settings screen. */
    public String currentTimeText;
    /** Whether a sound is played when loading finishes. */
    public static boolean soundEnabled;
    private boolean startupMode = false;    // true when started in setup mode
    private boolean restoreCursor = false;  // restore savedCursor instead of cursorMemory
    private boolean resetCursor = false;    // reset scroll to top on next repaint
    private boolean hasSavedCursor = false; // a cursor position has been saved in pendingCursor
    private int pendingCursor;              // buffered cursor position waiting to be applied

    private String[] aboutLines = {
        "\u0412\u0435\u0440\u0441\u0438\u044f: "+version,
        "\u0410\u0432\u0442\u043e\u0440\u044b:",
        "(C) Ivan Petrov","ivanpetrov.example",
        "(C) Pavel Orlov","pavelorlov.example",
        "\u0418\u043d\u0441\u0442\u0440\u0443\u043a\u0446\u0438\u044f:",
        "tv.pavelorlov.example",
        "E-Mail:",
        "tv@pavelorlov.example",
        "\u0417\u0430\u043d\u044f\u0442\u043e \u0432 \u0445\u0440\u0430\u043d\u0438\u043b\u0438\u0449\u0435",
        "",
        "\u0412\u0441\u0435\u0433\u043e \u0432 \u0445\u0440\u0430\u043d\u0438\u043b\u0438\u0449\u0435",
        "",
        "\u0412\u0441\u0435\u0433\u043e \u043f\u0430\u043c\u044f\u0442\u0438:",
        String.valueOf(totalMemory/1024)+"Kbyte",
        "\u0421\u0432\u043e\u0431\u043e\u0434\u043d\u043e:",
        "",
        "\u0421\u043a\u0430\u0447\u0430\u043d\u043e \u0437\u0430 \u0441\u0435\u0441\u0441\u0438\u044e:",
        "",
        "\u0421\u043a\u0430\u0447\u0430\u043d\u043e \u0432\u0441\u0435\u0433\u043e:",
        "",
        " "
    };

    // --- UI widgets for each settings/dialog screen ---
    private ToggleItem okButton;
    private ToggleItem loadButton;
    private ToggleItem cancelButton;
    private RadioButton soundCheckbox;
    private RadioButton todayCheckbox;
    private TextField timeField;
    private IconItem statusLabel;

    public TvMenuCanvas() {
        clock = new Clock();
    }

    /**
     * Boots the canvas: reads persisted settings, parses the timezone, then
     * either shows the settings screen (startupMode) or starts loading the
     * current page in the background immediately.
     */
    public void startup() {
        // settingValues holds the channel, the sound flag ("1" means on) and the GMT offset in
        // slots 0 to 2. A non-numeric slot 0 or 1 makes parseInt throw NumberFormatException.
        int savedChannel = Integer.parseInt(settingValues[0]);
        lastChannel = savedChannel;
        selectedIndex = lastChannel;
        startIndex = savedChannel;
        soundEnabled = Integer.parseInt(settingValues[1]) == 1;
        timeZone = settingValues[2];
        parseTimeZone();
        // saved channel 100 means setup mode: the settings screen is opened
        if (startIndex == 100) {
            setMainMenuItems();
            startIndex = 0;
            // State 512 with menu released makes paintSettings build the settings form. worker is
            // cleared because nothing is loaded.
            state = 512;
            worker = null;
            currentTimeText = clock.formatTime() + " " +
                clock.formatDate(2, 1, 0, '.');
            startupMode = true;
            releaseMenu();
            refreshScreen();
            return;
        }
        startupMode = false;
        // A normal start shows the progress bar (state 1024) and reads the channel file on this
        // thread before the worker parses it.
        loadPageIndex();
        state = 1024;
        refreshScreen();
        loadCurrentPage();
    }

    /**
     * Releases the current ScrollList and its sub-items to free heap memory,
     * then calls System.gc().
     */
    private void releaseMenu() {
        // dispose lets the list free its items before the reference is dropped and System.gc runs.
        if (menu != null) {
            menu.dispose();
            menu = null;
        }
        System.gc();
    }

    /** Refreshes selectedCount, pageNames, and pageFiles from current enable flags. */
    private void loadPageIndex() {
        selectedCount = countSelected(channelFlags);
        pageNames = buildNameList(channelFlags);
        pageFiles = buildIndexList(channelFlags);
    }

    /** Sets the main menu strings as the current item list (pageNames, selectedCount). */
    private void setMainMenuItems() {
        selectedCount = mainMenuItems.length;
        pageNames = mainMenuItems;
    }

    /**
     * Central state transition helper. Sets drawHeight/Width to full screen,
     * shows the processing message, stops and waits for any background worker,
     * then switches to newState.
     */
    private void changeState(int newState) {
        drawHeight = screenHeight;
        drawWidth = screenWidth;
        state = 1; // temporary: paint() shows the processing message while we swap menus
        repaint();
        // serviceRepaints puts the processing message on screen before the join, which can take a
        // while.
        serviceRepaints();
        releaseMenu();
        menu = null;
        // running must be cleared before join; otherwise a worker loop would run to its end while
        // the caller waits.
        running = false;
        if ( worker != null ) {
            try {
                worker.join();
            } catch ( InterruptedException e ) {}
        }
        state = newState;
    }

    /**
     * Refreshes the about-screen memory counters: record-store totals,
     * settings size, free heap, session download bytes, and total download bytes.
     */
    private void updateMemoryInfo() {
        int recordStoreSize = sumRecordStoreSizes();
        int settingsSize = readSettingsSize();
        // Slots 11, 13, 17, 19 and 21 are the empty value lines below their labels in aboutLines.
        // Sizes over 1024 show in whole kilobytes, so 2500 becomes "2Kbyte" while exactly 1024
        // stays "1024byte". Values reach the screen only when paintAbout rebuilds the list.
        aboutLines[11] = recordStoreSize > 1024 ?
            String.valueOf(recordStoreSize / 1024)+"Kbyte" :
            String.valueOf(recordStoreSize)+"byte";
        aboutLines[13] = settingsSize > 1024 ?
            String.valueOf(settingsSize / 1024)+"Kbyte" :
            String.valueOf(settingsSize)+"byte";
        aboutLines[17] = String.valueOf(runtime.freeMemory() / 1024)+"Kbyte";
        aboutLines[19] = downloadedBytes > 1024 ?
            String.valueOf(downloadedBytes / 1024)+"Kbyte" :
            String.valueOf(downloadedBytes)+"byte";
        aboutLines[21] = savedDownloadedBytes+downloadedBytes > 1024 ?
            String.valueOf((savedDownloadedBytes+downloadedBytes) / 1024)+"Kbyte" :
            String.valueOf(savedDownloadedBytes+downloadedBytes)+"byte";
    }

    /** Loads the current-channel file synchronously then starts the channel guide worker. */
    private void loadCurrentPage() {
        loadPageFile(pageFiles[selectedIndex]);
        action = 0;
        startLoaderThread();
    }

    /** Starts the now-on-TV worker (all-channel snapshot). */
    private void startAllPagesLoad() {
        action = 1;
        startLoaderThread();
    }

    /** Switches to the search results state and starts the search worker. */
    private void startSearchLoad() {
        state = 32;
        action = 2;
        startLoaderThread();
    }

    /** Sets running=true and starts a new LoaderThread. */
    private void startLoaderThread() {
        running = true;
        worker = new LoaderThread(this);
        worker.start();
    }

    /**
     * Splits record set {@code idx} of the records Vector into the
     * items Vector and drops the current list so it is rebuilt.
     */
    private void parseRecord(int idx) {
        items = splitBytes((byte[]) records.elementAt(idx), '|');
        menu = null;
    }

    /** Returns the current time in minutes of the day. */
    private int currentTimeMinutes() {
        clock.setTargetTime(0);
        return clock.minutesOfDay();
    }

    /** Returns the current time as a formatted string. */
    private String currentTimeString() {
        clock.setTargetTime(0);
        return clock.formatTime();
    }

    /**
     * Formats the date of the clock shifted back by {@code offset} seconds.
     */
    private String formatDateBefore(int offset) {
        clock.setTargetTime(0 - offset);
        return clock.formatDate(0, 1, 2, '-');
    }

    /**
     * Validates and applies the timeZone string.
     * Accepted format: "[+-]HHMM" (5 characters, first hour digit 0-2,
     * first minute digit 0-5). Updates the Clock offset.
     */
    private void parseTimeZone() {
        String tz = timeZone;
        // On the settings screen the text being edited is checked, not the saved timeZone, so the
        // shown time follows each edit.
        if ( state == 512 ) {
            tz = timeField.getText();
        }
        // Anything other than five valid characters leaves the Clock offset unchanged. On the
        // settings screen it shows an error label in place of the time.
        if ( tz.length() == 5 ) {
            byte[] tzBytes = tz.getBytes();
            // The byte ranges test digits: '/' < c < '3' accepts 0-2, '/' < c < '6' accepts 0-5,
            // and '/' < c < ':' accepts 0-9.
            if ( (tzBytes[0] == '+' | tzBytes[0]=='-') &
                    tzBytes[1] > '/' & tzBytes[1] < '3' &
                    tzBytes[2] > '/' & tzBytes[2] < ':' &
                    tzBytes[3] > '/' & tzBytes[3] < '6' &
                    tzBytes[4] > '/' & tzBytes[4] < ':' ) {
                // tzBytes[1-2] hh, [3-4] mm -> seconds
                long seconds = ((tzBytes[1]-'0')*10 + (tzBytes[2]-'0')) * 60 +
                    ((tzBytes[3]-'0')*10 + tzBytes[4]-'0');
                // "+0300" gives (0*10+3)*60+0 = 180 minutes, i.e. 10800 seconds; "-0530" gives
                // -(5*60+30)*60 = -19800 seconds.
                seconds *= 60;
                if ( tzBytes[0] == '-' )  { seconds *= -1; }
                clock.setServerOffset(seconds);
                clock.setTargetTime(0);
                if ( state == 512 ) {
                    // Item 2 is the status label placed by paintSettings and is replaced at the
                    // same index, so the settings item order must not change.
                    menu.removeItem(2);
                    currentTimeText =
                        clock.formatTime() + " " +
                        clock.formatDate(
                            2, 1, 0, '.'
                        );
                    statusLabel = new IconItem(codec.encode(currentTimeText), 1);
                    menu.insertItem(statusLabel, 2);
                }
                return;
            }
        }
        if ( state == 512 ) {
            menu.removeItem(2);
            statusLabel = new IconItem(codec.encode("\u041d\u0435 GMT"), 1);
            menu.insertItem(statusLabel, 2);
        }
    }

    /**
     * Clears the focused flag on the current menu and resets drawHeight/Width
     * to the full screen.
     */
    private void resetMenuLayout() {
        // Both paths restore the full-screen size; only the focus flag depends on menu.
        if ( menu != null ) {
            drawHeight = screenHeight;
            drawWidth = screenWidth;
            menu.focused = false;
        }
        drawHeight = screenHeight;
        drawWidth = screenWidth;
    }

    /** Main paint dispatcher: delegates to the appropriate state painter. */
    public void paint(Graphics g) {
        try {
            switch ( state ) {
            case 0:
                paintWelcome(g);
                break;
            case 1:
                drawMessageBox( g, "TV Control", "\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0430..." );
                break;
            case 2:
                paintChannels(g);
                break;
            case 4:
                paintSearch(g);
                break;
            case 8:
                paintMessage(g, "\u0433\u043b\u0430\u0432\u043d\u043e\u0435 \u043c\u0435\u043d\u044e");
                break;
            case 16:
                paintMessage(g, "\u043a\u0430\u043d\u0430\u043b\u044b");
                break;
            case 32:
                paintNowOrSearch(g, true);
                break;
            case 64:
                paintNowOrSearch(g, false);
                break;
            case 128:
                paintAbout(g);
                break;
            case 256:
                paintChannelSelect(g);
                break;
            case 512:
                paintSettings(g);
                break;
            case 1024:
                drawProgressBar(
                    g,
                    0, drawHeight-13,
                    drawWidth-1, drawHeight-1,
                    1, 1,
                    "\u0437\u0430\u043f\u0443\u0441\u043a..."
                );
            default:
            }
            // The notice is drawn once after loading; clearing loaded keeps it off later frames.
            if ( newVersionAlert & loaded ) {
                drawMessageBox(
                    g,
                    "\u0412\u043d\u0438\u043c\u0430\u043d\u0438\u0435",
                    "\u0412\u044b\u0448\u043b\u0430 \u043d\u043e\u0432\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f"
                );
                loaded = false;
            }
            if ( showClock ) {
                drawMessageBox( g, "\u0412\u0440\u0435\u043c\u044f", currentTimeString() );
            }
        } catch ( NullPointerException e ) {}
    }

    /**
     * Draws the splash screen: resets the layout, paints 8 vertical color bars
     * and overlays centered text lines describing the guide status
     * (outdated or not loaded).
     */
    public void paintWelcome(Graphics g) {
        resetMenuLayout();
        paintBackground(g);
        int[][] bands = {
            {0xb4b4b4,0xdddddd},
            {0xffff00,0xffff99},
            {0x00ffff,0x99ffff},
            {0x00ff00,0x77ff77},
            {0xff00ff,0xff99ff},
            {0xff0000,0xff7777},
            {0x0000ff,0x7777ff},
            {0x000000,0x444444}
        };
        int count = bands.length;
        // Eight bands share the width, so 176 px gives 22 px each. The left half of each band is a
        // gradient and the right half is filled solid.
        int bandW = screenWidth / count;
        for ( int i = 0; i < count; i++ ) {
            drawGradientBar(g, i*bandW, 0, i*bandW+bandW/2, screenHeight, bands[i][1], bands[i][0]);
            g.setColor(bands[i][0]);
            g.fillRect(i*bandW+bandW/2, 0, (i+1)*bandW, screenHeight);
        }
        String[] lines = {
            "\u0422\u0435\u043b\u0435\u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0430",
            expired ? "\u0443\u0441\u0442\u0430\u0440\u0435\u043b\u0430" : "\u043d\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u0430",
            "\u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c",
            "\u0432 \u043c\u0435\u043d\u044e"
        };
        int lineCount = lines.length;
        for ( int i = 0; i < lineCount; i++ ) {
            // Lines are charWidth+2 apart, and the block starts half its height above mid-screen
            // so the text is centred.
            int y = (screenHeight / 2)-(lineCount * (charWidth+2)/2);
            byte[] buf = codec.encode(lines[i]);
            drawText(g, buf, screenWidth/2-textWidth(buf)/2, y+i*(charWidth+2), 0);
        }
    }

    /** Paints (or rebuilds) the settings screen. */
    public void paintSettings(Graphics g) {
        if ( menu == null ) {
            menu = new ScrollList(codec.encode("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438"));
            resetMenuLayout();
            menu.addItem(new IconItem(
                codec.encode("\u041a\u043e\u0440\u0440\u0435\u043a\u0446\u0438\u044f \u0432\u0440\u0435\u043c\u0435\u043d\u0438"), 1
            ));
            timeField = new TextField(5, 1);
            timeField.canvas = this;
            timeField.setText(timeZone);
            menu.addItem(timeField);
            statusLabel = new IconItem(codec.encode(currentTimeText), 1);
            // The status label must sit at index 2, after the title item and timeField, because
            // parseTimeZone replaces item 2.
            menu.insertItem(statusLabel, 2);
            menu.addItem(new IconItem(codec.encode("\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430"), 1));
            soundCheckbox = new RadioButton(codec.encode("\u0417\u0432\u0443\u043a \u0432 \u043a\u043e\u043d\u0446\u0435 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438"), false);
            soundCheckbox.checked = soundEnabled;
            soundCheckbox.alignment = 0;
            menu.addItem(soundCheckbox);
            okButton = new ToggleItem(codec.encode("\u0413\u043e\u0442\u043e\u0432\u043e"));
            menu.addItem(okButton);
            cancelButton = new ToggleItem(codec.encode("\u041e\u0442\u043c\u0435\u043d\u0430"));
            menu.addItem(cancelButton);
        }
        menu.paint(g);
    }

    /** Paints (or rebuilds) the channel-enable/disable selection screen. */
    public void paintChannelSelect(Graphics g) {
        if ( menu == null ) {
            menu = new ScrollList(
                codec.encode("\u0412\u044b\u0431\u043e\u0440 \u043a\u0430\u043d\u0430\u043b\u043e\u0432")
            );
            resetMenuLayout();
            int chCount = UiStrings.channelNames.length;
            channelBoxes = new Vector();
            for( int i = 0; i < chCount; i++ ) {
                channelBoxes.addElement(
                    new RadioButton(
                        codec.encode(UiStrings.channelNames[i]),
                        Integer.parseInt(channelFlags[i]) == 1
                    )
                );
            }
            for( int i = 0; i < chCount; i++ ) {
                menu.addItem( (RadioButton)channelBoxes.elementAt(i) );
            }
            okButton = new ToggleItem(codec.encode("\u0413\u043e\u0442\u043e\u0432\u043e"));
                menu.addItem(okButton);
            loadButton = new ToggleItem(codec.encode("\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c"));
                menu.addItem(loadButton);
            cancelButton = new ToggleItem(codec.encode("\u041e\u0442\u043c\u0435\u043d\u0430"));
                menu.addItem(cancelButton);
        }
        menu.paint(g);
    }

    /** Paints the about/info screen (all lines pre-allocated in aboutLines). */
    public void paintAbout(Graphics g) {
        if ( menu == null ) {
            menu = new ScrollList(codec.encode("\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435"));
            resetMenuLayout();
            int lineCount = aboutLines.length;
            for ( int i = 0; i < lineCount; i++ ) {
                menu.addItem( new ImageItem(
                    codec.encode(aboutLines[i]),
                    false
                ) );
            }
        }
        menu.paint(g);
    }

    /** Paints (or rebuilds) the search query input screen. */
    public void paintSearch(Graphics g) {
        if (menu == null) {
            menu = new ScrollList( codec.encode("\u041f\u043e\u0438\u0441\u043a") );
            resetMenuLayout();
            // timeField and soundCheckbox are reused here as the query field and current-channel
            // box. handleKey's back rule relies on item 0 being the query field.
            timeField = new TextField(20, 131);
            timeField.canvas = this;
            menu.addItem(timeField);
            soundCheckbox =
                new RadioButton(
                    codec.encode("\u0412 \u0442\u0435\u043a\u0443\u0449\u0435\u043c \u043a\u0430\u043d\u0430\u043b\u0435"),
                    false
                );
            soundCheckbox.alignment = 0;
            menu.addItem(soundCheckbox);
            todayCheckbox = new RadioButton(
                codec.encode("\u0422\u043e\u043b\u044c\u043a\u043e \u0441\u0435\u0433\u043e\u0434\u043d\u044f"),
                false
            );
            todayCheckbox.alignment = 0;
            menu.addItem(todayCheckbox);
            okButton = new ToggleItem(codec.encode("\u0418\u0441\u043a\u0430\u0442\u044c"));
                menu.addItem(okButton);
            cancelButton = new ToggleItem(codec.encode("\u041e\u0442\u043c\u0435\u043d\u0430"));
                menu.addItem(cancelButton);
        }
        menu.paint(g);
    }

    /** Paints the popup list of the main menu or the channel menu. */
    public void paintMessage(Graphics g, String title) {
        if ( menu == null ) {
            // Opening a popup clears running, which stops a background load loop at its next
            // check.
            running = false;
            menu = new ScrollList(codec.encode(title));

            // Each item takes a row of lineHeight+2, plus a title row. For example, 7 items with
            // lineHeight 10 give 7*12+10+4 = 98. The height is capped at half the screen plus 2.
            // The width is 12 characters or half the screen, whichever is larger.
            int totalRows = selectedCount * (lineHeight+2) + lineHeight + 3 + 1;
            int totalWidth = charWidth * 12;
            menu.focused = true;
            drawHeight = totalRows > screenHeight/2 ?
                screenHeight/2 + 1 + 1 :
                totalRows + 1;
            drawWidth = screenWidth/2 < totalWidth ?
                totalWidth :
                screenWidth/2;
            for ( int i = 0; i < selectedCount; i++ ) {
                menu.addItem( new ImageItem( codec.encode(pageNames[i]), true ) );
            }
            // startIndex may belong to the other menu; an index past the end of this list falls
            // back to the first item.
            menu.selectItem( startIndex < selectedCount ? startIndex : 0 );
        }
        menu.paint(g);
    }

    /**
     * Paints the broadcast list of the current record set for one channel.
     */
    public void paintChannels(Graphics g) {
        if ( menu == null ) {
            menu = new ScrollList(
                (byte[]) items.elementAt(0), codec.encode(pageNames[selectedIndex]),
                pageIndex, lastIndex,
                fullView, reverseOrder
            );
            resetMenuLayout();
            // On rebuild the scroll position comes from, lowest to highest priority: cursorMemory
            // (only in reverse or full view, and not after a reset to top), then savedCursor after
            // goBack, then pendingCursor from key 9. All flags are cleared here, so each applies
            // once.
            if ( (reverseOrder | fullView) & !resetCursor ) {
                menu.scrollOffset = cursorMemory;
            }
            if ( restoreCursor ) {
                menu.scrollOffset = savedCursor;
            }
            restoreCursor = false;
            resetCursor = false;
            if ( hasSavedCursor ) {
                hasSavedCursor = false;
                menu.scrollOffset = pendingCursor;
            }
            menu.focused = false;
            // Entries 0 and 1 are the record set's header, and entry 0 is passed to the list
            // above. Only entries from 2 on become rows, alternating between Theme.rowColorEven and
            // Theme.rowColorOdd.
            int itemCount = items.size() - 2; // skip 2 leading header entries
            for ( int i = 0; i < itemCount; i++ ) {
                menu.addItem(
                    new RowItem(
                        (byte[]) items.elementAt(i + 2),
                        ((i % 2) == 0 ? Theme.rowColorEven : Theme.rowColorOdd),
                        busy
                    )
                );
            }
        }
        menu.paint(g);
    }

    /**
     * Paints the search results or the now-on-TV list.
     *@param timeBased true for search results, false for the now-on-TV list.
     */
    public void paintNowOrSearch(Graphics g, boolean timeBased) {
        if ( menu == null ) {
            byte[] title = codec.encode(
                timeBased ?
                    "\u041f\u043e\u0438\u0441\u043a "+currentTimeString() :
                    "\u0421\u0435\u0439\u0447\u0430\u0441 \u043d\u0430 \u0422\u0412"
            );
            byte[] subtitle = codec.encode(
                timeBased ? searchQuery : currentTimeString()
            );
            menu = new ScrollList(
                title, subtitle,
                pageIndex,
                lastIndex,
                fullView, false
            );
            resetMenuLayout();
            if ( fullView & !resetCursor ) {
                menu.scrollOffset = cursorMemory;
            }
            if ( restoreCursor ) {
                menu.scrollOffset = savedCursor;
            }
            restoreCursor = false;
            resetCursor = false;
            if ( hasSavedCursor ) {
                hasSavedCursor = false;
                menu.scrollOffset = pendingCursor;
            }
            // Here every entry becomes a row, starting with Theme.rowColorEven at position 0.
            int itemCount = items.size();
            for ( int i = 0; i < itemCount; i++ ) {
                menu.addItem(
                    new RowItem(
                        (byte[]) items.elementAt(i),
                        ((i % 2) == 0 ? Theme.rowColorEven : Theme.rowColorOdd),
                        busy
                    )
                );
            }
        }
        menu.paint(g);
    }

    /**
     * Handles physical key press events; holding key 0 shows the clock.
     */
    protected void keyPressed(int keyCode) {
        // The clock overlay is shown only on list screens and hidden again in keyReleased.
        if ( keyCode == Canvas.KEY_NUM0 & (state & 0x31D) == 0 ) {
            showClock = true;
            repaint();
        }
        handleKey( mapKeyCode(keyCode) );
    }

    /**
     * Handles key auto-repeat events, filtering out repeats that arrive within 100 ms.
     */
    protected void keyRepeated(int keyCode) {
        // handleKey sets lastKeyTime, so repeats within 100 ms of the last handled key are
        // dropped.
        if ( (System.currentTimeMillis()-lastKeyTime) > 100 ) {
            handleKey( mapKeyCode(keyCode) );
        }
    }

    /**
     * Routes a mapped key code to the appropriate action for the current state.
     */
    void handleKey(int gameAction) {
        // State values are single bits, so masks test groups of screens. 0x31D covers 1, 4, 8, 16,
        // 256 and 512: processing, search form, both popups, channel selection and settings. 0x305
        // covers 1, 4, 256 and 512; 0x304 covers the three forms 4, 256 and 512; 0x18 covers the
        // popups 8 and 16. "(state & 0x31D) == 0" therefore means a list, welcome, about or
        // startup screen.
        if ( state != 0 ) {
            saveCursor();
        }
        lastKeyTime = System.currentTimeMillis();
        // The short-circuit matters: the welcome and loading screens build no list, and on the
        // others menu stays null until the next paint builds it.
        if ( state != 0 && menu != null && menu.handleKey(gameAction) ) {
            if ( state == 512 ) {
                parseTimeZone();
            }
            repaint();
        }
        // Only list-type screens are remembered, so goBack returns to the last guide, now-on-TV,
        // search-result or about view, never to a popup or form.
        if ( ((state & 0x31D) == 0) & menu != null ) {
            savedState = state;
            savedSelection = selectedIndex;
            savedCursor = menu.scrollOffset;
        }
        // Keys 4 or left page to the previous record set and 6 or right to the next, only in the
        // guide (state 2). The checks keep pageIndex within 0..lastIndex.
        if ( (gameAction == Canvas.KEY_NUM4 | gameAction == Canvas.LEFT) & pageIndex != 0 &
                state == 2 ) {
            // previous record set
            pageIndex--;
            parseRecord(pageIndex);
            menu = null;
            repaint();
        } else if (
            (gameAction == Canvas.KEY_NUM6 | gameAction == Canvas.RIGHT)
            & pageIndex < lastIndex & state == 2
        ) {
            // next record set
            pageIndex++;
            parseRecord(pageIndex);
            menu = null;
            repaint();
        } else if ( gameAction == Canvas.KEY_NUM5 &
                !startupMode & !busy & (state & 0x305) == 0 ) {
            // open the channel menu or choose an item in a popup menu
            if ( (state & 0x18) == 0 ) {
                // Key 5 opens the channel menu from a list view; inside a popup (state 8 or 16)
                // it selects the highlighted item. It is blocked in setup mode, while busy, on the
                // forms and on the processing screen.
                loadPageIndex();
                state = 16;
                releaseMenu();
                repaint();
            } else if ( menu != null ) {
                handleMenuSelection();
            }
        } else if (
            gameAction == Canvas.FIRE &
            !busy & (state & 0x305) == 0
        ) {
            // open the main menu or choose an item in a popup menu
            if ( (state & 0x18) == 0 ) {
                // FIRE does the same for the main menu but also works in setup mode, so settings
                // and channel selection stay reachable there.
                setMainMenuItems();
                releaseMenu();
                state = 8;
                repaint();
            } else if ( menu != null ) {
                handleMenuSelection();
            }
        } else if (
            gameAction == backKeyCode |
            gameAction == -12
        ) {
            // back
            if ( (state & 0x18) > 0 | state == 256 ) {
                goBack();
            } else if ( (state == 512) && menu != null &&
                    menu.selectedIndex != 1 ) {
                // On the settings screen item 1 is the time-zone field, and on the search form
                // item 0 is the query field. Back does not leave either screen while that field is
                // selected.
                goBack();
            } else if ( (state == 4) && menu != null &&
                    menu.selectedIndex != 0 ) {
                goBack();
            }
        } else if (
            (gameAction == Canvas.KEY_NUM5 | gameAction == Canvas.FIRE) &
            (state & 0x304) > 0 & menu != null
        ) {
            switch ( state ) {
            case 256:
                // menu.handleKey above sets these buttons checked. Each is cleared first so the
                // next key does not act on it again.
                if ( okButton.isChecked() ) {
                    okButton.setChecked(false);
                    saveChannelSelection();
                    if ( startupMode ) {
                        state = 0;
                        repaint();
                    } else {
                        goBack();
                    }
                // download selected channels
                } else if ( loadButton.isChecked() ) {
                    loadButton.setChecked(false);
                    saveChannelSelection();
                    drawHeight = screenHeight;
                    drawWidth = screenWidth;
                    menu.focused = false;
                    // The download starts only if at least one channel is enabled; the selection
                    // has been saved either way.
                    if ( hasSelectedChannels() ) {
                        fillSettingValues();
                        releaseMenu();
                        cursorMemory = 0;
                        state = 1024;
                        ((TVControl) midlet).showInfo();
                    }
                } else if ( cancelButton.isChecked() ) {
                    cancelButton.setChecked(false);
                    goBack();
                }
                break;
            case 512:
                if ( okButton.isChecked() ) {
                    okButton.setChecked(false);
                    soundEnabled = soundCheckbox.checked;
                    timeZone = timeField.getText();
                    saveAll();
                    if ( startupMode ) {
                        state = 0;
                        repaint();
                    } else {
                        goBack();
                    }
                } else if ( cancelButton.isChecked() ) {
                    cancelButton.setChecked(false);
                    goBack();
                }
                break;
            case 4:
                if ( okButton.isChecked() ) {
                    okButton.setChecked(false);
                    String searchText = timeField.getText();
                    // An empty query is ignored and the form stays open.
                    if ( searchText.length() > 0 ) {
                        // changeState stops and joins the running worker before the new search
                        // parameters are written, so the old thread never sees them.
                        // startSearchLoad then sets running back to true.
                        changeState(32);
                        searchQuery = searchText;
                        // On the search form soundCheckbox is the current-channel box. Checked
                        // gives scope 0 (lastChannel only); unchecked gives scope 1 (all
                        // channels).
                        searchScope = soundCheckbox.checked ? 0 : 1;
                        todayOnly = todayCheckbox.checked;
                        menu = null;
                        // The main menu left its item count in selectedCount; the search walks
                        // the channel list.
                        loadPageIndex();
                        startSearchLoad();
                    }
                } else if ( cancelButton.isChecked() ) {
                    cancelButton.setChecked(false);
                    goBack();
                }
                break;
            }
        } else if (
            gameAction == Canvas.KEY_NUM3 &
            (state & 0x31D) == 0
        ) {
            if ( reverseOrder ) {
                reverseOrder = false;
            } else {
                reverseOrder = true;
            }
            menu = null;
            repaint();
        } else if (
            gameAction == Canvas.KEY_NUM7 &
            (state & 0x304) == 0
        ) {
            // scroll top
            menu = null;
            // resetCursor stops the rebuilt list from reapplying cursorMemory, so it opens
            // scrolled to the top.
            resetCursor = true;
            repaint();
        } else if (
            gameAction == Canvas.KEY_NUM9 &
            (state & 0x304) == 0 & menu != null
        ) {
            // The offset is taken before menu is dropped and is applied by the next paint through
            // hasSavedCursor.
            pendingCursor = Math.max(0, menu.getScrollRange());
            menu = null;
            hasSavedCursor = true;
            repaint();
        } else if (
            gameAction == Canvas.KEY_POUND &
            (state & 0x31D) == 0
        ) {
            // exit
            saveAll();
            ((TVControl) midlet).exitApp();
        } else if (
            gameAction == Canvas.KEY_NUM1 &
            (state & 0x31D) == 0
        ) {
            if ( fullView ) {
                fullView = false;
            } else {
                fullView = true;
            }
            menu = null;
            repaint();
        }
    }

    /** Clears the clock overlay when key 0 is released. */
    protected void keyReleased(int keyCode) {
        if( keyCode == Canvas.KEY_NUM0 & (state & 0x31D) == 0 ) {
            showClock = false;
            repaint();
        }
    }

    /** Returns to the saved state, restoring its selection and scroll position. */
    public void goBack() {
        selectedIndex = savedSelection;
        loadPageIndex();
        restoreCursor = true;
        state = savedState;
        menu = null;
        repaint();
    }

    /** Stores the checkbox states of the channel selection screen and saves settings. */
    public void saveChannelSelection() {
        int chCount = UiStrings.channelNames.length;
        // paintChannelSelect builds channelBoxes in UiStrings.channelNames order, so box i maps to
        // channelFlags[i].
        for ( int i = 0; i < chCount; i++ ) {
            channelFlags[i] = ((RadioButton) channelBoxes.elementAt(i)).checked ? "1" : "0";
        }
        saveAll();
    }

    /** Acts on the item chosen in the main menu (state 8) or the channel menu (state 16). */
    public void handleMenuSelection() {
        selectedIndex = startIndex = menu.selectedIndex;
        // In the channel menu index 0 is the now-on-TV entry, so only indexes above 0 are
        // remembered as the last channel.
        if ( selectedIndex > 0 && state == 16 ) {
            lastChannel = selectedIndex;
        }
        if ( selectedIndex == 0 && state == 16 ) {
            // now on TV
            changeState(64);
            cursorMemory = 0;
            startAllPagesLoad();
        } else if ( selectedIndex == 0 && state == 8 ) {
            // channels
            if ( !startupMode ) {
                changeState(16);
                loadPageIndex();
            }
            repaint();
        } else if ( selectedIndex == 1 && state == 8 ) {
            // search
            if ( !startupMode ) {
                changeState(4);
                cursorMemory = 0;
            }
            repaint();
        } else if ( selectedIndex == 2 && state == 8 ) {
            // download
            if ( hasSelectedChannels() ) {
                drawHeight = screenHeight;
                drawWidth = screenWidth;
                menu.focused = false;
                fillSettingValues();
                releaseMenu();
                cursorMemory = 0;
                state = 1024;
                ((TVControl) midlet).showInfo();
            } else {
                // With no channel enabled, the main menu stays open.
                setMainMenuItems();
                state = 8;
                repaint();
            }
        } else if ( selectedIndex == 3 && state == 8 ) {
            // channel selection
            changeState(256);
            releaseMenu();
            repaint();
        } else if ( selectedIndex == 4 && state == 8 ) {
            // settings
            changeState(512);
            currentTimeText = currentTimeString() + " " +
                clock.formatDate(2, 1, 0, '.');
            releaseMenu();
            repaint();
        } else if ( selectedIndex == 5 && state == 8 ) {
            // about
            changeState(128);
            updateMemoryInfo();
            releaseMenu();
            repaint();
        } else if ( selectedIndex == 6 && state == 8 ) {
            // exit
            saveAll();
            ((TVControl) midlet).exitApp();
        } else if ( savedSelection == selectedIndex && savedState == 2 ) {
            // Choosing the channel already shown in the guide returns to it with its scroll
            // position instead of reloading.
            goBack();
        } else {
            // Cleared so the previous view's savedCursor is not applied to the new channel.
            restoreCursor = false;
            changeState(2);
            loadCurrentPage();
        }
    }

    /** Returns true if at least one channel is enabled. */
    public boolean hasSelectedChannels() {
        int count = 0;
        int chCount = UiStrings.channelNames.length;
        for ( int i = 0; i < chCount; i++ ) {
            if ( Integer.parseInt(channelFlags[i]) == 1 ) {
                count++;
            }
        }
        return count > 0;
    }

    /** Remembers the scroll position of the current list. */
    public void saveCursor() {
        if ( menu != null ) {
            cursorMemory = menu.scrollOffset;
        }
    }

    /** Shows the canvas on the first call, repaints afterwards. */
    public void refreshScreen() {
        // The canvas is handed to the display only on the first call; firstRun is static and stays
        // false afterwards.
        if ( firstRun ) {
            ((TVControl) midlet).showMain();
        } else {
            repaint();
        }
        firstRun = false;
    }

    /** Reads a page file and unpacks it into pageData (null if unpacking fails). */
    public void loadPageFile(String name) {
        rawData = loadRecord(name);
        try {
            if ( rawData != null ) {
                pageData = GzipInflater.decompress(rawData);
                // rawData is dropped right after inflating, so only the unpacked copy is held when
                // gc runs.
                rawData = null;
            }
        } catch ( IOException e ) {
            pageData = null;
        }
        System.gc();
    }

    /** Returns the '^'-separated segment whose key equals {@code dateKey}, or null. */
    public byte[] findRecord(byte[] data, String dateKey, int minutes) {
        byte[] result = null;
        int count = countChar(data, '^');
        for ( int i = 0; i < count; i++ ) {
            // Segments are matched by their fixed-width date key, and the first match wins.
            if ( new String(extractFixedField(data, i, '^')).equals(dateKey) ) {
                result = extractField(data, i, '^');
                break;
            }
        }
        return result;
    }

    /**
     * Returns the record of {@code segment} that is running at {@code minutes}
     * (minutes of the day), or a "not found" text.
     */
    public byte[] findNearestRecord(byte[] segment, int minutes) {
        int previousTime = 0;
        // If the very first record already starts after now, this one-byte array is returned. If
        // no later record exists, the "not found" text is returned instead.
        byte[] previous = new byte[1];
        byte[] result = codec.encode("     \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e");
        int[] digits = new int[5];
        int count = countChar(segment, '|');
        // Fields 0 to 2 of a segment are its header. Program records start at field 3, and each
        // begins with "HH:MM", so it needs at least five bytes; the segment's closing separator
        // starts no record.
        for ( int i = 3; i < count - 1; i++ ) {
            byte[] record = extractField(segment, i, '|');
            for ( int j = 0; j < 5; j++ ) {
                // Subtracting 48 ('0') turns ASCII digits into values; digits[2] is the colon and
                // is not used.
                digits[j] = record[j] - 48;
            }
            // record starts with "HH:MM"
            int time = (digits[0] * 10 + digits[1]) * 60 + digits[3] * 10 + digits[4];
            // The guide day runs from 06:00 (360 minutes) to 05:59 the next morning. The loop
            // stops at the first record that starts after now and returns the one before it, which
            // is the one running now. Before 06:00 only records also before 06:00 count. After
            // 06:00 a drop in time (crossing midnight) also stops the loop. At 20:30 (1230), with
            // records at 20:00 and 21:00, the 20:00 record is returned. At 23:30 (1410), with
            // 23:00 followed by 00:30, the drop from 1380 to 30 returns the 23:00 record.
            if ( minutes < 360 ? (time < 360 && time > minutes) : (time > minutes || previousTime > time) ) {
                result = previous;
                break;
            }
            previous = record;
            previousTime = time;
        }
        return result;
    }

    /** Loads a channel's page and collects the records matching searchQuery. */
    public void loadPage(int channel) {
        loadPageFile(pageFiles[channel]);
        // Each '^' segment is one day's record set; with todayOnly set, only the set matching
        // today's key is searched. Results pile up in items across calls, and search clears
        // items once beforehand.
        int segmentCount = countChar(pageData, '^');
        if ( todayOnly ) {
            loadMatchingRecord( segmentCount );
        } else {
            for ( int i = 0; i < segmentCount; i++ ) {
                loadRecordSet(i);
            }
        }
        pageData = null;
    }

    /** Parses one record set from pageData at {@code index} and repaints the view. */
    public void loadRecordSet(int index) {
        // records is reused as scratch space for one segment. Matches are appended to items, and
        // the screen is rebuilt after every segment, so results appear as they are found.
        records.removeAllElements();
        byte[] segment = extractField(pageData, index, '^');
        int recordCount = countChar(segment, '|');
        for ( int j = 0; j < recordCount; j++ ) {
            byte[] data = extractField(segment, j, '|');
            records.addElement(data);
        }
        segment = null;
        filterRecords(records, searchQuery);
        saveCursor();
        releaseMenu();
        refreshScreen();
    }

    /**
     * For today-only search, finds the segment that falls on today's date
     * and collects its records.
     */
    public void loadMatchingRecord(int segmentCount) {
        records.removeAllElements();
        // Before 06:00 the date key is taken 21600 seconds (6 hours) earlier, so 02:00 still
        // selects the previous day's record set.
        int offset = currentTimeMinutes() < 360 ? 21600 : 0;
        String dateKey = formatDateBefore(offset);
        for ( int i = 0; i < segmentCount & running; i++ ) {
            byte[] keyBytes = extractFixedField(pageData, i, '^');
            if ( new String(keyBytes).equals(dateKey) ) {
                loadRecordSet(i);
                break;
            }
        }
    }

    /**
     * Copies records from {@code source} into the items Vector
     * that contain {@code searchStr} (case-insensitive).
     * Progress percentage is calculated but not used.
     */
    public void filterRecords( Vector source, String searchStr ) {
        boolean headerPending = true;
        // Both the query and each record pass through upperCase, which makes the match
        // case-insensitive for Latin and Cyrillic. A query of only spaces trims to an empty
        // needle, which indexOf finds in every record.
        String needle = upperCase(searchStr.trim());
        int total = source.size();
        int progress = 0;
        for( int i = 0; i < total; i++ ) {
            byte[] recordBytes = (byte[]) source.elementAt(i);
            String text = codec.decode(recordBytes).trim();
            String transformed = upperCase(text);
            int searchIndex = transformed.indexOf(needle);
            if ( searchIndex > -1 ) {
                // The separator and entry 1 of the record set are added once per call, before the
                // first match, so sets without matches add nothing.
                if ( headerPending ) {
                    headerPending = false;
                    // empty entry and the record set's second entry as a header
                    items.addElement(separator);
                    items.addElement( source.elementAt(1) );
                }
                items.addElement( source.elementAt(i) );
            }
            if ( i % 10 == 0 ) {
                if ( i*100/total > progress ) {
                    progress = i*100/total;
                }
            }
        }
    }

    /**
     * Upper-cases letters by their position in the two alphabet strings,
     * so the search ignores case.
     */
    public String upperCase(String source) {
        String result = "";
        int length = source.length();
        for ( int i = 0; i < length; i++ ) {
            char ch = source.charAt(i);
            // A lower-case letter maps to the character at the same position in upperAlphabet, so
            // both strings must keep equal length and order. Upper-case and other characters pass
            // unchanged.
            int matchIndex = lowerAlphabet.indexOf(ch);
            if ( matchIndex > -1 ) {
                result = result + upperAlphabet.charAt(matchIndex);
            } else {
                result += ch;
            }
        }
        return result;
    }

    /** Background thread that runs the three load actions. */
    private static class LoaderThread extends Thread {

        private final TvMenuCanvas owner;

        public LoaderThread( TvMenuCanvas canvas ) {
            owner = canvas;
        }

        /**
         * Dispatches to the action selected on the owner canvas.
         */
        public void run() {
            // action is read once when the thread starts, so callers must set it before start(),
            // as startLoaderThread's callers do.
            switch ( owner.action ) {
            case 0:
                loadGuide();
                break;
            case 1:
                loadNowOnTv();
                break;
            case 2:
                search();
                break;
            default:
                break;
            }
        }

        /**
         * Collects the record sets of the current channel starting with today
         * and shows the guide.
         */
        void loadGuide() {
            boolean firstFound = true;
            boolean highlightReached = true;
            boolean startFound = false;
            if ( !owner.reverseOrder ) {
                owner.pageIndex = 0;
            }
            int minutes = owner.currentTimeMinutes();
            // Same 6-hour shift as the search, so early-morning hours belong to the previous day's
            // set.
            int offset = minutes < 360 ? 21600 : 0;
            String todayKey = owner.formatDateBefore(offset);
            owner.records.removeAllElements();
            int count = owner.countChar(owner.pageData, '^');
            for ( int i = 0; i < count & owner.running; i++ ) { 
                byte[] fixedField = owner.extractFixedField(
                    owner.pageData, i, '^'
                );
                String segmentKey = new String(fixedField);
                // Segments before the one matching today's key are skipped. From that one on,
                // every later segment is collected, so past days never enter records.
                if ( !(owner.running & (
                    segmentKey.equals(todayKey) | startFound
                ))) {
                    continue;
                }
                startFound = true;
                byte[] record = owner.extractField(owner.pageData, i, '^');
                owner.records.addElement(record);
                // lastIndex is the index of the newest collected set, size minus one.
                owner.lastIndex = owner.records.size();
                owner.lastIndex--;
                // In normal order the first matching set is parsed and shown at once while later
                // sets keep loading. The screen is refreshed for each collected set with index up
                // to 1 and for the first one beyond it. highlightReached limits parseRecord(0) to
                // one call.
                if ( firstFound & !owner.reverseOrder ) {
                    if ( i > 1 ) {
                        firstFound = false;
                    }
                    if ( highlightReached ) {
                        owner.parseRecord(0);
                    }
                    highlightReached = false;
                    owner.expired = false;
                    owner.state = 2;
                    owner.refreshScreen();
                }
            }
            // No set for today means the data is outdated; through expired the welcome screen then
            // shows the outdated text.
            if ( owner.records.size() < 1 ) {
                owner.expired = true;
                owner.state = 0;
                owner.refreshScreen();
            } else if ( owner.reverseOrder ) {
                // In reverse order nothing is shown during the loop; the kept pageIndex is parsed
                // once all sets are in.
                owner.parseRecord(owner.pageIndex);
                owner.expired = false;
                owner.state = 2;
                owner.refreshScreen();
            }
        }

        /**
         * Fetches the current broadcast for every enabled channel and stores
         * the results as a flat vector of name/record pairs.
         */
        void loadNowOnTv() {
            owner.pageIndex = 0;
            owner.lastIndex = 0;
            int minutes = owner.currentTimeMinutes();
            int offset = owner.currentTimeMinutes() < 360 ? 21600 : 0;
            String todayKey = owner.formatDateBefore(offset);

            // Index 0 is the "now" summary page itself (skip it)
            owner.items.removeAllElements();
            // running is checked between the file read, segment lookup and record lookup, so
            // changeState's join returns after at most one step.
            for ( int i=1; i< owner.selectedCount && owner.running; i++) {
                owner.loadPageFile(owner.pageFiles[i]);
                if ( !owner.running ) {
                    break;
                }
                byte[] segment =
                    owner.findRecord(
                        owner.pageData, todayKey, minutes
                    );
                if ( !owner.running ) {
                    break;
                }
                owner.pageData = null;
                byte[] record =
                    owner.findNearestRecord(segment, minutes);
                if ( !owner.running ) {
                    break;
                }
                segment = null;
                // Name and record are appended as a pair, so names land at even positions in items
                // and records at odd ones.
                owner.items.addElement(owner.codec.encode(owner.pageNames[i]));
                owner.items.addElement(record);
                owner.saveCursor();
                // The first result fully releases the processing screen's list and runs gc. Later
                // results only drop the list so it is rebuilt with one more pair.
                if ( i==1 ) {    
                    owner.releaseMenu();
                } else {
                    owner.menu = null;
                }
                owner.state = 64;
                owner.refreshScreen();
            }
        }

        /**
         * Searches one channel or all channels depending on searchScope.
         */
        void search() {
            owner.pageIndex = 0;
            owner.lastIndex = 0;
            owner.items.removeAllElements(); 
            switch ( owner.searchScope ) {
            case 0:
                // search in the current channel
                owner.loadPage(lastChannel);
                break;
            case 1:
                // search all channels
                for (
                    int pageIndex=1;
                    pageIndex < owner.selectedCount
                    & owner.running; pageIndex++
                ) {
                    // The loop variable is local and does not change owner.pageIndex; channel 0 is
                    // skipped as in loadNowOnTv.
                    owner.loadPage(pageIndex);
                }
                break;
            default:
                break;
            }
        }
    }
}
