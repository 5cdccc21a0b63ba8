package app.util2.gesture;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of a gesture password: drawing one twice to set it ({@link #recordPattern}), or
 * checking a drawing against the stored one ({@link #verifyPattern}). A pattern is the hit cell
 * indexes (0-8) as a string of digits.
 */
public class GesturePattern {
    /** Fewest cells a pattern must join. */
    public static final int MIN_CELLS = 4;

    private String firstPattern;
    private String storedPattern;
    private String message;
    private boolean valid;
    private boolean complete;

    /** Setting: first drawing is kept, the second must repeat it; then the pattern is complete. */
    public void recordPattern(List<Integer> hitIndexList) {
        complete = false;
        if (hitIndexList == null || hitIndexList.size() < MIN_CELLS) {
            valid = false;
            message = "至少连接" + MIN_CELLS + "个点，请重新绘制";
            return;
        }
        String pattern = toPatternString(hitIndexList);
        if (firstPattern == null) {
            firstPattern = pattern;
            valid = true;
            message = "请再次绘制手势密码";
        } else if (firstPattern.equals(pattern)) {
            storedPattern = pattern;
            valid = true;
            complete = true;
            message = "手势密码设置成功";
        } else {
            firstPattern = null;
            valid = false;
            message = "与上次绘制不一致，请重新绘制";
        }
    }

    /** Checking: complete when the drawing equals the loaded pattern. */
    public void verifyPattern(List<Integer> hitIndexList) {
        String pattern = hitIndexList == null ? "" : toPatternString(hitIndexList);
        valid = storedPattern != null && storedPattern.equals(pattern);
        complete = valid;
        message = valid ? "手势密码正确" : "手势密码错误，请重新绘制";
    }

    /** The pattern to check against (null: none stored, every drawing is wrong). */
    public void loadPattern(String pattern) {
        storedPattern = pattern;
    }

    /** The set pattern, null until {@link #recordPattern} completed. */
    public String getPatternString() {
        return complete ? storedPattern : null;
    }

    public String getMessage() {
        return message;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isComplete() {
        return complete;
    }

    private static String toPatternString(List<Integer> hitIndexList) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : new ArrayList<>(hitIndexList)) {
            sb.append(i);
        }
        return sb.toString();
    }
}
