/*
 * Formats, parses and compares dates with SimpleDateFormat under the Chinese locale. Formatting
 * runs through formatDate, which formatNow and the shared DEFAULT_FORMAT feed, while the other
 * helpers build a fresh formatter from a pattern on each call. Parse failures are printed and
 * swallowed: parseDate falls back to the current time and compareMonth falls back to 0.
 * formatRelativeDay, an extension on epoch millis, sorts a timestamp by calendar day relative to
 * today and hands off to the private hour-and-minute or full date-time formatter.
 */
package app.util2

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

object DateUtils {
    /**
     * One shared instance, used as the default by formatNow and formatDate; formatMillis repeats
     * its pattern as its own fallback.
     */
    val DEFAULT_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

    /** 将时间戳转为时分 */
    private fun Long.formatTime(): String {
        // Hour and minute only, on a 24-hour clock; used for the today, yesterday and day-before
        // labels.
        val format = SimpleDateFormat("HH:mm", Locale.CHINA)
        return format.format(Date(this))
    }

    private fun Long.formatDateTime(): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        return format.format(Date(this))
    }

    @JvmStatic
    fun formatNow(format: SimpleDateFormat = DEFAULT_FORMAT): String {
        return formatDate(Date(), format)
    }

    @JvmStatic
    fun parseDate(dateString: String, pattern: String): Long {
        val format = SimpleDateFormat(pattern, Locale.CHINA)
        // Preset to now, so a failed parse returns the current time instead of throwing.
        var date = Date()
        try {
            date = format.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date.time
    }

    //比较月份前面是否大于后面  1 大于  -1 小于  0 相等
    @JvmStatic
    fun compareMonth(date1: String, date2: String): Int {
        var flag = 0
        // Only the yyyy-MM prefix is parsed, so any day or time after it is ignored; a parse
        // failure leaves flag at 0, the same result as equal months.
        val sdf = SimpleDateFormat("yyyy-MM", Locale.CHINA)
        try {
            val s1 = sdf.parse(date1)
            val s2 = sdf.parse(date2)
            flag = if (s1.time > s2.time) {
                1
            } else if (s1.time < s2.time) {
                -1
            } else {
                0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return flag
    }

    @JvmStatic
    @JvmOverloads
    fun formatDate(date: Date?, format: SimpleDateFormat = DEFAULT_FORMAT): String {
        // A null date gives an empty string rather than throwing.
        return if (date == null) "" else format.format(date)
    }

    @JvmStatic
    fun monthsBetween(fromDate: Date, toDate: Date): Long {
        val fromCal = Calendar.getInstance()
        val toCal = Calendar.getInstance()
        fromCal.time = fromDate
        toCal.time = toDate
        var fromYear = fromCal[Calendar.YEAR]
        var toYear = toCal[Calendar.YEAR]

        // Only the year and month fields count, and the day of month is ignored. Across years the
        // result is the months left after fromDate's month, plus toDate's month number, plus 12
        // for each whole year between; e.g. November to February of the next year gives (12 - 11)
        // + 2 + 0 = 3.
        val month = if (fromYear == toYear) {
            abs(fromCal[Calendar.MONTH] - toCal[Calendar.MONTH])
        } else {
            12 - (fromCal[Calendar.MONTH] + 1) +
                    (toCal[Calendar.MONTH] + 1) +
                    abs(toYear - fromYear - 1) * 12
        }

        return month.toLong()
    }

    @JvmStatic
    fun formatMillis(timeMill: Long, pattern: String?): String {
        // A null or empty pattern falls back to the same pattern as DEFAULT_FORMAT.
        val format = SimpleDateFormat(
            if(pattern.isNullOrEmpty()) "yyyy-MM-dd HH:mm:ss" else pattern,
            Locale.CHINA
        )
        return format.format(Date(timeMill))
    }

    /** 将时间戳转为 今天/昨天/前天(时分) */
    @JvmStatic
    fun Long.formatRelativeDay(): String {
        // Both ends are reduced to start-of-day millis, so only the calendar day matters. For
        // example, a time yesterday at 23:50 gives a difference of 86,400,000 ms, so days = 1 and
        // the result is "昨天 23:50". A timestamp on a later day than today gives a negative count
        // and falls to the full format.
        val startDate = DateTimeUtils.startOfDayMillis(System.currentTimeMillis())
        val endDate = DateTimeUtils.startOfDayMillis(this)
        // Calendar days between the two (rounded, as a day across a daylight-saving change is not 24 h).
        // A gap of 0, 1 or 2 gets a label plus hour and minute; anything else gets the full date and time.
        val days = ((startDate - endDate) / 86_400_000.0).roundToInt()
        return when (days) {
            0 -> "今天 ${formatTime()}"
            1 -> "昨天 ${formatTime()}"
            2 -> "前天 ${formatTime()}"
            else -> formatDateTime()
        }
    }
}
