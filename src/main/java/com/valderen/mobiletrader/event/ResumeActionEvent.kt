package com.valderen.mobiletrader.event

/**
 * A click held back by the demo-coin tip may go on: the name AssetSubFragment waits for; DataLoader posts it as
 * DemoCoinEvent once the demo coins are delivered, so both names are that one class.
 */
typealias ResumeActionEvent = DemoCoinEvent
