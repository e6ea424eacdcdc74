package com.appdynamics.platform.identityaccess;

import com.appdynamics.platform.identityaccess.scope.PermissionScopeHandler;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;

import java.util.Collection;

/**
 * Binds the RBAC client of a platform service from its {@link RbacClientConfiguration}:
 * <ul>
 * <li>{@link IdentityAccessClient} to a {@link ProcessorBackedIdentityAccessClient} that uses the
 * configured {@link IdentityAccessProcessor} class (created through the injector on first use,
 * so it may depend on anything the injector provides; none configured means no RBAC);</li>
 * <li>the set of {@link PermissionScopeHandler}s the configuration lists.</li>
 * </ul>
 * The processor interface itself is not bound here, so a host application may bind it elsewhere
 * without a clash. Each service installs its own instance (usually inside its private module).
 */
public class IdentityAccessClientModule extends AbstractModule {

    private final RbacClientConfiguration rbacClientConfiguration;

    public IdentityAccessClientModule(RbacClientConfiguration rbacClientConfiguration) {
        this.rbacClientConfiguration = rbacClientConfiguration == null ? new BaseRbacClientConfiguration()
                : rbacClientConfiguration;
    }

    public RbacClientConfiguration getRbacClientConfiguration() {
        return rbacClientConfiguration;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void configure() {
        Multibinder<PermissionScopeHandler<?>> handlers =
                Multibinder.newSetBinder(binder(), new TypeLiteral<PermissionScopeHandler<?>>() {});
        Collection<Class<? extends PermissionScopeHandler<?>>> handlerClasses =
                rbacClientConfiguration.getPermissionScopeHandlerClasses();
        if (handlerClasses != null) {
            for (Class<? extends PermissionScopeHandler<?>> handlerClass : handlerClasses) {
                handlers.addBinding().to((Class) handlerClass);
            }
        }
    }

    @Provides
    @Singleton
    IdentityAccessClient provideIdentityAccessClient(RequestContextSessionService requestContextService,
                                                     Injector injector) {
        final Class<? extends IdentityAccessProcessor> processorClass =
                rbacClientConfiguration.getIdentityAccessProcessorClass();
        if (processorClass == null) {
            return new ProcessorBackedIdentityAccessClient(requestContextService, null);
        }
        return new ProcessorBackedIdentityAccessClient(requestContextService, new java.util.function.Supplier<IdentityAccessProcessor>() {
            private volatile IdentityAccessProcessor processor;

            @Override
            public IdentityAccessProcessor get() {
                IdentityAccessProcessor current = processor;
                if (current == null) {
                    current = injector.getInstance(processorClass);
                    processor = current;
                }
                return current;
            }
        });
    }
}
