/*
 * Checks, through calls on the module definition, that PasswallStorageModule has a PI constant and
 * a hello function, and that setValueAsync sends an onChange event. It also checks that its view
 * prints the name prop to standard output.
 */
package com.lanlevia.passwall.PasswallStorage

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class PasswallStorageModuleTest {
  private val events = mutableListOf<Pair<String, Map<String, Any?>>>()
  /**
   * sendEvent reads eventListener each time it runs, so this recorder collects every event the
   * module sends as a name and body pair, in the order sent.
   */
  private val storage = PasswallStorageModule().apply { eventListener = { name, body -> events += name to body } }
    .definition()

  @Test
  fun constantFunctionAndEvent() {
    assertEquals(Math.PI, storage.constants["PI"])
    assertEquals("Hello world! 👋", storage.call("hello"))
    storage.call("setValueAsync", "saved")
    assertEquals(listOf("onChange" to mapOf("value" to "saved")), events)
  }

  @Test
  fun viewPrintsItsNameProp() {
    val view = storage.view!!.create(RuntimeEnvironment.getApplication())
    val out = ByteArrayOutputStream()
    val stdout = System.out
    // Standard output is swapped for a buffer only around setProp, so the trimmed buffer holds
    // just what the name setter printed.
    System.setOut(PrintStream(out, true))
    storage.view!!.setProp(view, "name", "vault")
    System.setOut(stdout)
    assertEquals("vault", out.toString().trim())
  }
}
