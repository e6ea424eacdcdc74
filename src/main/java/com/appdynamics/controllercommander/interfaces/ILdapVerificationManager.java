/*
 * Declares LDAP checks that return the controller's LDAP DTOs. testConnection takes host, SSL
 * flag, bind DN and password and yields an LDAPConnectionConfig. The group and user lookups take
 * that config as their first argument, and every method reports failure as ServerException.
 */
package com.appdynamics.controllercommander.interfaces;

import com.fenvetra.ee.controller.api.dto.LDAPConnectionConfig;
import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface ILdapVerificationManager {
	public LDAPConnectionConfig testConnection(String host,
                                               boolean requiresSSL, String bindDN, String password)
            throws ServerException;

	/**
	 * Takes a group DN pattern and a member pattern and returns the matching groups as an array.
	 */
	public LDAPGroup[] testGroups(LDAPConnectionConfig connnectionConfig,
                                  String groupDNPattern, String memberPattern) throws ServerException;

	public LDAPUser[] testUsers(LDAPConnectionConfig connnectionConfig,
                                String loginPattern, String userDNPattern) throws ServerException;
	
	/**
	 * This method and validateSpecificUser below share one signature: an attribute name and value
	 * that pick out a single user.
	 */
	public LDAPUser testSpecificUser(LDAPConnectionConfig connnectionConfig, String userAttrName,
                                     String userAttrValue) throws ServerException;
	public LDAPUser validateSpecificUser(LDAPConnectionConfig connnectionConfig, String userAttrName,
                                         String userAttrValue) throws ServerException;
}
