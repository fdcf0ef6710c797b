/*
 * MIDlet entry point that first shows a LoaderCanvas and, once the loader's worker thread has
 * ended, builds the main menu canvas and starts it. The other public methods switch the shown
 * screen, react to the end of loading or exit; showMain and finishLoading need mainForm, which
 * stays null until that waiting thread has set it.
 */
package com.melterix;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TVControl extends MIDlet {

    private Display display = Display.getDisplay(this);
    private TvMenuCanvas mainForm;
    private DownloadCanvas downloadScreen;

    public void startApp() {
        BaseCanvas.midlet = this;
        int colors = display.numColors();
        final BaseCanvas loaderScreen = new LoaderCanvas(colors);
        display.setCurrent(loaderScreen);
        loaderScreen.worker.start();

        // startApp returns at once, so the event thread stays free to paint the loader, whose
        // worker waits in serviceRepaints for those paints.
        new Thread() {
            public void run() {
                try {
                    loaderScreen.worker.join();
                } catch (InterruptedException ignored) {
                }
                // Built only after join, so the menu sees the settings and channel arrays that the
                // loader filled.
                mainForm = new TvMenuCanvas();
                mainForm.startup();
            }
        }.start();

    }

    public void showMain() {
        display.setCurrent(mainForm);
    }

    public void finishLoading() {
        // Index 1 is the sound flag; the sound plays only when it parses to 1.
        if (Integer.parseInt(BaseCanvas.settingValues[1])==1){
            AlertType.INFO.playSound(display);
        }
        TvMenuCanvas.firstRun = true;
        // Stored back into the shared settings array before the menu restarts.
        BaseCanvas.settingValues[0] = "1";
        mainForm.startup();

    }

    /**
     * Each call creates a fresh DownloadCanvas.
     */
    public void showInfo() {
        display.setCurrent(new DownloadCanvas());
    }

    public void exitApp() {
        destroyApp(false);
        notifyDestroyed();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
