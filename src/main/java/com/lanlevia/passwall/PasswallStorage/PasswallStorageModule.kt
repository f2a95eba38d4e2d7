package com.lanlevia.passwall.PasswallStorage

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Exposed to JavaScript as PasswallStorage. setValueAsync stores nothing; it only echoes the given
 * string back as an onChange event. The name prop setter only prints the value and never changes
 * the view.
 */
class PasswallStorageModule : Module() {
  // Each module class must implement the definition function. The definition consists of components
  // that describes the module's functionality and behavior.
  override fun definition() = ModuleDefinition {
    // Sets the name of the module that JavaScript code will use to refer to the module. Takes a string as an argument.
    // The module will be accessible from `requireNativeModule('PasswallStorage')` in JavaScript.
    Name("PasswallStorage")

    // Sets constant properties on the module. Can take a dictionary or a closure that returns a dictionary.
    Constants(
      "PI" to Math.PI
    )

    // Defines event names that the module can send to JavaScript.
    Events("onChange")

    // Defines a JavaScript function that always returns a Promise and whose native code
    // is by default dispatched on the different thread than the JavaScript runtime runs on.
    AsyncFunction("setValueAsync") { value: String ->
      // Send an event to JavaScript.
      sendEvent("onChange", mapOf(
        "value" to value
      ))
    }

    // Defines a synchronous JavaScript function that returns its value directly.
    Function("hello") {
      "Hello world! 👋"
    }

    // Enables the module to be used as a native view. Definition components that are accepted as part of
    // the view definition: Prop, Events.
    View(PasswallStorageView::class) {
      // Defines a setter for the `name` prop.
      Prop("name") { view: PasswallStorageView, prop: String ->
        println(prop)
      }
    }
  }
}
