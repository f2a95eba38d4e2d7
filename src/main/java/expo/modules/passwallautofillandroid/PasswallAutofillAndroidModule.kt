/*
 * Bridges the JavaScript side to native autofill state: fillWithPasswall posts a FillEvent with
 * the chosen credentials on the default EventBus and then closes the current activity, while
 * addItemAsync and deleteAll write or clear values through PreferenceHelper.
 */
package expo.modules.passwallautofillandroid

import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import org.greenrobot.eventbus.EventBus

class PasswallAutofillAndroidModule : Module() {
  /**
   * requireNotNull throws IllegalArgumentException when there is no React context.
   */
  private val context: Context get() = requireNotNull(appContext.reactContext)

  override fun definition() = ModuleDefinition {
    Name("PasswallAutofillAndroid")

    AsyncFunction("fillWithPasswall") { username: String, password: String ->
      EventBus.getDefault().post(FillEvent(username = username, password = password))
      // The event is posted before the activity is finished.
      appContext.activityProvider?.currentActivity?.finish()
    }

    AsyncFunction("addItemAsync") { key: String, value: String ->
      val preference = PreferenceHelper.preference(context)
      // Only the hasLoggedIn key is stored; any other key is ignored. toBoolean gives true only
      // for "true" in any letter case, so "yes" stores false.
      when (key) {
        "hasLoggedIn" -> {
          with(PreferenceHelper) { preference.hasLoggedIn = value.toBoolean() }
        }
      }
    }

    AsyncFunction("deleteAll") {
      val preference = PreferenceHelper.preference(context)
      with(PreferenceHelper) { preference.clearValues }
    }
  }
}
