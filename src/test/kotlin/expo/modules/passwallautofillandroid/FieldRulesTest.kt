/*
 * Pins how AutofillFieldMetadata classifies a single node and how StructureParser walks a page.
 * kind turns each classification into one word and tests username before password, so a node
 * flagged as both reads as username.
 */
package expo.modules.passwallautofillandroid

import android.text.InputType.*
import android.view.View
import android.view.autofill.AutofillId
import expo.modules.passwallautofillandroid.AndroidInputs.PASSWORD
import expo.modules.passwallautofillandroid.AndroidInputs.USERNAME
import expo.modules.passwallautofillandroid.AndroidInputs.node
import expo.modules.passwallautofillandroid.AndroidInputs.page
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FieldRulesTest {
  private fun kind(idEntry: String?, inputType: Int = 0, idPackage: String? = null) =
    AutofillFieldMetadata(node(1, idEntry, inputType, idPackage)).run {
      if (isUsernameField) "username" else if (isPasswordField) "password" else "neither"
    }

  @Test
  fun inputTypesIdTermsAndVetoes() {
    assertEquals("neither", kind(null, TYPE_CLASS_TEXT))
    assertEquals("username", kind(null, USERNAME))
    assertEquals("password", kind(null, PASSWORD))
    assertEquals("password", kind(null, TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_WEB_PASSWORD))
    // Adding the no-suggestions flag drops the username verdict of an email input type. On the
    // next line, an id entry holding EMAIL overrides a password input type that carries the same
    // flag.
    assertEquals("neither", kind(null, USERNAME or TYPE_TEXT_FLAG_NO_SUGGESTIONS))
    assertEquals("username", kind("EMAIL_field", PASSWORD or TYPE_TEXT_FLAG_NO_SUGGESTIONS))
    assertEquals("password", kind("User_Pass"))
    // A search term in the id entry vetoes even an email input type.
    assertEquals("neither", kind("search_user", USERNAME))
    assertEquals("password", kind("edit_password", PASSWORD))
    // The same id entry passes on the line above only together with the password input type, while
    // User_Pass passes alone.
    assertEquals("neither", kind("edit_password"))
    // A node whose id package is android is rejected for both id entries.
    assertEquals("neither", kind("username", idPackage = "android"))
    assertEquals("neither", kind("password", idPackage = "android"))
  }

  @Test
  fun parserWalksChildrenKeepsTextNodesAndTheLastDomain() {
    // The container has no autofill type, so it adds its domain but no field, and the parser still
    // visits its child.
    val container = node(4, webDomain = "last.com", autofillType = View.AUTOFILL_TYPE_NONE,
      children = listOf(node(1, "login", USERNAME)))
    val parser = StructureParser(page("first.com", container, node(2, "pwd", PASSWORD),
      node(5, "password", PASSWORD, autofillType = View.AUTOFILL_TYPE_LIST)))
    parser.parse()
    assertEquals("last.com", parser.webDomain)
    val fields = parser.autofillFields
    assertEquals(listOf(AutofillId(1), AutofillId(2)), fields.autofillFields.map { it.autofillId })
    assertEquals(listOf(AutofillId(1)), fields.autofillUsernames.map { it.autofillId })
    assertEquals(listOf(AutofillId(2)), fields.autofillPasswords.map { it.autofillId })
  }
}
