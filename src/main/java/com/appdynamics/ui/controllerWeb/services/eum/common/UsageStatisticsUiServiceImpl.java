/*
 * Serves end-user monitoring usage statistics to the UI. It turns application ids and a
 * pipe-delimited time range parameter into calls on the EUM manager, then reshapes the returned
 * performance data into web or mobile DTOs or into a per-location distribution grid. Most data
 * methods follow the same path: parse the time range with the inherited helper, fetch
 * EUMPerformanceData through getEumManager, optionally drop synthetic or device-type entries, and
 * pass the array to a DTO factory. The country distribution methods instead sum page requests by
 * location and browser or device, and emit a JSON column model plus matching string rows. The only
 * shared mutable state is a static NumberFormat, which is locked while formatting.
 */
package com.appdynamics.ui.controllerWeb.services.eum.common;

import com.appdynamics.ui.api.eum.common.usageStats.EUMUsageStatsDistributionDTO;
import com.appdynamics.ui.api.eum.common.usageStats.UsageStatisticsUiService;
import com.appdynamics.ui.api.eum.common.usageStats.UsageStatisticsViewData;
import com.appdynamics.ui.api.eum.mobile.usageStats.EUMMobileUsageStatsPerformanceDTO;
import com.appdynamics.ui.api.eum.web.usageStats.EUMWebUsageStatsPerformanceDTO;
import com.appdynamics.ui.controllerWeb.eum.factory.EUMMobileUsageStatsPerformanceDTOFactory;
import com.appdynamics.ui.controllerWeb.eum.factory.EUMWebUsageStatsPerformanceDTOFactory;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.AMobileUiService;
import com.google.common.annotations.VisibleForTesting;
import com.google.gson.JsonObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPerformanceDataAveraged;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IMobileApplicationManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;

import java.text.NumberFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class UsageStatisticsUiServiceImpl extends AMobileUiService implements UsageStatisticsUiService {
    /**
     * A pipe written in regex form: the backslash escape makes it match a literal pipe when used
     * as a split pattern, since a bare pipe means alternation in regex syntax.
     */
    private final String TIME_RANGE_DELIMITER = "\\|";
    /**
     * Static, so every instance and every request thread shares it. NumberFormat is not
     * synchronized, which is why prepareDistributionDTO formats inside a lock on this object.
     */
    private static NumberFormat NumberFormatter = NumberFormat.getInstance();

    static {
        // Fixing both the minimum and maximum at two digits makes every percentage show exactly
        // two decimals, so 80 prints as 80.00. Separators follow the default locale returned by
        // getInstance.
        NumberFormatter.setMinimumFractionDigits(2);
        NumberFormatter.setMaximumFractionDigits(2);
    }

    /**
     * Package-private and resolved through the service locator on every call, so each request uses
     * whatever manager the locator currently returns. Tests can override this method to supply a
     * stub.
     */
    @VisibleForTesting
    IEUMManager getEumManager() {
        return getUIServiceLocator().getEUMManager();
    }

    /**
     * The id arrives as text and goes through Long.parseLong, so null or non-numeric input throws
     * NumberFormatException rather than ServerException.
     */
    @Override
    public EUMPercentileInformation getMobilePercentileInfo(String applicationId) throws ServerException {
        EUMPercentileInformation percentileInfo = getEumManager().getMobilePercentileInformation(Long.parseLong(applicationId));
        return percentileInfo;
    }

    @Override
    public EUMPercentileInformation getWebPercentileInfo(String applicationId) throws ServerException {
        EUMPercentileInformation percentileInfo = getEumManager().getWebPercentileInformation(Long.parseLong(applicationId));
        return percentileInfo;
    }

    @Override
    public UsageStatisticsViewData getMobileViewData(String applicationId, String mobileAppId) throws ServerException {
        UsageStatisticsViewData returnData = new UsageStatisticsViewData();

        // Both ids are optional: a null or empty id skips its lookup, so the result may carry only
        // the mobile app, only the application, or neither.
        if (mobileAppId != null && !mobileAppId.isEmpty()) {
            IMobileApplicationManager mgr = getUIServiceLocator().getMobileApplicationManager();
            MobileApplication mobileApplication = mgr.getMobileApplicationById(Long.parseLong(mobileAppId));
            returnData.setMobileApp(mobileApplication);
        }
        if (applicationId != null && !applicationId.isEmpty()) {
            Application application = getApplicationById(Long.parseLong(applicationId));
            returnData.setApplication(application);
        }

        return returnData;
    }

    @Override
    public UsageStatisticsViewData getWebViewData(long applicationId) throws ServerException {
        UsageStatisticsViewData returnData = new UsageStatisticsViewData();
        // Unlike the mobile variant, this takes a numeric id and always performs the application
        // lookup.
        Application application = getApplicationById(applicationId);
        returnData.setApplication(application);

        return returnData;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getMobileDevicesData(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        // Full-table variant: the manager returns a wrapper, and its getPerformanceData array is
        // converted as it is. Mobile results pass through no synthetic or device-type filtering.
        EUMPerformanceData[] mobileDevicesData = getEumManager().getMobileDevicesData(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj).getPerformanceData();

        EUMMobileUsageStatsPerformanceDTO[] returnList = convertToMobileDTO(mobileDevicesData);
        return returnList;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getPerformanceDataForTopMobileDevicesWidget(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        // Widget variant: asks the manager for a single named metric and receives the array
        // directly, without a wrapper. The metric name is passed verbatim, and device counts are
        // ranked by app starts.
        EUMPerformanceData[] perfDatas = getEumManager().getMobileDevicesDataForMetric(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj, "App Starts per Minute");
        EUMMobileUsageStatsPerformanceDTO[] mobileDto = convertToMobileDTO(perfDatas);
        return mobileDto;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getMobileCarriersData(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        EUMPerformanceData[] mobileCarriersData = getEumManager().getMobileCarriersData(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj).getPerformanceData();

        EUMMobileUsageStatsPerformanceDTO[] returnList = convertToMobileDTO(mobileCarriersData);
        return returnList;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getPerformanceDataForTopMobileCarriersWidget(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        // Carriers are measured by requests per minute rather than app starts, as are connection
        // types further down.
        EUMPerformanceData[] perfDatas = getEumManager().getMobileCarriersDataForMetric(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj, "Requests per Minute");
        EUMMobileUsageStatsPerformanceDTO[] mobileDto = convertToMobileDTO(perfDatas);
        return mobileDto;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getMobileOSVersionsData(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        EUMPerformanceData[] mobileOSVersionsData = getEumManager().getMobileOSVersionsData(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj).getPerformanceData();

        EUMMobileUsageStatsPerformanceDTO[] returnList = convertToMobileDTO(mobileOSVersionsData);
        return returnList;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getPerformanceDataForTopMobileOSVersionsWidget(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        // Uses the same app-start metric as the devices widget.
        EUMPerformanceData[] perfDatas = getEumManager().getMobileOSVersionsDataForMetric(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj, "App Starts per Minute");
        EUMMobileUsageStatsPerformanceDTO[] mobileDto = convertToMobileDTO(perfDatas);
        return mobileDto;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getMobileAppVersionsData(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        EUMPerformanceData[] mobileAppVersionsData = getEumManager().getMobileVersionsData(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj).getPerformanceData();

        EUMMobileUsageStatsPerformanceDTO[] returnList = convertToMobileDTO(mobileAppVersionsData);
        return returnList;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getPerformanceDataForTopMobileAppVersionsWidget(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        // Uses the same app-start metric as the devices and OS version widgets.
        EUMPerformanceData[] perfDatas = getEumManager().getMobileAppVersionsDataForMetric(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj, "App Starts per Minute");
        EUMMobileUsageStatsPerformanceDTO[] mobileDto = convertToMobileDTO(perfDatas);
        return mobileDto;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getMobileConnectionTypesData(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        EUMPerformanceData[] mobileConnectionTypesData = getEumManager().getMobileConnectionTypesData(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj).getPerformanceData();

        EUMMobileUsageStatsPerformanceDTO[] returnList = convertToMobileDTO(mobileConnectionTypesData);
        return returnList;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getPerformanceDataForTopMobileConnectionTypesWidget(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        // Same requests-per-minute metric as the carriers widget.
        EUMPerformanceData[] perfDatas = getEumManager().getMobileConnectionTypesDataForMetric(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj, "Requests per Minute");
        EUMMobileUsageStatsPerformanceDTO[] mobileDto = convertToMobileDTO(perfDatas);
        return mobileDto;
    }

    @Override
    public EUMMobileUsageStatsPerformanceDTO[] getMobileAppsData(long applicationId, long mobileAppId, String platform, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        // This table has no matching widget method in this class; otherwise it follows the same
        // path as the other mobile full-table methods.
        EUMPerformanceData[] mobileAppsData = getEumManager().getMobileAppsData(applicationId,
                mobileAppId, platform, timeRangeSpecifierObj).getPerformanceData();

        EUMMobileUsageStatsPerformanceDTO[] returnList = convertToMobileDTO(mobileAppsData);
        return returnList;
    }


    @Override
    public EUMWebUsageStatsPerformanceDTO[] getBrowsersData(long applicationId,String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        EUMPerformanceData[] returnData = getEumManager().getBrowsersData(applicationId,timeRangeSpecifierObj).getPerformanceData();

        // Filtering happens before conversion, so entries with the synthetic subtype never reach
        // the browser table.
        EUMPerformanceData[] filtered = filterSynthetic(returnData);
        EUMWebUsageStatsPerformanceDTO[] returnList = convertToWebDTO(filtered);

        return returnList;
    }

    @Override
    public EUMWebUsageStatsPerformanceDTO[] getPerformanceDataForTopBrowsersWidget(long applicationId, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        // Page requests per minute is the ranking metric for both web widgets. The result is
        // filtered the same way as the full browser table.
        EUMPerformanceData[] perfDatas = getEumManager().getBrowsersDataForMetric(applicationId, timeRangeSpecifierObj, "Page Requests per Minute");
        EUMPerformanceData[] filteredPerfDatas = filterSynthetic(perfDatas);
        EUMWebUsageStatsPerformanceDTO[] webDto = convertToWebDTO(filteredPerfDatas);
        return webDto;
    }


    @Override
    public EUMWebUsageStatsPerformanceDTO[] getDevicesData(long applicationId, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        // Unlike the browsers call, this manager method returns the array itself, with no
        // getPerformanceData wrapper.
        EUMPerformanceData[] returnData = getEumManager().getDevicesData(applicationId,timeRangeSpecifierObj);

        // Devices drop device-type entries as well as synthetic ones, so only individual device
        // rows remain.
        EUMPerformanceData[] filtered = filterSyntheticAndDeviceTypes(returnData);
        EUMWebUsageStatsPerformanceDTO[] returnList = convertToWebDTO(filtered);

        return returnList;
    }

    @Override
    public EUMWebUsageStatsPerformanceDTO[] getPerformanceDataForTopDevicesWidget(long applicationId, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        EUMPerformanceData[] perfDatas = getEumManager().getDevicesDataForMetric(applicationId, timeRangeSpecifierObj, "Page Requests per Minute");
        EUMPerformanceData[] filteredPerfDatas = filterSyntheticAndDeviceTypes(perfDatas);
        EUMWebUsageStatsPerformanceDTO[] webDto = convertToWebDTO(filteredPerfDatas);
        return webDto;
    }

    @Override
    public EUMUsageStatsDistributionDTO getBrowserDistributionByCountry(long applicationId, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        // Distribution data is not filtered for synthetic entries. Every element must be an
        // EUMPerformanceDataAveraged for prepareDistributionDTO to accept it.
        EUMPerformanceData[] returnData = getEumManager().getBrowserDistributionByCountry(applicationId,timeRangeSpecifierObj);
        return prepareDistributionDTO(returnData);
    }

    @Override
    public EUMUsageStatsDistributionDTO getDeviceDistributionByCountry(long applicationId, String timeRangeSpecifier) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifierObj = getTimeRangeFromUrlParam(timeRangeSpecifier, TIME_RANGE_DELIMITER);
        EUMPerformanceData[] returnData = getEumManager().getDeviceDistributionByCountry(applicationId,timeRangeSpecifierObj);
        return prepareDistributionDTO(returnData);
    }

    /**
     * Builds a grid with one row per location and two columns per browser or device (summed page
     * requests and share of the location's total), plus a JSON model naming those columns. For
     * example, if US has Chrome at 40 and Firefox at 10, the US row reads US, then Chrome 40.0 and
     * 80.00, then Firefox 10.0 and 20.00.
     */
    private EUMUsageStatsDistributionDTO prepareDistributionDTO(EUMPerformanceData[] eumPerformanceDataPoints) {
        Comparator<String> distributionComparator = new DistributionComparator();
        // Names are ordered case-insensitively by the comparator below. Names that differ only in
        // letter case compare equal, so the set keeps whichever arrives first.
        SortedSet<String> allBrowsersOrDevices = new TreeSet<>(distributionComparator);
        // Maps location to a map of name to summed page requests. A HashMap gives no defined
        // order, so the order of grid rows is unspecified.
        Map<String, Map<String, Float>> locationsPercentages = new HashMap<String, Map<String, Float>>();

        for (EUMPerformanceData data : eumPerformanceDataPoints) {

            // The cast throws ClassCastException if the manager returns any other kind of
            // performance data.
            EUMPerformanceDataAveraged dataAveraged = (EUMPerformanceDataAveraged) data;

            // metric folder path: index 2 holds the location, index 4 the browser or device
            String browserOrDevice = dataAveraged.getIdentifier().getMetricFolderPath()[4];
            // A folder path with fewer than five elements throws ArrayIndexOutOfBoundsException
            // before anything is recorded for this point.
            String location = dataAveraged.getIdentifier().getMetricFolderPath()[2];

            // The inner map is created even when this point has no requests. A location can
            // therefore end up with an empty map, and its row is dropped later because its total
            // stays zero.
            if (!locationsPercentages.containsKey(location)) {
                locationsPercentages.put(location, new HashMap<String, Float>());
            }
            Map<String, Float> browserOrDevicePercentages = locationsPercentages.get(location);

            // Only positive totals are stored, and repeated points for the same location and name
            // are added together. For example, Chrome in US at 30 and then 10 is stored as 40.
            if(dataAveraged.getTotalPageRequests()!=null && dataAveraged.getTotalPageRequests().getValue()>0) {
                float totalPageRequests = dataAveraged.getTotalPageRequests().getValue();
                browserOrDevicePercentages.put(browserOrDevice, browserOrDevicePercentages.containsKey(browserOrDevice) ? browserOrDevicePercentages.get(browserOrDevice) + totalPageRequests : totalPageRequests);
            }
            // The name becomes a column even when this point carried no requests, so a browser
            // with no traffic anywhere still gets columns, filled with zeros.
            allBrowsersOrDevices.add(browserOrDevice);
        }

        // The model lists column keys with the placeholder value "string": first "name", then each
        // browser or device and its "-percentage" twin, taken in the sorted set's order.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", "string");
        Iterator<String> allBrowsersOrDevicesIterator = allBrowsersOrDevices.iterator();
        String browserOrDevice = "";
        while(allBrowsersOrDevicesIterator.hasNext())
        {
            browserOrDevice = allBrowsersOrDevicesIterator.next();
            jsonObject.addProperty(browserOrDevice, "string");
            jsonObject.addProperty(browserOrDevice + "-percentage","string");
        }
        String model = jsonObject.toString();
        Iterator<Map.Entry<String, Map<String, Float>>> iteratorLocations = locationsPercentages.entrySet().iterator();
        List<String[]> dataProvider = new LinkedList<>();

        while (iteratorLocations.hasNext()) {
            Map.Entry<String, Map<String, Float>> locationEntry = iteratorLocations.next();
            List<String> record = new LinkedList<>();
            // Sums this location's stored values. Since only positive totals were stored, this
            // equals the sum of the whole inner map.
            float sumTotal = 0;
            record.add(locationEntry.getKey());
            Iterator<Map.Entry<String, Float>> browsersOrDevicesIterator = locationEntry.getValue().entrySet().iterator();
            while(browsersOrDevicesIterator.hasNext())
            {
                Map.Entry<String, Float> browserOrDeviceValue = browsersOrDevicesIterator.next();
                float value = browserOrDeviceValue.getValue().floatValue();
                if(value > 0)
                {
                    sumTotal += value;
                }
            }
            // A fresh iterator over the same sorted set gives every row the same columns in the
            // same order as the model, so rows line up with model keys position by position.
            allBrowsersOrDevicesIterator = allBrowsersOrDevices.iterator();
            float value = 0;
            Map<String, Float> browserOrDeviceValuesMap = locationEntry.getValue();
            while(allBrowsersOrDevicesIterator.hasNext())
            {
                browserOrDevice = allBrowsersOrDevicesIterator.next();
                if(browserOrDeviceValuesMap == null)
                {
                    record.add("0");
                    record.add("0");
                }
                else {
                    Float floatFromMap = browserOrDeviceValuesMap.get(browserOrDevice);
                    // A name this location never saw counts as 0, producing the cells "0.0" and
                    // "0".
                    value =  floatFromMap != null ? floatFromMap : 0;
                    String percentageRounded;
                    // With Chrome at 40 and a sum of 50, 40 / 50 * 100 = 80, which formats as
                    // 80.00.
                    if (value > 0 && sumTotal > 0) {
                        // The lock keeps concurrent requests from corrupting the shared
                        // formatter's internal state.
                        synchronized (NumberFormatter) {
                            percentageRounded = NumberFormatter.format(value / sumTotal * 100);
                        }
                    } else {
                        percentageRounded = "0";
                    }
                    // Concatenating the float gives Java's float text, such as "40.0", while the
                    // percentage uses the two-digit locale format.
                    record.add("" + value);
                    record.add(percentageRounded);
                }
            }
            // A location whose total is zero is left out of the grid entirely, though its names
            // still appear as columns in the model.
            if(sumTotal > 0) {
                String[] array = record.toArray(new String[record.size()]);
                dataProvider.add(array);
            }
        }
        EUMUsageStatsDistributionDTO dto = new EUMUsageStatsDistributionDTO();
        dto.setModel(model);
        // Converting with an empty String[0][] yields a String[][] whose rows are the records
        // built above. If every location was dropped, it is empty.
        dto.setGridDataProvider(dataProvider.toArray(new String[0][]));
        return dto;
    }

    /**
     * Returns a new array that keeps the input order and leaves the input unchanged. An empty
     * input gives an empty array, while a null array throws on iteration.
     */
    private EUMPerformanceData[] filterSynthetic(EUMPerformanceData[] returnData) {
        List<EUMPerformanceData> filtered = new LinkedList<EUMPerformanceData>();
        for(EUMPerformanceData datum : returnData)
        {
            if(! isSynthetic(datum)) {
                filtered.add(datum);
            }
        }
        return filtered.toArray(new EUMPerformanceData[0]);
    }

    /**
     * An entry survives only if it is neither synthetic nor a device type; order is kept as in the
     * input.
     */
    private EUMPerformanceData[] filterSyntheticAndDeviceTypes(EUMPerformanceData[] returnData) {
        List<EUMPerformanceData> filtered = new LinkedList<EUMPerformanceData>();
        for(EUMPerformanceData datum : returnData)
        {
            if(! isSynthetic(datum)) {
                if(! isDeviceType(datum)) {
                    filtered.add(datum);
                }
            }
        }
        return filtered.toArray(new EUMPerformanceData[0]);
    }

    /**
     * A null type counts as not a device type. Any other value must equal the constant exactly,
     * including case.
     */
    private boolean isDeviceType(EUMPerformanceData datum) {
        if(datum.getIdentifier().getType() == null) {
            return false;
        } else {
            return datum.getIdentifier().getType().equals("TYPE_DEVICE_TYPE");
        }
    }

    /**
     * A null subtype counts as not synthetic. Any other value must equal the constant exactly,
     * including case.
     */
    private boolean isSynthetic(EUMPerformanceData datum) {
        if(datum.getIdentifier().getSubType() == null) {
            return false;
        } else {
            return datum.getIdentifier().getSubType().equals("SUBTYPE_SYNTHETIC");
        }
    }

    /**
     * Delegates all conversion to the web factory, so the DTO contents are decided there.
     */
    private EUMWebUsageStatsPerformanceDTO[] convertToWebDTO(EUMPerformanceData[] data) {
        return EUMWebUsageStatsPerformanceDTOFactory.from(data);
    }

    /**
     * Delegates all conversion to the mobile factory, in the same way as the web conversion.
     */
    private EUMMobileUsageStatsPerformanceDTO[] convertToMobileDTO(EUMPerformanceData[] data) {
        return EUMMobileUsageStatsPerformanceDTOFactory.from(data);
    }

    /**
     * An inner, non-static class, so each instance is tied to an enclosing service instance.
     */
    class DistributionComparator implements Comparator<String> {

        @Override
        public int compare(String left, String right) {
            // If either side is null or empty, the two are reported equal, so the sorted set
            // treats such a name as a duplicate of whatever it is compared against.
            if (left == null || right == null || left.length() <= 0 || right.length() <= 0) {
                return 0;
            }
            // Lowercases both sides using the default locale, so "chrome" and "Chrome" compare as
            // 0 and "Chrome" sorts before "Firefox".
            return left.toLowerCase().compareTo(right.toLowerCase());
        }
    }

}
