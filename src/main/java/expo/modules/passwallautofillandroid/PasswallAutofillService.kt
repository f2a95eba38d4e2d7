/*
 * Answers Android autofill requests with one dataset that opens the vault. No suggestions are
 * returned unless PreferenceHelper reports a login, the parsed structure has a web domain, and
 * username or password fields exist. The dataset fills those fields with a placeholder and is
 * guarded by an authentication intent sender from PasswordAuthRNActivity. It shows as an inline
 * suggestion when the request carries a presentation spec, and as a RemoteViews list item
 * otherwise. Save requests are ignored.
 */
package expo.modules.passwallautofillandroid

import android.graphics.BlendMode
import android.graphics.drawable.Icon
import android.os.CancellationSignal
import android.service.autofill.AutofillService
import android.service.autofill.Dataset
import android.service.autofill.FillCallback
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.service.autofill.InlinePresentation
import android.service.autofill.SaveCallback
import android.service.autofill.SaveRequest
import android.view.autofill.AutofillValue
import android.widget.RemoteViews
import android.widget.inline.InlinePresentationSpec
import androidx.autofill.inline.v1.InlineSuggestionUi

class PasswallAutofillService : AutofillService() {
  override fun onFillRequest(request: FillRequest, cancellationSignal: CancellationSignal, callback: FillCallback) {
    val hasLoggedIn =  with(PreferenceHelper) { preference(applicationContext).hasLoggedIn }
    if(!hasLoggedIn) {
      return callback.onSuccess(null)
    }
    val fillContexts = request.fillContexts
    // The last fill context holds the structure of the screen now being filled.
    val structure = fillContexts[fillContexts.size - 1].structure
    val parser = StructureParser(structure)

    parser.parse()
    val parsedStructure = parser.autofillFields
    if (parser.webDomain == null) {
      return callback.onSuccess(null)
    }
    // With no username or password candidates there is nothing to offer, so the response is null.
    if ((parsedStructure.autofillUsernames + parsedStructure.autofillPasswords).isEmpty()) {
      return callback.onSuccess(null)
    }

    // The filter removes null ids, so the later !! cannot throw.
    val fillList = parsedStructure.autofillFields.filter {
      it.autofillId != null && (it.isUsernameField || it.isPasswordField)
    }.map { it.autofillId!! }


    val builder = FillResponse.Builder()
    val sender = PasswordAuthRNActivity.getPasswordListIntentSenderForResponse(applicationContext)
    val intent = PasswordAuthRNActivity.getPasswordIntentForResponse(applicationContext)

    val inlineRequest = request.inlineSuggestionsRequest

    inlineRequest?.let {
      // Build an Inline Dataset for your app

      val inlinePresentationSpec: InlinePresentationSpec? = inlineRequest.inlinePresentationSpecs?.first()
      inlinePresentationSpec?.let {
        // Build an icon
        val icon = Icon.createWithResource(
          applicationContext,
          R.drawable.passwall_icon,
        ).apply { setTintBlendMode(BlendMode.DST) }


        // Build content for display
        val content = InlineSuggestionUi.newContentBuilder(intent).apply {
          setContentDescription("Open Passwall Vault")
          setTitle("Open Passwall Vault")
          setStartIcon(icon)
        }.build().slice

        // Build inline presentation for the response dataset

        val inlinePresentation = InlinePresentation(content, inlinePresentationSpec, false)

        val dataSet = Dataset.Builder().apply {
          fillList.forEach {
            // Every target field gets the same placeholder text. Because of setAuthentication,
            // choosing the dataset launches the sender instead of inserting these values directly.
            setValue(it, AutofillValue.forText("PLACEHOLDER"))
          }
        }.apply {
          setInlinePresentation(inlinePresentation)
          setAuthentication(sender)
        }.build()

        // This responds once on the inline path. The check below then finds a spec and skips the
        // fallback, so the callback runs only once.
        builder.addDataset(dataSet)
        callback.onSuccess(builder.build())
      }
    }
    // Keyboards without inline suggestions get the same dataset as a menu item.
    if (inlineRequest?.inlinePresentationSpecs?.first() == null) {
      // This is the fallback path, used when there is no inline request or it has no spec. It
      // builds the same placeholder dataset as a dropdown row with the icon and label.
      val presentation = RemoteViews(packageName, R.layout.autofill_service_list_item).apply {
        setTextViewText(R.id.text, "Open Passwall Vault")
        setImageViewResource(R.id.icon, R.drawable.passwall_icon)
      }
      val dataSet = Dataset.Builder(presentation).apply {
        fillList.forEach { setValue(it, AutofillValue.forText("PLACEHOLDER")) }
        setAuthentication(sender)
      }.build()
      callback.onSuccess(builder.addDataset(dataSet).build())
    }
  }

  /**
   * Nothing is saved, and the callback is never called.
   */
  override fun onSaveRequest(request: SaveRequest, callback: SaveCallback) {}
}
