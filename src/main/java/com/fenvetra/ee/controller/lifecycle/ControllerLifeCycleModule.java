package com.fenvetra.ee.controller.lifecycle;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

/**
 * Guice module that declares the lifecycle handler set binding.
 */
public class ControllerLifeCycleModule  extends AbstractModule{

	@Override
	protected void configure() {
		// Declares the handler set so it can be injected even when no handler is bound
		Multibinder.newSetBinder(binder(), IControllerLifeCycleCallBackHandler.class);
	}

}
