/*
 * Sorts autofill field metadata into a list of all fields plus separate username and password
 * lists, with add choosing the list for each field.
 */
package expo.modules.passwallautofillandroid

data class AutofillFieldMetadataCollection @JvmOverloads constructor(
  val autofillFields: ArrayList<AutofillFieldMetadata> = ArrayList(),
  val autofillUsernames: ArrayList<AutofillFieldMetadata> = ArrayList(),
  val autofillPasswords: ArrayList<AutofillFieldMetadata> = ArrayList(),
) {
  fun add(autofillFieldMetadata: AutofillFieldMetadata) {
    autofillFields.add(autofillFieldMetadata)

    // A field that is a username field can never also be a password field, so each field goes into
    // at most one typed list. A field that is neither stays only in autofillFields.
    if (autofillFieldMetadata.isUsernameField) {
      autofillUsernames.add(autofillFieldMetadata)
    } else if (autofillFieldMetadata.isPasswordField) {
      autofillPasswords.add(autofillFieldMetadata)
    }
  }
}
