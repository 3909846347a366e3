/*
 * Carries a nullable User as data and has no request helper of its own.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.network.model.User

class UserInfoResult:Response() {
    var data:User? = null
}
