// Stand-in for FirebaseAnalytics of firebase-analytics, which is not served (firebase-analytics-ktx is not either).
package com.google.firebase.analytics

import android.util.Log

/** Analytics without a collector: this build sends nothing and only logs what it is given. */
class FirebaseAnalytics internal constructor() {

    fun setUserId(id: String?) {
        Log.i("FirebaseAnalytics", "user id $id (not sent: no analytics collector in this build)")
    }
}
