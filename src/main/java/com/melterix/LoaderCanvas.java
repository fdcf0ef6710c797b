/*
 * Loading screen whose worker thread fills shared BaseCanvas state before the main menu appears.
 * run loads images, derives font metrics, prerenders the header and footer, reads the channel and
 * option resources, then reads and applies stored settings. After each step repaintAndCollect
 * bumps a frame counter and forces a paint, so the progress bar drawn by paint advances step by
 * step. loadChannelData must run before applySettings, because the flag and date arrays are sized
 * from its channel count.
 */
package com.melterix;

import com.melterix.text.Theme;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoaderCanvas extends BaseCanvas implements Runnable {
    /**
     * Progress value for the bar; it rises by one per finished loading step.
     */
    private int frameCounter = 0;
    private final int threadPriority = 7;
    private String settingsText;
    private String channelFlagsText;
    private String channelDatesText;
    private int channelCount;

    public LoaderCanvas(int aColors) {
        colorCount = aColors;
        worker = new Thread(this);
        worker.setPriority(threadPriority);
    }

    /**
     * serviceRepaints blocks until the paint is done, so the bar shows each step before the next
     * one starts.
     */
    public synchronized void repaintAndCollect() {
        frameCounter++;
        repaint();
        serviceRepaints();
        System.gc();
    }

    protected void paint(Graphics g) {
        drawProgressBar(g, 0, drawHeight - 13, drawWidth - 1, drawHeight - 1, 7, frameCounter, null);
    }

    public void run() {
        try {
            // The bound makes the test "at least 262144", and only then is the splash image
            // loaded.
            if (super.totalMemory > 256L * 1024L - 1) {
                logoImage = Image.createImage("/res/splash.png");
            }
            repaintAndCollect();
            arrowImage = Image.createImage("/res/res.png");
            repaintAndCollect();
            fontImageA = Image.createImage("/res/font0.png");
            fontImageB = Image.createImage("/res/font1.png");

            // Each font image is read as a grid of 16 glyph columns by 14 rows: a 128 by 168 image
            // gives charWidth 8 and lineHeight 12, hence headerHeight 18 and footerHeight 14,
            // while lineHeight 8 would raise the footer to its minimum of 11.
            charWidth = fontImageA.getWidth() / 16;
            lineHeight = fontImageA.getHeight() / 14;
            headerHeight = lineHeight + 6;
            footerHeight = lineHeight + 2 < 11 ? 11 : lineHeight + 2;

            repaintAndCollect();

            // The header is drawn once at full width, with a light top and left edge, a dark
            // bottom and right edge and a gradient inside; the footer gets a gradient only.
            backgroundImage = Image.createImage(drawWidth, headerHeight);
            Graphics g = backgroundImage.getGraphics();
            g.setColor(0xFFEFBD);
            g.drawLine(0, 0, drawWidth, 0);
            g.drawLine(0, 0, 0, headerHeight - 1);
            g.setColor(0x846B00);
            g.drawLine(1, headerHeight - 1, drawWidth, headerHeight - 1);
            g.drawLine(drawWidth - 1, 1, drawWidth - 1, headerHeight - 1);
            drawGradientBar(g, 1, 1, drawWidth - 1, headerHeight - 2, 0xFFCC00, 0xB38F03);
            footerImage = Image.createImage(drawWidth, footerHeight);
            Graphics fg = footerImage.getGraphics();
            drawGradientBar(fg, 0, 0, drawWidth, footerHeight, 0xE3EEFE, 0x9F9BFD);
            repaintAndCollect();

            loadChannelData();
            repaintAndCollect();
            loadSettings();
            repaintAndCollect();
            applySettings();
            repaintAndCollect();
        } catch (Exception e) {
            // Any exception ends loading here, so the steps after the failing one are skipped and
            // only a message is printed.
            System.out.println("\u0435\u0431\u043e\u043c!");
        }
    }

    /**
     * Records 1 to 3 of the same store hold the general settings, the channel flags and the
     * channel dates as single strings.
     */
    public void loadSettings() {
        settingsText = loadSetting("setings", 1);
        channelFlagsText = loadSetting("setings", 2);
        channelDatesText = loadSetting("setings", 3);
    }

    public void applySettings() {
        // Index 1 is the sound flag, 3 sets loaded, 4 savedDownloadedBytes, 5 alternateView and 6
        // fullView.
        if (settingsText == null) {
            // Defaults used when no settings record could be read.
            settingValues[0] = "100";
            settingValues[1] = "0";
            settingValues[2] = "+0000";
            settingValues[3] = "1";
            settingValues[4] = "0";
            settingValues[5] = "0";
            settingValues[6] = "0";
        } else {
            // A string with fewer than six separators gets fields "0" until it has seven, so four
            // pipes become seven fields.
            while (countPipes(settingsText) < 6) {
                settingsText = new StringBuffer().append(settingsText).append("|0").toString();
            }
            settingValues = splitString(settingsText);
        }
        // The sized array is only kept when nothing is stored; otherwise the split result replaces
        // it and its length follows the stored text, not channelCount.
        channelFlags = new String[channelCount];
        if (channelFlagsText == null) {
            for (int i = 0; i < channelFlags.length; i++) {
                channelFlags[i] = "0";
            }
        } else {
            channelFlags = splitString(channelFlagsText);
        }

        channelDates = new String[channelCount];
        if (channelDatesText == null) {
            for (int i = 0; i < channelDates.length; i++) {
                channelDates[i] = "0000-00-00";
            }
        } else {
            channelDates = splitString(channelDatesText);
        }

        // Only the exact text "1" turns the flag on; any other value, including "0", turns it off.
        if (settingValues[3].equals("1")) {
            loaded = true;
        } else {
            loaded = false;
        }

        if (settingValues[5].equals("1")) {
            TvMenuCanvas.alternateView = true;
        } else {
            TvMenuCanvas.alternateView = false;
        }

        if (settingValues[6].equals("1")) {
            TvMenuCanvas.fullView = true;
        } else {
            TvMenuCanvas.fullView = false;
        }

        // A value that is not a plain integer throws NumberFormatException, which ends run through
        // its catch.
        savedDownloadedBytes = Integer.parseInt(settingValues[4]);
    }

    public void loadChannelData() {
        String channelNamesText = readResource("ch_n.ini");
        // A channel count is one more than the pipe count: "a|b|c" gives 3.
        channelCount = countPipes(channelNamesText) + 1;
        UiStrings.channelNames = new String[channelCount];
        UiStrings.channelNames = splitString(channelNamesText);
        channelNamesText = null;

        String channelIdsText = readResource("ch_id.ini");
        UiStrings.channelIds = new String[channelCount];
        UiStrings.channelIds = splitString(channelIdsText);
        channelIdsText = null;

        String[] initLines = splitString(readResource("options.ini"));
        pendingCount = Integer.parseInt(initLines[2]);

        // Each colour field is nine decimal digits, three per channel: "255128000" gives 255 << 16
        // | 128 << 8 | 0 = 0xFF8000.
        Theme.rowColorEven = Integer.parseInt(initLines[0].substring(0, 3)) << 16 |
                          Integer.parseInt(initLines[0].substring(3, 6)) << 8 |
                          Integer.parseInt(initLines[0].substring(6));

        Theme.rowColorOdd = Integer.parseInt(initLines[1].substring(0, 3)) << 16 |
                           Integer.parseInt(initLines[1].substring(3, 6)) << 8 |
                           Integer.parseInt(initLines[1].substring(6));
    }

    /**
     * Reads the whole resource in 512-byte chunks and decodes it with codec. A missing resource
     * gives a null stream, whose read throws; the exception goes to logError and whatever was read
     * so far, possibly nothing, is decoded.
     */
    private String readResource(String resourceName) {
        byte[] buffer = new byte[512];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = this.getClass().getResourceAsStream(
                    new StringBuffer().append("/res/")
                            .append(resourceName)
                            .toString());
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            logError(e);
        }
        return codec.decode(out.toByteArray());
    }

    /**
     * Empty body, so errors passed here are dropped.
     */
    public void logError(Throwable t) {
    }

}
