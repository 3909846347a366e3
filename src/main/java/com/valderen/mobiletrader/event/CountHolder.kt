/*
 * Holds a read-only integer count and is declared open for subclassing.
 */
package com.valderen.mobiletrader.event

open class CountHolder(val count: Int)
