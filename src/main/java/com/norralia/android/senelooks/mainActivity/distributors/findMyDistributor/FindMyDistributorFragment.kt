/*
 * Offers three ways to reach a distributor: one GPS fix for nearby results, a jump to the search
 * page, or a typed distributor id. User input goes to FindMyDistributorPresenter, which answers
 * through the view methods here to toggle the id button, show a no-results toast, or drive the
 * spinner and errors through loadingSpinnerCallback. Both callbacks must be set before
 * onCreateView, because the presenter is built there with distributorSearchCallback.
 */
package com.norralia.android.senelooks.mainActivity.distributors.findMyDistributor

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.mainActivity.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.mainActivity.distributors.LoadingSpinnerCallback

class FindMyDistributorFragment : Fragment(), FindMyDistributorView, LocationListener {

    lateinit var presenter: FindMyDistributorPresenter
    lateinit var loadingSpinnerCallback: LoadingSpinnerCallback
    lateinit var distributorSearchCallback : DistributorSearchCallback

    lateinit var fragmentView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_find_my_distributor, container, false)

        setupUI()

        // Building the presenter after setupUI works because the listeners read presenter only
        // when the user acts, after onCreateView has returned.
        presenter = FindMyDistributorPresenter(this, distributorSearchCallback)
        return fragmentView
    }

    override fun onDestroyView() {
        (context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(this)
        super.onDestroyView()
    }

    /**
     * The enabled look is a seneLabel background with white text, and disableButton swaps to a
     * light gray background with seneLabel text.
     */
    override fun enableButton() {
        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId).isEnabled = true
        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId).setBackgroundColor(context!!.resources.getColor(R.color.seneLabel))
        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId).setTextColor(context!!.resources.getColor(R.color.allWhite))
    }

    override fun disableButton() {
        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId).isEnabled = false
        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId).setBackgroundColor(context!!.resources.getColor(R.color.lightGrayText))
        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId).setTextColor(context!!.resources.getColor(R.color.seneLabel))
    }

    override fun showNoResultsToast() {
        // Without an attached context, the toast is skipped instead of failing.
        val ctx = context ?: return
        Toast.makeText(ctx, ctx.getString(R.string.no_distributors_found), Toast.LENGTH_SHORT).show()
    }

    /**
     * Provider changes are ignored, and only a delivered location is acted on.
     */
    override fun onProviderDisabled(provider: String) {

    }

    override fun onProviderEnabled(provider: String) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
 
    }

    override fun onLocationChanged(location: Location) {
        presenter.showDistributorsNearby(location.latitude, location.longitude)
    }

    override fun showLoadingSpinner() {
        loadingSpinnerCallback.showLoadingSpinner()
    }

    override fun hideLoadingSpinner() {
        loadingSpinnerCallback.hideLoadingSpinner()
    }

    override fun showErrorMessage(errorMessage: String) {
        loadingSpinnerCallback.showErrorMessage(errorMessage)
    }

    private fun setupUI() {
        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnDistributorsNearMe).setOnClickListener {
            getDistributorsNearby()
        }

        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnSearchDistributors).setOnClickListener {
            distributorSearchCallback.showDistributorSearchPage()
        }

        fragmentView.findViewById<EditText>(R.id.fragment_find_my_distributor_fieldEnterDistributorId).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The whole current text is passed after every edit. A null editable would arrive
                // as the text null, since Kotlin's toString on null returns that.
                presenter.onTextChanged(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        fragmentView.findViewById<Button>(R.id.fragment_find_my_distributor_btnEnterId).setOnClickListener {
            // The field is read at click time, so the id sent is whatever is typed when the button
            // is pressed.
            presenter.fieldInputted(fragmentView.findViewById<EditText>(R.id.fragment_find_my_distributor_fieldEnterDistributorId).text.toString())
        }
    }

    private fun getDistributorsNearby() {
        // The spinner is shown before the request, and this method hides it only on the permission
        // failure path.
        showLoadingSpinner()
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            // Asks for one GPS fix, delivered to onLocationChanged on the main thread. Without
            // location permission this throws SecurityException.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper())
        } catch (e: SecurityException) {
            hideLoadingSpinner()
            val message = e.localizedMessage
            // An exception without a message hides the spinner but shows no error.
            if(message != null) loadingSpinnerCallback.showErrorMessage(message)
        }
    }
}
