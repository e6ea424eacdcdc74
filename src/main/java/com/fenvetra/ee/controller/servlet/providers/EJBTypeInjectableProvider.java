package com.fenvetra.ee.controller.servlet.providers;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

/**
 * Base class of the Jersey providers that hand an EJB (or container resource) injected into the
 * provider to resources that ask for the given type. Subclasses return the injected instance from
 * getValue().
 */
public abstract class EJBTypeInjectableProvider<A extends Annotation, T> implements InjectableProvider<A, Type>, Injectable<T> {

	private final Type type;

	public EJBTypeInjectableProvider(Type type) {
		this.type = type;
	}

	@Override
	public ComponentScope getScope() {
		return ComponentScope.Singleton;
	}

	@Override
	public Injectable<T> getInjectable(ComponentContext ic, A a, Type c) {
		if (type.equals(c)) {
			return this;
		}
		return null;
	}
}
