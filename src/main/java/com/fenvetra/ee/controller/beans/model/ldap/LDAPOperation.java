/*
 * LDAP task that is given a Connection through setConnection and then run by execute, the order
 * ConnectionManager follows.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface LDAPOperation {

	public abstract void setConnection(Connection connection) throws ServerException;

	public abstract void execute() throws ServerException;
}
