/*
 * A `GridLayoutManager` subclass with no members of its own. Its only constructor is protected and
 * passes a null context and a span count of 0.
 */
package com.valderen.mobiletrader.ui.widget

import androidx.recyclerview.widget.GridLayoutManager

class TurorialGridLayoutManager protected constructor() : GridLayoutManager(null, 0){

}
