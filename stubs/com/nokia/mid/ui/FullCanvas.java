// Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, which no package
// registry serves. Like the phone's own class, it is a Canvas that takes the whole
// screen, so that the soft keys reach keyPressed as -6 (left) and -7 (right).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks Nokia's KEY_SOFTKEY constants.
 */
public abstract class FullCanvas extends Canvas {
   protected FullCanvas() {
      setFullScreenMode(true);
   }
}
