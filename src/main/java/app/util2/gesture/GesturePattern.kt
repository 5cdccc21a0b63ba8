package app.util2.gesture

/**
 * The rules of the gesture screens: setting a pattern (drawn twice, at least 4 points) and
 * checking a drawn pattern against the stored one. A pattern is stored as the string of its cell
 * indexes in drawing order, e.g. "01258".
 */
class GesturePattern {

    /** The set pattern is confirmed, or the drawn pattern matched the stored one. */
    var isComplete = false
        private set

    /** The last draw was accepted. */
    var isValid = false
        private set

    /** The hint for the last draw. */
    var message: CharSequence? = null
        private set

    private var firstDraw: String? = null
    private var pattern: String? = null

    fun getPatternString(): String? = pattern

    fun loadPattern(stored: String?) {
        pattern = stored
    }

    /** Setting: the first draw is kept, the second must repeat it. */
    fun recordPattern(hitIndexList: List<Int>) {
        val drawn = toPatternString(hitIndexList)
        if (hitIndexList.size < MIN_POINTS) {
            isValid = false
            message = "至少连接${MIN_POINTS}个点，请重新绘制"
        } else if (firstDraw == null) {
            firstDraw = drawn
            isValid = true
            message = "请再次绘制解锁图案"
        } else if (firstDraw == drawn) {
            pattern = drawn
            isValid = true
            isComplete = true
            message = "设置成功"
        } else {
            isValid = false
            message = "与上次绘制不一致，请重新绘制"
        }
    }

    /** Unlocking: only the stored pattern completes. */
    fun verifyPattern(hitIndexList: List<Int>) {
        if (!pattern.isNullOrEmpty() && pattern == toPatternString(hitIndexList)) {
            isValid = true
            isComplete = true
            message = "解锁成功"
        } else {
            isValid = false
            message = "图案错误，请重新绘制"
        }
    }

    private fun toPatternString(hitIndexList: List<Int>): String = hitIndexList.joinToString("")

    companion object {
        const val MIN_POINTS = 4
    }
}
