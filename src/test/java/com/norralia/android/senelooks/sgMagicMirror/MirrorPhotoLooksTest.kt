package com.norralia.android.senelooks.sgMagicMirror

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.SeneCatalog
import com.norralia.android.senelooks.TestSdk
import com.norralia.android.senelooks.lookDetails.LookDetailsActivity
import com.norralia.android.senelooks.models.LookDetail
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Photo mode: the looks tab lists the downloaded looks; one applied to the photo sets the badge. */
@RunWith(RobolectricTestRunner::class)
class MirrorPhotoLooksTest {

    @Test
    fun aLookFromTheLooksTabChangesThePhotoAndCountsItsProducts() {
        Mirror.loadCatalogue()
        Mirror.initSdk()
        val activity = Mirror.open(cameraMode = false).get()
        val photo = Mirror.photo()
        Mirror.upload(activity, photo)
        val photoView = activity.findViewById<ImageView>(R.id.fragment_magic_image_imageViewPhoto)
        fun shown(): Bitmap = (photoView.drawable as BitmapDrawable).bitmap
        TestSdk.idleUntil { shown().sameAs(photo) }

        // The US gets both of the content server's looks.
        assertEquals(setOf("look-natural-01", "look-evening-01"), SeneCatalog.lookList.map { it.guid }.toSet())
        activity.findViewById<View>(R.id.activity_sg_mirror_btnLooks).performClick()
        TestSdk.idleUntil { activity.findViewById<RecyclerView>(R.id.fragment_makeup_looks_rvLooks) != null }
        val cells = Mirror.cells(activity.findViewById(R.id.fragment_makeup_looks_rvLooks))
        assertEquals(2, cells.size)

        // The natural look names four products: foundation, blush, brow colour and nude lip colour. The badge
        // counts the three the app has a category for, as the look details list them.
        val natural = SeneCatalog.lookList.indexOfFirst { it.guid == "look-natural-01" }
        cells[natural].performClick()
        TestSdk.idleUntil { activity.findViewById<View>(R.id.activity_sg_magic_mirror_lookDetailsBadge).visibility == View.VISIBLE }
        assertEquals("3", activity.findViewById<TextView>(R.id.activity_sg_magic_mirror_lookDetailsBadge).text.toString())
        assertEquals(false, shown().sameAs(photo))
        assertEquals(SeneCatalog.lookList[natural].name, activity.findViewById<TextView>(R.id.fragment_makeup_looks_txtCurrentLook).text.toString())

        // Look details get the look's products the catalogue sells (foundation has no category in the app).
        activity.findViewById<View>(R.id.activity_sg_magic_mirror_btnLookDetails).performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(LookDetailsActivity::class.java.name, details.component!!.className)
        @Suppress("DEPRECATION") val looks = details.getParcelableArrayListExtra<LookDetail>("applied_looks")!!
        assertEquals(setOf("blush-coral-01", "eyebrow-brown-01", "lipstick-nude-02"), looks.map { it.product.itemNumber }.toSet())
    }
}
