// Stand-in for RequestListActivity of the Zendesk Support SDK (com.zendesk:support), which is not served.
package zendesk.support.requestlist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

/** The list of the user's support requests; the support service is not available in this build, which it says. */
class RequestListActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = "Support requests are not available in this build."
        })
    }

    class Builder {
        fun show(context: Context) {
            context.startActivity(Intent(context, RequestListActivity::class.java))
        }
    }

    companion object {
        fun builder() = Builder()
    }
}
