/*
 * Shows the organizations the user can switch to and performs the switch when one is tapped. Once
 * the view exists, the fragment injects its dependencies, installs an empty adapter and its tap
 * listener, then loads the list, delivering results on the main thread. A tap calls switchOrg; on
 * success it starts LauncherActivity and finishes the current activity, and on failure it shows a
 * short error toast. Both subscriptions are added to cp, and each path hides the progress
 * indicator.
 */
package com.teldelor.exceed.ui.main.more

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.teldelor.exceed.R
import com.teldelor.exceed.data.DataManager
import com.teldelor.exceed.ui.base.BaseActivity
import com.teldelor.exceed.ui.base.BaseFragment
import com.teldelor.exceed.ui.main.launch.LauncherActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import timber.log.Timber

class OrgSwitcherFragment : BaseFragment() {

    private lateinit var adapter: OrgSwitcherAdapter

    @Inject
    lateinit var dataManager: DataManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.org_switcher_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as BaseActivity).activityComponent.inject(this)
        // The adapter has to exist before results can arrive, so it starts with an empty list.
        setupAdapter()
        setProgressVisible(true)
        cp.add(dataManager.getSwitchableOrganizations()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    adapter.submitData(it)
                    setProgressVisible(false)
                }, {
                    setProgressVisible(false)
                    Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
                    Timber.e(it, "error: ")
                }))
    }

    fun setupAdapter() {
        adapter = OrgSwitcherAdapter(emptyList())
        view!!.findViewById<RecyclerView>(R.id.vOrgSwitcher).run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            // The qualified reference is needed because a plain adapter inside run would mean the
            // RecyclerView's own property.
            adapter = this@OrgSwitcherFragment.adapter
        }
        adapter.listener = { orgSwitcherItem: OrgSwitcherItem ->
            setProgressVisible(true, true)
            cp.add(dataManager.switchOrg(orgSwitcherItem)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        setProgressVisible(false)
                        // The switch may finish after the fragment has been detached; in that case
                        // the launcher is not started.
                        if (isAdded) {
                            LauncherActivity.start(activity)
                            // Finishing this activity keeps the back stack from returning to the
                            // old organization's screen.
                            activity?.finish()
                        }
                    }, {
                        setProgressVisible(false)
                        Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
                        Timber.e(it, "error: ")
                    }))
        }
    }

    companion object {
        fun newInstance(): OrgSwitcherFragment {
            return OrgSwitcherFragment()
        }
    }


}
