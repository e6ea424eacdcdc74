/*
 * Runs a callable as an agent under an account and user name.
 */
package com.appdynamics.dis.security;

import java.util.concurrent.Callable;

public interface SecurityContextHelper {

    <T> T executeAsAgent(String accountName, String userName, Callable<T> callable) throws Exception;
}
