/*
 * Converts application diagnostic data records from the manager into RestAPI list builders. The
 * public entry points fix the application and diagnostic type. The private overloads fetch an
 * array and map each record through createADDBuilder. An absent application id yields an empty
 * builder, except in the stale variant, which falls back to the whole account. Only the overload
 * that takes a UriBuilder appends navigation links, which getLinkBuilder derives from the request
 * path.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.rest.api.RestAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;

import java.util.logging.Logger;

import javax.ws.rs.core.UriBuilder;

public class RestApiApplicationDiagnosticDataHelper {

	private static Logger logger = Logger.getLogger(RestApiApplicationDiagnosticDataHelper.class.getName());

    /**
     * Returns an empty builder with no links when the app id is absent or no records come back;
     * otherwise it lists every record and then appends six links.
     */
    public RestAPI.ApplicationDiagnosticDatas.Builder createADDBuilderForApp(IApplicationDiagnosticDataManager addMgr,
                             Optional<Long> appId, UriBuilder absolutePathBuilder) throws ServerException {
		RestAPI.ApplicationDiagnosticDatas.Builder applicationDiagnosticDatasBuilder = RestAPI.ApplicationDiagnosticDatas.newBuilder();
		if (!appId.isPresent()) {
			return applicationDiagnosticDatasBuilder;
		}
        // Passes null where the typed private overload passes a diagnostic type, so the manager
        // receives no type filter argument.
        ApplicationDiagnosticData[] applicationDiagnosticDatas = addMgr.getADDsForApplication(appId.get(),null);
        // A null array and an empty array are handled alike, so the caller never has to tell them
        // apart.
        if (applicationDiagnosticDatas == null || applicationDiagnosticDatas.length == 0) {
            return applicationDiagnosticDatasBuilder;
        } else {
            for (ApplicationDiagnosticData applicationDiagnosticData : applicationDiagnosticDatas) {
		        applicationDiagnosticDatasBuilder.addApplicationDiagnosticDatas(createADDBuilder(applicationDiagnosticData));
            }

    		// If the path builds to /base, the six hrefs are /base/error, /base/sep,
    		// /base/threadtask, /base/stacktrace, /base/staleadds/error and /base/staleadds/sep;
    		// ERROR.name().toLowerCase() supplies "error".
    		applicationDiagnosticDatasBuilder.addLinks(getLinkBuilder(absolutePathBuilder, ApplicationDiagnosticDataType.ERROR.name().toLowerCase()));
    		applicationDiagnosticDatasBuilder.addLinks(getLinkBuilder(absolutePathBuilder, "sep"));
    		applicationDiagnosticDatasBuilder.addLinks(getLinkBuilder(absolutePathBuilder, "threadtask"));
    		applicationDiagnosticDatasBuilder.addLinks(getLinkBuilder(absolutePathBuilder, "stacktrace"));
            applicationDiagnosticDatasBuilder.addLinks(getLinkBuilder(absolutePathBuilder, "staleadds" + "/" + ApplicationDiagnosticDataType.ERROR.name().toLowerCase()));
            applicationDiagnosticDatasBuilder.addLinks(getLinkBuilder(absolutePathBuilder, "staleadds" + "/" + "sep"));

            return applicationDiagnosticDatasBuilder;
        }
	}

    /**
     * Delegates with SERVICE_ENDPOINT to the private overload, so the result holds that type's
     * records and carries no links.
     */
    public RestAPI.ApplicationDiagnosticDatas.Builder createSEPADDBuilderForApp(IApplicationDiagnosticDataManager addMgr,
                                                                              Optional<Long> appId) throws ServerException {
        return createADDBuilderForApp(addMgr, appId, ApplicationDiagnosticDataType.SERVICE_ENDPOINT);
    }

    /**
     * Delegates with ERROR to the private overload chosen by its third parameter type, so the
     * result holds records only and no links are added.
     */
    public RestAPI.ApplicationDiagnosticDatas.Builder createErrorADDBuilderForApp(IApplicationDiagnosticDataManager addMgr,
                                                                                Optional<Long> appId, UriBuilder absolutePathBuilder) throws ServerException {
        return createADDBuilderForApp(addMgr, appId, ApplicationDiagnosticDataType.ERROR);
    }

    /**
     * Resolved against the public overload by its third parameter, a diagnostic type here instead
     * of a UriBuilder; it fetches only that type and adds no links.
     */
    private RestAPI.ApplicationDiagnosticDatas.Builder createADDBuilderForApp(IApplicationDiagnosticDataManager addMgr,
                                                                                Optional<Long> appId,
                                                                                ApplicationDiagnosticDataType diagnosticDataType) throws ServerException {
        RestAPI.ApplicationDiagnosticDatas.Builder applicationDiagnosticDatasBuilder = RestAPI.ApplicationDiagnosticDatas.newBuilder();
        if (!appId.isPresent()) {
            return applicationDiagnosticDatasBuilder;
        }
        ApplicationDiagnosticData[] applicationDiagnosticDatas = addMgr.getADDsForApplication(appId.get(),diagnosticDataType);
        if (applicationDiagnosticDatas == null || applicationDiagnosticDatas.length == 0) {
            return applicationDiagnosticDatasBuilder;
        } else {
            for (ApplicationDiagnosticData applicationDiagnosticData : applicationDiagnosticDatas) {
                applicationDiagnosticDatasBuilder.addApplicationDiagnosticDatas(createADDBuilder(applicationDiagnosticData));
            }
            return applicationDiagnosticDatasBuilder;
        }
    }

    public RestAPI.ApplicationDiagnosticDatas.Builder createStaleSEPADDBuilder(IApplicationDiagnosticDataManager addMgr,
                                                                                Optional<Long> appId, UriBuilder absolutePathBuilder) throws ServerException {
        return createStaleADDBuilder(addMgr, appId, ApplicationDiagnosticDataType.SERVICE_ENDPOINT);
    }

    public RestAPI.ApplicationDiagnosticDatas.Builder createStaleErrorADDBuilder(IApplicationDiagnosticDataManager addMgr,
                                                                              Optional<Long> appId, UriBuilder absolutePathBuilder) throws ServerException {
        return createStaleADDBuilder(addMgr, appId, ApplicationDiagnosticDataType.ERROR);
    }

    /**
     * Unlike the other builders, an absent app id does not yield an empty result: the stale
     * records of the whole account are fetched instead.
     */
    private RestAPI.ApplicationDiagnosticDatas.Builder createStaleADDBuilder(IApplicationDiagnosticDataManager addMgr,
                                                                             Optional<Long> appId,
                                                                             ApplicationDiagnosticDataType diagnosticDataType) throws ServerException {
        RestAPI.ApplicationDiagnosticDatas.Builder applicationDiagnosticDatasBuilder = RestAPI.ApplicationDiagnosticDatas.newBuilder();
        ApplicationDiagnosticData[] applicationDiagnosticDatas = null;
        if(appId.isPresent()){
            applicationDiagnosticDatas = addMgr.getStaleADDsForApplication(appId.get(), diagnosticDataType);
        }else{
            applicationDiagnosticDatas = addMgr.getStaleADDsForAccount(diagnosticDataType);
        }
        if (applicationDiagnosticDatas == null || applicationDiagnosticDatas.length == 0) {
            return applicationDiagnosticDatasBuilder;
        } else {
            for (ApplicationDiagnosticData applicationDiagnosticData : applicationDiagnosticDatas) {
                applicationDiagnosticDatasBuilder.addApplicationDiagnosticDatas(createADDBuilder(applicationDiagnosticData));
            }
            return applicationDiagnosticDatasBuilder;
        }
    }

    /**
     * Builds the URI afresh on each call and appends "/" plus name; the same name becomes the link
     * name, so "staleadds/sep" keeps its slash in the name as well.
     */
    private RestAPI.Link.Builder getLinkBuilder(UriBuilder absolutePathBuilder, String name){
        String errorAddLinkTemplate = absolutePathBuilder.build() + "/" + name;
        RestAPI.Link.Builder linkBuilder = RestAPI.Link.newBuilder().setName(name).setHref(errorAddLinkTemplate);
        return linkBuilder;
    }

	/**
	 * Ids are sent as decimal strings and enums by their constant names; the record must have a
	 * non-null diagnostic type and entity definition, or the dereference throws
	 * NullPointerException.
	 */
	private RestAPI.ApplicationDiagnosticData.Builder createADDBuilder(ApplicationDiagnosticData applicationDiagnosticData)
	{
		RestAPI.ApplicationDiagnosticData.Builder builder = RestAPI.ApplicationDiagnosticData.newBuilder();
        builder.setId(Long.toString(applicationDiagnosticData.getId()));
        builder.setName(applicationDiagnosticData.getName());
        builder.setDiagnosticType(applicationDiagnosticData.getDiagnosticType().name());
        builder.setEntityType(applicationDiagnosticData.getEntityDefinition().getEntityType().name());
        builder.setEntityId(Long.toString(applicationDiagnosticData.getEntityDefinition().getEntityId()));
		return builder;
	}
}
