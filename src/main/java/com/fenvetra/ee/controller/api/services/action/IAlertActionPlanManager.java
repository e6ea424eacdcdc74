/*
 * Declares the local EJB contract for alert actions of two kinds, custom email plans and HTTP
 * request plans, plus the media types for HTTP request plans and a one-off email configuration
 * test. Each plan kind gets create, update, delete by id, list, test, export and import. Every
 * method declares ServerException.
 */
package com.fenvetra.ee.controller.api.services.action;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.CustomEmailActionPlan;
import com.fenvetra.ee.controller.api.dto.CustomEmailActionTranscript;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionMediaType;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionTranscript;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.InputStream;
import java.io.Writer;

import javax.ejb.Local;

/**
 * Marks the interface as an EJB local business view, for callers running in the same application.
 */
@Local
public interface IAlertActionPlanManager {

    /**
     * Returns nothing, so a failed test shows up only as a ServerException.
     */
    public void testEmailConfig(NotificationConfig emailConfig, String loggedInUser) throws ServerException;

    CustomEmailActionPlan createCustomEmailActionPlan(CustomEmailActionPlan actionPlan) throws ServerException;

    CustomEmailActionPlan updateCustomEmailActionPlan(CustomEmailActionPlan actionPlan) throws ServerException;

    void deleteCustomEmailActionPlan(long actionPlanId) throws ServerException;

    CustomEmailActionPlan[] getCustomEmailActionPlans() throws ServerException;

    /**
     * Takes the plan object rather than an id and reports the run as an array of transcripts.
     */
    CustomEmailActionTranscript[] testCustomEmailActionPlan(CustomEmailActionPlan actionPlan) throws ServerException;

    /**
     * Media types have create, delete by id, list and lookup by name, but no update method.
     */
    public HttpRequestActionMediaType createHttpRequestActionMediaType(HttpRequestActionMediaType mediaType) throws ServerException;

    public void deleteHttpRequestActionMediaType(long mediaTypeId) throws ServerException;

    public HttpRequestActionMediaType[] getHttpRequestActionMediaTypes() throws ServerException;

    public HttpRequestActionMediaType getHttpRequestActionMediaTypeByName(String name) throws ServerException;


    HttpRequestActionPlan createHttpRequestActionPlan(HttpRequestActionPlan actionPlan) throws ServerException;

    HttpRequestActionPlan updateHttpRequestActionPlan(HttpRequestActionPlan actionPlan) throws ServerException;

    void deleteHttpRequestActionPlan(long actionPlanId) throws ServerException;

    HttpRequestActionPlan[] getHttpRequestActionPlans() throws ServerException;

    HttpRequestActionTranscript[] testHttpRequestActionPlan(HttpRequestActionPlan actionPlan) throws ServerException;

    public void deletePlanBasedActionEntities(long planId) throws ServerException;

    /**
     * The long... parameter accepts any number of ids, including none, which arrives as an empty
     * array; the output is written to the given Writer.
     */
    @AS3CodeGen(exclude = true)
    void exportCustomEmailActionPlans(Writer writer, long... actionPlanIds) throws ServerException;

    @AS3CodeGen(exclude = true)
    void exportHttpRequestActionPlans(Writer writer, long... actionPlanIds) throws ServerException;

    @AS3CodeGen(exclude = true)
    String importCustomEmailActionPlans(InputStream inputStream) throws ServerException;

    @AS3CodeGen(exclude = true)
    String importHttpRequestActionPlans(InputStream inputStream) throws ServerException;
}
