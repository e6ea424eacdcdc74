package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.platform.services.metering.dto.MeterConfigDto;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Served under "limits". Meter config ids are a UUID in getById but a String in delete's path, and
 * account ids are Strings here, while the other admin services bind account ids as longs. getById
 * takes its UUID from the path, as delete takes its id.
 * create and update each take the whole MeterConfigDto as a JSON body, while
 * createCustomMeterForAccount takes the account id from the path and the config from the body. The
 * three getTotalMeterCounts methods return maps from string keys to long counts, serialized as a
 * JSON object. The two getDefaults methods and getAll take no input.
 */
@UiCodeGen
@Path("limits")
public interface LimitsUiService {

    /**
     * Creates a new meter config.
     *
     * @param meterConfig object to create
     * @return the created meter config
     *
     * @throws ServerException if there was an exception on the server
     */
    @POST
    @Path("create")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    MeterConfigDto create(MeterConfigDto meterConfig) throws ServerException;


    /**
     * Create a meter config for an account.
     *
     * @param accountId of the account to create meter config for
     * @param meterConfig to create
     * @return meter config that was created for account
     * @throws ServerException if there was an exception on the server
     */
    @Path("createCustomMeterForAccount/{accountId}")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    MeterConfigDto createCustomMeterForAccount(@PathParam("accountId") String accountId,
                                               MeterConfigDto meterConfig) throws ServerException;


    /**
     * Updates a meter config.
     *
     * @param meterConfig object to update
     * @return the updated meter config
     *
     * @throws ServerException if there was an exception on the server
     */
    @POST
    @Path("update")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    MeterConfigDto update(MeterConfigDto meterConfig) throws ServerException;



    /**
     * Returns the default limits for meters of type account.
     *
     * @return list of {@link com.appdynamics.platform.services.metering.dto.MeterConfigDto} with type = account
     *
     *  @throws ServerException if there was an exception on the server
     */
    @GET
    @Path("getDefaultsForTypeAccount")
    @Produces(MediaType.APPLICATION_JSON)
    public MeterConfigDto[] getDefaultsForTypeAccount() throws ServerException;

    /**
     * Returns the default limits for meters of type controller.
     *
     * @return list of {@link com.appdynamics.platform.services.metering.dto.MeterConfigDto} with type = controller
     *
     * @throws ServerException if there was an exception on the server
     */
    @GET
    @Path("getDefaultsForTypeController")
    @Produces(MediaType.APPLICATION_JSON)
    public MeterConfigDto[] getDefaultsForTypeController() throws ServerException;

    /**
     * Get limit by id
     *
     * @throws ServerException if there was an exception on the server
     */
    @GET
    @Path("getById/{meterConfigId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MeterConfigDto getById(@PathParam("meterConfigId") UUID meterConfigId) throws ServerException;


    /**
     * Get all meter configs
     *
     * @return list of {@link com.appdynamics.platform.services.metering.dto.MeterConfigDto}
     * @throws ServerException if there was an exception on the server
     */
    @GET
    @Path("getAll")
    @Produces(MediaType.APPLICATION_JSON)
    public MeterConfigDto[] getAllLimits() throws ServerException;

    /**
     * Get meter configs for an account.
     *
     * @return list of {@link com.appdynamics.platform.services.metering.dto.MeterConfigDto}
     *
     * @throws ServerException if there was an exception on the server
     */
    @GET
    @Path("account/{accountId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MeterConfigDto[] getLimitsByAccountId(@PathParam("accountId") String accountId) throws ServerException;

    /**
     * delete meter config by id
     *
     * @throws ServerException if there was an exception on the server
     */
    @Path("delete/{meterConfigId}")
    @POST
    public void delete(@PathParam("meterConfigId") String meterConfigId) throws ServerException;

    /**
     * Get total count for all accounts
     *
     * @throws ServerException if there was an exception on the server
     */
    @GET
    @Path("getTotalMeterCountsForAllAccounts")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Long> getTotalMeterCountsForAllAccounts() throws ServerException;


    /**
     * Get total count for one account
     *
     * @throws ServerException if there was an exception on the server
     */
    @GET
    @Path("getTotalMeterCountsForAccount/{accountId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Long> getTotalMeterCountsForAccount(@PathParam("accountId") String accountId) throws ServerException;


    /**
     * Get total count for the controller
     *
     * @throws ServerException if there was an exception on the server
     */
    @GET
    @Path("getTotalMeterCountsForController")
    @Produces(MediaType.APPLICATION_JSON)
    public Map<String, Long> getTotalMeterCountsForController() throws ServerException;
}
