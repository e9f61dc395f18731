/*
 * Shows the profile of the distributor held in Util.currentDistributor and wires buttons that open
 * their web pages, start an SMS, a call or an email, or ask the host to switch distributors.
 * onCreateView inflates the layout, then setupFragment fills labels, text and the photo and
 * attaches click listeners, all reading the one distributor captured when the fragment was
 * constructed. The host must assign callback before the change button is tapped.
 */
package com.norralia.android.senelooks.distributors.myDistributor

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.openWebPage
import com.norralia.android.senelooks.utilities.composeSmsMessage
import com.norralia.android.senelooks.utilities.makePhoneCalls
import com.norralia.android.senelooks.utilities.sendEmail
import com.squareup.picasso.Picasso

class MyDistributorFragment : Fragment() {

    /**
     * Set in onCreateView before setupFragment runs; every helper here looks up its views through
     * it, so none may be called earlier.
     */
    lateinit var fragmentView: View
    /**
     * Lateinit with no default: tapping the change button before a host assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: DistributorSearchCallback
    /**
     * Read once at construction, so a distributor picked later in Util is not reflected until a
     * new fragment instance is created.
     */
    private val currentDistributor = Util.currentDistributor

    /**
     * The view is built and fully bound in one pass; there is no later refresh step.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_my_distributor, container, false)
        setupFragment()
        return fragmentView
    }

    private fun setupFragment() {
        // Runs first, so the distributor id text it writes is written again further down with the
        // same format.
        setupLabels()

        val dividier = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        dividier.setDrawable(ContextCompat.getDrawable(context!!, R.drawable.shape_recyclerview_divider_all_black)!!)
        

        val imgViewDistributorImage = fragmentView.findViewById<ImageView>(R.id.fragment_my_distributor_imgViewDistributorImage)
        val picasso = Picasso.with(context)
        // The !! here also smart-casts the stable private val to non-null, which is why the later
        // reads of currentDistributor need no null handling. The photo is scaled to cover 100x100
        // and the centre is cropped, so a 300x150 image becomes 200x100 and then loses 50 pixels
        // from each side.
        val picassoRequestCreator = picasso.load(currentDistributor!!.websitePhoto).resize(100, 100).centerCrop()
        picassoRequestCreator.into(imgViewDistributorImage)

        val txtViewDistributorName = fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewDistributorName)
        val txtViewDistId = fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewDistributorId)
        val txtViewDistributorLocation = fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewDistributorLocation)
        val name = "${currentDistributor.firstName} ${currentDistributor.lastName}"
        val distId = "${Util.localizeString("Distributor Id")}: ${currentDistributor.distId}"
        // Joins fields with fixed punctuation, e.g. city "Springfield", state "IL", zip "62701"
        // gives "Springfield, IL 62701".
        val location = "${currentDistributor.city}, ${currentDistributor.state} ${currentDistributor.zip}"
        txtViewDistributorName.text = name
        txtViewDistId.text = distId
        txtViewDistributorLocation.text = location


        val btnChangeMyDistributor = fragmentView.findViewById<Button>(R.id.fragment_my_distributor_btnChangeMyDistributor)
        // Navigation is delegated to the host through the callback rather than handled here.
        btnChangeMyDistributor.setOnClickListener { callback.showFindDistributorPage() }

        val btnFacebookAccount = fragmentView.findViewById<ImageButton>(R.id.fragment_my_distributor_btnFacebookAccount)
        // Each social button follows the same rule: an empty URL shows a short localized toast,
        // any other value, including whitespace, is passed to Util.openWebPage unchanged.
        btnFacebookAccount.setOnClickListener {
            if (currentDistributor.facebookUrl.isEmpty()) {
                Toast.makeText(context, Util.localizeString("This distributor does not have a Facebook account on file"), Toast.LENGTH_SHORT).show()
            } else {
                Util.openWebPage(currentDistributor.facebookUrl, fragmentView.context)
            }
        }

        val btnTwitterAccount = fragmentView.findViewById<ImageButton>(R.id.fragment_my_distributor_btnTwitterAccount)
        btnTwitterAccount.setOnClickListener {
            if (currentDistributor.twitterUrl.isEmpty()) {
                Toast.makeText(context, Util.localizeString("This distributor does not have a Twitter account on file"), Toast.LENGTH_SHORT).show()
            } else {
                Util.openWebPage(currentDistributor.twitterUrl, fragmentView.context)
            }
       }

        val btnInstagramAccount = fragmentView.findViewById<ImageButton>(R.id.fragment_my_distributor_btnInstagramAccount)
        btnInstagramAccount.setOnClickListener {
            if (currentDistributor.instagramUrl.isEmpty()) {
                Toast.makeText(context, Util.localizeString("This distributor does not have a Instagram account on file"), Toast.LENGTH_SHORT).show()
            } else {
                Util.openWebPage(currentDistributor.instagramUrl, fragmentView.context)
            }
       }

        val btnYoutubeAccount = fragmentView.findViewById<ImageButton>(R.id.fragment_my_distributor_btnYoutubeAccount)
        btnYoutubeAccount.setOnClickListener {
            if (currentDistributor.youtubeUrl.isEmpty()) {
                Toast.makeText(context, Util.localizeString("This distributor does not have a Youtube account on file"), Toast.LENGTH_SHORT).show()
            } else {
                Util.openWebPage(currentDistributor.youtubeUrl, fragmentView.context)
            }
        }


        // Only the captions go through Util.localizeString; the link, phone number and address are
        // shown exactly as stored on the distributor.
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewMySeneSite).text = Util.localizeString("Shop At My SeneSite")
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewMySeneSiteLink).text = currentDistributor.seneSiteUrl
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewPhone).text = Util.localizeString("mobile")
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewPhoneNumber).text = currentDistributor.mobilePhone
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewEmail).text = Util.localizeString("email")
        fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewEmailAddr).text = currentDistributor.email

        // The link text view doubles as the button, so the tap target is the displayed URL itself.
        val btnOpenSenesite = fragmentView.findViewById<TextView>(R.id.cell_distributor_info_txtViewMySeneSiteLink)
        btnOpenSenesite.setOnClickListener {
            Util.openWebPage(currentDistributor.seneSiteUrl, context!!)
        }

        val btnTextPerson = fragmentView.findViewById<ImageButton>(R.id.cell_distributor_info_btnTextMessage)
        btnTextPerson.setOnClickListener {
            // Opens an SMS draft to the distributor's mobile number with the body pre-filled as
            // "Hi " plus their first name and a trailing comma and space.
            Util.composeSmsMessage(context!!, "Hi ${currentDistributor.firstName}, ", currentDistributor.mobilePhone)
        }

        val btnCallPerson = fragmentView.findViewById<ImageButton>(R.id.cell_distributor_info_btnCall)
        btnCallPerson.setOnClickListener {
            // ACTION_CALL places the call without a confirmation screen and needs the CALL_PHONE
            // permission granted at runtime; without it the dialer opens with the number. If the
            // fragment is detached, context is null and the tap does nothing.
            context?.let { Util.makePhoneCalls(it, currentDistributor.mobilePhone) }
        }

        val btnEmailPerson = fragmentView.findViewById<ImageButton>(R.id.cell_distributor_info_btnEmail)
        btnEmailPerson.setOnClickListener {
            // Addresses a single recipient and uses a fixed subject line that is not passed
            // through localizeString.
            Util.sendEmail(context!!, arrayOf(currentDistributor.email), "Product Purchase Inquiry")
        }


    }

    /**
     * Sets the static captions and the distributor id line; the id uses a safe call, so a null
     * distributor prints "null" here instead of throwing.
     */
    private fun setupLabels() {
        fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewTitle).text = Util.localizeString("My Distributor")
        fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewDistributorId).text = "${Util.localizeString("Distributor Id")}: ${currentDistributor?.distId}"
        fragmentView.findViewById<Button>(R.id.fragment_my_distributor_btnChangeMyDistributor).text = Util.localizeString("Change My Distributor")
        fragmentView.findViewById<TextView>(R.id.fragment_my_distributor_txtViewFollowMe).text = Util.localizeString("Follow me")
    }
}
