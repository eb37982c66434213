/*
 * Sets the placeholder a SimpleDraweeView shows before its image loads, using one of four color
 * resources. The color is picked either at random or from a seed string's hash, so the same seed
 * gets the same color on every call. A drawable resource can also be tinted with a random color
 * from the pool. Every entry point accepts a null view and then does nothing.
 */
package com.evsaria.android.uikit.base

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.annotation.DrawableRes
import com.facebook.drawee.view.SimpleDraweeView
import com.evsaria.android.uikit.R
import java.util.Random
import kotlin.math.abs

/**
 * SimpleDraweeView占位图工具类
 */
object PlaceholderHelper {
    private val random = Random(System.currentTimeMillis())
    /**
     * Pool of candidate colors that both pickers index into, so its size is the modulus used for
     * seeded picks.
     */
    private val placeholderColorResIds = arrayListOf(R.color.placeholder_c1,
            R.color.placeholder_c2, R.color.placeholder_c3, R.color.placeholder_c4)

    private fun randomPlaceholderColor(): Int {
        return placeholderColorResIds[random.nextInt(placeholderColorResIds.size)]
    }

    private fun placeholderColorFor(seedStr: String?): Int {
        // A null seed hashes to 0 and gets the first color; a hash of -10 gives abs 10, and 10 % 4
        // = 2 selects placeholder_c3.
        val index = abs((seedStr?.hashCode() ?: 0)) % placeholderColorResIds.size
        return placeholderColorResIds[index]
    }

    fun setRandomPlaceholderColor(view: SimpleDraweeView?) {
        // 颜色资源id直接作为占位图
        view?.hierarchy?.setPlaceholderImage(randomPlaceholderColor())
    }

    fun setPlaceholderDrawable(view: SimpleDraweeView?, @DrawableRes drawableRes: Int) {
        // A zero resource id is skipped like a null view, leaving the current placeholder in
        // place.
        view?.takeIf { drawableRes != 0 }?.let { targetView ->
            targetView.hierarchy?.let {
                // mutate gives this drawable its own state, so the color filter does not tint
                // other users of the same resource; SRC_ATOP paints the color only over the
                // drawable's visible pixels.
                val drawable = targetView.context.resources.getDrawable(drawableRes).mutate()
                val placeholderColor = targetView.context.resources.getColor(randomPlaceholderColor())
                drawable.colorFilter = PorterDuffColorFilter(placeholderColor,
                        PorterDuff.Mode.SRC_ATOP)

                it.setPlaceholderImage(drawable)
            }
        }
    }

    fun setPlaceholderColor(view: SimpleDraweeView?, seedStr: String?) {
        view?.hierarchy?.setPlaceholderImage(placeholderColorFor(seedStr))
    }
}
