/*
 * Declares one method that supplies a list of Runnable tasks.
 */
package com.appdynamics.controllercommander.interfaces;

import java.util.List;

public interface TaskPerformer {

    public abstract List<Runnable> getRunnableTask();
}
