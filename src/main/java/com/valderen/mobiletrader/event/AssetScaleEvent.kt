package com.valderen.mobiletrader.event

/**
 * Asset price scales were updated. Carries nothing; the type is the signal.
 */
class AssetScaleEvent
