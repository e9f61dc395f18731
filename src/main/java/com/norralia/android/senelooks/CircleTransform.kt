package com.norralia.android.senelooks

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.squareup.picasso.Transformation

/**
 * A Picasso transformation that crops the image to a circle: the largest centred square of the
 * source, drawn through a circular mask on a transparent background.
 */
class CircleTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = Math.min(source.width, source.height)
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2

        val squared = Bitmap.createBitmap(source, x, y, size, size)
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (squared != source) {
            source.recycle()
        }

        val result = Bitmap.createBitmap(size, size, squared.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint()
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)

        squared.recycle()
        return result
    }

    override fun key(): String = "circle"
}
