/*
 * Member-less class; instances differ only by identity, never by data.
 */
package com.valderen.mobiletrader.event

class EmptyResponse
