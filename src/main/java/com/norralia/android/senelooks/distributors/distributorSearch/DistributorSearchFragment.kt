/*
 * Builds a distributor search screen with three ways to search: by first and last name, by city
 * plus a state picked from a spinner, or by ZIP code. onCreateView inflates the layout, creates a
 * DistributorSearchPresenter from this view and the callback, then runs setupUI to set localized
 * labels, fill the state spinner and wire the three search buttons. Each button hands the raw
 * field text to a presenter validate method. The presenter reports back through the
 * DistributorSearchView methods here, which set or clear EditText errors or show a toast. The host
 * must assign callback before onCreateView runs, and onDestroyView forwards to the presenter.
 */
package com.norralia.android.senelooks.distributors.distributorSearch

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.utilities.Util

class DistributorSearchFragment : Fragment(), DistributorSearchView {

    /**
     * Root of the inflated layout; every widget lookup goes through it, so calling any view method
     * before onCreateView fails with an uninitialized lateinit error.
     */
    private lateinit var fragmentView: View
    /**
     * Rebuilt on each onCreateView, so a recreated view gets a new presenter tied to the new
     * widgets.
     */
    private lateinit var presenter: DistributorSearchPresenter
    /**
     * Public so the host can set it after creating the fragment; it is only read when the
     * presenter is built, so it must be set before the view is created.
     */
    lateinit var callback: DistributorSearchCallback


    /**
     * Inflation must come first because setupUI and the error methods all look up widgets in
     * fragmentView; attachToRoot is false so the fragment manager attaches the returned view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_distributor_search, container, false)

        // Reads callback here; an unset callback throws at this point rather than at search time.
        presenter = DistributorSearchPresenter(this, callback)

        setupUI()

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Forwards teardown to the presenter after the base class has handled the view.
        presenter.onDestroyView()
    }


    /**
     * Setting error on the EditText shows the message as that field's error indicator.
     */
    override fun showFirstNameError() {
        val fieldByFirstName: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByFirstName)
        fieldByFirstName.error = Util.localizeString("First name must be entered")
    }


    override fun showLastNameError() {
        val fieldByLastName: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByLastName)
        fieldByLastName.error = Util.localizeString("Last name must be entered")
    }


    /**
     * Clears both name fields together so an old error on one field doesn't stay after the other
     * is fixed.
     */
    override fun clearNameErrors() {
        val fieldByFirstName: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByFirstName)
        fieldByFirstName.error = null
        val fieldByLastName: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByLastName)
        fieldByLastName.error = null
    }


    override fun showCityError() {
        val fieldByCity: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByCity)
        fieldByCity.error = Util.localizeString("City must be entered")
    }


    /**
     * Only the city field is cleared; the state spinner never gets an error here.
     */
    override fun clearLocationErrors(){
        val fieldByCity: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByCity)
        fieldByCity.error = null
    }


    /**
     * The fragment only shows this message; the length check that leads here is not made in this
     * class.
     */
    override fun showZipError() {
        val fieldByZip: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByZip)
        fieldByZip.error = Util.localizeString("Zip must be 5 digits long")
    }


    override fun clearZipError() {
        val fieldByZip: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByZip)
        fieldByZip.error = null
    }


    /**
     * Reached when a search gives back nothing; it uses a short toast rather than a field error
     * because no single field is at fault.
     */
    override fun showNoResultsToast() {
        val toast = Toast.makeText(context, Util.localizeString("No distributors found using the info provided"), Toast.LENGTH_SHORT)
        toast.show()
    }


    /**
     * Every visible string passes its English text through Util.localizeString, so labels, hints
     * and button titles are set in code rather than taken as-is from the layout.
     */
    private fun setupUI() {
        //toolbar title
        val toolbarTitle: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_toolBarTitle)
        toolbarTitle.text = Util.localizeString("Distributor Search")

        //message text
        val messageText: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtViewMessage)
        messageText.text  = Util.localizeString("Please fill out one or more fields below to search for distributors")

        //separator one title
        val separatorOneTitle: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_separatorOneTitle)
        separatorOneTitle.text = Util.localizeString("By Name")

        //by first name widgets
        val txtByFirstName: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtByFirstName)
        txtByFirstName.text = Util.localizeString("By First Name")
        val fieldByFirstName: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByFirstName)
        fieldByFirstName.hint = Util.localizeString("Enter First Name")

        //by last name widgets
        val txtByLastName: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtByLastName)
        txtByLastName.text = Util.localizeString("By Last Name")
        val fieldByLastName: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByLastName)
        fieldByLastName.hint = Util.localizeString("Enter Last Name")

        //search by name button
        val btnSearchName: Button = fragmentView.findViewById(R.id.fragment_distributor_search_btnSearchName)
        btnSearchName.text = Util.localizeString("Search by name")

        //separator two title
        val separatorTwoTitle: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_separatorTwoTitle)
        separatorTwoTitle.text = Util.localizeString("By Location")

        //by city widgets
        val txtByCity: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtByCity)
        txtByCity.text = Util.localizeString("By City")
        val fieldByCity: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByCity)
        fieldByCity.hint = Util.localizeString("Enter City")

        //by state widgets
        val txtByState: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtByState)
        txtByState.text = Util.localizeString("By State")

        //search by location button
        val btnSearchLocation: Button = fragmentView.findViewById(R.id.fragment_distributor_search_btnSearchLocation)
        btnSearchLocation.text = Util.localizeString("Search by location")

        //separator three title
        val separatorThreeTitle: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_separatorThreeTitle)
        separatorThreeTitle.text = Util.localizeString("Or")

        //by zip widgets
        val txtByZip: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtByZip)
        txtByZip.text = Util.localizeString("By ZIP or Postal Code - United States:")
        val fieldByZip: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByZip)
        fieldByZip.hint = Util.localizeString("Enter ZIP code")

        //search by zip button
        val btnSearchZip: Button = fragmentView.findViewById(R.id.fragment_distributor_search_btnSearchZip)
        btnSearchZip.text = Util.localizeString("Search by zip code")

        //state spinner
        val adapter: ArrayAdapter<CharSequence> = ArrayAdapter.createFromResource(context!!, R.array.states_array, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner: Spinner = fragmentView.findViewById(R.id.fragment_distributor_search_spinnerByState)
        spinner.adapter = adapter

        //search button listeners
        fragmentView.findViewById<Button>(R.id.fragment_distributor_search_btnSearchName).setOnClickListener {
            presenter.validateNameInput(fragmentView.findViewById<EditText>(R.id.fragment_distributor_search_fieldByFirstName).text.toString(),
                    fragmentView.findViewById<EditText>(R.id.fragment_distributor_search_fieldByLastName).text.toString())
        }

        fragmentView.findViewById<Button>(R.id.fragment_distributor_search_btnSearchLocation).setOnClickListener {
            // The state is sent as the text of the selected spinner entry, not its position, so
            // the presenter receives a value from states_array.
            presenter.validateLocationInput(fragmentView.findViewById<EditText>(R.id.fragment_distributor_search_fieldByCity).text.toString(),
                    fragmentView.findViewById<Spinner>(R.id.fragment_distributor_search_spinnerByState).selectedItem.toString())
        }

        fragmentView.findViewById<Button>(R.id.fragment_distributor_search_btnSearchZip).setOnClickListener {
            // The ZIP text is passed unchecked; validation and the showZipError or clearZipError
            // choice are left to the presenter.
            presenter.validateZipCodeInput(fragmentView.findViewById<EditText>(R.id.fragment_distributor_search_fieldByZip).text.toString())
        }
    }
}
