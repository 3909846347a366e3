package com.valderen.mobiletrader.event

/**
 * Declares a stateless type with nothing inside but its name.
 */
class PromptEvent
