package expo.modules.passwallautofillandroid

import android.app.assist.AssistStructure
import android.app.assist.AssistStructure.ViewNode
import android.app.assist.AssistStructure.WindowNode
import android.content.Intent
import android.os.CancellationSignal
import android.service.autofill.FillCallback
import android.service.autofill.FillContext
import android.service.autofill.FillRequest
import android.service.autofill.FillResponse
import android.text.InputType.*
import android.util.Size
import android.view.View
import android.view.autofill.AutofillId
import android.view.autofill.AutofillManager.EXTRA_ASSIST_STRUCTURE
import android.view.inputmethod.InlineSuggestionsRequest
import android.widget.inline.InlinePresentationSpec
import org.mockito.Mockito.RETURNS_DEFAULTS
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockingDetails
import org.robolectric.Robolectric

/** Builds what Android hands the service and the activity, and calls them as Android does. */
object AndroidInputs {
  const val USERNAME = TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS
  const val PASSWORD = TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD

  fun node(
    id: Int, idEntry: String? = null, inputType: Int = 0, idPackage: String? = null, webDomain: String? = null,
    autofillType: Int = View.AUTOFILL_TYPE_TEXT, children: List<ViewNode> = listOf(),
  ): ViewNode {
    val values = mapOf(
      "getAutofillId" to AutofillId(id), "getIdEntry" to idEntry, "getInputType" to inputType,
      "getIdPackage" to idPackage, "getWebDomain" to webDomain, "getAutofillType" to autofillType,
      "getChildCount" to children.size,
    )
    return mock(ViewNode::class.java) {
      if (it.method.name == "getChildAt") children[it.getArgument(0)] else values[it.method.name] ?: RETURNS_DEFAULTS.answer(it)
    }
  }

  /** A page of one window: a root without autofill type that holds the given nodes. */
  fun page(webDomain: String?, vararg nodes: ViewNode): AssistStructure {
    val window = mock(WindowNode::class.java)
    val root = node(0, webDomain = webDomain, autofillType = View.AUTOFILL_TYPE_NONE, children = nodes.toList())
    `when`(window.rootViewNode).thenReturn(root)
    return mock(AssistStructure::class.java).also {
      `when`(it.windowNodeCount).thenReturn(1)
      `when`(it.getWindowNodeAt(0)).thenReturn(window)
    }
  }

  /** A login page: username field 1, password field 2 and a search box 3 that is neither. */
  fun loginPage(webDomain: String? = "example.com") =
    page(webDomain, node(1, "login", USERNAME), node(2, "pwd", PASSWORD), node(3, "search_box", TYPE_CLASS_TEXT))

  /** A fill request for the page; inline, it holds one presentation spec. */
  fun request(structure: AssistStructure, inline: Boolean = true): FillRequest {
    val spec = InlinePresentationSpec.Builder(Size(100, 40), Size(400, 80)).build()
    return FillRequest(1, listOf(FillContext(1, structure, AutofillId(1))), listOf(), null, 0,
      if (inline) InlineSuggestionsRequest.Builder(listOf(spec)).build() else null, null)
  }

  /** Android asks the service to fill; gives what it hands the callback, null when it never calls it. */
  fun fill(service: PasswallAutofillService, request: FillRequest): FillResponse? {
    val callback = mock(FillCallback::class.java)
    service.onFillRequest(request, CancellationSignal(), callback)
    return mockingDetails(callback).invocations.singleOrNull()?.getArgument(0)
  }

  /** Android starts the authentication activity with the page's structure. */
  fun startAuthentication(structure: AssistStructure): PasswordAuthRNActivity =
    Robolectric.buildActivity(PasswordAuthRNActivity::class.java, Intent().putExtra(EXTRA_ASSIST_STRUCTURE, structure))
      .setup().get()
}
