/*
 * Stateless class; every instance is interchangeable apart from object identity.
 */
package com.valderen.mobiletrader.event

class MarkerEvent
