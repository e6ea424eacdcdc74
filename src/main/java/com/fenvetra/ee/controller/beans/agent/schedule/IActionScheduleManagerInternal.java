/*
 * Local EJB view combining the public action schedule manager API with configuration object
 * listener callbacks.
 */
package com.fenvetra.ee.controller.beans.agent.schedule;

import com.fenvetra.ee.controller.api.services.model.IActionScheduleManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;

import javax.ejb.Local;

@Local
public interface IActionScheduleManagerInternal extends IActionScheduleManager, IConfigObjectListener
{
}
