/*
 * Singleton function object that loads the icon_unfold drawable on each call and throws a
 * NullPointerException if the lookup returns null.
 */
package com.valderen.mobiletrader.ui.fragment

import android.graphics.drawable.Drawable
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper.getDrawable
internal object UnfoldDrawableFactory : () -> Drawable {
    override fun invoke(): Drawable {
        return getDrawable(R.drawable.icon_unfold)!!
    }
}
