/*
 * Data-free type whose instances carry no values at all.
 */
package com.valderen.mobiletrader.event

class NudgeEvent
