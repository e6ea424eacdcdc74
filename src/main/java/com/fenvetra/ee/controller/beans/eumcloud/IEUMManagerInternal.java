package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.dto.EUMLicense;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * The whole interface is excluded from AS3 code generation. This variant returns EUMLicense
 * directly, not a Guava Optional.
 */
@AS3CodeGen(exclude = true)
@Local
public interface IEUMManagerInternal {

    /**
     *
     * Retrieves usage information for eum licenses of current account
     * @return EUM license of the current account
     */
    public EUMLicense fetchEUMLicenseUsageAndTermsForCurrentAccount() throws ServerException;

}
