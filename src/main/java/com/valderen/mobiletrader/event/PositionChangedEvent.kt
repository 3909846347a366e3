package com.valderen.mobiletrader.event

/**
 * A finance or contract position was closed or changed, or an order cancelled (posted as EmptyModelE and
 * EmptyModelV): the lists that show them load again. Carries nothing; the type is the signal.
 */
class PositionChangedEvent
