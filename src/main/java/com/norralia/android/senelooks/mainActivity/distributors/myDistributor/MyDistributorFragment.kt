/*
 * Shows the distributor held in Util.currentDistributor, with its photo, name, id, location, site,
 * phone and email. It also adds buttons that open social pages, send a text, place a call, send an
 * email, or hand off to a search page. onCreateView inflates the layout, and setupFragment then
 * fills the views and wires every listener in one pass, so the data is read once per view
 * creation. The context and the distributor are both captured when the fragment object is built,
 * so a distributor chosen later shows up only in a new fragment instance. The host must assign
 * callback before the change button is tapped.
 */
package com.norralia.android.senelooks.mainActivity.distributors.myDistributor

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration

import com.norralia.android.senelooks.GlobalContext
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.mainActivity.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.models.jsonObjects.Distributor
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.openWebPage
import com.norralia.android.senelooks.utilities.composeSmsMessage
import com.norralia.android.senelooks.utilities.makePhoneCalls
import com.norralia.android.senelooks.utilities.sendEmail
import com.norralia.android.senelooks.utilities.showDialogOK
import com.squareup.picasso.Picasso

class MyDistributorFragment : Fragment() {
    /**
     * Read once at construction from GlobalContext, not from the attached activity. Labels and
     * dialogs use it, while the listeners that launch intents use requireContext().
     */
    private val context: Context? = GlobalContext.getContext()

    /**
     * The host must set this before the change-distributor button is tapped. An unset value throws
     * UninitializedPropertyAccessException at click time, not at setup.
     */
    lateinit var callback: DistributorSearchCallback

    /**
     * A snapshot taken when the fragment is created. Because it is a private val, the non-null
     * assertion in setupFragment smart-casts every later use in that method.
     */
    private val currentDistributor: Distributor? = Util.currentDistributor

    /**
     * Assigned in onCreateView before setupFragment runs, because every view lookup goes through
     * it.
     */
    lateinit var fragmentView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_my_distributor, container, false)

        // Must come after the inflate, since setupFragment reads fragmentView.
        setupFragment()

        return fragmentView
    }

    private fun setupFragment() {
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)

        val dividerDrawable: Drawable = ContextCompat.getDrawable(requireContext(),R.drawable.shape_recyclerview_divider_all_black)!!
        dividerItemDecoration.setDrawable(dividerDrawable)

        // The !! throws if no distributor is set, and makes currentDistributor non-null for the
        // rest of the method. Calling resize and then centerCrop scales the photo to cover a
        // 100x100 box and trims the overflow.
        Picasso.with(context).load(currentDistributor!!.websitePhoto)
            .resize(100, 100)
            .centerCrop()
            .into(fragmentView.findViewById<ImageView>(R.id.fragment_my_distributor_imgViewDistributorImage))

        val distributorFullName = "${currentDistributor.firstName} ${currentDistributor.lastName}"
        // Puts the localized label in front of the id. If context is null, the string template
        // inserts the text "null" in its place.
        val distributorId = "${context?.getString(R.string.distributor_id)}: ${currentDistributor.distId}"
        // For a city of Austin, state TX and zip 78701, this gives "Austin, TX 78701".
        val distributorLocation = "${currentDistributor.city}, ${currentDistributor.state} ${currentDistributor.zip}"

        fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewDistributorName).text = distributorFullName
        fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewDistributorId).text = distributorId
        fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewDistributorLocation).text = distributorLocation
        fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewDistributorId).text = distributorId

        fragmentView.findViewById<Button>(R.id.fragment_my_distributor_btnChangeMyDistributor).setOnClickListener {
            callback.showFindDistributorPage()
        }

        // Every social button follows the same rule. An empty URL shows an OK dialog naming the
        // missing account and stops. If context is null, it stops without a dialog. Otherwise the
        // URL opens in a browser through the view's context.
        fragmentView.findViewById<ImageButton>(R.id.fragment_my_distributor_btnFacebookAccount).setOnClickListener {
            if (currentDistributor.facebookUrl.isEmpty()) {
                if (context != null) {
                    Util.showDialogOK(requireContext(), context,
                        context.getString(R.string.this_distributor_no_facebook)
                    )
                }
                return@setOnClickListener
            }
            Util.openWebPage(currentDistributor.facebookUrl, fragmentView.context)
        }

        fragmentView.findViewById<ImageButton>(R.id.fragment_my_distributor_btnTwitterAccount).setOnClickListener {
            if (currentDistributor.twitterUrl.isEmpty()) {
                if (context != null) {
                    Util.showDialogOK(requireContext(), context,
                        context.getString(R.string.this_distributor_no_twitter)
                    )
                }
                return@setOnClickListener
            }
            Util.openWebPage(currentDistributor.twitterUrl, fragmentView.context)
        }

        fragmentView.findViewById<ImageButton>(R.id.fragment_my_distributor_btnInstagramAccount).setOnClickListener {
            if (currentDistributor.instagramUrl.isEmpty()) {
                if (context != null) {
                    Util.showDialogOK(requireContext(), context,
                        context.getString(R.string.this_distributor_no_instagram)
                    )
                }
                return@setOnClickListener
            }
            Util.openWebPage(currentDistributor.instagramUrl, fragmentView.context)
        }

        fragmentView.findViewById<ImageButton>(R.id.fragment_my_distributor_btnYoutubeAccount).setOnClickListener {
            if (currentDistributor.youtubeUrl.isEmpty()) {
                if (context != null) {
                    Util.showDialogOK(requireContext(), context,
                        context.getString(R.string.this_distributor_no_youtube)
                    )
                }
                return@setOnClickListener
            }
            Util.openWebPage(currentDistributor.youtubeUrl, fragmentView.context)
        }

        // The !! smart-casts context to non-null, so the lines after it can call getString
        // directly. These lines set the static labels in code rather than taking them from the
        // layout.
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewMySeneSite).text = context!!.getString(
            R.string.shop_at_my_senesite)

        fragmentView.findViewById<Button>(R.id.fragment_my_distributor_btnChangeMyDistributor).text = context.getString(R.string.change_my_distributor)
        fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewTitle).text = context.getString(R.string.my_distributor)
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewEmail).text = context.getString(R.string.email)
        fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewFollowMe).text = context.getString(R.string.follow_me)

        // Shown exactly as stored, with no formatting applied to the URL, phone number or address.
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewMySeneSiteLink).text = currentDistributor.seneSiteUrl
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewPhoneNumber).text = currentDistributor.mobilePhone
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewEmailAddr).text = currentDistributor.email

        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewMySeneSiteLink).setOnClickListener{
            Util.openWebPage(currentDistributor.seneSiteUrl, requireContext())
        }

        fragmentView.findViewById<ImageButton>(R.id.cell_distributor_info_btnTextMessage).setOnClickListener {
            // Prefills the message body with a greeting, for example "Hi Ann, ", addressed to the
            // mobile number shown above.
            Util.composeSmsMessage(requireContext(), "Hi ${currentDistributor.firstName}, ", currentDistributor.mobilePhone)
        }

        fragmentView.findViewById<ImageButton>(R.id.cell_distributor_info_btnCall).setOnClickListener {
            // Calls directly with the CALL_PHONE permission, else opens the dialer with the number.
            // For a mobilePhone of "5551234" the URI is "tel:5551234".
            Util.makePhoneCalls(requireContext(), currentDistributor.mobilePhone)
        }

        fragmentView.findViewById<ImageButton>(R.id.cell_distributor_info_btnEmail).setOnClickListener {
            // Opens an email to the distributor's single address with a fixed subject that is not
            // localized.
            Util.sendEmail(requireContext(), arrayOf(currentDistributor.email),"Product Purchase Inquiry")
        }
    }
}
