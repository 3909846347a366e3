/*
 * Field-free class; an instance carries meaning only through its type.
 */
package com.valderen.mobiletrader.event

class AlertEvent
