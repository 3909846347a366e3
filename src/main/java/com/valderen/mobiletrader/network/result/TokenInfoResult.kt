/*
 * Holds string-to-string data, defaulting to an empty map, and runs a TokenConfigRequest for a
 * token id with the caller's callback.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.TokenConfigRequest

class TokenInfoResult: Response() {
    var data:Map<String,String> = mapOf()
    companion object{
        fun getResponse(tokenId:String,callback: MexCallBack){
            TokenConfigRequest(tokenId).execute(callback)
        }
    }
}
