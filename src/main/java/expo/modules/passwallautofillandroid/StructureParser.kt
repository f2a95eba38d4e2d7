/*
 * Walks an autofill AssistStructure depth-first, from each window's root view through all of its
 * descendants. It records a web domain and collects metadata for every view whose autofill type is
 * text. Results build up in webDomain and autofillFields across calls, so a second parse adds to
 * them instead of replacing them.
 */
package expo.modules.passwallautofillandroid

import android.app.assist.AssistStructure
import android.view.View

class StructureParser(private var autofillStructure: AssistStructure? = null) {
    var webDomain: String? = null;
    val autofillFields = AutofillFieldMetadataCollection()

    fun parse(structure: AssistStructure? = autofillStructure) {
        if (structure == null) {
            return
        }
        val windowNodeCount = structure.windowNodeCount
        for (i in 0 until windowNodeCount) {
            val windowNode = structure.getWindowNodeAt(i)
            val rootNode = windowNode.rootViewNode
            parseField(rootNode)
        }
    }

    /**
     * Extract information from the AssistStructure.ViewNode. Recursively use getChildCount()
     * to extract all ViewNodes in the AssistStructure.
     */
    private fun parseField(viewNode: AssistStructure.ViewNode) {
        // A later node with a domain overwrites an earlier one, so the last domain met in
        // pre-order wins.
        if (viewNode.webDomain != null) {
            webDomain = viewNode.webDomain
        }

        if (viewNode.autofillType == View.AUTOFILL_TYPE_TEXT) {
            autofillFields.add(AutofillFieldMetadata(viewNode))
        }

        // recursively parse each view child
        val childrenSize = viewNode.childCount
        System.out.println("htmlInfo= "+ viewNode.htmlInfo +" childrenSize= "+ childrenSize);
        for (i in 0 until childrenSize) {
            val child = viewNode.getChildAt(i)
            this.parseField(child)
        }
    }

}
