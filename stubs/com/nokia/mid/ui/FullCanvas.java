// Stand-in for the phone's built-in Nokia UI API, which no registry serves: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that covers the whole screen, with the key codes that the phone sends for its arrow and
 * soft keys.
 */
public abstract class FullCanvas extends Canvas {
    public static final int KEY_UP_ARROW = -1;
    public static final int KEY_DOWN_ARROW = -2;
    public static final int KEY_LEFT_ARROW = -3;
    public static final int KEY_RIGHT_ARROW = -4;
    /** Centre select key. */
    public static final int KEY_SOFTKEY3 = -5;
    /** Left soft key. */
    public static final int KEY_SOFTKEY1 = -6;
    /** Right soft key. */
    public static final int KEY_SOFTKEY2 = -7;

    /**
     * Commands can still be added in this stub, whereas Nokia's FullCanvas throws
     * IllegalStateException from addCommand.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
