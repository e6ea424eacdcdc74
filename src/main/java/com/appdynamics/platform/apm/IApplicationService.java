package com.appdynamics.platform.apm;

import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.EUMEnabledInfo;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Interface API for application related services.
 */
public interface IApplicationService {

    /**
     * Batch lookup returning an array for the given list of ids.
     */
    Application[] getApplications(List<Long> applicationIds);

    Application getApplication(long applicationId);

    /**
     * Fetch applications and sort them by application names.
     *
     * @param limit    query limit
     * @param statuses status filters
     * @return sorted app ids
     */
    List<Long> getAllApplicationIdsSortedByName(int limit, Account.Status... statuses);

    /**
     * Sorts the given application ids by application name.
     */
    List<Long> sortAppsByNames(List<Long> applicationIds, boolean ascending);

    /**
     * Filter applications by applying the filters.
     *
     * @param columns      It is of type {@link DomainColumn}.
     * @param filterValues Filter values for the {@link DomainColumn}.
     * @return list of application ids
     */
    List<Long> filterApplicationsBy(List<Long> applicationIds, List<DomainColumn> columns, List<String> filterValues);

    /**
     * Unlike getApplicationsByTypes, the result here includes hidden applications.
     */
    Application[] getAllApplicationsIncludingHidden() throws ServerException;

    /**
     * Varargs, so any number of types can be passed in one call.
     */
    Application[] getApplicationsByTypes(ApplicationType... applicationTypes) throws ServerException;

    // Returns an AllApplications object rather than an array of Applications
    AllApplications getApplicationsAllTypes() throws ServerException;

    /**
     * Returns nothing, so any type info it sets lands on the Application objects passed in.
     */
    void setApplicationTypeInfos(Application[] applications) throws ServerException;

    Map<Long, EUMEnabledInfo> getEumEnabledInfoForAllApplications() throws ServerException;

    /**
     * Returns an array and includes hidden applications, whereas the call above returns a map.
     */
    EUMEnabledInfo[] getEumEnabledInfoForAllApplicationsIncludingHidden() throws ServerException;

    EUMEnabledInfo getEumEnabledInfoForApplication(long applicationId) throws ServerException;

    /**
     * Retrieves the parent account id of the given application. Returns {@link Optional#empty()}
     * if the given application does not exist in the system, else contains the account id.
     */
    Optional<Long> getAccountIdForApplication(long applicationId);

    /**
     * Returns nothing on success; a failed check is reported only through one of the five declared
     * exceptions.
     */
    void checkPermissionsForApplication(long applicationId, long profileId)
            throws PermissionException, ObjectNotFoundException, UnauthorizedAccessException, IllegalOperationException, ServerException;

    // Returns an AllApplications object rather than an array of Applications
    AllApplications getLiveApplicationsAllTypes(TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Single-type form of getLiveApplicationsAllTypes, limited to the given time range.
     */
    Application[] getLiveApplicationsByType(ApplicationType applicationType, TimeRangeSpecifier timeRange) throws ServerException;
}
