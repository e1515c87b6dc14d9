/*
 * Returns the value, or "-" when it is null or empty.
 */
package velsadex.spv.suc.helper.util

class StringMasker {
    fun validateEmpty(value: String?): String {
        return if (value.isNullOrEmpty()) {
            "-"
        } else {
            value
        }
    }
}
