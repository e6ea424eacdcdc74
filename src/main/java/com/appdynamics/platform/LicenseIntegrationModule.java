/*
 * Binds the licensing service interfaces to their implementations. It also exposes a set
 * multibinding through which other modules contribute LicenseExclusion bindings.
 */
package com.appdynamics.platform;

import com.appdynamics.licensing.enforcement.LicenseExclusion;
import com.appdynamics.licensing.integration.AccountExpirationDate;
import com.appdynamics.licensing.integration.LicenseAccountService;
import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;
import com.fenvetra.ee.controller.beans.license.LicenseDowngradeService;
import com.fenvetra.ee.controller.beans.model.AccountExpirationDateImpl;
import com.fenvetra.ee.controller.beans.model.LicenseAccountServiceImpl;

public class LicenseIntegrationModule extends AbstractModule {


  @Override
  protected void configure() {
    bind(LicenseAccountService.class).to(LicenseAccountServiceImpl.class);
    // An untargeted binding: Guice builds LicenseDowngradeService itself and checks its
    // constructor dependencies when the injector is created.
    bind(LicenseDowngradeService.class);
    bind(AccountExpirationDate.class).to(AccountExpirationDateImpl.class);
  }

  /**
   * Multi binding for LicenseExclusions.
   */
  static Multibinder<LicenseExclusion> licenseExclusionsBinding(Binder binder) {
    return Multibinder.newSetBinder(binder, LicenseExclusion.class);
  }


  /**
   * Each call returns a builder for one new set element, which the caller completes with a target
   * such as to or toInstance. Calls from different modules all add to the same
   * Set<LicenseExclusion>.
   */
  public static LinkedBindingBuilder<LicenseExclusion> bindLicenseExclusion(Binder binder) {
    return licenseExclusionsBinding(binder).addBinding();
  }
}
