/*
 * Implements ActivityComponent by copying bindings from a parent ApplicationComponent into the
 * fields of each target. The Builder must receive an ApplicationComponent before build. Each
 * public inject method then hands its argument to a private helper that calls the parent's
 * provision methods and stores each result through a static MembersInjector setter. Nothing is
 * cached here, so every inject call asks the parent again, and whether two targets share an
 * instance depends on the parent's bindings. Activity targets receive bus, data manager and prefs;
 * fragment targets receive only the data manager.
 */
package com.teldelor.exceed.injection.component;

import com.teldelor.exceed.injection.module.ActivityModule;
import com.teldelor.exceed.navigation.NavigationManager;
import com.teldelor.exceed.ui.base.BaseActivity;
import com.teldelor.exceed.ui.base.BaseActivity_MembersInjector;
import com.teldelor.exceed.ui.base.BaseFragment;
import com.teldelor.exceed.ui.base.InjectableActivity;
import com.teldelor.exceed.ui.main.ExceedWebFragment;
import com.teldelor.exceed.ui.main.ExceedWebFragment_MembersInjector;
import com.teldelor.exceed.ui.main.catalog.CatalogFilterDialogFragment;
import com.teldelor.exceed.ui.main.catalog.CatalogFilterDialogFragment_MembersInjector;
import com.teldelor.exceed.ui.main.history.HistoryFilterDialogFragment;
import com.teldelor.exceed.ui.main.history.HistoryFilterDialogFragment_MembersInjector;
import com.teldelor.exceed.ui.main.launch.LauncherActivity;
import com.teldelor.exceed.ui.main.launch.SetupAccountActivity;
import com.teldelor.exceed.ui.main.more.MoreActivity;
import com.teldelor.exceed.ui.main.more.MoreMenuFragment;
import com.teldelor.exceed.ui.main.more.MoreMenuFragment_MembersInjector;
import com.teldelor.exceed.ui.main.more.OrgSwitcherFragment;
import com.teldelor.exceed.ui.main.more.OrgSwitcherFragment_MembersInjector;

import dagger.internal.Preconditions;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * The only state this component holds; it keeps no bindings of its own.
   */
  private ApplicationComponent applicationComponent;

  /**
   * Private, so instances only come from Builder.build after its null check.
   */
  private DaggerActivityComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
      return new Builder();
  }

  private void initialize(final Builder builder) {  
    this.applicationComponent = builder.applicationComponent;
  }

  @Override
  public void inject(BaseActivity activity) {
    injectBaseActivity(activity);
  }

  private BaseActivity injectBaseActivity(BaseActivity instance) {
    // checkNotNull throws a NullPointerException with this message if the parent returns null,
    // which stops the fields that follow from being set.
    BaseActivity_MembersInjector.injectBus(instance, Preconditions.checkNotNull(applicationComponent.eventBus(), "Cannot return null from a non-@Nullable component method"));
    BaseActivity_MembersInjector.injectDataManager(instance, Preconditions.checkNotNull(applicationComponent.dataManager(), "Cannot return null from a non-@Nullable component method"));
    BaseActivity_MembersInjector.injectPrefs(instance, Preconditions.checkNotNull(applicationComponent.prefsHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * BaseFragment, InjectableActivity and NavigationManager get nothing here, so calling these
   * three methods leaves their fields unchanged.
   */
  @Override
  public void inject(BaseFragment fragment) {
  }

  @Override
  public void inject(InjectableActivity activity) {
  }

  @Override
  public void inject(NavigationManager navigationManager) {
  }

  /**
   * Fragment helpers set only the data manager; no bus or prefs are written.
   */
  private ExceedWebFragment injectExceedWebFragment(ExceedWebFragment instance) {
    ExceedWebFragment_MembersInjector.injectDataManager(instance, Preconditions.checkNotNull(applicationComponent.dataManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void inject(ExceedWebFragment exceedWebFragment) {
    injectExceedWebFragment(exceedWebFragment);
  }

  private CatalogFilterDialogFragment injectCatalogFilterDialogFragment(CatalogFilterDialogFragment instance) {
    CatalogFilterDialogFragment_MembersInjector.injectDataManager(instance, Preconditions.checkNotNull(applicationComponent.dataManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void inject(CatalogFilterDialogFragment fragment) {
    injectCatalogFilterDialogFragment(fragment);
  }

  private HistoryFilterDialogFragment injectHistoryFilterDialogFragment(HistoryFilterDialogFragment instance) {
    HistoryFilterDialogFragment_MembersInjector.injectDataManager(instance, Preconditions.checkNotNull(applicationComponent.dataManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void inject(HistoryFilterDialogFragment fragment) {
    injectHistoryFilterDialogFragment(fragment);
  }

  /**
   * Fills the same three fields as injectBaseActivity through BaseActivity_MembersInjector, in the
   * same order, and nothing more; the SetupAccountActivity and MoreActivity helpers do the same.
   */
  private LauncherActivity injectLauncherActivity(LauncherActivity instance) {
    BaseActivity_MembersInjector.injectBus(instance, Preconditions.checkNotNull(applicationComponent.eventBus(), "Cannot return null from a non-@Nullable component method"));
    BaseActivity_MembersInjector.injectDataManager(instance, Preconditions.checkNotNull(applicationComponent.dataManager(), "Cannot return null from a non-@Nullable component method"));
    BaseActivity_MembersInjector.injectPrefs(instance, Preconditions.checkNotNull(applicationComponent.prefsHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void inject(LauncherActivity activity) {
    injectLauncherActivity(activity);
  }

  private SetupAccountActivity injectSetupAccountActivity(SetupAccountActivity instance) {
    BaseActivity_MembersInjector.injectBus(instance, Preconditions.checkNotNull(applicationComponent.eventBus(), "Cannot return null from a non-@Nullable component method"));
    BaseActivity_MembersInjector.injectDataManager(instance, Preconditions.checkNotNull(applicationComponent.dataManager(), "Cannot return null from a non-@Nullable component method"));
    BaseActivity_MembersInjector.injectPrefs(instance, Preconditions.checkNotNull(applicationComponent.prefsHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void inject(SetupAccountActivity activity) {
    injectSetupAccountActivity(activity);
  }

  private MoreActivity injectMoreActivity(MoreActivity instance) {
    BaseActivity_MembersInjector.injectBus(instance, Preconditions.checkNotNull(applicationComponent.eventBus(), "Cannot return null from a non-@Nullable component method"));
    BaseActivity_MembersInjector.injectDataManager(instance, Preconditions.checkNotNull(applicationComponent.dataManager(), "Cannot return null from a non-@Nullable component method"));
    BaseActivity_MembersInjector.injectPrefs(instance, Preconditions.checkNotNull(applicationComponent.prefsHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void inject(MoreActivity activity) {
    injectMoreActivity(activity);
  }

  private MoreMenuFragment injectMoreMenuFragment(MoreMenuFragment instance) {
    MoreMenuFragment_MembersInjector.injectDataManager(instance, Preconditions.checkNotNull(applicationComponent.dataManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void inject(MoreMenuFragment fragment) {
    injectMoreMenuFragment(fragment);
  }

  private OrgSwitcherFragment injectOrgSwitcherFragment(OrgSwitcherFragment instance) {
    OrgSwitcherFragment_MembersInjector.injectDataManager(instance, Preconditions.checkNotNull(applicationComponent.dataManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void inject(OrgSwitcherFragment fragment) {
    injectOrgSwitcherFragment(fragment);
  }

  /**
   * Collects the parent component; applicationComponent is the one required input.
   */
  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {  
    }

    public ActivityComponent build() {  
      // For example, builder().build() with no applicationComponent call throws an
      // IllegalStateException naming ApplicationComponent's canonical class name.
      if(applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }

      return new DaggerActivityComponent(this);
    }

    /**
     * The module is null-checked and then dropped, since no binding here comes from it.
     */
    @Deprecated public Builder activityModule(ActivityModule activityModule) {
      Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // A null argument fails here with a NullPointerException, before build is reached.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
