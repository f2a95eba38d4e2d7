/*
 * Starts PasswordAuthRNActivity as Android would and checks the link it opens for the page's
 * domain, and how it ends when there is no structure.
 */
package expo.modules.passwallautofillandroid

import android.app.Activity
import expo.modules.passwallautofillandroid.AndroidInputs.loginPage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PasswordAuthRNActivityTest {
  @Test
  fun opensTheVaultListForTheEncodedDomain() {
    val activity = AndroidInputs.startAuthentication(loginPage("my site.com&x=1"))
    // Space, ampersand and equals in the domain are percent-encoded, so they cannot split the
    // link's query string.
    assertEquals("passwall://autofill_list?domain=my%20site.com%26x%3D1", shadowOf(activity).nextStartedActivity.dataString)
  }

  @Test
  fun cancelsWithoutAStructure() {
    val activity = Robolectric.buildActivity(PasswordAuthRNActivity::class.java).setup().get()
    assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    assertTrue(activity.isFinishing)
  }
}
