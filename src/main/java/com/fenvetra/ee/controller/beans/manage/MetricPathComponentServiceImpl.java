/*
 * Turns one metric path component string into a DTO. With isApp set, the numeric string is an
 * application id. Otherwise, a numeric string is an application component id, and a non-numeric
 * one is read as an unresolved backend reference. In that case the second of exactly two tokens is
 * the backend call id. A resolved backend can be swapped for its resolved component when the
 * caller asks for that. Every missing record or unparsable string gives null instead of an
 * exception.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.UnresolvedBackendCallInfoDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.StringTokenizer;

public class MetricPathComponentServiceImpl implements MetricPathComponentService
{
    /**
     * Each character is a separate delimiter, and runs of them produce no empty tokens.
     */
    private static final String UNRESOLVED_COMPONENT_DELIMITERS = "{}[]";

    private final ApplicationDao applicationDao;
    private final ApplicationComponentDao applicationComponentDao;
    private final UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao;


    @Inject
    public MetricPathComponentServiceImpl(ApplicationDao applicationDao,
                                          ApplicationComponentDao applicationComponentDao,
                                          UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao)
    {
        this.applicationDao = applicationDao;
        this.applicationComponentDao = applicationComponentDao;
        this.unresolvedBackendCallInfoDao = unresolvedBackendCallInfoDao;
    }

    @Override
    public APersistentObject getDtoForMetricPathComponent(String identifierStr, boolean returnComponentIdentifierIfBackendIsResolved, boolean isApp)
    {
        // A null result is treated below as "not a number" and decides between the id path and the
        // unresolved backend path.
        Long identifier = AEntity.getLongValue(identifierStr);

        // For applications there is no backend fallback: a non-numeric string gives null at once.
        if(isApp)
        {
            if(identifier == null)
            {
                return null;
            }

            ApplicationEntity applicationEntity = applicationDao.findById(identifier);
            return applicationEntity == null ? null : applicationEntity.toDTO();

        }

        // A numeric string is always taken as a component id, even if it could also be a backend
        // call id.
        if(identifier != null)
        {
            ApplicationComponentEntity applicationComponentEntity = applicationComponentDao.findById(identifier);
            return applicationComponentEntity == null ? null : applicationComponentEntity.toDTO();
        }

        StringTokenizer tokenizer = new StringTokenizer(identifierStr, UNRESOLVED_COMPONENT_DELIMITERS);
        // For example, "abc[42]" splits into "abc" and "42" and goes on; a string with one token
        // or three or more tokens gives null.
        if(tokenizer.countTokens() == 2)
        {
            // The first token is skipped; only the second is used, as the backend call id.
            tokenizer.nextToken();
            Long backendCallId = AEntity.getLongValue(tokenizer.nextToken());

            if(backendCallId == null)
            {
                return null;
            }

            UnresolvedBackendCallInfoEntity backendCall = unresolvedBackendCallInfoDao.findById(backendCallId);
            if(backendCall == null)
            {
                return null;
            }
            else if(returnComponentIdentifierIfBackendIsResolved && backendCall.isResolved())
            {
                // A backend marked resolved but with no resolved component gives null, not the
                // backend's own DTO.
                ApplicationComponentEntity applicationComponentEntity = backendCall.getResolvedComponent();
                return applicationComponentEntity == null ? null : applicationComponentEntity.toDTO();
            }
            else
            {
                // Reached when the caller did not ask for the resolved component or the backend is
                // not resolved yet.
                return backendCall.toDTO();
            }
        }
        else
        {
            return null;
        }
    }
}
