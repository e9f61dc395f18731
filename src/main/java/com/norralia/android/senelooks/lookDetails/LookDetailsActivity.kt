/*
 * Shows the looks passed in through the launching intent as a vertical product list, with back and
 * share buttons. onCreate inflates the layout and runs setupUI, which creates the adapter and
 * wires the buttons. Only after that are the looks read and handed to the adapter, because the
 * lateinit adapter must already be set. The share button reuses the same list to build a share
 * intent in the cache directory.
 */
package com.norralia.android.senelooks.lookDetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.senelooks.R
import com.norralia.android.senelooks.models.LookDetail
import com.norralia.android.senelooks.utilities.Util
import com.norralia.android.senelooks.utilities.createShareLookIntent

class LookDetailsActivity : AppCompatActivity() {
    private lateinit var adapter: LookDetailsAdapter
    private lateinit var appliedLooks: List<LookDetail>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_details)

        setupUI()

        // The extra is required: if it is absent, casting null to ArrayList throws.
        appliedLooks = intent.getParcelableArrayListExtra<LookDetail>(APPLIED_LOOKS) as ArrayList<LookDetail>
        adapter.setLooks(appliedLooks)
    }

    private fun setupUI() {
        supportActionBar!!.hide()

        adapter = LookDetailsAdapter()

        val recyclerView = findViewById<RecyclerView>(R.id.activity_look_details_product_list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)

        findViewById<ImageView>(R.id.activity_look_details_btnBack).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        findViewById<Button>(R.id.activity_look_details_btnShare).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Util.createShareLookIntent(this@LookDetailsActivity, cacheDir, appliedLooks)
                // Util may return no intent, and then no chooser is shown.
                intent?.let {
                    startActivity(Intent.createChooser(it, getString(R.string.abc_shareactionprovider_share_with)))
                }
            }

        })
    }

    companion object {
        /**
         * Key that callers must use when putting the look list into the intent.
         */
        const val APPLIED_LOOKS = "applied_looks"
    }
}
