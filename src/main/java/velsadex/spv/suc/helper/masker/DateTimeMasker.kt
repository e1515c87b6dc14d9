/*
 * Turns date and time strings into other formats and produces strings for the current moment.
 * Every formatter is built per call with Locale("in", "ID", "ID"), so month names follow that
 * locale. Parsing methods print the ParseException and return "" or null instead of throwing. The
 * remaining methods format Calendar.getInstance(), sometimes shifted by days or hours first.
 */
package velsadex.spv.suc.helper.masker

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateTimeMasker {
    private val ID = Locale("in", "ID", "ID")
    private val EN = Locale.ENGLISH

    /**
     * Input must match yyyy-MM-dd HH:mm:ss. The output is the unpadded day, the full locale month
     * name and the year. Unparseable input gives "".
     */
    fun rawPretty(dateRaw: String) : String {
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", ID)
        var d: Date? = null
        try {
            d = f.parse(dateRaw)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (d != null)
            SimpleDateFormat("d MMMM yyyy", ID).format(d)
        else
            ""
    }

    /**
     * source and to are SimpleDateFormat patterns. A parse failure gives "", but an invalid
     * pattern throws IllegalArgumentException, which is not caught.
     */
    fun convert(dateRaw: String, source: String, to: String) : String {
        val f = SimpleDateFormat(source, ID)
        var d: Date? = null
        try {
            d = f.parse(dateRaw)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return if (d != null)
            SimpleDateFormat(to, ID).format(d)
        else
            ""
    }

    fun lastWeek() : String {
        val f = SimpleDateFormat("yyyy-MM-dd", ID)
        val c = Calendar.getInstance()
        c.add(Calendar.DATE, -7)

        return f.format(c.time)!!
    }

    fun yesterday(day: Int) : String {
        // 0 is treated as 1, so yesterday(0) and yesterday(1) both give the previous day. A
        // negative value moves forward instead; for example, -2 gives the date two days ahead.
        val day2 = if (day == 0) 1 else day

        val f = SimpleDateFormat("yyyy-MM-dd", ID)
        val c = Calendar.getInstance()
        c.add(Calendar.DATE, -day2)

        return f.format(c.time)!!
    }

    fun today() : String {
        val f = SimpleDateFormat("yyyy-MM-dd", ID)
        val c = Calendar.getInstance()

        return f.format(c.time)!!
    }

    fun timeToday() : String {
        val f = SimpleDateFormat("HH:mm", ID)
        val c = Calendar.getInstance()

        return f.format(c.time)!!
    }

    fun timeToday(hour: Int) : String {
        val f = SimpleDateFormat("HH:mm", ID)
        val c = Calendar.getInstance()
        // Calendar.add rolls the time over midnight, and only HH:mm is shown. For example, 23:30
        // plus 2 gives 01:30.
        c.add(Calendar.HOUR, hour)

        return f.format(c.time)!!
    }

    fun createAt() : String {
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", ID)
        val c = Calendar.getInstance()

        return f.format(c.time)!!
    }

    fun generateNameJson() : String {
        // The name has second precision, so two calls in the same second produce the same name.
        val f = SimpleDateFormat("yyMMddHHmmss", ID)
        val c = Calendar.getInstance()

        return "${f.format(c.time)}.json"
    }

    fun bulanNow() : Int {
        val f = SimpleDateFormat("MM", ID)
        val c = Calendar.getInstance()

        // MM is a 1-based, zero-padded month, so toInt yields 1 through 12.
        return f.format(c.time)!!.toInt()
    }

    fun strToDate(dateRaw: String) : Date? {
        val f = SimpleDateFormat("yyyy-MM-dd", ID)
        var d: Date? = null
        try {
            d = f.parse(dateRaw)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return d
    }

    fun strToTime(dateRaw: String) : Date? {
        // Only the hour and minute are parsed. The date part of the result falls on the epoch day,
        // not today.
        val f = SimpleDateFormat("HH:mm", ID)
        var r: Date? = null
        try {
            r = f.parse(dateRaw)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return r
    }
}
