/*
 * This fragment is the screen side of a view–presenter pair for searching distributors by name, by
 * city and state, or by zip code. onCreateView inflates the layout and builds a
 * DistributorSearchPresenter from this fragment and distributorSearchCallback. It then wires the
 * state picker and the three search buttons; each click reads raw field text and hands it to a
 * presenter validate method. The DistributorSearchView overrides give the presenter, which
 * receives this fragment, a way to set field errors, regions, relabeled text or a toast, and they
 * forward spinner and error calls to loadingSpinnerCallback. Both callbacks must be assigned
 * before onCreateView runs.
 */
package com.norralia.android.senelooks.mainActivity.distributors.distributorSearch

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.mainActivity.distributors.DistributorSearchCallback
import com.norralia.android.senelooks.mainActivity.distributors.LoadingSpinnerCallback

class DistributorSearchFragment : Fragment(), DistributorSearchView {

    /**
     * Rebuilt on every onCreateView, so a recreated view gets a new presenter.
     */
    internal lateinit var presenter: DistributorSearchPresenter
    /**
     * Resource id for the state dialog title; the dialog reads it on each tap, so switchToHkMode
     * changing it retitles later dialogs.
     */
    internal var selectStateText = R.string.select_state
    /**
     * Dialog items; tapping the state field before setRegionList has run throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var regionStrings: Array<String>

    /**
     * Every lookup goes through this root, so any view method called before onCreateView throws.
     */
    private lateinit var fragmentView: View

    /**
     * Used only by the three spinner and error forwards below.
     */
    lateinit var loadingSpinnerCallback: LoadingSpinnerCallback
    /**
     * Read in onCreateView and handed to the presenter; this fragment never calls it directly.
     */
    lateinit var distributorSearchCallback: DistributorSearchCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_distributor_search, container, false)

        presenter = DistributorSearchPresenter(this, distributorSearchCallback)
        setupUI()
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        // Hides any spinner still showing whenever the fragment returns to the foreground.
        hideLoadingSpinner()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }

    /**
     * Hides the label and selector, but the location search still reads the hidden selector's
     * current text as the state.
     */
    override fun hideStateField() {
        val byStateText: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtByState)
        byStateText.visibility = View.GONE
        val byStateField: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByState)
        byStateField.visibility = View.GONE
    }

    /**
     * Only stores the array; nothing is shown until the selector is tapped.
     */
    override fun setRegionList(regions: Array<String>) {
        this.regionStrings = regions
    }

    /**
     * This text is what the location search later reads as the state, so the state value exists
     * only as this displayed text.
     */
    override fun setRegionField(region: String) {
        val stateField: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByState)
        stateField.text = region
    }

    /**
     * Swaps the labels and hints for the alternate wording and resets the selector to the
     * territory prompt, so that prompt is sent as the state until a region is chosen.
     */
    override fun switchToHkMode() {
        val firstNameText: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtByFirstName)
        firstNameText.text = getString(R.string.by_first_name_cn)
        val lastNameText: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtByLastName)
        lastNameText.text = getString(R.string.by_last_name_cn)
        val cityText: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtByCity)
        cityText.text = getString(R.string.by_village)
        val stateText: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_txtByState)
        stateText.text = getString(R.string.by_territory)

        val firstNameField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByFirstName)
        firstNameField.hint = getString(R.string.enter_first_name_cn)
        val lastNameField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByLastName)
        lastNameField.hint = getString(R.string.enter_last_name_cn)
        val cityField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByCity)
        cityField.hint = getString(R.string.enter_village)
        selectStateText = R.string.select_territory
        val stateField: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByState)
        stateField.text = getString(R.string.select_territory)
    }

    override fun showFirstNameMissingError() {
        val firstNameField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByFirstName)
        // context!! throws if the fragment is detached when the presenter reports the error.
        firstNameField.error = context!!.getString(R.string.field_is_required)
    }

    override fun showFirstNameShortError() {
        val firstNameField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByFirstName)
        firstNameField.error = context!!.getString(R.string.must_contain_two_letters)
    }

    override fun showLastNameMissingError() {
        val lastNameField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByLastName)
        lastNameField.error = context!!.getString(R.string.field_is_required)
    }

    override fun showLastNameShortError() {
        val lastNameField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByLastName)
        lastNameField.error = context!!.getString(R.string.must_contain_two_letters)
    }

    /**
     * Clears both name errors together, so a fix to one field drops the other's error too.
     */
    override fun clearNameErrors() {
        val firstNameField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByFirstName)
        firstNameField.error = null
        val lastNameField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByLastName)
        lastNameField.error = null
    }

    override fun showCityError() {
        val cityField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByCity)
        cityField.error = context!!.getString(R.string.field_is_required)
    }

    /**
     * Only the city error is cleared, since the state selector never shows an error.
     */
    override fun clearLocationErrors() {
        val cityField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByCity)
        cityField.error = null
    }

    override fun showZipError() {
        val zipField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByZip)
        // The zip rule itself is not checked here; this only shows the message.
        zipField.error = context!!.getString(R.string.zip_must_be)
    }

    override fun clearZipError() {
        val zipField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByZip)
        zipField.error = null
    }

    override fun showNoResultsToast() {
        // Short toast; context!! throws if the fragment is detached.
        Toast.makeText(context, context!!.getString(R.string.no_distributors_found), Toast.LENGTH_SHORT).show()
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
        val stateSelector: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByState)
        // The dialog is built fresh on each tap, so it uses the current regionStrings and title.
        stateSelector.setOnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(getString(selectStateText))
            // The tapped index picks the string from the same array, and only that string goes to
            // the presenter; the selector text changes only if setRegionField is later called.
            builder.setItems(regionStrings) { _, i -> presenter.onRegionSelected(regionStrings[i]) }
            builder.show()
        }

        val searchButton1: Button = fragmentView.findViewById(R.id.fragment_distributor_search_btnSearchName)
        searchButton1.setOnClickListener {
            val firstNameInput: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByFirstName)
            // Text is passed untrimmed; emptiness and length checks are left to the presenter.
            val firstNameText: String = firstNameInput.text.toString()
            val lastNameInput: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByLastName)
            val lastNameText: String = lastNameInput.text.toString()
            presenter.validateNameInput(firstNameText, lastNameText)
        }

        val searchButton2: Button = fragmentView.findViewById(R.id.fragment_distributor_search_btnSearchLocation)
        searchButton2.setOnClickListener {
            val cityInput: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByCity)
            val cityText: String = cityInput.text.toString()

            val stateField: TextView = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByState)
            // The state comes from the selector's displayed text, so before any pick the prompt
            // text is what gets validated.
            val stateText: String = stateField.text.toString()
            presenter.validateLocationInput(cityText, stateText)
        }

        val searchButton3: Button = fragmentView.findViewById(R.id.fragment_distributor_search_btnSearchZip)
        searchButton3.setOnClickListener {
            val zipCodeTextField: EditText = fragmentView.findViewById(R.id.fragment_distributor_search_fieldByZip)
            // The zip is passed as a string, so any leading zeros are kept.
            val zipCodeText: String = zipCodeTextField.text.toString()
            presenter.validateZipCodeInput(zipCodeText)
        }
    }
}
