/* Stand-in for the PatternLocker library (com.github.ihsg.patternlocker), which is not served here:
 * a small working replacement with only the members the app calls. */
package com.github.ihsg.patternlocker;

import java.util.List;

/** Progress of one drawing: started, a cell added, finger lifted (the hit cell indexes), cleared. */
public interface OnPatternChangedListener {
    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    void onClear(PatternLockerView view);
}
