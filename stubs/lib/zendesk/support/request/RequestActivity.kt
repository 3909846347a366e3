// Stand-in for RequestActivity of the Zendesk Support SDK (com.zendesk:support), which is not served.
package zendesk.support.request

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

/** One support request; the support service is not available in this build, which it says. */
class RequestActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = "Support requests are not available in this build."
        })
    }
}
