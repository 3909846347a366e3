/*
 * Declares an empty class whose instances hold no state beyond their type.
 */
package com.valderen.mobiletrader.event

class CueEvent
