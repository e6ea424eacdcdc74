package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AccountSourceResource;

/**
 * The account sources of the authentication service, served at "source"; the resource declares
 * no operations.
 */
public class AccountSourceResourceImpl implements AccountSourceResource {
}
