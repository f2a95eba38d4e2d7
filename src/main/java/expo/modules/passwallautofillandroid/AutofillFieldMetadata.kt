package expo.modules.passwallautofillandroid

import android.app.assist.AssistStructure
import android.text.InputType
import android.view.autofill.AutofillId

class AutofillFieldMetadata(view: AssistStructure.ViewNode) {
  // An ID used to identify this field to the Android OS.
  val autofillId: AutofillId? = view.autofillId
  /**
   * Input types are compared exactly, so any extra flag (such as TYPE_TEXT_FLAG_NO_SUGGESTIONS)
   * fails the type check and leaves only the id terms to decide.
   */
  private val inputType: Int = view.inputType
  /**
   * Null ids become empty strings, so they match no term instead of failing.
   */
  private val idEntry: String = view.idEntry ?: ""
  private val idPackage: String = view.idPackage ?: ""

  // If there's a direct hint that this is a username field or looking at
  // the ID of this field contains some variant of "username"
  val isUsernameField
    get() = (inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            || valueContainsAnyTerms(idEntry, USERNAME_TERMS))
            && !valueContainsAnyTerms(idEntry, IGNORED_TERMS)
            && !valueContainsAnyTerms(idPackage, IGNORED_PACKAGE_IDS)
            && !isPasswordField

  // If there's a direct hint that this is a password field or looking at
  // the ID of this field contains some variant of "password"
  val isPasswordField
    get() = inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            || inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
            || (valueContainsAnyTerms(idEntry, PASSWORD_TERMS) && !valueContainsAnyTerms(idEntry, IGNORED_TERMS)
            && !valueContainsAnyTerms(idPackage, IGNORED_PACKAGE_IDS))

  private fun valueContainsAnyTerms(value: String, terms: Set<String>): Boolean {
    // Substring match, case-insensitive: "User_Pass" matches both "user" and "pass", and it ends
    // up a password field because isUsernameField excludes password fields.
    return terms.any { value.contains(it, ignoreCase = true) }
  }

  companion object {
    val USERNAME_TERMS =
      hashSetOf(
        "email",
        "phone",
        "username",
        "identifier",
        "login",
        "user",
        "account"

      )
    val PASSWORD_TERMS = hashSetOf(
      "password", "pass", "pwd", "passwd"
    )
    /**
     * These veto even a matching input type for usernames, but only the id-based match for
     * passwords. For example, "edit_password" with a password input type still counts as a
     * password field.
     */
    val IGNORED_TERMS = hashSetOf("search", "find", "recipient", "edit")

    // Resource packages whose fields are never treated as username or password fields
    val IGNORED_PACKAGE_IDS = hashSetOf(
      "android",
    )
  }
}
