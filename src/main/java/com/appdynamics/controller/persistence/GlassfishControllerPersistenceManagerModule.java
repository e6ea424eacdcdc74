/*
 * Configures Guice to create one eager GlassfishControllerPersistenceManager that serves
 * IPersistenceManager and to supply EntityManager through EntityManagerProvider. It also wraps
 * non-synthetic methods annotated with TransactionAttribute in a TransactionInterceptor, but only
 * in classes that EjbBeanClassMatcher does not match.
 */
package com.appdynamics.controller.persistence;

import com.appdynamics.platform.NonSyntheticMethodMatcher;
import com.appdynamics.platform.persistence.EjbBeanClassMatcher;
import com.appdynamics.platform.persistence.EntityManagerProvider;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.persistence.TransactionInterceptor;
import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;

import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;

import org.aopalliance.intercept.MethodInterceptor;

public final class GlassfishControllerPersistenceManagerModule extends AbstractModule {

	@Override
	protected void configure() {
	    bind(GlassfishControllerPersistenceManager.class).asEagerSingleton();
        bind(IPersistenceManager.class).to(GlassfishControllerPersistenceManager.class);

        bind(EntityManager.class).toProvider(EntityManagerProvider.class);

        // One interceptor instance is shared by every matched method.
        final MethodInterceptor transactionInterceptor = new TransactionInterceptor();
        bindInterceptor(Matchers.not(EjbBeanClassMatcher.getInstance()),
                NonSyntheticMethodMatcher.INSTANCE.and(Matchers.annotatedWith(TransactionAttribute.class)),
                transactionInterceptor);
        // The interceptor is built with new, so Guice injects its members only because of this
        // request.
        requestInjection(transactionInterceptor);
	}

}
