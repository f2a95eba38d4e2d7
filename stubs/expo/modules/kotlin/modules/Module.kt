// Stand-in for Expo's modules runtime (expo.modules.kotlin), part of the Expo / React Native host,
// which can't run here. It keeps what a module defines under its names, so that the host (here the
// tests and ExpoHostExample) calls functions by name, reads constants, makes views and sets props.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Context
import android.view.View
import kotlin.reflect.KClass

interface ActivityProvider {
  val currentActivity: Activity?
}

class AppContext(val reactContext: Context? = null, val activityProvider: ActivityProvider? = null)

abstract class Module {
  var appContext = AppContext()
  /** Set by the host: receives each event that the module sends to JavaScript. */
  var eventListener: (String, Map<String, Any?>) -> Unit = { _, _ -> }

  fun sendEvent(name: String, body: Map<String, Any?>) = eventListener(name, body)

  abstract fun definition(): ModuleDefinitionData
}

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(block)

@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionData {
  var name = ""
  val constants = mutableMapOf<String, Any?>()
  val events = mutableListOf<String>()
  private val functions = mutableMapOf<String, (List<Any?>) -> Any?>()
  var view: ViewDefinition<*>? = null

  /** The host's call of a function by name with the JavaScript arguments. */
  fun call(function: String, vararg args: Any?) = functions.getValue(function)(args.toList())

  fun Name(name: String) { this.name = name }
  fun Constants(vararg pairs: Pair<String, Any?>) { constants.putAll(pairs) }
  fun Events(vararg names: String) { events.addAll(names) }
  fun Function(name: String, body: () -> Any?) = AsyncFunction(name, body)
  fun AsyncFunction(name: String, body: () -> Any?) { functions[name] = { body() } }
  fun <A> AsyncFunction(name: String, body: (A) -> Any?) { functions[name] = { body(it[0] as A) } }
  fun <A, B> AsyncFunction(name: String, body: (A, B) -> Any?) { functions[name] = { body(it[0] as A, it[1] as B) } }
  fun <V : View> View(type: KClass<V>, block: ViewDefinition<V>.() -> Unit) { view = ViewDefinition(type).apply(block) }
}

@Suppress("FunctionName", "UNCHECKED_CAST")
class ViewDefinition<V : View>(private val type: KClass<V>) {
  private val props = mutableMapOf<String, (V, Any?) -> Unit>()

  fun <T> Prop(name: String, setter: (V, T) -> Unit) { props[name] = { view, value -> setter(view, value as T) } }

  /** The host makes the view from a Context and sets its props by name. */
  fun create(context: Context): V = type.java.getConstructor(Context::class.java).newInstance(context)
  fun setProp(view: View, name: String, value: Any?) = props.getValue(name)(view as V, value)
}
