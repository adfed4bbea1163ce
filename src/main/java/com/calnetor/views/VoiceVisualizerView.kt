/*
 * Shows a scrolling strip of up to 40 red vertical bars for recent audio levels. addAmplitude
 * scales each level to the view height, appends it and drops the oldest. onDraw lays the bars out
 * left to right, centred vertically, so the newest sits furthest right.
 */
package com.calnetor.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class VoiceVisualizerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        color = Color.parseColor("#FF4444") // Kırmızı çubuklar
        strokeWidth = 5f
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    private val amplitudes = mutableListOf<Float>()
    private val maxAmplitudes = 40 // Ekranda aynı anda göstereceğimiz çubuk sayısı

    fun addAmplitude(amplitude: Float) {
        // Normalizasyon: Gelen sesi yükseklere göre ayarla (Max 32767 sayar)
        val normalized = (amplitude.toFloat() / 32768f) * height
        
        // Height is read when the value is added, so 16384 at height 200 becomes 100 px, a value
        // added before layout becomes 0, and later resizes do not rescale stored bars.
        amplitudes.add(normalized)
        if (amplitudes.size > maxAmplitudes) {
            amplitudes.removeAt(0) // En eski sesi sil
        }
        invalidate() // Ekranı yeniden çiz
    }

    fun clear() {
        amplitudes.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (amplitudes.isEmpty()) return

        val width = width.toFloat()
        val height = height.toFloat()
        val center = height / 2
        // Spacing always divides by 40, so a partly filled list occupies only the left part of the
        // view.
        val spacing = width / maxAmplitudes

        for (i in amplitudes.indices) {
            val x = i * spacing
            // Minimum 10px yükseklik
            val h = amplitudes[i].coerceAtLeast(10f) 
            
            // Dikey çizgi (Üstten aşağıya)
            canvas.drawLine(x, center - h / 2, x, center + h / 2, paint)
        }
    }
}
