/*
 * Adds no fields of its own; getResponse sends an UploadProofRequest built from a path and a
 * deposit id.
 */
package com.valderen.mobiletrader.network.result

import com.valderen.mobiletrader.request.UploadProofRequest

class UploadProofResult:Response() {
    companion object{
        fun getResponse(path:String,depositId:String,callback: MexCallBack){
            UploadProofRequest(path,depositId).send(callback)
        }
    }
}
