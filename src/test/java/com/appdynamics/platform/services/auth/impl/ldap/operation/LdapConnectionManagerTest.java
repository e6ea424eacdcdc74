/*
 * Declares an empty test class in the LDAP operation package, with no test methods.
 */
package com.appdynamics.platform.services.auth.impl.ldap.operation;

public class LdapConnectionManagerTest {
}
