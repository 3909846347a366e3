/*
 * Stand-in for the brokerage's servers: sessions and identity. Guest login, captcha, sign-up with an e-mail code,
 * login, logout, password reset, security settings (e-mail/SMS/Google Authenticator codes, fund PIN), KYC,
 * start-up config, version check and the switch to the demo and experience accounts.
 */
package com.valderen.mobiletrader.server

import java.util.Random

private val EMAIL = Regex("[\\w.+\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")

/** paths the app sends to the demo (apapi) / experience (expapi) host with that account's token */
private val FINANCE_PATHS = listOf(
    "/rest/v2/placeOrder", "/rest/v2/updatePosition", "/rest/v2/changeOrder", "/rest/v1/closePosition", "/rest/v1/cancelOrder",
    "/rest/v1/pendingOrders", "/rest/v1/getCurrentPosition", "/rest/v1/getPositionAndPending", "/rest/v1/getDealHistory",
    "/user/rest/v1/financeAccount", "/user/rest/v1/financeAccountSmry", "/user/rest/v1/balanceFlow")
private val DEMO_PATHS = FINANCE_PATHS + listOf(
    "/user/rest/v1/fillMoney", "/rest/v1/isDelivered", "/rest/v1/deliverDemoCoin", "/crypto/rest/v1/asset/balance",
    "/crypto/rest/v1/asset/transfer/available", "/user/rest/v1/accountTransfer", "/user/rest/v1/accountTransferLog",
    "/asset/rest/v1/contractAvailable", "/crypto/rest/v1/spot/create", "/crypto/rest/v1/spot/opens", "/crypto/rest/v1/spot/cancel",
    "/crypto/rest/v1/spot/tradeOrders", "/crypto/rest/v1/spot/detail", "/crypto/rest/v1/contract/create", "/crypto/rest/v1/contract/cancel",
    "/crypto/rest/v1/contract/openOrders", "/crypto/rest/v1/contract/tradeOrders", "/crypto/rest/v1/contract/positions",
    "/crypto/rest/v1/contract/matchInfo", "/crypto/rest/v1/contract/modifyMargin", "/crypto/rest/v1/contract/stopProfitLoss/get",
    "/crypto/rest/v1/contract/stopProfitLoss/set", "/crypto/rest/v1/contract/stopProfitLoss/cancel")
private val EXPE_PATHS = FINANCE_PATHS + listOf("/user/rest/v1/expMoneyInfo", "/user/rest/v1/withdrawExpMoney", "/crypto/rest/v1/asset/balance")

/** User JSON (UserInfoResult.data) */
fun userJson(c: Call, a: Account, token: String? = null, masked: Boolean = false): Map<String, Any?> {
    val u = a.owner
    val fin = c.s.trading.summary(a)
    return mapOf(
        "userId" to a.userId, "token" to token, "registered" to (u != null),
        "email" to u?.let { if (masked) it.maskedEmail() else it.email }, "name" to u?.profile?.get("firstName"),
        "telephone" to u?.telephone, "hasBindPhone" to (u?.hasBindPhone ?: false), "phoneValidate" to (u?.phoneValidate ?: false),
        "hasBindGoogle" to (u?.gaSecret?.isNotEmpty() ?: false), "googleValidate" to (u?.googleValidate ?: false),
        "cryptoTradePasswdState" to (if (u == null) -2 else if (u.tradePasswd.isEmpty()) -1 else 1),
        "rewardAmt" to a.bonuses.filter { it.state == 0 }.sumOf { it.amount }.takeIf { it > 0 }?.let { str(it, 2) }.orEmpty(),
        "referralRate" to c.m.config.d("referralRate"), "referralBonus" to c.m.config.d("referralBonus"),
        "totalBalance" to round(fin.net, 2), "availableMargin" to round(fin.available, 2), "marginLevel" to fin.levelText())
}

/** the user a security step is for: the signed-in user, or (password reset, no token) the one named in the userId header */
private fun target(c: Call): User =
    if (c.token.isNotEmpty()) c.user else c.st.users[c.headers["userId"].orEmpty()] ?: refuse("Please enter your e-mail address first")

private fun checkCaptcha(c: Call, biz: String) {
    val want = c.st.captchas.remove(c.token + ":" + biz) ?: refuse("Please refresh the verification code")
    if (!want.equals(c.req("Tcode"), true)) refuse("Wrong verification code")
}

private fun review(c: Call, u: User, step: String) {
    u.kyc[step] = 1
    u.kycReviewAt[step] = now() + c.m.config.i("reviewSeconds", 5) * 1000L
}

fun authRoutes(r: MutableMap<String, Handler>) {
    r["/rest/v1/guestLogin"] = { c ->
        val a = Account("G" + nextId(), Kind.GUEST, null)
        userJson(c, a, c.st.issue(a))
    }
    r["/rest/v1/genTxtCode"] = { c ->
        val biz = c.req("biz")
        val text = (1..4).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[Random().nextInt(32)] }.joinToString("")
        c.st.captchas[c.token + ":" + biz] = text
        mapOf("code" to text)
    }
    r["/rest/v1/getCheckImage"] = { c ->
        val text = (1..4).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[Random().nextInt(32)] }.joinToString("")
        c.st.captchas[c.token + ":login"] = text
        text
    }
    r["/rest/v2/userRegister"] = { c ->
        checkCaptcha(c, "userRegister")
        val email = c.req("Email").trim()
        if (!EMAIL.matches(email)) refuse("Invalid e-mail address")
        val pwd = c.req("Password")
        val old = c.st.userByEmail(email)
        if (old != null && old.verified) refuse("This e-mail address is already registered")
        val ref = c.p("Referral").takeIf { it.isNotEmpty() }?.let { code ->
            c.st.users.values.firstOrNull { it.referralCode == code && it.verified } ?: refuse("Invalid referral code") }
        val u = if (old != null) old.also { it.password = pwd } else User(nextId(), email, pwd, ref).also { c.st.users[it.userId] = it }
        c.st.newCode("register:" + u.userId, u.email, "sign-up")
        mapOf("userId" to u.userId)
    }
    r["/rest/v1/sendCode"] = { c ->
        val u = c.st.users[c.req("registerUserId")] ?: refuse("Unknown user")
        if (u.verified) refuse("This account is already verified")
        c.st.newCode("register:" + u.userId, u.email, "sign-up"); null
    }
    r["/rest/v1/verifyCode"] = { c ->
        val u = c.st.users[c.req("registerUserId")] ?: refuse("Unknown user")
        c.st.checkCode("register:" + u.userId, c.req("code"))
        u.verified = true
        userJson(c, u.real)
    }
    r["/rest/v2/login"] = { c ->
        checkCaptcha(c, "login")
        val u = c.st.userByEmail(c.req("Email")) ?: refuse("Wrong e-mail address or password")
        if (u.password != c.req("Password")) refuse("Wrong e-mail address or password")
        if (!u.verified) refuse("Please verify your e-mail address first")
        c.st.retire(u.real, 40003)
        userJson(c, u.real, c.st.issue(u.real))
    }
    r["/crypto/rest/v1/account/login"] = { c ->
        if (c.req("userId") != c.acct.userId) refuse("User mismatch"); null
    }
    r["/rest/v1/logOut"] = { c ->
        val a = c.acct
        c.st.retire(a, 20004)
        a.owner?.let { u -> listOfNotNull(u.demo, u.expe).forEach { c.st.retire(it, 40005) } }
        null
    }
    r["/rest/v2/checkPwd"] = { c -> if (c.user.password != c.req("password")) refuse("Wrong password"); null }
    // the security states show the e-mail masked, as the app displays it (User.ema_xx_il)
    r["/rest/v1/getSecurityStates"] = { c -> userJson(c, c.user.real, masked = true) }
    r["/rest/v1/getSecurityStatesByEmail"] = { c ->
        val u = c.st.userByEmail(c.req("email"))?.takeIf { it.verified } ?: refuse("This e-mail address is not registered")
        userJson(c, u.real, masked = true)
    }
    r["/rest/v1/emailVerify"] = { c -> val u = target(c); c.st.newCode("email:" + u.userId, u.email, "e-mail check"); null }
    r["/rest/v1/smsVerify"] = { c ->
        val u = target(c)
        val phone = c.p("phone")
        if (phone.isNotEmpty()) {
            if (phone.filter { it.isDigit() }.length < 5) refuse("Invalid phone number")
            u.pendingPhone = phone
        } else if (u.telephone.isEmpty()) refuse("No phone number is bound")
        c.st.newCode("sms:" + u.userId, phone.ifEmpty { u.telephone }, "SMS check"); null
    }
    r["/rest/v1/smsCheck"] = { c ->
        val u = c.user
        if (u.pendingPhone.isEmpty()) refuse("Please request an SMS code first")
        c.st.smsCode(u, c.req("verifyCode"))
        c.st.used(u)
        u.telephone = u.pendingPhone; u.pendingPhone = ""; u.hasBindPhone = true; null
    }
    r["/crypto/rest/v1/account/beforeBindGA"] = { c -> val u = c.user; u.pendingGa = c.st.newGaSecret(); mapOf("secretKey" to u.pendingGa) }
    r["/crypto/rest/v1/account/bindGA"] = { c ->
        val u = c.user
        c.st.checkGa(u.pendingGa.ifEmpty { refuse("Please get a key first") }, c.req("ga_code"))
        u.gaSecret = u.pendingGa; u.pendingGa = ""; null
    }
    r["/rest/v1/submitVerifyCode"] = { c ->
        val u = target(c)
        c.st.emailCode(u, c.req("emailCode"))
        if (u.phoneValidate) c.st.smsCode(u, c.req("smsCode"))
        if (u.googleValidate) c.st.checkGa(u.gaSecret, c.req("googleCode"))
        c.st.used(u)
        c.st.newTicket(u)
    }
    for ((path, change) in listOf<Pair<String, (User) -> Unit>>(
        "/rest/v1/smsConfirm" to { u -> if (!u.hasBindPhone) refuse("Please bind a phone number first"); u.phoneValidate = true },
        "/rest/v1/disablePhone" to { u -> u.phoneValidate = false },
        "/rest/v1/googleVerifyConfirm" to { u -> if (u.gaSecret.isEmpty()) refuse("Please bind Google Authenticator first"); u.googleValidate = true },
        "/rest/v1/disableGoogle" to { u -> u.googleValidate = false })) {
        r[path] = { c ->
            val u = c.st.useTicket(c.req("securityCode"))
            if (u !== c.user) refuse("Verification does not belong to this account")
            change(u); null
        }
    }
    r["/rest/v2/resetPassword"] = { c -> c.st.useTicket(c.req("securityCode")).password = c.req("password"); null }
    r["/asset/rest/v1/setTradePassWord"] = { c ->
        val u = c.user
        if (u.tradePasswd.isNotEmpty()) refuse("The fund PIN is already set")
        u.tradePasswd = c.req("tradePasswd"); null
    }
    r["/asset/rest/v1/updateTradePassWord"] = { c ->
        val u = c.st.useTicket(c.req("securityCode"))
        if (u !== c.user) refuse("Verification does not belong to this account")
        u.tradePasswd = c.req("tradePasswd"); null
    }

    // identity verification
    r["/rest/v1/idVerifyState"] = { c ->
        val u = c.user
        mapOf("phone" to (if (u.hasBindPhone) 2 else 0), "email" to 2, "registration" to 2,
            "profile" to (u.kyc["profile"] ?: 0), "ID" to (u.kyc["ID"] ?: 0), "address" to (u.kyc["address"] ?: 0),
            "startTrading" to (if (u.real.transfers.any { !it.withdraw && it.status == 2 }) 2 else 0))
    }
    r["/rest/v1/getUserCenter"] = { c -> mapOf("verified" to listOf("profile", "ID", "address").all { c.user.kyc[it] == 2 }) }
    r["/rest/v1/uploadUserInfo"] = { c ->
        val u = c.user
        val keys = listOf("firstName", "lastName", "gender", "birthday", "street", "city", "province", "addressCountry", "nationality", "postalCode")
        keys.forEach { if (it != "province") c.req(it) }
        (keys + "middleName").forEach { u.profile[it] = c.p(it) }
        review(c, u, "profile"); null
    }
    r["/rest/v1/uploadImage"] = { c ->
        val u = c.user
        val bytes = c.files["file"]?.takeIf { it.isNotEmpty() } ?: refuse("Missing file")
        val path = c.m.config.s("uploadPrefix", "/uploads/") + nextId() + ".jpg"
        c.s.uploads[path] = bytes
        u.uploads[c.s.absolute(path)] = bytes.size
        c.s.absolute(path)
    }
    r["/rest/v1/kycUpload"] = { c ->
        val u = c.user
        val type = c.req("type")
        val docs = listOf(c.req("front")) + listOfNotNull(c.p("back").takeIf { it.isNotEmpty() })
        docs.forEach { if (it !in u.uploads) refuse("Unknown image, please upload again") }
        val step = when (type) { "1" -> "ID"; "2" -> "address"; else -> refuse("Unknown document type") }
        if (u.kyc[step] == 2) refuse("Already verified")
        u.kycDocs[step] = docs
        review(c, u, step); null
    }
    // pos: the picker that asks. 0 phone numbers (calling codes and the default country), 1 nationality, 2 country of residence
    r["/rest/v1/getCountriesAndRegions"] = { c ->
        val phone = when (c.req("pos")) { "0" -> true; "1", "2" -> false; else -> refuse("Unknown country list: ${c.p("pos")}") }
        val list = c.m.data.arr("countries").objs().map { mapOf("name" to it.s("name"), "letter" to it.s("letter"), "flag" to it.s("flag"), "prefix" to if (phone) it.s("prefix") else "") }
        val def = c.m.data.arr("countries").objs().indexOfFirst { it.b("default") }.coerceAtLeast(0)
        mapOf("default" to list.getOrNull(def), "list" to list, "urlPrefix" to c.s.absolute("/static/flags/"))
    }

    // environments
    r["/rest/v1/switchDemo"] = { c -> switchEnv(c, true) }
    r["/rest/v1/switchExp"] = { c -> switchEnv(c, false) }

    // start-up
    r["/rest/v1/startConf"] = { c -> startConf(c) }
    r["/rest/v1/checkVersion"] = { c -> c.req("os"); c.m.config.obj("version") }
}

private fun switchEnv(c: Call, demo: Boolean): Map<String, Any?> {
    val a = c.acct
    val u = a.owner?.takeIf { a.kind == Kind.REAL } ?: refuse("Please sign in first")
    val sub = (if (demo) u.demo else u.expe) ?: Account(nextId(), if (demo) Kind.DEMO else Kind.EXPE, u).also { n ->
        n.credit(Acct.FINANCE, "USDT", c.m.config.d(if (demo) "demoFund" else "expMoney"), if (demo) "Reset" else "Airdrop")
        if (demo) u.demo = n else u.expe = n
    }
    return mapOf("url" to (if (demo) DEMO_PATHS else EXPE_PATHS), "userId" to sub.userId, "token" to c.st.tokenOf(sub))
}

/** crypto symbol JSON (StartUpConfig.cryptoSymbol / cryptoContractSymbol) */
fun symbolJson(i: Instrument): Map<String, Any?> {
    val js = i.js
    return mapOf(
        "symbolId" to i.id, "symbolName" to i.id, "baseTokenId" to i.base, "baseTokenName" to i.base, "quoteTokenId" to i.settle,
        "basePrecision" to js.s("basePrecision", "1"), "quotePrecision" to js.s("quotePrecision", "0.1"),
        "minTradeQuantity" to js.s("minTradeQuantity", "1"), "minTradeAmount" to js.s("minTradeAmount", "1"),
        "digitMerge" to js.s("digitMerge"), "showStatus" to true, "isReverse" to js.b("reverse"), "secondLevelUnderlyingId" to js.s("underlying"),
        "baseTokenFutures" to if (i.kind != Instrument.CONTRACT) null else mapOf(
            "tokenId" to i.id, "displayIndexToken" to js.s("underlying"), "contractMultiplier" to str(i.mult),
            "riskLimits" to listOf("BUY_OPEN", "SELL_OPEN").map { mapOf("maintainMargin" to str(js.d("maintainMargin")), "side" to it) },
            "levers" to js.arr("levers").strs()))
}

private fun startConf(c: Call): Map<String, Any?> {
    val cfg = c.m.config
    val u = runCatching { c.acct.owner }.getOrNull()
    return mapOf(
        "shareUrl" to cfg.s("shareUrl"), "gaApk" to cfg.s("gaApk"), "referralCode" to u?.referralCode.orEmpty(),
        "cryptoSymbol" to c.m.spot.map { symbolJson(it) }, "cryptoContractSymbol" to c.m.contracts.map { symbolJson(it) },
        "stakeCoin" to c.m.data.arr("stakeCoin").strs(), "buyCrypto" to cfg.b("buyCrypto"), "supportCrypto" to cfg.s("supportCrypto"),
        "token" to c.m.tokens.map { t ->
            mapOf("tokenId" to t.s("tokenId"), "needAddressTag" to t.b("needTag"),
                "baseTokenSymbols" to c.m.spot.filter { it.base == t.s("tokenId") }.map { symbolJson(it) },
                "chainTypes" to t.arr("chains").strs().map { mapOf("chainType" to it, "allowWithdraw" to true, "allowDeposit" to true) })
        })
}
