/*
 * Screen where the user types an organization subdomain, shown next to the base domain as a
 * suffix. The Next button or the keyboard's Go action runs onNextClick, which first disables the
 * button. A valid subdomain is handed to the hosting activity, which must be a LoginActivity or
 * the cast throws. An invalid one re-enables the button and shows an error. Every resume wipes
 * AuthStore and recolors the host's scroll view and status bar.
 */
package com.teldelor.auth.view

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.teldelor.auth.R
import com.teldelor.auth.data.AuthStore
import java.util.Locale

class DomainPickerFragment : Fragment() {

    /**
     * Counts taps on the domain box; it wraps back to 0 on the third tap.
     */
    private var bgClickCounter: Int = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.auth_domain_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        view!!.findViewById<EditText>(R.id.vSubdomain).addTextChangedListener(subdomainTextWatcher)
        view!!.findViewById<EditText>(R.id.vSubdomain).setOnEditorActionListener(subDomainImeActionListener)

        // With baseDomain "example.com" the suffix reads ".example.com"; baseDomain is lateinit,
        // so it must be set before this view is created or the read throws.
        view!!.findViewById<TextView>(R.id.vDomainSuffix).text = String.format(Locale.US, ".%s", AuthStore.baseDomain)

        view!!.findViewById<Button>(R.id.vNextButton).setOnClickListener { onNextClick() }

        view!!.findViewById<LinearLayout>(R.id.vDomainBox).setOnClickListener { onContainerClick() }
    }

    private fun onNextClick() {
        // Disabled before validation so a second tap cannot submit again; on the valid path it
        // stays disabled until reset is called.
        view!!.findViewById<Button>(R.id.vNextButton).isEnabled = false
        val subDomain = view!!.findViewById<EditText>(R.id.vSubdomain).text.toString()
        if (isValidSubdomain(subDomain)) {
            (activity as LoginActivity).onSubDomainPicked(subDomain)
        } else {
            reset()
            (activity as LoginActivity).showError(getString(R.string.auth_invalid_subdomain))
        }
    }

    // Three taps on the domain box reveal the version label
    private fun onContainerClick() {
        bgClickCounter++
        if (bgClickCounter == 3) {
            bgClickCounter = 0
            view!!.findViewById<TextView>(R.id.vVersion).text = "Version: 1.7.8-118"
            view!!.findViewById<TextView>(R.id.vVersion).visibility = View.VISIBLE
        }
    }

    fun reset() {
        view!!.findViewById<Button>(R.id.vNextButton).isEnabled = true
    }

    private fun isValidSubdomain(subdomain: String): Boolean {
        // Only emptiness and spaces are checked: "acme" passes, "ac me" and "" fail.
        return !TextUtils.isEmpty(subdomain) && !subdomain.contains(" ")
    }

    private val subdomainTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // True only when one character at position 0 is removed and nothing inserted, as when
            // backspacing the sole character; any other edit clears the hint.
            setSubDomainHintVisible(start == 0 && count == 1 && after == 0)
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The button is enabled exactly while the field has text.
            view!!.findViewById<Button>(R.id.vNextButton).isEnabled = s.length > 0
        }

        override fun afterTextChanged(s: Editable) {}
    }

    private fun setSubDomainHintVisible(isVisible: Boolean) {
        view!!.findViewById<EditText>(R.id.vSubdomain).setHint(
                if (isVisible)
                    R.string.auth_subdomain_hint
                else
                    R.string.auth_empty_string)
    }

    private val subDomainImeActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // With empty text the listener returns false, leaving the Go action to the default
                // handling.
                if (!TextUtils.isEmpty(v.text.toString())) {
                    onNextClick()
                    return true
                }
            }
            return false
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen drops any token, subdomain and organization from the previous
        // attempt.
        AuthStore.reset()
        if (activity != null) {
            val color = resources.getColor(R.color.colorPrimaryDark)
            activity!!.findViewById<ScrollView>(R.id.vAuthScroll).setBackgroundColor(color)
            // statusBarColor exists from Lollipop on and only takes effect with the
            // system-bar-background flag set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity!!.window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = color
            }
        }
    }

    companion object {

        val TAG = "DomainPickerFragment"

        /**
         * Arguments are an empty bundle; the fragment reads none of them.
         */
        fun newInstance(): DomainPickerFragment {
            val bundle = Bundle()
            val fragment = DomainPickerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
