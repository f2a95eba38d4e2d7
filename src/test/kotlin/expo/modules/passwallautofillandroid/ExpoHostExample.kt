/*
 * Runs one pass across both modules and prints each step instead of asserting. It first uses the
 * storage constant, function, event and view prop. It then runs the autofill flow: log-in, a fill
 * request, the authentication activity, the result of fillWithPasswall, and log-out. The same
 * service instance and page structure are reused, so the last fill request sees the flag that
 * deleteAll cleared.
 */
package expo.modules.passwallautofillandroid

import android.app.Activity
import android.service.autofill.FillResponse
import android.view.autofill.AutofillManager.EXTRA_AUTHENTICATION_RESULT
import com.lanlevia.passwall.PasswallStorage.PasswallStorageModule
import expo.modules.kotlin.modules.ActivityProvider
import expo.modules.kotlin.modules.AppContext
import expo.modules.passwallautofillandroid.AndroidInputs.fill
import expo.modules.passwallautofillandroid.AndroidInputs.loginPage
import expo.modules.passwallautofillandroid.AndroidInputs.request
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the app's JavaScript against both Expo modules, through the stand-in host in stubs/, while
 * Robolectric plays Android. Start: mvn -B test -Dtest=ExpoHostExample
 */
@RunWith(RobolectricTestRunner::class)
class ExpoHostExample {
  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication()
    val storage = PasswallStorageModule().apply { eventListener = { name, body -> println("JS got event $name $body") } }
      .definition()
    println("PasswallStorage.PI = ${storage.constants["PI"]}")
    println("PasswallStorage.hello() = ${storage.call("hello")}")
    storage.call("setValueAsync", "hello from JS")
    val view = storage.view!!.create(app)
    print("<PasswallStorageView name=\"vault\"/> prints: ")
    storage.view!!.setProp(view, "name", "vault")

    val appActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val autofill = PasswallAutofillAndroidModule().apply {
      appContext = AppContext(app, object : ActivityProvider { override val currentActivity = appActivity })
    }.definition()
    // The fill request below gets datasets only after this flag is stored; without it the service
    // never calls back.
    autofill.call("addItemAsync", "hasLoggedIn", "true")
    val service = Robolectric.setupService(PasswallAutofillService::class.java)
    val page = loginPage("example.com")
    val datasets = fill(service, request(page))?.datasets
    println("Fill request after log-in: ${datasets?.size} dataset(s) over ${datasets?.map { it.fieldIds }}")

    // The activity starts before fillWithPasswall so that it is already waiting when the chosen
    // login arrives and can set its result intent.
    val auth = AndroidInputs.startAuthentication(page)
    println("PasswordAuthRNActivity opened ${shadowOf(auth).nextStartedActivity.dataString}")
    autofill.call("fillWithPasswall", "ann@example.com", "s3cret")
    val result = shadowOf(auth).resultIntent.getParcelableExtra<FillResponse>(EXTRA_AUTHENTICATION_RESULT)
    val dataset = result!!.datasets!!.single()
    println("Result code ${shadowOf(auth).resultCode} (RESULT_OK is ${Activity.RESULT_OK}), fills " +
      dataset.fieldIds!!.zip(dataset.fieldValues!!.map { it.textValue }))
    println("App activity finished: ${appActivity.isFinishing}")

    autofill.call("deleteAll")
    // The elvis operator prints "no response" when fill returns null, which means the service
    // never called the callback.
    println("Fill request after log-out: ${fill(service, request(page)) ?: "no response"}")
  }
}
