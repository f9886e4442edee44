/*
 * Supplies an ExceedApi by calling ApplicationModule.provideExceedApi on every get, rejecting a
 * null result with NullPointerException; it caches nothing itself, and the component wraps it in
 * DoubleCheck to obtain one shared instance.
 */
package com.teldelor.exceed.injection.module;

import com.teldelor.exceed.data.remote.ExceedApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideExceedApiFactory implements Factory<ExceedApi> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideExceedApiFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public ExceedApi get() {
    return Preconditions.checkNotNull(
        module.provideExceedApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ApplicationModule_ProvideExceedApiFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvideExceedApiFactory(module);
  }

  /** Proxies {@link ApplicationModule#provideExceedApi()}. */
  public static ExceedApi proxyProvideExceedApi(ApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideExceedApi(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
