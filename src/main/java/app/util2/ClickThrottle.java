/*
 * Detects repeated taps within a time window, using one shared record of the last accepted tap and
 * its id. Each public check delegates to checkRapidTap with either a 3000 ms or a 500 ms window.
 * The no-id variants use -1 as their id.
 */
package app.util2;

/**
 * 快速连击检测工具
 */
public class ClickThrottle {
    public static long lastTapTime = 0;
    public static long defaultInterval = 3000;
    public static int lastTapId = -1;

    /** 3秒快速连击检测 */
    public static boolean isRapidTap() {
        return checkRapidTap(-1, defaultInterval);
    }

    /** 0.5秒快速连击检测 */
    public static boolean isRapidTapShort() {
        return checkRapidTap(-1, 500);
    }

    /** 按ID隔离的快速连击检测 */
    public static boolean isFastClick(int id) {
        return checkRapidTap(id, defaultInterval);
    }

    /** 按ID隔离的短时间快速连击检测 */
    public static boolean isRapidTapShortForId(int id) {
        return checkRapidTap(id, 500);
    }

    public static boolean checkRapidTap(int id, long interval) {
        long now = System.currentTimeMillis();
        long prev = lastTapTime;
        int prevId = lastTapId;
        // A tap counts as rapid only if its id matches the stored id and it falls inside the
        // window. A rapid tap leaves the stored time untouched, so the window runs from the last
        // accepted tap. Example: id 5 accepted at 1000, then id 5 at 2500 with a 3000 window gives
        // true; at 4200 it gives false and is recorded. Any tap with a different id resets the
        // record.
        if (prevId == id && prev > 0 && now - prev < interval) {
            return true;
        }
        lastTapTime = now;
        lastTapId = id;
        return false;
    }
}
