/*
 * Shows the ChatActivity screen as an inset floating card. After the parent builds its layout, the
 * content view gets side margins of 5% of the screen width and top and bottom margins of 10% of
 * the height, plus a rounded background clipped to its outline. A layout listener then pads the
 * card's bottom while the soft keyboard covers it. A click on the root content view finishes the
 * activity.
 */
package com.calnetor.activities

import android.graphics.Rect
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.calnetor.R

class FloatingChatActivity : ChatActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        val rootView = findViewById<ViewGroup>(android.R.id.content)
        // This must run after super.onCreate so that the parent's layout already exists as the
        // first child of android.R.id.content.
        rootView.getChildAt(0)?.let { actualContent ->
            val displayMetrics = resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            
            // Example: a 1080 by 2400 screen gives marginX 54 and marginY 240.
            val marginX = (screenWidth * 0.05).toInt()
            val marginY = (screenHeight * 0.1).toInt()
            
            // android.R.id.content is a FrameLayout, so its child carries
            // FrameLayout.LayoutParams.
            val params = actualContent.layoutParams as FrameLayout.LayoutParams
            params.setMargins(marginX, marginY, marginX, marginY)
            actualContent.layoutParams = params
            
            actualContent.fitsSystemWindows = false
            actualContent.setPadding(0, 0, 0, 0)
            actualContent.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_floating)
            actualContent.clipToOutline = true

            // Track last applied padding to avoid feedback loop
            var lastPadding = -1

            rootView.viewTreeObserver.addOnGlobalLayoutListener {
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r)
                val screenHeightVal = rootView.rootView.height
                
                // The gap between the root's full height and the bottom of the visible frame is
                // taken as the keyboard height.
                val keypadHeight = screenHeightVal - r.bottom
                
                // Only gaps above 15% of the root height count as a keyboard, and the bottom
                // margin is subtracted because the card already sits that far above the edge.
                // Example: root 2400 and visible bottom 1400 give 1000, which exceeds 360, so the
                // padding is 1000 minus 240, or 760.
                val targetPadding = if (keypadHeight > screenHeightVal * 0.15) {
                    val pushValue = keypadHeight - marginY
                    if (pushValue > 0) pushValue else 0
                } else {
                    0
                }
                
                // Setting padding triggers another layout pass and another call here, so a value
                // is applied only when it changes.
                if (lastPadding != targetPadding) {
                    lastPadding = targetPadding
                    actualContent.setPadding(0, 0, 0, targetPadding)
                }
            }
        }
        
        rootView.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
