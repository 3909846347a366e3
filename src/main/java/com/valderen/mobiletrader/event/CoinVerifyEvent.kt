package com.valderen.mobiletrader.event

/**
 * A coin operation's verification finished: the name CoinVerifyFragment waits for. The pages that
 * carry out the verified step (CoinAddAddressFragment, CoinTransferFragment) post it as EmptyModelF,
 * so both names are that one class.
 */
typealias CoinVerifyEvent = EmptyModelF
