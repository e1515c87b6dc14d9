/*
 * Converts date strings from one SimpleDateFormat pattern to another, using the device's default
 * locale and time zone. Each converter parses the input with one formatter into epoch milliseconds
 * and formats that value with a second formatter. Blank input, or input that fails to parse, gives
 * an empty string, and the stack trace is printed. The formatters are built on each call, so an
 * instance keeps no state. getTripTime is the exception: it turns two timestamps into a duration
 * text.
 */
package velsadex.spv.suc.helper.util

import java.text.SimpleDateFormat

class ConvertDate {
    fun getDateProfile(strConvert: String): String {
        var output = ""
        // Both checks test for emptiness, so a string of spaces still reaches parse, fails there,
        // and returns "".
        if (strConvert.equals("", true) || strConvert.length == 0) return ""

        val pattern1 = "yyyy-MM-dd"
        val pattern2 = "dd MMM yyyy"
        val formatter1 = SimpleDateFormat(pattern1)
        val formatter2 = SimpleDateFormat(pattern2)

        var longConvert = 0L
        try {
            // parse reads from the start of the string and ignores any trailing text, so a
            // "yyyy-MM-dd HH:mm:ss" value also parses here and its time is dropped. The formatter
            // is lenient by default, so month 13 rolls over into the next year.
            longConvert = formatter1.parse(strConvert)!!.time
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        // "MMM" uses the default locale's short month names, so getDateSend can only read this
        // output back on a device with the same locale.
        output = formatter2.format(longConvert)
        return output
    }

    fun getDateSend(strConvert: String): String {
        var output = ""
        if (strConvert.equals("", true) || strConvert.length == 0) return ""

        val pattern1 = "dd MMM yyyy"
        val pattern2 = "yyyy-MM-dd"
        val formatter1 = SimpleDateFormat(pattern1)
        val formatter2 = SimpleDateFormat(pattern2)

        var longConvert = 0L
        try {
            longConvert = formatter1.parse(strConvert)!!.time
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        output = formatter2.format(longConvert)
        return output
    }

    fun getDate(lngConvert: Long?): String {
        val formatter1 = SimpleDateFormat("HHmm")
        // Gives the hours and minutes as four digits, for example 14:05 becomes "1405".
        return formatter1.format(lngConvert)
    }

    fun getDateShow(strConvert: String): String {
        var output = ""
        if (strConvert.equals("", true) || strConvert.length == 0) return ""

        val pattern1 = "yyyy-MM-dd HH:mm:ss"
        val pattern2 = "dd MMM yyyy, HH:mm"
        val formatter1 = SimpleDateFormat(pattern1)
        val formatter2 = SimpleDateFormat(pattern2)

        var longConvert = 0L
        try {
            longConvert = formatter1.parse(strConvert)!!.time
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        output = formatter2.format(longConvert)
        return output
    }

    fun getTripTime(strStart: String, strEnd: String): String {
        val formatter: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The zero text is returned early only when both inputs are empty. If only one is empty,
        // parse throws and the catch falls through to the same text.
        if(strStart.equals("", true) && strEnd.isEmpty()) return "0 Jam 0 Menit 0 Detik"

        try {
            val start = formatter.parse(strStart).time //Mendapatkan waktu masuk dalam miliseconds
            val end = formatter.parse(strEnd).time //Mendapatkan waktu keluar dalam miliseconds
            // With timestamps 1 h 30 min 15 s apart, diff is 5415, menit is 90 and jam is 1,
            // giving "1 Jam 30 Menit 15 Detik". If the end comes before the start, every part is
            // negative.
            val diff = (end - start) / 1000 //Mendapatkan selisih dalam detik
            val menit = diff / 60
            val jam = menit / 60
            val hari = jam / 24
            // Hours are not wrapped at 24, so a 26-hour gap shows as "26 Jam".
            return "$jam Jam ${menit % 60} Menit ${diff % 60} Detik"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "0 Jam 0 Menit 0 Detik"
    }

    fun getTimeChat(strConvert: String): String {
        var output = ""
        if (strConvert.equals("", true) || strConvert.length == 0) return ""

        val pattern1 = "yyyy-MM-dd HH:mm:ss"
        // The time is shown with a dot between hours and minutes, for example "14.05".
        val pattern2 = "HH.mm"
        val formatter1 = SimpleDateFormat(pattern1)
        val formatter2 = SimpleDateFormat(pattern2)

        var longConvert = 0L
        try {
            longConvert = formatter1.parse(strConvert)!!.time
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        output = formatter2.format(longConvert)
        return output
    }
}
