/*
 * Creates a buy-crypto order from a chosen Channel. The parameters copy the channel's quote,
 * amount, fee and network fields and add the session user's email. send stores the callback and
 * expects a ChannelPayResult. The channel and user are read when the parameters are built, not
 * when the request is constructed.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.network.model.Channel
import com.valderen.mobiletrader.network.result.ChannelPayResult
import com.valderen.mobiletrader.network.result.MexCallBack

/**
 * 创建购买加密货币订单
 */
class CreateBuyCryptoOrderRequest(private val channel: Channel) : ApiRequest() {


    override fun getEndpoint(): String {
        return "/rest/v1/createBuyCryptoOrder"
    }

    override fun getHttpMethod(): Int {
        return 1
    }

    override fun getRawParams(): MutableMap<String, String> {
        return super.getRawParams().apply {
            // A missing email or acceptor is sent as an empty string rather than left out.
            put("email", AppSession.instance.user.email ?: "")
            put("acceptor", channel.acceptor ?: "")
            put("fiatCurrency", channel.fiatCurrency)
            put("cryptoCurrency", channel.cryptoCurrency)
            put("paymentMethodId", channel.paymentMethod)
            // Numeric amounts and fees are turned into text with toString.
            put("fiatAmount", channel.fiatAmount.toString())
            put("network", channel.network)
            put("quoteId", channel.quoteId)
            put("conversionPrice", channel.conversionPrice)
            put("marketConversionPrice", channel.marketConversionPrice)
            put("slippage", channel.slippage)
            put("cryptoAmount", channel.cryptoAmount.toString())
            put("feeDecimal", channel.feeDecimal)
            put("totalFee", channel.totalFee.toString())
            put("convertedFiatAmount", channel.convertedFiatAmount)
            put("convertedFiatCurrency", channel.convertedFiatCurrency)
            // Each fee breakdown entry becomes its own parameter keyed by its id, and a null list
            // adds nothing. An id matching an earlier key replaces that value. nonce and
            // isBuyOrSell are put afterwards, so they win over a matching id.
            channel.feeBreakdown?.forEach {
                put(it.id, it.value)
            }
            put("nonce", channel.nonce)
            put("isBuyOrSell", channel.isBuyOrSell)
        }
    }

    fun send(back: MexCallBack?) {
        callback = back
        send(ChannelPayResult::class.java)
    }
}
