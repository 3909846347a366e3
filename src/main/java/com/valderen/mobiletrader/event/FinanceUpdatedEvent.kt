package com.valderen.mobiletrader.event

/**
 * Finance account data changed: the name WalletFragment waits for; DataLoader.loadAccountFinance posts
 * it as FinanceSummaryEvent, so both names are that one class.
 */
typealias FinanceUpdatedEvent = FinanceSummaryEvent
