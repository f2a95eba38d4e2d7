/*
 * Sends fill requests for mocked pages to a Robolectric service after the module sets or clears
 * the login flag. It checks that the service answers with one authenticated dataset or never calls
 * back. The flag stored by the module decides the service's answer, so module calls must come
 * before fill.
 */
package expo.modules.passwallautofillandroid

import android.app.assist.AssistStructure
import android.text.InputType.TYPE_CLASS_TEXT
import android.view.autofill.AutofillId
import android.widget.TextView
import androidx.autofill.inline.v1.InlineSuggestionUi
import expo.modules.kotlin.modules.AppContext
import expo.modules.passwallautofillandroid.AndroidInputs.loginPage
import expo.modules.passwallautofillandroid.AndroidInputs.node
import expo.modules.passwallautofillandroid.AndroidInputs.page
import expo.modules.passwallautofillandroid.AndroidInputs.request
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PasswallAutofillServiceTest {
  private val app = RuntimeEnvironment.getApplication()
  private val service = Robolectric.setupService(PasswallAutofillService::class.java)
  /**
   * The functions used here need no current activity, so the host gets only the application
   * context.
   */
  private val autofill = PasswallAutofillAndroidModule().apply { appContext = AppContext(app) }.definition()

  private fun fill(page: AssistStructure, inline: Boolean = true) =
    AndroidInputs.fill(service, request(page, inline))

  @Test
  fun loggedInLoginPageGetsOneAuthenticatedDatasetInlineOrAsAMenuItem() {
    autofill.call("addItemAsync", "hasLoggedIn", "true")
    val dataset = fill(loginPage())!!.datasets!!.single()
    assertEquals(listOf(AutofillId(1), AutofillId(2)), dataset.fieldIds)
    // The dataset is locked behind this intent sender, so picking it opens the authentication
    // activity instead of filling the fields at once.
    assertEquals(PasswordAuthRNActivity.getPasswordListIntentSenderForResponse(app), dataset.authentication)
    // An inline request yields an inline slice, whose title and start icon are read back through
    // the androidx inline UI.
    val content = InlineSuggestionUi.fromSlice(dataset.getFieldInlinePresentation(0)!!.slice)!!
    assertEquals("Open Passwall Vault", content.title)
    assertEquals(R.drawable.passwall_icon, content.startIcon!!.resId)
    // Without the inline part, the same dataset comes back with a menu presentation.
    val menuItem = fill(loginPage(), inline = false)!!.datasets!!.single()
    assertEquals(dataset.fieldIds, menuItem.fieldIds)
    assertEquals(dataset.authentication, menuItem.authentication)
    val item = menuItem.getFieldPresentation(0)!!.apply(app, null)
    assertEquals("Open Passwall Vault", item.findViewById<TextView>(R.id.text)!!.text)
  }

  @Test
  fun answersNothingUnlessLoggedInOnALoginPage() {
    assertNull("not logged in", fill(loginPage()))
    autofill.call("addItemAsync", "hasLoggedIn", "true")
    // Even when logged in, a page without a web domain, or without username and password fields,
    // gets no callback.
    assertNull("no web domain", fill(loginPage(webDomain = null)))
    assertNull("no login fields", fill(page("example.com", node(3, "search", TYPE_CLASS_TEXT))))
  }

  @Test
  fun deleteAllLogsOut() {
    autofill.call("addItemAsync", "hasLoggedIn", "true")
    autofill.call("deleteAll")
    assertNull(fill(loginPage()))
  }
}
