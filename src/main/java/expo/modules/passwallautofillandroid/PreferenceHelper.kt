/*
 * Keeps a login flag in a private SharedPreferences file. The flag and a clearing action are
 * exposed as extension properties on the preferences returned by preference(context).
 */
package expo.modules.passwallautofillandroid

import android.content.Context
import android.content.SharedPreferences

object PreferenceHelper {
    private const val PREF_NAME = "PasswallAutofillAndroid"
    private const val KEY_HAS_LOGGED_IN = "hasLoggedIn"

    fun preference(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }


    /**
     * Applies all edits through one editor with apply(), which writes to disk asynchronously.
     */
    private inline fun SharedPreferences.editMe(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    var SharedPreferences.hasLoggedIn: Boolean
        get() = getBoolean(KEY_HAS_LOGGED_IN, false)
        set(value) = editMe { it.putBoolean(KEY_HAS_LOGGED_IN, value) }

    /**
     * Simply reading this property removes every key in the file.
     */
    val SharedPreferences.clearValues: Unit
        get() = editMe { it.clear() }
}
