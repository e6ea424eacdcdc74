/*
 * Local EJB view that merges ITaskManager with IConfigObjectListener and adds no methods of its
 * own.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.services.model.ITaskManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;

import javax.ejb.Local;

@Local
public abstract interface ITaskManagerInternal
  extends ITaskManager, IConfigObjectListener
{}
