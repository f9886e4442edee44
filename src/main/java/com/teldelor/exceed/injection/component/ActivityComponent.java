/*
 * Dagger component in the PerActivity scope. It depends on ApplicationComponent and installs
 * ActivityModule, and each inject method fills the injected fields of one activity, fragment or
 * navigation type. Through the dependency it can only use the bindings ApplicationComponent
 * exposes, plus those of ActivityModule. Overloads are chosen by the argument's static type, so
 * passing a LauncherActivity held as a BaseActivity runs the BaseActivity method.
 */
package com.teldelor.exceed.injection.component;

import com.teldelor.exceed.injection.PerActivity;
import com.teldelor.exceed.injection.module.ActivityModule;
import com.teldelor.exceed.navigation.NavigationManager;
import com.teldelor.exceed.ui.base.BaseActivity;
import com.teldelor.exceed.ui.base.BaseFragment;
import com.teldelor.exceed.ui.base.InjectableActivity;
import com.teldelor.exceed.ui.main.ExceedWebFragment;
import com.teldelor.exceed.ui.main.catalog.CatalogFilterDialogFragment;
import com.teldelor.exceed.ui.main.history.HistoryFilterDialogFragment;
import com.teldelor.exceed.ui.main.launch.LauncherActivity;
import com.teldelor.exceed.ui.main.launch.SetupAccountActivity;
import com.teldelor.exceed.ui.main.more.MoreActivity;
import com.teldelor.exceed.ui.main.more.MoreMenuFragment;
import com.teldelor.exceed.ui.main.more.OrgSwitcherFragment;

import dagger.Component;

@PerActivity
@Component(dependencies = ApplicationComponent.class, modules = ActivityModule.class)
public interface ActivityComponent {
    void inject(BaseActivity activity);

    void inject(BaseFragment fragment);

    void inject(InjectableActivity activity);

    void inject (NavigationManager navigationManager);

    void inject(ExceedWebFragment exceedWebFragment);

    void inject(CatalogFilterDialogFragment fragment);

    void inject(HistoryFilterDialogFragment fragment);

    void inject(LauncherActivity activity);

    void inject(SetupAccountActivity activity);

    void inject(MoreActivity activity);

    void inject(MoreMenuFragment fragment);

    void inject(OrgSwitcherFragment fragment);
}
