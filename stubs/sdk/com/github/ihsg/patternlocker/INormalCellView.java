/* Stand-in for the PatternLocker library (com.github.ihsg.patternlocker), which is not served here:
 * a small working replacement with only the members the app calls. */
package com.github.ihsg.patternlocker;

import android.graphics.Canvas;

/** Paints a cell not (yet) hit. */
public interface INormalCellView {
    void draw(Canvas canvas, CellBean cellBean);
}
