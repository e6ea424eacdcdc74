package com.fenvetra.ee.controller.lifecycle;

/**
 * Controller activation callbacks, injected as a Guice set of handlers.
 */
public interface IControllerLifeCycleCallBackHandler {

	/**
	 * Called when the controller is activated
	 */
	void activated();
	
	/**
	 * Called when the controller is deactivated
	 */
	void deactivated();
	
}
