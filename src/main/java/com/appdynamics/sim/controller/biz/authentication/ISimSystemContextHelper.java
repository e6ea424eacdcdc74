package com.appdynamics.sim.controller.biz.authentication;

import com.google.common.base.Optional;
import java.util.concurrent.Callable;
import javax.security.auth.login.LoginException;

/**
 * Runs work of server infrastructure monitoring as the system user.
 */
public interface ISimSystemContextHelper {

    /**
     * Runs the method as the system user, in the given account when present, and returns its
     * result.
     */
    <T> T executeAsSystemRole(Optional<Long> accountId, Callable<T> method) throws LoginException;
}
