/*
 * Wraps one value of any type T; the Any bound excludes null.
 */
package com.valderen.mobiletrader.event

class DataWrapper<T : Any>(val value: T)
