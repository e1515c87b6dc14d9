/*
 * Reports whether the whole string matches Android's Patterns.EMAIL_ADDRESS.
 */
package velsadex.spv.suc.helper.util

import android.util.Patterns

object EmailValidator {
    fun isValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
