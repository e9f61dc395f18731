/*
 * Screen offering three ways to find distributors: a one-shot GPS fix, a jump to the search page,
 * or lookup by a typed ID. onCreateView inflates the layout, sets labels and listeners, and then
 * creates the presenter. The fragment forwards text edits, ID submissions and location fixes to
 * the presenter, which answers through the FindMyDistributorView methods and the shared callback.
 * The location path runs from the near-me button through a permission check or request (code 201)
 * to getDistributorsNearby, whose single update returns in onLocationChanged. callback must be
 * assigned before the view is created, because the presenter captures it there.
 */
package com.norralia.android.senelooks.distributors.findMyDistributor

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.utilities.Util

/**
 * Acts both as the presenter's view and as its own location listener, so location fixes arrive
 * here before being handed to the presenter.
 */
class FindMyDistributorFragment : Fragment(), FindMyDistributorView, LocationListener {

    /**
     * Inflated layout that every lookup in the listeners and button methods searches, so it is
     * assigned before setupUI runs.
     */
    lateinit var fragmentView: View
    lateinit var presenter: FindMyDistributorPresenter
    /**
     * Must be set by the host before onCreateView; it is passed to the presenter and also used
     * directly by the search button.
     */
    lateinit var callback: DistributorSearchCallback

    private var w_h_ratio_distributorImage = 0.42f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        fragmentView = inflater.inflate(R.layout.fragment_find_my_distributor, container, false)

        setupUI()

        // Created after setupUI; the listeners only read presenter when invoked, and the
        // presenter's init immediately disables the Enter button through this view, which needs
        // fragmentView already inflated.
        presenter = FindMyDistributorPresenter(this, callback)

        return fragmentView
    }

    override fun onDestroyView() {
        (context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(this)
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // 201 matches the code used when requesting fine location in the near-me listener; a
        // denied or cancelled request, where grantResults is empty, does nothing.
        if (requestCode == 201 && !grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getDistributorsNearby()
        }
    }

    override fun enableButton() {
        // Called by the presenter when the ID field goes from empty to non-empty; the colours mark
        // the active state.
        val button = fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId)
        button.isEnabled = true
        button.setBackgroundColor(context!!.resources.getColor(R.color.seneLabel))
        button.setTextColor(context!!.resources.getColor(R.color.allWhite))
    }

    override fun disableButton() {
        // Counterpart of enableButton, used when the presenter is created and when the field
        // becomes empty again.
        val button = fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId)
        button.isEnabled = false
        button.setBackgroundColor(context!!.resources.getColor(R.color.lightGrayText))
        button.setTextColor(context!!.resources.getColor(R.color.seneLabel))
    }

    override fun showNoResultsToast() {
        Toast.makeText(context, Util.localizeString("No distributors found using the info provided"), Toast.LENGTH_SHORT).show()
    }

    override fun onLocationChanged(location: Location?) {
        // Delivered on the main looper from the single GPS update; a non-null fix is passed on as
        // raw coordinates.
        if (location != null) {
            presenter.showDistributorsNearby(location.latitude, location.longitude)
        } else {
            Toast.makeText(context!!, Util.localizeString("Location data is unavailable at this time"), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The remaining LocationListener callbacks play no part in a one-shot request and are left
     * empty.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String?) {

    }

    override fun onProviderDisabled(provider: String?) {

    }

    //------------------------SETUP UI------------------------//

    private fun setupUI() {

        val title =fragmentView.findViewById<TextView>(R.id.fragment_find_my_distributor_txtViewTitle)
        title.text = Util.localizeString("Find My Distributor")

        val message = fragmentView.findViewById<TextView>(R.id.fragment_find_my_distributor_txtViewMessage)
        message.text = Util.localizeString("All NorraLia products are sold through NorraLia Independent Distributors.")

        //distributors near me
        val distNear = fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnDistributorsNearMe)
        distNear.text = Util.localizeString("Find distributors near me")

        // Or

        val or1 = fragmentView.findViewById<TextView>(R.id.fragment_find_my_distributor_separatorOneTitle)
        or1.text = Util.localizeString("Or")

        // search distributors
        val searchDist = fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnSearchDistributors)
        searchDist.text = Util.localizeString("Search distributors")

        // or

        val or2 = fragmentView.findViewById<TextView>(R.id.fragment_find_my_distributor_separatorTwoTitle)
        or2.text = Util.localizeString("Or")

        // find distributor by id
        val findById = fragmentView.findViewById<TextView>(R.id.fragment_find_my_distributor_txtFindDistributorById)
        findById.text = Util.localizeString("Find Distributor by ID")

        // enter id
        val typeId = fragmentView.findViewById<EditText>(R.id.fragment_find_my_distributor_fieldEnterDistributorId)
        typeId.hint = Util.localizeString("Enter Distributor's ID")

        val enter = fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId)
        enter.text = Util.localizeString("Enter")

        // click listeners

        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnDistributorsNearMe)
                .setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        // Location services must be on before permission is checked; otherwise
                        // only a long toast is shown.
                        if (Util.isLocationServicesEnabled(context!!)) {

                            // check permissions
                            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                getDistributorsNearby()
                            } else {
                                // The result arrives in onRequestPermissionsResult, which starts
                                // the fetch only on grant.
                                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 201)
                            }
                        } else {
                            Toast.makeText(context!!, Util.localizeString("Enable location services to use this feature"), Toast.LENGTH_LONG).show()
                        }
                    }
                })

        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnSearchDistributors)
                .setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        // Navigation to the search page is left entirely to the host callback,
                        // without the presenter.
                        callback.showDistributorSearchPage()
                    }
                })

        fragmentView.findViewById<EditText>(R.id.fragment_find_my_distributor_fieldEnterDistributorId)
                .addTextChangedListener(object : TextWatcher{

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                        // Every edit is forwarded; the presenter decides whether the button state
                        // actually changes.
                        presenter.onTextChanged(s.toString())
                    }
                })

        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId)
                .setOnClickListener(object : View.OnClickListener {

                    override fun onClick(v: View?) {
                        // Reads the field at click time; the button can only be clicked while the
                        // field is non-empty, since the presenter disables it otherwise.
                        presenter.fieldInputted(fragmentView.findViewById<EditText>(R.id.fragment_find_my_distributor_fieldEnterDistributorId).text.toString())

                    }

                })
    }

    /**
     * Both callers reach getDistributorsNearby only after fine location has been granted, which is
     * what the suppression relies on.
     */
    @SuppressLint("MissingPermission")
    private fun getDistributorsNearby() {

        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        try {
            // Asks GPS for one fix delivered on the main thread to onLocationChanged; a
            // SecurityException, thrown if the permission is no longer held, is only printed.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper())

        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }
}
