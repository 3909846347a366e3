/*
 * Empty class with no fields; only its type tells instances apart.
 */
package com.valderen.mobiletrader.event

class BeaconEvent
