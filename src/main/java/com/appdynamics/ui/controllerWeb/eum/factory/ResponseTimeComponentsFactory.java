/*
 * Converts an event's timing breakdown into UI response-time components, clamping each of the five
 * parts to at least zero. A null input returns null instead of an empty object.
 */
package com.appdynamics.ui.controllerWeb.eum.factory;

import com.appdynamics.eumcloud.browserevent.dto.TimingComponent;
import com.appdynamics.ui.controllerWeb.dto.eum.web.ResponseTimeComponents;

public class ResponseTimeComponentsFactory 
{
  public static ResponseTimeComponents from(TimingComponent timingComponent)
  {
      if (timingComponent == null)
      {
          return null;
      }
      ResponseTimeComponents result = new ResponseTimeComponents();
      // Any negative duration becomes zero and other values pass through: -5 gives 0, and 120
      // stays 120.
      result.coreFrontEnd = Math.max(0L, timingComponent.getCoreFrontEnd());
      result.cdn = Math.max(0L, timingComponent.getCdn());
      result.coreBackend = Math.max(0L, timingComponent.getCoreBackend());
      result.coreConnection = Math.max(0L, timingComponent.getCoreConnection());
      result.thirdParty = Math.max(0L, timingComponent.getThirdParty());
      return result;
  }
}
