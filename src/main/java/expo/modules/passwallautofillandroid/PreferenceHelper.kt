package expo.modules.passwallautofillandroid

import android.content.Context
import android.content.SharedPreferences

object PreferenceHelper {
    private const val PERF_NAME = "PasswallAutofillAndroid"
    private const val KEY_HAS_LOGGED_IN = "hasLoggedIn"

    fun preference(context: Context): SharedPreferences {
        return context.getSharedPreferences(PERF_NAME, 0)
    }


    private inline fun SharedPreferences.editMe(operation: (SharedPreferences.Editor) -> Unit) {
        val editMe = edit()
        operation(editMe)
        editMe.apply()
    }

    var SharedPreferences.hasLoggedIn: Boolean
        get() = getBoolean(KEY_HAS_LOGGED_IN, false)
        set(value) {
            val editMe = edit()
            editMe.putBoolean(KEY_HAS_LOGGED_IN, value)
            editMe.apply()
        }

    val SharedPreferences.clearValues: Unit
        get() {
            val editMe = edit()
            editMe.clear()
            editMe.apply()
        }
}
