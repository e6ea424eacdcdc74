/*
 * Runs a callback under the root request context and then restores whatever login state the thread
 * had before.
 */
package com.appdynamics.platform.services.entitysearch.migration.helper;

import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.RequestContextLoginService;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.google.inject.Inject;

import java.util.concurrent.Callable;

public class AccountCallBackHelper {
  private RequestContextLoginService loginService;
  private RequestContextSessionService sessionService;

  @Inject
  public AccountCallBackHelper(RequestContextLoginService loginService, RequestContextSessionService sessionService) {
    this.loginService = loginService;
    this.sessionService = sessionService;
  }

  /**
   * If the caller was logged in, its context is saved and it is logged out first. The finally
   * block logs out of root and logs the saved context back in, so restoration happens whether the
   * callback returns or throws. A caller that was not logged in ends up logged out.
   */
  public <K> K performAccountCallBack(Callable<K> accountCallback) throws Exception {
    boolean wasLoggedIn = sessionService.isLoggedIn();
    RequestContext originalRequestContext = null;
    if (wasLoggedIn) {
      originalRequestContext = sessionService.getCurrentContext();
      loginService.logout();
    }
    loginService.login(RequestContext.ROOT_REQUEST_CONTEXT);
    try {
      return accountCallback.call();
    } finally {
      loginService.logout();
      if (wasLoggedIn) {
        loginService.login(originalRequestContext);
      }
    }
  }
}
