package com.appdynamics.ui.api.eum.common.usageStats;

import com.appdynamics.ui.api.eum.mobile.usageStats.EUMMobileUsageStatsPerformanceDTO;
import com.appdynamics.ui.api.eum.web.usageStats.EUMWebUsageStatsPerformanceDTO;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("usageStatisticsUiService")
public interface UsageStatisticsUiService {

    /**
     * Gets the mobile percentile info based on the application mobile events.
     *
     * @param applicationId
     * @return PercentileInformation
     * @throws ServerException
     */
    @GET
    @Path("getMobilePercentileInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMPercentileInformation getMobilePercentileInfo(@QueryParam("applicationId") final String applicationId) throws ServerException;

    /**
     * Gets the web percentile info based on the application web events.
     *
     * @param applicationId
     * @return PercentileInformation
     * @throws ServerException
     */
    @GET
    @Path("getWebPercentileInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMPercentileInformation getWebPercentileInfo(@QueryParam("applicationId") final String applicationId) throws ServerException;

    /**
     * Gets the Mobile view data
     *
     * @param applicationId
     * @return UsageStatisticsViewData
     * @throws ServerException
     */
    @GET
    @Path("getMobileViewData")
    @Produces(MediaType.APPLICATION_JSON)
    public UsageStatisticsViewData getMobileViewData(@QueryParam("applicationId") final String applicationId,
                                                     @QueryParam("mobileAppId") final String mobileAppId) throws ServerException;

    /**
     * Gets the web view data
     *
     * @param applicationId
     * @return UsageStatisticsViewData
     * @throws ServerException
     */
    @GET
    @Path("getWebViewData")
    @Produces(MediaType.APPLICATION_JSON)
    public UsageStatisticsViewData getWebViewData(@QueryParam("applicationId") final long applicationId) throws ServerException;


    //Mobile services

    /**
     * Get mobile devices data with given time range.
     *
     * @param applicationId
     * @param platform
     * @param timeRangeSpecifier
     * @return An array of EUMMobileUsageStatsPerformanceDTO
     * @throws ServerException
     */
    @GET
    @Path("getMobileDevicesData")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getMobileDevicesData(@QueryParam("applicationId") final long applicationId,
                                                                    @QueryParam("mobileAppId") final long mobileAppId,
                                                                    @QueryParam("platform") final String platform,
                                                                    @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get performance data for top mobile devices for widget with given time range.
     *
     * @param applicationId
     * @param platform
     * @param timeRangeSpecifier
     * @return An array of EUMMobileUsageStatsPerformanceDTO
     * @throws ServerException
     */
    @GET
    @Path("getPerformanceDataForTopMobileDevicesWidget")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getPerformanceDataForTopMobileDevicesWidget(@QueryParam("applicationId") final long applicationId,
                                                                                           @QueryParam("mobileAppId") final long mobileAppId,
                                                                                           @QueryParam("platform") final String platform,
                                                                                           @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get mobile carriers data with given time range
     *
     * @param applicationId
     * @param platform
     * @param timeRangeSpecifier
     * @return An array of EUMMobileUsageStatsPerformanceDTO
     * @throws ServerException
     */

    @GET
    @Path("getMobileCarriersData")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getMobileCarriersData(@QueryParam("applicationId") final long applicationId,
                                                                     @QueryParam("mobileAppId") final long mobileAppId,
                                                                     @QueryParam("platform") final String platform,
                                                                     @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;


    /**
     * Get performance data for top mobile carriers for widget with given time range.
     *
     * @param applicationId
     * @param platform
     * @param timeRangeSpecifier
     * @return An array of EUMMobileUsageStatsPerformanceDTO
     * @throws ServerException
     */
    @GET
    @Path("getPerformanceDataForTopMobileCarriersWidget")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getPerformanceDataForTopMobileCarriersWidget(@QueryParam("applicationId") final long applicationId,
                                                                                            @QueryParam("mobileAppId") final long mobileAppId,
                                                                                            @QueryParam("platform") final String platform,
                                                                                            @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get mobile Operating System data with given time range.
     *
     * @param applicationId
     * @param platform
     * @param timeRangeSpecifier
     * @return An array of EUMMobileUsageStatsPerformanceDTO
     * @throws ServerException
     */
    @GET
    @Path("getMobileOSVersionsData")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getMobileOSVersionsData(@QueryParam("applicationId") final long applicationId,
                                                                       @QueryParam("mobileAppId") final long mobileAppId,
                                                                       @QueryParam("platform") final String platform,
                                                                       @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get performance data for top mobile OS for widget with given time range.
     *
     * @param applicationId
     * @param platform
     * @param timeRangeSpecifier
     * @return An array of EUMMobileUsageStatsPerformanceDTO
     * @throws ServerException
     */
    @GET
    @Path("getPerformanceDataForTopMobileOSVersionsWidget")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getPerformanceDataForTopMobileOSVersionsWidget(@QueryParam("applicationId") final long applicationId,
                                                                                              @QueryParam("mobileAppId") final long mobileAppId,
                                                                                              @QueryParam("platform") final String platform,
                                                                                              @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get mobile application versions data with given time range.
     *
     * @param applicationId
     * @param platform
     * @param timeRangeSpecifier
     * @return An array of EUMMobileUsageStatsPerformanceDTO
     * @throws ServerException
     */
    @GET
    @Path("getMobileAppVersionsData")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getMobileAppVersionsData(@QueryParam("applicationId") final long applicationId,
                                                                        @QueryParam("mobileAppId") final long mobileAppId,
                                                                        @QueryParam("platform") final String platform,
                                                                        @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get performance data for top mobile application versions for widget with given time range.
     *
     * @param applicationId
     * @param platform
     * @param timeRangeSpecifier
     * @return An array of EUMMobileUsageStatsPerformanceDTO
     * @throws ServerException
     */
    @GET
    @Path("getPerformanceDataForTopMobileVersionsWidget")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getPerformanceDataForTopMobileAppVersionsWidget(@QueryParam("applicationId") final long applicationId,
                                                                                               @QueryParam("mobileAppId") final long mobileAppId,
                                                                                               @QueryParam("platform") final String platform,
                                                                                               @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get mobile connection type data with the given time range.
     *
     * @param applicationId
     * @param platform
     * @param timeRangeSpecifier
     * @return An array of EUMMobileUsageStatsPerformanceDTO
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    @GET
    @Path("getMobileConnectionTypesData")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getMobileConnectionTypesData(@QueryParam("applicationId") final long applicationId,
                                                                            @QueryParam("mobileAppId") final long mobileAppId,
                                                                            @QueryParam("platform") final String platform,
                                                                            @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get performance data for top mobile connection types for widget with given time range.
     *
     * @param applicationId
     * @param platform
     * @param timeRangeSpecifier
     * @return An array of EUMMobileUsageStatsPerformanceDTO
     * @throws ServerException
     */
    @GET
    @Path("getPerformanceDataForTopMobileConnectionTypesWidget")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getPerformanceDataForTopMobileConnectionTypesWidget(@QueryParam("applicationId") final long applicationId,
                                                                                                   @QueryParam("mobileAppId") final long mobileAppId,
                                                                                                   @QueryParam("platform") final String platform,
                                                                                                   @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get list of mobile applications and its performance data
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getMobileAppsData")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMMobileUsageStatsPerformanceDTO[] getMobileAppsData(@QueryParam("applicationId") final long applicationId,
                                                                 @QueryParam("mobileAppId") final long mobileAppId,
                                                                 @QueryParam("platform") final String platform,
                                                                 @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;


    //Web services


    /**
     * Get browser data with a given time range.
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getBrowsersData")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMWebUsageStatsPerformanceDTO[] getBrowsersData(@QueryParam("applicationId") final long applicationId,
                                                            @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get browsers data for widget with given time range.
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getPerformanceDataForTopBrowsersWidget")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMWebUsageStatsPerformanceDTO[] getPerformanceDataForTopBrowsersWidget(@QueryParam("applicationId") final long applicationId,
                                                                                   @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get device data with a given time range.
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getDevicesData")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMWebUsageStatsPerformanceDTO[] getDevicesData(@QueryParam("applicationId") final long applicationId,
                                                           @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Get devices data for widget with given time range.
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getPerformanceDataForTopDevicesWidget")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMWebUsageStatsPerformanceDTO[] getPerformanceDataForTopDevicesWidget(@QueryParam("applicationId") final long applicationId,
                                                                                  @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

    /**
     * Gets browser data aggregated by country within the given time range.
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getBrowserDistributionByCountry")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMUsageStatsDistributionDTO getBrowserDistributionByCountry(@QueryParam("applicationId") final long applicationId,
                                                                        @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;


    /**
     * Gets Device data aggregated by country within the given time range.
     *
     * @param applicationId
     * @param timeRangeSpecifier
     * @return
     * @throws ServerException
     */
    @GET
    @Path("getDeviceDistributionByCountry")
    @Produces(MediaType.APPLICATION_JSON)
    public EUMUsageStatsDistributionDTO getDeviceDistributionByCountry(@QueryParam("applicationId") final long applicationId,
                                                                       @QueryParam("timeRangeSpecifier") final String timeRangeSpecifier) throws ServerException;

}
