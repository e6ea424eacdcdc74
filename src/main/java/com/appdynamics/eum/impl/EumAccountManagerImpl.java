/*
 * Builds basic-auth credentials for the current account from its EUM account name and EUM cloud
 * license key. Returns null when there is no current account entity or when either value is
 * missing.
 */
package com.appdynamics.eum.impl;

import com.appdynamics.eum.api.EumAccountManager;
import com.appdynamics.eum.credentials.BasicAuthCredentials;
import com.appdynamics.eum.credentials.Credentials;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;

public class EumAccountManagerImpl implements EumAccountManager {

	private final IAccountManagerInternal accountManager;

	@Inject
	public EumAccountManagerImpl(IAccountManagerInternal accountManager) {
		this.accountManager = accountManager;
	}

	@Override
	public Credentials getCurrentAccountCredentials() throws UnauthorizedAccessException {
		// Only this first result is null-checked; the two lookups below each ask the account
		// manager for the current account again.
		AccountEntity accountEntity = accountManager.getCurrentAccountEntity();
		if (accountEntity != null) {
			String eumAccount = accountManager.getCurrentAccountEntity().getEumAccountName();
			String eumLicenseKey = accountManager.getCurrentAccountEntity().getEUMCloudLicenseKey();
			// Both parts are required. A name with no key gives null, just as a missing account
			// does, so callers must check for null rather than catch an exception.
			if (eumAccount != null &&  eumLicenseKey != null) {
				return new BasicAuthCredentials(eumAccount, eumLicenseKey);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
  
}
