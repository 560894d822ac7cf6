// Stand-in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), which no registry serves:
// a MIDP Canvas that asks for full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, addCommand here does not throw.
 */
public abstract class FullCanvas extends Canvas {
    public FullCanvas() {
        setFullScreenMode(true);
    }
}
