package com.valderen.mobiletrader.event

/**
 * A verification or form step succeeded; the screens involved close or reload. Carries nothing; the type is the signal.
 */
class EmptyModelF
