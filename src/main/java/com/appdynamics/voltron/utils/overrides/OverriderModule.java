/*
 * Registers the field overriders returned by getFieldOverriders in a Guice multibinder and exposes
 * that set wherever a Collection of FieldOverrider is injected. Overrider resolves to one shared
 * DefaultOverrider instance, so every injection point gets the same object.
 */
package com.appdynamics.voltron.utils.overrides;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

public class OverriderModule extends AbstractModule {

  @Override
  protected void configure() {
    Multibinder<FieldOverrider> fieldOverridersBinder = Multibinder.newSetBinder(binder(), FieldOverrider.class);

    for (Class<? extends FieldOverrider> fieldOverriderClass : getFieldOverriders()) {
      fieldOverridersBinder.addBinding().to(fieldOverriderClass);
    }

    // Lets code that asks for Collection<FieldOverrider> receive the multibound set built above.
    bind(new TypeLiteral<Collection<FieldOverrider>>(){}).to(new TypeLiteral<Set<FieldOverrider>>(){});
    bind(Overrider.class).to(DefaultOverrider.class).in(Scopes.SINGLETON);
  }

  /**
   * Subclasses can override this to change which overriders are bound; they are added to the set
   * in list order.
   */
  protected Collection<Class<? extends FieldOverrider>> getFieldOverriders() {
    return Arrays.asList(
        SystemPropertyFieldOverrider.class,
        EnvironmentVariableFieldOverrider.class,
        BlankFieldOverrider.class,
        RegexFieldValidator.class
    );
  }
}
