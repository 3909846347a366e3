/*
 * Holds nothing; an instance signals only by being of this type.
 */
package com.valderen.mobiletrader.event

class HintEvent
