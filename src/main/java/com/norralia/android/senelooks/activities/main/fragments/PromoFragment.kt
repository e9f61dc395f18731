/*
 * Shows a single promo image as the fragment's whole view, cropped to fill it. promoProduct must
 * be assigned before the view is created.
 */
package com.norralia.android.senelooks.activities.main.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.norralia.android.senelooks.activities.main.MainActivity
import com.norralia.android.senelooks.models.SGPromo

class PromoFragment : Fragment() {
    var promoProduct = SGPromo()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // The resource id is read once at creation, so later changes to promoProduct stay
            // hidden until the view is recreated.
            setImageResource(promoProduct.imgResId)
            setOnClickListener {
                println("--> promoProduct: ${promoProduct.imgResId}")
                if (activity is MainActivity) {
                }
            }
        }
    }

}
