/*
 * Implements LDAPOperation with empty execute and setConnection, so using it touches no connection
 * and throws nothing.
 */
package com.fenvetra.ee.controller.beans.model.ldap;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class NoOperation implements LDAPOperation {
    @Override
    public void execute() throws ServerException {
        //Nothing to do;
    }

    @Override
    public void setConnection(Connection connection) throws ServerException {
        //Nothing to do
    }
}
