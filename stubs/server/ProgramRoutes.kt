/*
 * Stand-in for the brokerage's servers: programmes derived from the account's own activity. Referral earnings
 * (a bonus for a referee's first deposit, a share of their spread), deposit bonuses unlocked by trading,
 * demo-account trading contests ranked by net value, staking with daily yields, and mining rewards per lot.
 */
package com.valderen.mobiletrader.server

private fun bonusJson(b: Bonus) = mapOf("id" to b.id, "amount" to b.amount, "state" to b.state, "oriLot" to b.oriLot, "leftLot" to b.leftLot,
    "leftTime" to when (b.state) { 0 -> b.claimBy - now(); 2 -> b.activeUntil - now(); else -> 0L }.coerceAtLeast(0))

private fun page(c: Call, size: Int) = (c.int("pageNo", 1) - 1).coerceAtLeast(0) * size

private val serverDay = now() - now() % DAY

/** active as the app reads it: 0 not started, 1 running, -1 completed */
private fun contestJson(c: Call, js: com.google.gson.JsonObject, a: Account?): Map<String, Any?> {
    val t = now()
    val ts = listOf("signStartDays", "signEndDays", "compeStartDays", "compeEndDays").map { serverDay + js.i(it) * DAY }
    val id = js.s("id")
    return mapOf("id" to id, "activityName" to js.s("activityName"), "activityNo" to js.s("activityNo"), "bonus" to js.s("bonus"),
        "signStart" to ts[0], "signEnd" to ts[1], "compeStart" to ts[2], "compeEnd" to ts[3], "serverTime" to t,
        "active" to when { t < ts[2] -> 0; t < ts[3] -> 1; else -> -1 },
        "isSign" to if (a?.signed?.contains(id) == true) 1 else 0, "hasSigned" to (a?.signed?.contains(id) == true),
        "signCount" to contestants(c, id).size.toString())
}

private fun contestants(c: Call, id: String) =
    c.st.users.values.mapNotNull { it.demo }.filter { id in it.signed }.sortedByDescending { c.s.trading.summary(it).net }

private fun contest(c: Call) = c.m.data.arr("contests").objs().firstOrNull { it.s("id") == c.req("activityId") } ?: refuse("Unknown contest")

private fun demoAcct(c: Call): Account {
    if (c.token.isEmpty()) refuse("Please open the demo account first")
    return c.acct.takeIf { it.kind == Kind.DEMO } ?: refuse("Contests are traded in the demo account")
}

private fun rankJson(c: Call, rank: Int, a: Account) = mapOf("rank" to rank, "email" to (a.owner?.maskedEmail() ?: ""), "netVal" to str(c.s.trading.summary(a).net, 2))

/** the verified users who signed up with the caller's referral code */
private fun referees(c: Call) = c.user.let { u -> c.st.users.values.filter { it.referrer === u && it.verified } }

private fun stakeGroup(c: Call, pair: String) = c.m.data.arr("stakes").objs().firstOrNull { it.s("sourceToken") + "-" + it.s("targetToken") == pair } ?: refuse("Unknown staking product")

fun programRoutes(r: MutableMap<String, Handler>) {
    // referral
    r["/rest/v1/getReferral"] = { c ->
        val u = c.user
        mapOf("id" to u.referralCode, "link" to c.m.config.s("referralLink") + u.referralCode, "count" to referees(c).size)
    }
    // rows by key as the app reads them: "RT" counts the referred traders, "USD" sums the dollar earnings
    r["/personal/rest/v1/referralEarning"] = { c ->
        listOf(mapOf("key" to "RT", "name" to "Referred traders", "amount" to referees(c).size),
            mapOf("key" to "USD", "name" to "Referral earnings", "amount" to c.user.referralEarnings.sumOf { it["amount"] as Double }))
    }
    r["/personal/rest/v1/referralDetail"] = { c ->
        when (c.req("name")) {
            "RT" -> referees(c).reversed().map { mapOf("email" to it.maskedEmail(), "time" to it.createTime, "key" to "RT") }
            "USD" -> c.user.referralEarnings.reversed()
            else -> emptyList()
        }
    }

    // deposit bonus
    r["/bonus/rest/v1/effectiveBonus"] = { c -> c.acct.bonuses.filter { it.state in 0..2 }.map { bonusJson(it) } }
    r["/bonus/rest/v1/history"] = { c ->
        val size = c.int("pageSize", 15).coerceAtLeast(1)
        c.acct.bonuses.filter { it.state !in 0..2 }.reversed().drop(page(c, size)).take(size).map { bonusJson(it) }
    }
    r["/bonus/rest/v1/receive"] = { c ->
        val b = c.acct.bonuses.firstOrNull { it.id == c.req("id") } ?: refuse("Bonus not found")
        if (b.state != 0) refuse("This bonus cannot be claimed")
        b.state = 1
        true
    }
    r["/bonus/rest/v1/relatedTradeRecord"] = { c -> (c.acct.bonuses.firstOrNull { it.id == c.req("id") } ?: refuse("Bonus not found")).trades.reversed() }

    // demo trading contests (always sent with the demo account's token)
    r["/rest/v1/getAllActivity"] = { c ->
        val a = if (c.token.isEmpty()) null else c.acct
        mapOf("activity" to c.m.data.arr("contests").objs().map { contestJson(c, it, a) }, "sign" to a?.signed?.toList().orEmpty(), "cts" to now())
    }
    r["/rest/v1/signActivity"] = { c ->
        val a = demoAcct(c)
        val js = contest(c)
        val t = now()
        if (t < serverDay + js.i("signStartDays") * DAY) refuse("Sign-up has not started")
        if (t >= serverDay + js.i("signEndDays") * DAY) refuse("Sign-up has ended")
        if (!a.signed.add(js.s("id"))) refuse("You have already signed up")
        null
    }
    r["/rest/v1/getAllActivityRank"] = { c ->
        val list = contestants(c, contest(c).s("id"))
        val from = (c.int("page", 1) - 1).coerceAtLeast(0) * 20
        mapOf("list" to list.drop(from).take(20).mapIndexed { k, a -> rankJson(c, from + k + 1, a) }, "ts" to now())
    }
    r["/rest/v1/getUserActivityRank"] = { c ->
        val a = demoAcct(c)
        rankJson(c, contestants(c, contest(c).s("id")).indexOf(a) + 1, a)
    }

    // staking
    r["/staking/rest/v1/allStake"] = { c ->
        val t = now()
        c.m.data.arr("stakes").objs().map { g ->
            mapOf("name" to g.s("name"), "icon" to c.s.absolute(g.s("icon")), "status" to 1, "items" to g.arr("products").objs().map { p ->
                mapOf("duration" to p.s("duration"), "estApy" to p.s("estApy"), "minAmt" to p.d("minAmt"), "icon" to c.s.absolute(g.s("icon")), "interestPeriod" to 1,
                    "sourceToken" to g.s("sourceToken"), "targetToken" to g.s("targetToken"), "tokenPair" to g.s("sourceToken") + "-" + g.s("targetToken"),
                    "sourceTokenPrice" to c.m.usd(g.s("sourceToken")), "targetTokenPrice" to c.m.usd(g.s("targetToken")), "status" to 1,
                    "stakeTs" to t, "valueTs" to t + DAY, "endTs" to t + p.s("duration").toLong() * DAY, "redemptionTs" to t + p.s("duration").toLong() * DAY)
            })
        }
    }
    r["/staking/rest/v1/confirmStake"] = { c ->
        val g = stakeGroup(c, c.req("tokenPair"))
        val p = g.arr("products").objs().firstOrNull { it.s("duration") == c.req("duration") } ?: refuse("Unknown staking duration")
        val amount = c.pos("amount")
        if (amount < p.d("minAmt")) refuse("The minimum is ${str(p.d("minAmt"))} ${g.s("sourceToken")}")
        c.acct.lock(Acct.CRYPTO, g.s("sourceToken"), amount)
        c.acct.stakes += Stake(p, g, amount)
        null
    }
    r["/staking/rest/v1/userStake"] = { c ->
        val size = c.int("pageSize", 10).coerceAtLeast(1)
        c.acct.stakes.filter { c.p("tokenPair").isEmpty() || it.tokenPair == c.p("tokenPair") }.reversed().drop(page(c, size)).take(size).map { s ->
            // "source/target", as the my-stakes rows split it (amount in the first, yields in the second)
            mapOf("id" to s.id, "amount" to s.amount, "tokenPair" to s.tokenPair.replace('-', '/'), "endTime" to s.endTs, "duration" to s.days, "estApy" to s.product.s("estApy"),
                "icon" to c.s.absolute(s.group.s("icon")), "preYield" to s.daily() * s.days, "status" to if (s.paidOut) 1 else 0, "totalReward" to s.daily() * s.daysPaid())
        }
    }
    r["/staking/rest/v1/deliverRecord"] = { c ->
        val s = c.acct.stakes.firstOrNull { it.id == c.req("id") } ?: refuse("Stake not found")
        val size = c.int("pageSize", 20).coerceAtLeast(1)
        (s.daysPaid() downTo 1).drop(page(c, size)).take(size).map { d -> mapOf("ts" to s.stakeTs + d * DAY, "yield" to s.daily()) }
    }

    // mining
    r["/od/rest/v1/getOdRecord"] = { c -> mapOf("record" to c.acct.mining.reversed().map { it.json() }, "total" to c.acct.mining.sumOf { it.amount }) }
}
