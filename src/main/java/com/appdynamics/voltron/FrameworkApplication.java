package com.appdynamics.voltron;

import com.google.inject.Module;

import java.util.Collection;

public abstract class FrameworkApplication
{
	
	abstract public Collection<Module> getApplicationModules();
	
	/**
	 * @return A start up bootstrap context for keeping handles to all started components for shutdown purposes.
	 */
	public FrameworkBootstrap.Context start()
	{
		// startAndRun blocks until the bound Main's run method returns, and the returned context
		// is already stopped.
		FrameworkBootstrap bootstrap = buildBootstrap();
		
		bootstrap.addAll(getApplicationModules());
		bootstrap.bindMain(getMainClass());
		
		return bootstrap.startAndRun();
	}

	protected FrameworkBootstrap buildBootstrap() 
	{
		return new FrameworkBootstrap();
	}

	/**
	 * Override this to set a different main.
	 */
	protected Class<? extends Main> getMainClass()
	{
		return DefaultBlockingMain.class;
	}
	
	
}
