/*
 * Empty marker class with no constructor parameters, fields or methods.
 */
package com.valderen.mobiletrader.event

class FlagEvent
