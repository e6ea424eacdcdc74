/*
 * Local EJB contract that checks a token id and access token pair and yields a boolean.
 */
package com.fenvetra.ee.controller.api.services.model;

import javax.ejb.Local;

@Local
public interface ILicenseRuleManager {

    boolean authenticate(String tokenId, String accessToken);

}
