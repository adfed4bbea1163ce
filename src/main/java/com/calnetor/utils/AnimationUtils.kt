/*
 * Plays a short tap feedback on a view. First the view itself shrinks briefly and springs back.
 * Then an emoji heart is shown in a transparent PopupWindow placed over the view's centre, so it
 * is drawn above the view hierarchy rather than inside the view's parent. The heart grows, fades
 * in and out and rises at the same time, and the popup is dismissed when that animation set ends.
 * Errors while building or showing the popup are caught, and only the heart is lost.
 */
package com.calnetor.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.PopupWindow
import android.widget.TextView

object AnimationUtils {

    /**
     * Plays a Heart animation.
     * Logic:
     * 1. The anchorView performs a tiny "pulse" animation.
     * 2. A TextView with "❤️" is created inside a non-focusable PopupWindow.
     * 3. This allows the heart to fly OUTSIDE the card/screen box without being clipped.
     */
    fun animateHeart(anchorView: View) {
        // 1. Button Bounce (Pulse effect on the original card)
        val scaleX = ObjectAnimator.ofFloat(anchorView, "scaleX", 1.0f, 0.9f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(anchorView, "scaleY", 1.0f, 0.9f, 1.0f)

        // Both axes dip to 0.9 and return over the same 200 ms, so the view shrinks evenly about
        // its pivot.
        val bounceSet = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 200
        }
        bounceSet.start()

        // 2. FLYING HEART (Using Popup to escape bounds)
        try {
            val context = anchorView.context

            // Create the Heart View
            val heartView = TextView(context).apply {
                text = "❤️"
                textSize = 40f // Adjust size as needed
                setTextColor(Color.RED)
                // Ensure it doesn't have weird padding that might clip the emoji
                includeFontPadding = false
            }

            // Create an invisible, context-aware popup
            val popup = PopupWindow(
                heartView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // The transparent background lets only the emoji show, and touches outside the
                // popup are not taken by it.
                isOutsideTouchable = false
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                elevation = 40f // High elevation so it draws on top of other views
            }

            // Calculate where to show it (Center of the button)
            val location = IntArray(2)
            anchorView.getLocationOnScreen(location)
            // The emoji's centre should sit over the anchor's centre. For example, an anchor at
            // screen x 100 with width 300 gives 100 + 150 - 50 = 200. The same 50 is subtracted
            // from y, and these screen coordinates match showAtLocation with no gravity flags.
            val x = location[0] + (anchorView.width / 2) - 50 // Offset to center the small popup
            val y = location[1] + (anchorView.height / 2) - 50

            // Show the heart
            popup.showAtLocation(anchorView, 0, x, y)

            // 3. Fly Up Animation
            // Initial state for the heart
            heartView.alpha = 0f
            // Set before the animators start, so the first frame after showing shows an invisible,
            // zero-size heart instead of a flash at full size.
            heartView.scaleX = 0f
            heartView.scaleY = 0f

            val pScaleX = ObjectAnimator.ofFloat(heartView, "scaleX", 0f, 1.5f)
            val pScaleY = ObjectAnimator.ofFloat(heartView, "scaleY", 0f, 1.5f)
            // Three keyframes: alpha rises to 1 halfway through the run and falls back to 0, so
            // the heart is gone before the popup is dismissed.
            val pAlpha  = ObjectAnimator.ofFloat(heartView, "alpha", 0f, 1f, 0f)
            val pTransY = ObjectAnimator.ofFloat(heartView, "translationY", 0f, -100f) // Fly up 100px

            val popupSet = AnimatorSet().apply {
                playTogether(pScaleX, pScaleY, pAlpha, pTransY)
                // The interpolator is set on the set, so it applies to all four animators. The
                // scale therefore passes 1.5 before settling on it.
                interpolator = OvershootInterpolator()
                duration = 600

                addListener(object : AnimatorListenerAdapter() {
                    // Runs once after all four animators finish. Any exception from dismiss is
                    // swallowed, so a popup whose window is already gone does not throw from the
                    // listener.
                    override fun onAnimationEnd(animation: Animator) {
                        // Dismiss the popup once the animation finishes
                        try { popup.dismiss() } catch (e: Exception) {}
                    }
                })
            }
            popupSet.start()

        } catch (e: Exception) {
            // Catches failures from creating or showing the popup. The bounce above has already
            // started and keeps running.
            e.printStackTrace()
            // If animation fails, the app doesn't crash, just misses the heart effect
        }
    }
}
