/*
 * Stand-in for the brokerage's servers: wallet. Balances per account and token, balance flows, transfers between
 * accounts, conversions, the USD wallet's USDT deposits (with proof) and withdrawals, coin deposit addresses,
 * coin withdrawals, the withdraw address book, buying crypto, demo coins and the experience account's money.
 */
package com.valderen.mobiletrader.server

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

private val STATUS = listOf("Pending", "Reviewing", "Successful", "Refused")

/** deposit address of a user for a token and chain: the same inputs always give the same address */
private fun depositAddress(userId: String, token: String, chain: String): String {
    var h = ""
    var k = 0L
    while (h.length < 40) { h += java.lang.Long.toHexString(java.lang.Double.doubleToLongBits(Instrument.hash01((userId + token + chain).hashCode() * 31L + k++))).takeLast(10) }
    // These addresses are built from hex digits with no checksum, so they only look like chain
    // addresses. A real TRC20 address is base58check, which has no 0 digit, and a real bc1q
    // address is bech32 with a checksum and no 1 or b after the prefix. Wallet apps that check the
    // address format may reject these, unlike real deposit addresses. Only the 0x form, 40 hex
    // digits, matches the usual EVM address layout.
    return when (chain) { "TRC20" -> "T" + h.take(33); "BTC" -> "bc1q" + h.take(38); else -> "0x" + h.take(40) }
}

private fun balanceJson(c: Call, a: Account, acct: String, tk: com.google.gson.JsonObject): Map<String, Any?> {
    val id = tk.s("tokenId")
    val b = a.bal(acct, id)
    val fin = acct == Acct.FINANCE
    val f = c.s.trading.summary(a)
    val total = if (fin) f.net else b.total
    val free = if (fin) max(0.0, min(f.cash, f.available)) else b.free
    // the demo and welcome accounts hold their trading money as USD (the app's bonus token, isUsd)
    val shown = if (fin && a.kind != Kind.REAL) "USD" else id
    // tokenName is the coin's symbol: the coin pages hand it on as the coin, whose rules compare it with ids (CoinTransferFragment)
    return mapOf("tokenId" to shown, "tokenName" to shown, "iconUrl" to c.s.absolute(tk.s("icon")), "total" to str(total), "free" to str(free),
        "locked" to str(max(0.0, total - free)), "usdtValue" to str(total * c.m.usd(id), 2),
        "canDeposit" to (tk.arr("chains").size() > 0), "canWithdraw" to (tk.arr("chains").size() > 0))
}

private fun tokensOf(c: Call, acct: String, a: Account) = c.m.tokens.filter { tk ->
    when (acct) {
        Acct.FINANCE -> tk.s("tokenId") == "USDT"
        Acct.CONTRACT -> c.m.contracts.any { it.settle == tk.s("tokenId") }
        else -> !tk.b("demo") || a.kind == Kind.DEMO || a.bal(acct, tk.s("tokenId")).total > 0
    }
}

fun accountInfo(c: Call, a: Account, acct: String): Map<String, Any?> {
    if (acct !in Acct.all) refuse("Unknown account type")
    return mapOf("balance" to tokensOf(c, acct, a).map { balanceJson(c, a, acct, it) }, "smry" to if (acct == Acct.FINANCE) c.s.trading.financeHeader(a) else null)
}

private fun coinFlowJson(x: Transfer) = mapOf("quantity" to str(x.amount), "tokenId" to x.token, "time" to x.createTs, "fee" to str(x.fee),
    "address" to x.address, "fromAddress" to if (x.withdraw) "" else "external", "statusDesc" to STATUS[x.status], "change" to str(if (x.withdraw) -x.amount else x.amount), "rate" to "")

/** the Google Authenticator check that money movements ask for */
private fun ga(c: Call, code: String) {
    val u = c.user
    if (u.gaSecret.isEmpty()) refuse("Please bind Google Authenticator first")
    c.st.checkGa(u.gaSecret, code)
}

private fun chainOf(c: Call, token: String, chain: String): com.google.gson.JsonObject {
    val tk = c.m.token(token)
    if (chain !in tk.arr("chains").strs()) refuse("Unsupported network: $chain")
    return tk
}

fun walletRoutes(r: MutableMap<String, Handler>) {
    r["/crypto/rest/v1/asset/balance"] = { c -> accountInfo(c, c.acct, c.req("account_type")) }
    r["/user/rest/v1/financeAccount"] = { c -> accountInfo(c, c.acct, Acct.FINANCE) }
    r["/user/rest/v1/financeAccountSmry"] = { c -> accountInfo(c, c.acct, Acct.FINANCE) }
    r["/user/rest/v1/balanceFlow"] = { c ->
        val acct = c.req("accountType")
        val token = c.req("tokenId").let { if (it == "USD") "USDT" else it }
        val end = c.p("endTime").toLongOrNull()?.takeIf { it > 0 } ?: Long.MAX_VALUE
        val prec = c.m.tokens.firstOrNull { it.s("tokenId") == token }?.i("precision", 8) ?: 8
        c.acct.flows.filter { it.acct == acct && it.token == token && it.ts < end }.sortedByDescending { it.ts }.take(c.int("limit", 20)).map {
            mapOf("type" to it.type, "amount" to str(it.amount, prec), "state" to "Successful", "detail" to it.detail, "scale" to prec, "itemCount" to 0,
                "tokenId" to it.token, "accountId" to it.acct, "ts" to it.ts, "ext" to it.ext)
        }
    }
    r["/crypto/rest/v1/asset/transfer/available"] = { c ->
        val acct = c.req("account_type")
        val token = c.req("token_id")
        val f = c.s.trading.summary(c.acct)
        val free = if (acct == Acct.FINANCE) max(0.0, min(f.cash, f.available)) else c.acct.bal(acct, token).free
        mapOf("amount" to str(free), "success" to true)
    }
    r["/user/rest/v1/accountTransfer"] = { c ->
        val a = c.acct
        val from = c.req("from_account_type"); val to = c.req("to_account_type")
        val token = c.req("token_id"); c.m.token(token)
        val amount = c.pos("amount")
        if (from !in Acct.all || to !in Acct.all || from == to) refuse("Invalid accounts")
        if ((from == Acct.FINANCE || to == Acct.FINANCE) && token != "USDT") refuse("Only USDT can be moved to or from the finance account")
        if (c.p("verify_code").isNotEmpty()) ga(c, c.p("verify_code"))
        else if (from != Acct.CONTRACT && to != Acct.CONTRACT && a.kind == Kind.REAL) refuse("Google Authenticator code required")
        if (from == Acct.FINANCE) {
            val f = c.s.trading.summary(a)
            if (amount > min(f.cash, f.available) + 1e-9) refuse("Amount exceeds the transferable balance")
        }
        a.debit(from, token, amount, "Transfer out", mapOf("to" to Acct.name(to)))
        a.credit(to, token, amount, "Transfer in", mapOf("from" to Acct.name(from)))
        a.transferLog += mapOf("acct" to from, "token" to token, "amount" to str(-amount), "ts" to now(), "type" to "Transfer out", "state" to "Successful")
        a.transferLog += mapOf("acct" to to, "token" to token, "amount" to str(amount), "ts" to now(), "type" to "Transfer in", "state" to "Successful")
        null
    }
    r["/user/rest/v1/accountTransferLog"] = { c ->
        val acct = c.req("accountType"); val token = c.req("tokenId")
        val list = c.acct.transferLog.filter { it["acct"] == acct && it["token"] == token }.reversed()
        list.map { it.filterKeys { k -> k != "acct" && k != "token" } + ("itemCount" to list.size) }
    }
    r["/asset/rest/v1/contractAvailable"] = { c ->
        val a = c.acct
        c.req("tokenIds").split(',').filter { it.isNotBlank() }.map { id ->
            val b = a.bal(Acct.CONTRACT, id.trim())
            val pos = a.ctrPositions.filter { it.inst.settle == id }.sumOf { it.margin }
            mapOf("tokenId" to id, "total" to str(b.total), "positionMargin" to str(pos), "orderMargin" to str(max(0.0, b.locked - pos)), "availableMargin" to str(b.free))
        }
    }
    r["/asset/rest/v1/convertRate"] = { c -> val id = c.req("tokenId"); c.m.token(id); mapOf("tokenId" to id, "convertPrice" to c.m.usd(id) * 0.998) }
    r["/asset/rest/v1/convert"] = { c -> convert(c, c.req("tokenId"), c.pos("amount"), "Convert"); null }
    r["/staking/rest/v1/convert"] = { c ->
        val id = c.req("tokenId")
        if (id !in c.m.data.arr("stakeCoin").strs()) refuse("This token cannot be converted")
        ga(c, c.req("gaCode"))
        convert(c, id, c.pos("amount"), "Convert"); null
    }

    // USD wallet: USDT deposits with a payment proof, withdrawals with e-mail (and SMS) codes
    r["/wallet/rest/v1/depositCoin"] = { c ->
        // the app asks at every start, a guest too: a guest has no addresses
        val id = c.acct.owner?.userId
        // the USD wallet takes USDT only: its chains are the ones the deposit and withdraw pages offer
        if (id == null) emptyList() else c.m.tokens.filter { it.s("tokenId") == "USDT" }.flatMap { tk -> tk.arr("chains").strs().map { ch -> mapOf("address" to depositAddress(id, tk.s("tokenId"), ch), "tokenId" to tk.s("tokenId"), "chainType" to ch) } }
    }
    r["/wallet/rest/v1/depositAddress"] = { c ->
        c.pos("amount")
        val ch = c.req("chainType"); chainOf(c, "USDT", ch)
        listOf(mapOf("address" to depositAddress(c.user.userId, "USDT", ch), "tokenId" to "USDT", "chainType" to ch))
    }
    r["/wallet/rest/v1/depositConfirm"] = { c ->
        val token = c.req("tokenId"); val ch = c.req("chainType"); chainOf(c, token, ch)
        val amount = c.pos("amount")
        if (c.req("toAddress") != depositAddress(c.user.userId, token, ch)) refuse("Unknown deposit address")
        val x = Transfer(token, ch, amount, amount * c.m.usd(token), false, c.p("toAddress"), wallet = true)
        c.acct.transfers += x
        x.id
    }
    r["/wallet/rest/v1/uploadProof"] = { c ->
        val x = c.acct.transfers.firstOrNull { it.id == c.req("depositId") && it.wallet && !it.withdraw } ?: refuse("Deposit not found")
        if (x.status != 0) refuse("The proof was already uploaded")
        val bytes = c.files["file"]?.takeIf { it.isNotEmpty() } ?: refuse("Missing file")
        val path = c.m.config.s("uploadPrefix", "/uploads/") + nextId() + ".jpg"
        c.s.uploads[path] = bytes
        x.proof = path; x.status = 1; x.reviewAt = now() + c.m.config.i("reviewSeconds", 5) * 1000L
        null
    }
    r["/wallet/rest/v1/beforeWithdraw"] = { c ->
        chainOf(c, c.req("tokenId"), c.req("chainType"))
        val f = c.s.trading.summary(c.acct)
        val w = c.m.config.obj("usdWithdraw")
        mapOf("canWithdraw" to max(0.0, min(f.cash, f.available)), "minWithdraw" to str(w.d("minWithdraw")), "fee" to w.d("fee"), "securityCode" to c.st.newTicket(c.user))
    }
    r["/rest/v1/getWithdrawLimit"] = { c ->
        val f = c.s.trading.summary(c.acct)
        val w = c.m.config.obj("usdWithdraw")
        val avail = max(0.0, min(f.cash, f.available))
        mapOf("minimumFee" to w.d("fee"), "minWithdraw" to w.d("minWithdraw"), "available" to avail, "percentageFee" to 0.0, "maxWithdraw" to avail)
    }
    r["/wallet/rest/v1/withdraw"] = { c ->
        val a = c.acct
        val u = c.st.useTicket(c.req("securityCode"), consume = false)
        if (u !== c.user) refuse("Verification does not belong to this account")
        val token = c.req("tokenId"); val ch = c.req("chainType"); chainOf(c, token, ch)
        val address = c.req("address")
        c.st.emailCode(u, c.req("emailCode"))
        if (u.phoneValidate) c.st.smsCode(u, c.req("phoneCode"))
        val amount = c.pos("usdAmount")
        val w = c.m.config.obj("usdWithdraw")
        if (amount < w.d("minWithdraw")) refuse("The minimum withdrawal is ${str(w.d("minWithdraw"))} USD")
        val f = c.s.trading.summary(a)
        if (amount > min(f.cash, f.available) + 1e-9) refuse("Amount exceeds the withdrawable balance")
        val x = Transfer(token, ch, amount - w.d("fee"), amount, true, address, w.d("fee"), wallet = true)
        x.status = 1; x.reviewAt = now() + c.m.config.i("reviewSeconds", 5) * 1000L
        a.debit(Acct.FINANCE, "USDT", amount, "Withdraw", detail = coinFlowJson(x))
        c.st.used(u)
        c.st.useTicket(c.req("securityCode"))
        a.transfers += x
        null
    }
    r["/wallet/rest/v1/record"] = { c ->
        c.acct.transfers.filter { it.wallet }.sortedByDescending { it.createTs }
            .drop((c.int("pageNo", 1) - 1).coerceAtLeast(0) * 20).take(20).map { x ->
                mapOf("status" to x.status, "type" to if (x.withdraw) 2 else 1, "txid" to x.txid, "amount" to str(x.amount), "usdAmount" to str(x.usdAmount, 2),
                    "typeDesc" to if (x.withdraw) "Withdraw" else "Deposit", "statusDesc" to STATUS[x.status], "chainType" to x.chain,
                    "createTs" to x.createTs.toString(), "from" to if (x.withdraw) "USD wallet" else x.chain, "to" to x.address)
            }
    }
    r["/rest/v1/getDepositAddress"] = { c ->
        val tk = c.m.tokens.filter { it.arr("chains").size() > 0 }.getOrNull((c.req("coinId").toIntOrNull() ?: 0) - 1) ?: refuse("Unknown coin")
        c.pos("coinAmount")
        mapOf("coin" to tk.s("tokenId"), "address" to depositAddress(c.user.userId, tk.s("tokenId"), tk.arr("chains").strs().first()))
    }

    // coins of the crypto account
    r["/crypto/rest/v1/asset/deposit/address"] = { c ->
        val token = c.req("token_id"); val ch = c.req("chain_type")
        val tk = chainOf(c, token, ch)
        mapOf("address" to depositAddress(c.user.userId, token, ch), "addressExt" to "", "allowDeposit" to true, "canWithdrawConfirmNum" to "2", "isEOS" to false,
            "minQuantity" to str(tk.d("minWithdraw") / 10), "needAddressTag" to tk.b("needTag"), "requiredConfirmNum" to "6", "tokenType" to "${ch}_TOKEN")
    }
    r["/crypto/rest/v1/asset/deposit/list"] = { c -> c.acct.transfers.filter { !it.wallet && !it.withdraw && it.token == c.req("token_id") }.reversed().take(c.int("limit", 100)).map { coinFlowJson(it) } }
    r["/crypto/rest/v1/asset/withdraw/list"] = { c -> c.acct.transfers.filter { !it.wallet && it.withdraw && it.token == c.req("token_id") }.reversed().map { coinFlowJson(it) } }
    r["/crypto/rest/v1/util/withdrawFee"] = { c ->
        val token = c.req("token_id"); val ch = c.req("chain_type")
        val tk = c.m.token(token)
        val u = c.user
        val reason = when {
            ch !in tk.arr("chains").strs() -> "Withdrawals are not available on this network"
            u.gaSecret.isEmpty() -> "Please bind Google Authenticator first"
            u.tradePasswd.isEmpty() -> "Please set a fund PIN first"
            else -> ""
        }
        val fee = tk.d("fee")
        mapOf("allowWithdraw" to reason.isEmpty(), "refuseReason" to reason, "available" to str(c.acct.bal(Acct.CRYPTO, token).free), "fee" to fee,
            "feeTokenId" to token, "minerFeeTokenId" to token, "minMinerFee" to fee, "maxMinerFee" to fee * 5, "suggestMinerFee" to fee * 2,
            "internalWithdrawFee" to 0.0, "convertFee" to 0.0, "convertRate" to 0.0, "needConvert" to false, "minPrecision" to tk.i("precision", 8),
            "minQuantity" to str(tk.d("minWithdraw")))
    }
    r["/asset/rest/v1/withdraw"] = { c ->
        val a = c.acct
        val u = c.user
        val token = c.req("token_id"); val ch = c.req("chain_type")
        val tk = chainOf(c, token, ch)
        val address = c.req("address")
        if (tk.b("needTag") && c.p("address_ext").isEmpty()) refuse("Missing address tag")
        val qty = c.pos("quantity")
        val fee = c.num("miner_fee")
        if (fee < tk.d("fee") - 1e-12 || fee > tk.d("fee") * 5 + 1e-12) refuse("Invalid miner fee")
        if (qty < tk.d("minWithdraw")) refuse("The minimum withdrawal is ${str(tk.d("minWithdraw"))} $token")
        ga(c, c.req("ga_code"))
        c.st.emailCode(u, c.req("email_code"))
        if (u.phoneValidate) c.st.smsCode(u, c.req("phone_code"))
        if (u.tradePasswd.isEmpty()) refuse("Please set a fund PIN first")
        if (u.tradePasswd != c.req("trade_passwd")) refuse("Wrong fund PIN")
        val x = Transfer(token, ch, qty - fee, (qty - fee) * c.m.usd(token), true, address, fee)
        x.status = 1; x.reviewAt = now() + c.m.config.i("reviewSeconds", 5) * 1000L
        a.debit(Acct.CRYPTO, token, qty, "Withdraw", detail = coinFlowJson(x))
        c.st.used(u)
        a.transfers += x
        null
    }

    // withdraw address book
    r["/crypto/rest/v1/asset/address/list"] = { c ->
        c.user.addresses.filter { it["tokenId"] == c.req("token_id") && (c.p("chain_type").isEmpty() || it["chainType"] == c.p("chain_type")) }
    }
    r["/crypto/rest/v1/asset/address/add"] = { c ->
        val u = c.user
        val token = c.req("token_id"); val ch = c.req("chain_type")
        val tk = chainOf(c, token, ch)
        val address = c.req("address")
        if (address.length < 10) refuse("Invalid address")
        if (tk.b("needTag") && c.p("address_ext").isEmpty()) refuse("Missing address tag")
        ga(c, c.req("verify_code"))
        if (u.addresses.any { it["tokenId"] == token && it["chainType"] == ch && it["address"] == address && it["addressExt"] == c.p("address_ext") }) refuse("This address is already saved")
        u.addresses += mapOf("id" to nextId(), "address" to address, "addressExt" to c.p("address_ext"), "chainType" to ch, "remark" to c.req("remark"),
            "token" to token, "tokenId" to token, "tokenName" to tk.s("name"))
        null
    }
    r["/crypto/rest/v1/asset/address/delete"] = { c -> if (!c.user.addresses.removeIf { it["id"] == c.req("address_id") }) refuse("Address not found"); null }

    // buying crypto with fiat: the quote, then the order; the coins arrive as a deposit after the review time
    r["/rest/v1/getCryptoAndCurrency"] = { c ->
        val b = c.m.data.obj("buyCrypto")
        mapOf("Crypto" to b.arr("crypto").objs().map { mapOf("symbol" to it.s("symbol"), "name" to it.s("name"), "uniqueId" to it.s("symbol") + "-" + it.s("network"),
                "image" to c.s.absolute(c.m.token(it.s("symbol")).s("icon")), "network" to mapOf("name" to it.s("network"))) },
            "Currency" to b.arr("currencies").objs().map { cur -> mapOf("symbol" to cur.s("symbol"), "paymentOptions" to b.arr("payments").objs().map { paymentJson(c, it, cur.s("symbol")) }) })
    }
    r["/rest/v1/getPrice"] = { c ->
        val b = c.m.data.obj("buyCrypto")
        val crypto = c.req("cryptoCurrency"); val fiat = c.req("fiatCurrency"); val amount = c.pos("fiatAmount")
        val cur = b.arr("currencies").objs().firstOrNull { it.s("symbol") == fiat } ?: refuse("Unsupported currency")
        if (b.arr("crypto").objs().none { it.s("symbol") == crypto }) refuse("Unsupported crypto")
        b.arr("payments").objs().filter { c.p("paymentMethodId").isEmpty() || it.s("id") == c.p("paymentMethodId") }.map { pm ->
            if (amount < pm.d("minAmount") || amount > pm.d("maxAmount")) refuse("Amount must be between ${str(pm.d("minAmount"))} and ${str(pm.d("maxAmount"))} $fiat")
            val fee = amount * pm.d("feeRate")
            val price = c.m.usd(crypto) / cur.d("usd")
            val quote = mapOf("img" to c.s.absolute("/static/pay/" + pm.s("id") + ".png"), "icon" to c.s.absolute("/static/pay/" + pm.s("id") + ".png"),
                "name" to pm.s("name"), "acceptor" to pm.s("acceptor"), "currencySymbol" to fiat, "fiatCurrency" to fiat, "fiatAmount" to amount,
                "totalFee" to fee, "cryptoCurrency" to crypto, "cryptoAmount" to (amount - fee) / price, "noticeUrl" to "https://trader.example/buy-crypto/notice",
                "conversionPrice" to str(price, 2), "marketConversionPrice" to str(price, 2), "convertedFiatAmount" to str(amount, 2), "convertedFiatCurrency" to fiat,
                "feeDecimal" to str(pm.d("feeRate"), 4), "nonce" to nextId(), "processingTime" to pm.s("processingTime"), "minAmount" to pm.d("minAmount"),
                "maxAmount" to pm.d("maxAmount"), "email" to c.user.email, "slippage" to "0.01", "paymentMethod" to pm.s("id"), "isBuyOrSell" to "BUY",
                "network" to c.p("network"), "quoteId" to nextId(), "payment" to listOf(pm.s("name")),
                "feeBreakdown" to listOf(mapOf("name" to "Processing fee", "id" to "processing", "value" to str(fee, 2))))
            c.st.buyQuotes[quote["quoteId"] as String] = quote
            quote
        }
    }
    r["/rest/v1/createBuyCryptoOrder"] = { c ->
        val q = c.st.buyQuotes.remove(c.req("quoteId")) ?: refuse("The quote has expired, please get a new price")
        if (c.req("cryptoCurrency") != q["cryptoCurrency"] || c.req("fiatAmount").toDouble() != q["fiatAmount"]) refuse("The order does not match the quote")
        val crypto = q["cryptoCurrency"] as String
        val qty = q["cryptoAmount"] as Double
        val x = Transfer(crypto, c.p("network").ifEmpty { "BTC" }, qty, qty * c.m.usd(crypto), false, depositAddress(c.user.userId, crypto, c.p("network")))
        x.status = 1; x.reviewAt = now() + c.m.config.i("reviewSeconds", 5) * 1000L
        c.acct.transfers += x
        mapOf("id" to x.id, "url" to "https://pay.trader.example/checkout/" + x.id)
    }
    r["/rest/v1/toPaxful"] = { c -> mapOf("url" to "https://paxful.example/buy-" + c.req("cryptoCurrency").lowercase() + "?ref=" + c.user.referralCode) }

    // demo and experience accounts
    r["/rest/v1/isDelivered"] = { c -> demo(c).demoDelivered }
    r["/rest/v1/deliverDemoCoin"] = { c ->
        val a = demo(c)
        if (a.demoDelivered) refuse("Demo coins were already delivered")
        for ((tk, v) in c.m.config.obj("demoCoins").entrySet()) { a.credit(Acct.CRYPTO, tk, v.asDouble, "Airdrop"); a.credit(Acct.CONTRACT, tk, v.asDouble, "Airdrop") }
        a.demoDelivered = true; null
    }
    r["/user/rest/v1/fillMoney"] = { c ->
        val a = demo(c)
        if (a.positions.isNotEmpty() || a.pending.isNotEmpty()) refuse("Please close all positions and orders first")
        val fund = c.m.config.d("demoFund")
        val cash = c.s.trading.cash(a)
        if (abs(cash.free - fund) < 0.005) refuse("The balance is already ${str(fund)} USD")
        a.credit(Acct.FINANCE, "USDT", fund - cash.free, "Reset"); null
    }
    r["/user/rest/v1/expMoneyInfo"] = { c -> expInfo(c, expe(c)) }
    r["/user/rest/v1/withdrawExpMoney"] = { c ->
        val a = expe(c)
        val info = expInfo(c, a)
        val amount = c.pos("withdrawExpAmount")
        if (info["status"] != 1) refuse("Close at least one trade before withdrawing")
        if (a.positions.isNotEmpty()) refuse("Please close all positions first")
        if ((info["available"] as Double) < (info["expMoney"] as Double) * (info["expPercent"] as Double)) refuse("The balance has not reached the withdrawal target")
        if (amount > min(info["maxMoney"] as Double, info["withdrawable"] as Double) + 1e-9) refuse("Amount exceeds the withdrawable amount")
        a.debit(Acct.FINANCE, "USDT", amount, "Transfer out", mapOf("to" to "Crypto Collateral"))
        a.expWithdrawn += amount
        a.owner!!.real.credit(Acct.FINANCE, "USDT", amount, "Transfer in", mapOf("from" to "Welcome account"))
        null
    }
}

private fun paymentJson(c: Call, pm: com.google.gson.JsonObject, cur: String) = mapOf("id" to pm.s("id"), "name" to pm.s("name"),
    "icon" to c.s.absolute("/static/pay/" + pm.s("id") + ".png"), "acceptor" to pm.s("acceptor"), "limitCurrency" to cur,
    "processingTime" to pm.s("processingTime"), "minAmount" to pm.d("minAmount"), "maxAmount" to pm.d("maxAmount"),
    "fastBuy" to listOf(100, 200, 500, 1000).filter { it >= pm.d("minAmount") && it <= pm.d("maxAmount") }.joinToString(","))

private fun convert(c: Call, token: String, amount: Double, type: String) {
    if (token == "USDT") refuse("Choose a token other than USDT")
    val price = c.m.usd(token) * 0.998
    if (price <= 0) refuse("No price for $token")
    c.acct.debit(Acct.CRYPTO, token, amount, type, mapOf("to" to "USDT"))
    c.acct.credit(Acct.CRYPTO, "USDT", amount * price, type, mapOf("from" to token))
}

private fun demo(c: Call) = c.acct.takeIf { it.kind == Kind.DEMO } ?: refuse("Only available in the demo account")
private fun expe(c: Call) = c.acct.takeIf { it.kind == Kind.EXPE } ?: refuse("Only available in the welcome account")

private fun expInfo(c: Call, a: Account): Map<String, Any> {
    val cfg = c.m.config
    val f = c.s.trading.summary(a)
    val exp = cfg.d("expMoney")
    return mapOf("available" to f.net, "expMoney" to exp, "expPercent" to cfg.d("expPercent"), "maxMoney" to max(0.0, cfg.d("expMaxMoney") - a.expWithdrawn),
        "withdrawable" to max(0.0, f.cash - exp), "status" to if (a.history.any { it.status == 2 }) 1 else 0)
}
