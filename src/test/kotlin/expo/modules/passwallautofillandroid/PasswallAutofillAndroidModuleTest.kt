/*
 * Drives PasswallAutofillAndroidModule through its definition with a chosen current activity. It
 * checks what fillWithPasswall hands the waiting authentication activity and which addItemAsync
 * values reach shared preferences.
 */
package expo.modules.passwallautofillandroid

import android.app.Activity
import android.service.autofill.FillResponse
import android.view.autofill.AutofillId
import android.view.autofill.AutofillManager.EXTRA_AUTHENTICATION_RESULT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import expo.modules.kotlin.modules.ActivityProvider
import expo.modules.kotlin.modules.AppContext
import expo.modules.passwallautofillandroid.AndroidInputs.loginPage
import expo.modules.passwallautofillandroid.AndroidInputs.startAuthentication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PasswallAutofillAndroidModuleTest {
  private val app = RuntimeEnvironment.getApplication()

  /**
   * Each call builds a fresh module whose host reports current as the current activity; null means
   * there is none.
   */
  private fun autofill(current: Activity?) = PasswallAutofillAndroidModule().apply {
    appContext = AppContext(app, object : ActivityProvider { override val currentActivity = current })
  }.definition()

  @Test
  fun fillWithPasswallReturnsTheChosenLoginAndFinishesTheCurrentActivity() {
    val waiting = startAuthentication(loginPage())
    val current = Robolectric.buildActivity(Activity::class.java).setup().get()
    autofill(current).call("fillWithPasswall", "ann", "s3cret")
    assertTrue(current.isFinishing && waiting.isFinishing)
    assertEquals(Activity.RESULT_OK, shadowOf(waiting).resultCode)
    val result = shadowOf(waiting).resultIntent.getParcelableExtra<FillResponse>(EXTRA_AUTHENTICATION_RESULT)
    val dataset = result!!.datasets!!.single()
    // Ids 1 and 2 are the username and password nodes of loginPage; search box 3 is left out.
    assertEquals(listOf(AutofillId(1), AutofillId(2)), dataset.fieldIds)
    assertEquals(listOf("ann", "s3cret"), dataset.fieldValues!!.map { it.textValue.toString() })
    // The dataset's menu presentation is inflated to check its label and that its icon has a
    // drawable.
    val item = dataset.getFieldPresentation(0)!!.apply(app, FrameLayout(app))
    assertEquals("Fill with Passwall", item.findViewById<TextView>(R.id.text)!!.text)
    assertNotNull(item.findViewById<ImageView>(R.id.icon)!!.drawable)

    val alone = startAuthentication(loginPage())
    // With no current activity, the waiting activity still ends with RESULT_OK.
    autofill(null).call("fillWithPasswall", "bob", "pw")
    assertEquals(Activity.RESULT_OK, shadowOf(alone).resultCode)
  }

  @Test
  fun addItemAsyncStoresOnlyTheLoginFlag() {
    val preferences = app.getSharedPreferences("PasswallAutofillAndroid", 0)
    // TRUE is stored as true, and yes then overwrites it. Because the next read uses true as its
    // default, that read shows false was actually written.
    autofill(null).call("addItemAsync", "hasLoggedIn", "TRUE")
    assertTrue(preferences.getBoolean("hasLoggedIn", false))
    autofill(null).call("addItemAsync", "hasLoggedIn", "yes")
    assertFalse(preferences.getBoolean("hasLoggedIn", true))
    // Any other key is ignored, so only hasLoggedIn is ever written.
    autofill(null).call("addItemAsync", "token", "true")
    assertEquals(setOf("hasLoggedIn"), preferences.all.keys)
  }
}
