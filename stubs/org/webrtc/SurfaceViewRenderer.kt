// Stand-in for WebRTC's SurfaceViewRenderer (org.webrtc, not served): a plain View that holds the
// place of the local and remote video in the call layouts.
package org.webrtc

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SurfaceViewRenderer : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
