/*
 * Local EJB contract for mobile applications: update, delete, count, listing for one id or
 * several, and lookup by id, by name, or by platform plus internal name. Only delete declares
 * not-found and illegal-operation exceptions; every other method declares ServerException alone.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
public interface IMobileApplicationManager
{
    public MobileApplication updateMobileApplication(MobileApplication app) throws ServerException;

    public void deleteMobileApplication(long applicationId) throws ObjectNotFoundException, IllegalOperationException, ServerException;

    public MobileApplication[] getAllMobileApplications(long applicationId) throws ServerException;

    /**
     * Array-taking variant of getAllMobileApplications, so one call can span several ids.
     */
    public MobileApplication[] getAllMobileApplicationsForApps(long[] applicationIds) throws ServerException;

    public int getMobileApplicationsCount(long applicationId) throws ServerException;

    public MobileApplication getMobileApplicationById(long applicationId) throws ServerException;

    public MobileApplication getMobileApplicationByName(long applicationId, String name) throws ServerException;

    public MobileApplication getMobileApplicationByInternals(long applicationId, String platform, String internalName) throws ServerException;
}
