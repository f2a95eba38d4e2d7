/*
 * Acts as the authentication step of an autofill response. The system launches it with the assist
 * structure, which it parses for the page's web domain and text fields, and it then opens the
 * app's list screen through a custom-scheme link carrying that domain. While started, it listens
 * on the default EventBus. A FillEvent builds one dataset that puts the event's username into
 * every parsed username field and its password into every password field, then returns it as the
 * authentication result. The parse in onCreate must come before the event, because onFill reads
 * the parser's fields.
 */
package expo.modules.passwallautofillandroid

import android.app.Activity
import android.app.PendingIntent
import android.app.assist.AssistStructure
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Bundle
import android.service.autofill.Dataset
import android.service.autofill.FillResponse
import android.view.autofill.AutofillManager
import android.view.autofill.AutofillValue
import android.widget.RemoteViews

import androidx.activity.ComponentActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PasswordAuthRNActivity : ComponentActivity() {

    companion object {
        /**
         * Wraps a launch of this activity as an IntentSender. Request code 0 with
         * FLAG_UPDATE_CURRENT means repeated calls reuse and refresh one pending intent.
         */
        internal fun getPasswordListIntentSenderForResponse(context: Context): IntentSender {
            return PendingIntent.getActivity(
                    context, 0, Intent(context, PasswordAuthRNActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
                    .intentSender
        }

        /**
         * Gives the same pending intent as above, without unwrapping it to an IntentSender.
         */
        internal fun getPasswordIntentForResponse(context: Context): PendingIntent {
            return PendingIntent.getActivity(
                    context, 0, Intent(context, PasswordAuthRNActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private var parser = StructureParser()

    @Subscribe
    fun onMessageEvent(event: FillEvent) {
        onFill(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val structure = intent.getParcelableExtra<AssistStructure>(
            AutofillManager.EXTRA_ASSIST_STRUCTURE
        )
        // A launch without a structure has nothing to fill, so the result is reported as
        // cancelled.
        if (structure == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }

        parser.parse(structure)

        val domain = parser.webDomain
        if(domain == null) return;



        //open passwall
        val customProtocolName = "passwall"
        // The domain is URI-encoded so characters such as & or ? cannot break the query; for
        // example, example.com yields autofill_list?domain=example.com.
        val url = "$customProtocolName://autofill_list?domain=${Uri.encode(domain)}"

        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            finish();
        }
        // Registering lets onMessageEvent receive FillEvent objects posted on the default bus.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy()
    }

    private fun onFill(event: FillEvent) {
        val fields = parser.autofillFields

        val remoteView = RemoteViews(packageName, R.layout.autofill_service_list_item)
        remoteView.setTextViewText(R.id.text, "Fill with Passwall")
        remoteView.setImageViewResource(R.id.icon, R.drawable.passwall_icon)

        val datasetBuilder = Dataset.Builder(remoteView)

        // Fields whose autofillId is null are skipped.
        for (username in fields.autofillUsernames) {
            username.autofillId?.let { datasetBuilder.setValue(it, AutofillValue.forText(event.username)) }
        }

        for (password in fields.autofillPasswords) {
            password.autofillId?.let { datasetBuilder.setValue(it, AutofillValue.forText(event.password)) }
        }

        val dataset = datasetBuilder.build()
        val fillResponse = FillResponse.Builder().addDataset(dataset).build()

        val replyIntent = Intent()
        replyIntent.putExtra(
                AutofillManager.EXTRA_AUTHENTICATION_RESULT,
                fillResponse
        )
        setResult(Activity.RESULT_OK, replyIntent)
        finish()
    }
}
