/*
 * Resolves the controller URL for an account name through the account manager on every call and
 * parses it into an Endpoint for the DIS client. Every failure reaches the caller as an unchecked
 * RuntimeException.
 */
package com.fenvetra.ee.controller.beans.analytics.scheduledquery.metricpublish;

import com.appdynamics.platform.rest.client.Endpoint;
import com.google.common.base.Strings;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.disclient.DISEndpointSupplier;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class AccountSpecificDISEndpointSupplier implements DISEndpointSupplier {
  private static final Logger log = LoggerFactory.getLogger(AccountSpecificDISEndpointSupplier.class);
  private IAccountManagerInternal accountManager;

  public AccountSpecificDISEndpointSupplier(final IAccountManagerInternal accountManager) {
    this.accountManager = accountManager;
  }

  @Override public Endpoint get(final String account) {
    // Declared outside the try so that the parse-failure log can still report the URL that could
    // not be parsed.
    String controllerUrl = null;
    try {
      controllerUrl = accountManager.getControllerUrlForAccount(account);
      if (Strings.isNullOrEmpty(controllerUrl)) {
        // Neither handler below catches this, so a null or empty URL propagates unwrapped and
        // without the ID000607 log line.
        throw new RuntimeException("Controller url not set for the account : " + account);
      }
      return Endpoint.fromURI(controllerUrl);
    } catch (final URISyntaxException e) {
      log.error("ID000607 : Couldn't parse the SaaS url [{}] for the account [{}]", controllerUrl, account);
      throw new RuntimeException(e);
    } catch (final ServerException e) {
      log.error("ID000607 : SaaS url not available for the account [{}]", account);
      throw new RuntimeException(e);
    }
  }
}
