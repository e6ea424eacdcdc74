/*
 * Converts between the controller's UI-side DTOs and the versioned mobile-app DTOs (V1, V5, V6,
 * V7), mostly from UI to mobile, with a few converters going back from mobile to UI. Every method
 * is static and no state is shared, so calls may happen in any order. Composite conversions
 * delegate to finer ones: a metric time series goes through the measurement list, then each
 * measurement, then each measurement value, and a search response goes through the result list,
 * each result, its context map and each context key. Enum-like types are mapped by constant name,
 * falling back to an UNKNOWN or UNDEFINED constant, or to null.
 */
package com.appdynamics.ui.controllerWeb.dto.mobileApp;

import com.appdynamics.mobileapp.dto.annotations.MobileCodeGen;
import com.appdynamics.mobileapp.dto.v1.EntityTypeV1;
import com.appdynamics.mobileapp.dto.v1.ErrorSummaryV1;
import com.appdynamics.mobileapp.dto.v1.MetricDataV1;
import com.appdynamics.mobileapp.dto.v1.MetricValueV1;
import com.appdynamics.mobileapp.dto.v1.PerformanceStateSummaryV1;
import com.appdynamics.mobileapp.dto.v5.EumMobileApplicationSummaryV5;
import com.appdynamics.mobileapp.dto.v5.EumMobileCommonQueryV5;
import com.appdynamics.mobileapp.dto.v5.EumMobileHealthRuleViolationStatusV5;
import com.appdynamics.mobileapp.dto.v5.MetricViewDataV5;
import com.appdynamics.mobileapp.dto.v5.PerformanceStateV5;
import com.appdynamics.mobileapp.dto.v6.DBCollectorStatusV6;
import com.appdynamics.mobileapp.dto.v6.DBServerRoleV6;
import com.appdynamics.mobileapp.dto.v6.DbMonDatabaseSummaryV6;
import com.appdynamics.mobileapp.dto.v6.DbServerTypeV6;
import com.appdynamics.mobileapp.dto.v6.EumBrowserApplicationSummaryV6;
import com.appdynamics.mobileapp.dto.v6.NameFloatPairV6;
import com.appdynamics.mobileapp.dto.v6.SimMachineRecordV6;
import com.appdynamics.mobileapp.dto.v6.SimMachineSummaryV6;
import com.appdynamics.mobileapp.dto.v6.SimMeasurementDtoV6;
import com.appdynamics.mobileapp.dto.v6.SimMeasurementValueDtoV6;
import com.appdynamics.mobileapp.dto.v6.SimMetricQueryFilterDtoV6;
import com.appdynamics.mobileapp.dto.v6.SimMetricTimeSeriesDtoV6;
import com.appdynamics.mobileapp.dto.v7.EntitySearchContextKeyV7;
import com.appdynamics.mobileapp.dto.v7.EntitySearchQueryV7;
import com.appdynamics.mobileapp.dto.v7.EntitySearchResponseV7;
import com.appdynamics.mobileapp.dto.v7.EntitySearchResultV7;
import com.appdynamics.mobileapp.dto.v7.EntitySearchStatusV7;
import com.appdynamics.sim.common.ui.rest.metrics.SimMeasurementDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMeasurementValueDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricQueryFilterDto;
import com.appdynamics.sim.common.ui.rest.metrics.SimMetricTimeSeriesDto;
import com.appdynamics.sim.controller.rest.health.SimMachineHealth;
import com.appdynamics.sim.controller.rest.machines.SimMachineFullUserDto;
import com.appdynamics.ui.api.apm.errors.ErrorSummary;
import com.appdynamics.ui.api.dbmon.dto.DBServerListEntry;
import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.api.eum.mobile.EumMobileAppDashboardItem;
import com.appdynamics.ui.api.eum.web.usageStats.EUMWebUsageStatsPerformanceDTO;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchContextKey;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchQuery;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchResponse;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchResult;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchStatus;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EumWebAppDashboardItem;
import com.appdynamics.ui.controllerWeb.services.mobileApp.newer.SimMobileUIServiceV6Impl;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overloads of convert are chosen by the static type of the argument. Most converters return an
 * empty target object for a null argument rather than null, while the array, list and map
 * converters return null.
 */
@MobileCodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
@SuppressWarnings("unused")
public class UiToMobileAppDtoBridge {

    /**
     * Builds a database summary from a server list entry. Health is wrapped in a V1 copy, and the
     * type, role, performance state and collector status go through each target type's own convert
     * method.
     */
    public static  DbMonDatabaseSummaryV6 convert(DBServerListEntry that) {
    	DbMonDatabaseSummaryV6 dbMonDatabaseSummary = new DbMonDatabaseSummaryV6();
        if (that != null)
        {
        	dbMonDatabaseSummary.setId(that.getId());
        	dbMonDatabaseSummary.setServerHealth(new PerformanceStateSummaryV1(that.getServerHealth()));
        	dbMonDatabaseSummary.setDbType(DbServerTypeV6.convert(that.getDbType()));
        	dbMonDatabaseSummary.setHardwareMonitoringEnabled(that.isHardwareMonitoringEnabled());
        	// A null or empty rolled-up metric map skips all three lookups. Each rolled-up field
        	// is set only when its exact metric path key is present, and is otherwise left at the
        	// summary's default.
        	if (that.getRolledUpMetricDatas() != null && that.getRolledUpMetricDatas().size() > 0) {
        		if (that.getRolledUpMetricDatas().containsKey("DB|KPI|Calls per Minute")) {
        			dbMonDatabaseSummary.setRolledUpCallsPerMinuteCount(that.getRolledUpMetricDatas().get("DB|KPI|Calls per Minute"));
        		}
        		if (that.getRolledUpMetricDatas().containsKey("DB|KPI|Time Spent in Executions (s)")) {
        			dbMonDatabaseSummary.setRolledUpTimeSpentInExecutions(that.getRolledUpMetricDatas().get("DB|KPI|Time Spent in Executions (s)"));
        		}
        		if (that.getRolledUpMetricDatas().containsKey("Hardware Resources|CPU|%Busy")) {
        			dbMonDatabaseSummary.setRolledUpCPUUsage(that.getRolledUpMetricDatas().get("Hardware Resources|CPU|%Busy"));
        		}
        	}
        	dbMonDatabaseSummary.setName(that.getName());
        	dbMonDatabaseSummary.setConfigId(that.getConfigId());
        	dbMonDatabaseSummary.setDbServerRole(DBServerRoleV6.convert(that.getRole()));
        	dbMonDatabaseSummary.setPerformanceState(PerformanceStateV5.convert(that.getPerformanceState()));
        	dbMonDatabaseSummary.setCollectorStatus(DBCollectorStatusV6.convert(that.getCollectorStatus()));
        }
        return dbMonDatabaseSummary;
    }

    /**
     * Each of the six metric fields is copied into a V1 wrapper. A null source field stays null,
     * so the V1 constructors are only ever given non-null values.
     */
    public static ErrorSummaryV1 convert(ErrorSummary that) {
    	ErrorSummaryV1 errorSummary = new ErrorSummaryV1();
        if (that != null)
        {
        	errorSummary.setExceptionsMetricData(that.getExceptionsMetricData() == null ? null : new MetricDataV1(that.getExceptionsMetricData()));
        	errorSummary.setHttpErrorCodesMetricData(that.getHttpErrorCodesMetricData() == null ? null : new MetricDataV1(that.getHttpErrorCodesMetricData()));
        	errorSummary.setErrorPageRedirectsMetricData(that.getErrorPageRedirectsMetricData() == null ? null : new MetricDataV1(that.getErrorPageRedirectsMetricData()));
        	errorSummary.setExceptionsMetricValue(that.getExceptionsMetricValue() == null ? null : new MetricValueV1(that.getExceptionsMetricValue()));
        	errorSummary.setHttpErrorCodesMetricValue(that.getHttpErrorCodesMetricValue() == null ? null : new MetricValueV1(that.getHttpErrorCodesMetricValue()));
        	errorSummary.setErrorPageRedirectsMetricValue(that.getErrorPageRedirectsMetricValue() == null ? null : new MetricValueV1(that.getErrorPageRedirectsMetricValue()));
        }
        return errorSummary;
    }

    /**
     * The dashboard item's name becomes the mobile app name and its application id becomes the app
     * container id; the other fields keep their names.
     */
    public static EumMobileApplicationSummaryV5 convert(EumMobileAppDashboardItem dashboardItem) {
    	EumMobileApplicationSummaryV5 eumMobileApplicationSummary = new EumMobileApplicationSummaryV5();
        if (dashboardItem != null)
        {
        	eumMobileApplicationSummary.setAppContainerName(dashboardItem.getAppContainerName());
        	eumMobileApplicationSummary.setMobileAppName(dashboardItem.getName());
        	eumMobileApplicationSummary.setMobileAppId(dashboardItem.getMobileAppId());
        	eumMobileApplicationSummary.setAppContainerId(dashboardItem.getApplicationId());
        	Map<String, MetricViewData> dashboardItemMetrics = dashboardItem.getMetrics();
        	// The metrics map is only created when the source has at least one entry; otherwise it
        	// is not set here. Keys are kept as they are and each value is wrapped in a
        	// MetricViewDataV5.
        	if (dashboardItemMetrics != null && dashboardItemMetrics.size() > 0) {
        		eumMobileApplicationSummary.setMetrics(new HashMap<String, MetricViewDataV5>(dashboardItemMetrics.size()));
        		for(Map.Entry<String, MetricViewData> entry : dashboardItemMetrics.entrySet()) {
        			eumMobileApplicationSummary.getMetrics().put(entry.getKey(), new MetricViewDataV5(entry.getValue()));
        		}
        	}
        	eumMobileApplicationSummary.setPlatform(dashboardItem.getPlatform());
        	eumMobileApplicationSummary.setHealthRuleViolationStatus(new EumMobileHealthRuleViolationStatusV5(dashboardItem.getHealthRuleViolationStatus()));
        }
        return eumMobileApplicationSummary;
    }

    /**
     * Metric handling is delegated to the target's processMetrics. Only monitoring flag, id, name
     * and metrics are carried over.
     */
    public static EumBrowserApplicationSummaryV6 convert(EumWebAppDashboardItem webAppDashboardItem) {
    		EumBrowserApplicationSummaryV6 eumBrowserApplicationSummary = new EumBrowserApplicationSummaryV6();
    	if (webAppDashboardItem != null) {
    		eumBrowserApplicationSummary.setMonitoringEnabled(webAppDashboardItem.isMonitoringEnabled());
    		eumBrowserApplicationSummary.setId(webAppDashboardItem.getId());
    		eumBrowserApplicationSummary.processMetrics(webAppDashboardItem.getMetrics());
    		eumBrowserApplicationSummary.setName(webAppDashboardItem.getName());
    	}
      return eumBrowserApplicationSummary;
    }

    /**
     * A null array gives null, and an empty array gives an empty array of length zero, unlike the
     * list converters below. Elements must be non-null because each one is dereferenced.
     */
    public static NameFloatPairV6[] convertArray(EUMWebUsageStatsPerformanceDTO[] thatArray) {
        if (thatArray != null) {
            final NameFloatPairV6[] result = new NameFloatPairV6[thatArray.length];
            int i = 0;
            for (final EUMWebUsageStatsPerformanceDTO that : thatArray) {
            	NameFloatPairV6 pair = new NameFloatPairV6();
            	pair.setName(that.getName());
            	// The pair's value is set only when the total page request metric exists. For
            	// example, an element named "A" with no total page requests yields a pair named
            	// "A" with its value left unset.
            	if (that.getTotalPageRequests() != null) {
            		pair.setValue(that.getTotalPageRequests().getValue());
            	}
                // The index follows the loop, so output order matches input order one to one.
                result[i++] = pair;
            }
            return result;
        } else {
        	return null;
        }
    }

    /**
     * Takes the OS type only from the OS_NAME_PROP property. This is a narrower rule than the
     * kernel and machine-info fallback used for summaries, and the field stays unset when that
     * property is absent.
     */
    public static SimMachineRecordV6 convert(SimMachineFullUserDto machineFullUserDto) {
    	SimMachineRecordV6 simMachineRecord = new SimMachineRecordV6();
    	if (machineFullUserDto != null) {
    		simMachineRecord.setName(machineFullUserDto.getName());
    		simMachineRecord.setId(machineFullUserDto.getId());
    		simMachineRecord.setSimEnabled(machineFullUserDto.isSimEnabled());
        if (machineFullUserDto.getProperties() != null && machineFullUserDto.getProperties().containsKey(SimMobileUIServiceV6Impl.OS_NAME_PROP)) {
          simMachineRecord.setOsType(machineFullUserDto.getProperties().get(SimMobileUIServiceV6Impl.OS_NAME_PROP));
        }
    	}
      return simMachineRecord;
    }

    /**
     * Same null handling as the record converter, but it also copies the host id. The OS type is
     * taken from convertOsType, which always yields a non-null value when the machine's properties
     * are present.
     */
    public static SimMachineSummaryV6 convertToSimMachineSummary(SimMachineFullUserDto machineFullUserDto) {
    	SimMachineSummaryV6 simMachineSummary = new SimMachineSummaryV6();
    	if (machineFullUserDto != null) {
    		simMachineSummary.setName(machineFullUserDto.getName());
    		simMachineSummary.setHostId(machineFullUserDto.getHostId());
    		simMachineSummary.setId(machineFullUserDto.getId());
    		simMachineSummary.setSimEnabled(machineFullUserDto.isSimEnabled());
    		simMachineSummary.setOsType(convertOsType(machineFullUserDto));
    	}
      return simMachineSummary;
    }

    /**
     * Picks the OS type in order of preference: the kernel property, then the os.name entry inside
     * the machine info property, then OS_TYPE_UNKNOWN. The machine must be non-null, and both
     * callers guard that.
     */
    private static String convertOsType(SimMachineFullUserDto machine) {
        String osType = SimMachineSummaryV6.OS_TYPE_UNKNOWN;
        if (machine.getProperties() != null) {
              String machineProp = machine.getProperties().get(SimMachineSummaryV6.MACHINE_INFO_PROP);
              String kernel = machine.getProperties().get(SimMachineSummaryV6.MACHINE_KERNEL_PROP);

              /**
               * The machine kernel is preferred over the os.name entry of the machine info property
               * */
              if (kernel != null) {
                  return kernel;
              } else if (machineProp != null) {
                  // The machine info is read as pipe-separated key=value segments, and the first
                  // os.name segment wins. For example, "a=1|os.name=X|b=2" splits into three
                  // segments, and the second one gives ["os.name","X"], so "X" is returned. The
                  // pipe must be escaped because split takes a regular expression.
                  String[] parts = machineProp.split("\\|");
                  for (String part : parts) {
                      String[] keyValuePair = part.split("\\=");

                      // Segments with no '=' give a single element and are skipped. "os.name=" is
                      // also skipped, because split drops trailing empty strings. "os.name=a=b"
                      // returns "a", since only the part before the second '=' is used.
                      if (keyValuePair.length >= 2) {
                          String key = keyValuePair[0];
                          String value = keyValuePair[1];

                          if (key.equals("os.name")) {
                              return value;
                          }
                      }
                  }
              }
          }
          return osType;
      }

    /**
     * Maps by constant name. A null health gives null, and a name with no matching
     * PerformanceStateV5 constant gives UNDEFINED instead of propagating the exception.
     */
    public static PerformanceStateV5 convertToPerformanceStateV5(SimMachineHealth that)
    {
        if (that == null) {
            return null;
        }
        try {
            return PerformanceStateV5.valueOf(that.toString());
        } catch (IllegalArgumentException e) {
            return PerformanceStateV5.UNDEFINED;
        }
    }

    /**
     * Runs in the mobile-to-UI direction. Both the argument and its metric names array must be
     * non-null. The single machine id and rollup become one-element immutable lists, the names
     * become a fixed-size list backed by the array, and a null baseline id becomes an absent Guava
     * Optional.
     */
    public static SimMetricQueryFilterDto convert(SimMetricQueryFilterDtoV6 that) {
      return new SimMetricQueryFilterDto(that.getTimeRange(),
          Collections.singletonList(that.getMachineId()), Arrays.asList(that.getMetricNames()),
          Collections.singletonList(that.getRollup()), Optional.fromNullable(that.getBaselineId()));
    }

    /**
     * The measurements come from convertListSimMeasurementDto, so an empty source list leaves the
     * V6 measurement array null rather than empty.
     */
    public static SimMetricTimeSeriesDtoV6 convert(SimMetricTimeSeriesDto that) {
    	SimMetricTimeSeriesDtoV6 simMetricQueryFilterDto = new SimMetricTimeSeriesDtoV6();
        if (that != null)
        {
        	simMetricQueryFilterDto.setMetricId(that.getMetricId());
        	simMetricQueryFilterDto.setMetricName(that.getMetricName());
        	simMetricQueryFilterDto.setSimMeasurementDtos(convertListSimMeasurementDto(that.getSimMeasurementDtos()));
        }
        return simMetricQueryFilterDto;
    }

    /**
     * The metric value and baseline are copied only when their Optionals are present, and are left
     * unset otherwise. Both Optional getters must return non-null Optionals.
     */
    public static SimMeasurementDtoV6 convert(SimMeasurementDto that) {
    	SimMeasurementDtoV6 simMeasurementDto = new SimMeasurementDtoV6();
        if (that != null)
        {
        	simMeasurementDto.setTimestamp(that.getTimestamp());
        	if (that.getMetricValue().isPresent()) {
        	    simMeasurementDto.setMetricValue(convert(that.getMetricValue().get()));
        	}
          if (that.getBaselineValue().isPresent()) {
            simMeasurementDto.setBaselineValue(that.getBaselineValue().get());
          }
        }
        return simMeasurementDto;
    }

    /**
     * A null or empty list returns null, not a zero-length array. Each element goes through
     * convert(SimMeasurementDto), so a null element becomes an empty V6 measurement instead of a
     * null slot.
     */
    public static SimMeasurementDtoV6[] convertListSimMeasurementDto(List<SimMeasurementDto> that) {
        if (that != null && that.size() > 0) {
        	SimMeasurementDtoV6[] array = new SimMeasurementDtoV6[that.size()];
            int i = 0;
            for (SimMeasurementDto dto : that) {
            	SimMeasurementDtoV6 mobileDto = UiToMobileAppDtoBridge.convert(dto);
                array[i++] = mobileDto;
            }
            return array;
        } else {
            return null;
        }
    }

    /**
     * Copies the five numeric and flag fields one for one; a null source gives an all-default
     * value object.
     */
    public static SimMeasurementValueDtoV6 convert(SimMeasurementValueDto that) {
    	SimMeasurementValueDtoV6 simMeasurementValueDto = new SimMeasurementValueDtoV6();
        if (that != null)
        {
        	simMeasurementValueDto.setCount(that.getCount());
        	simMeasurementValueDto.setValue(that.getValue());
        	simMeasurementValueDto.setCurrent(that.getCurrent());
        	simMeasurementValueDto.setUseRange(that.isUseRange());
        	simMeasurementValueDto.setSum(that.getSum());
        }
        return simMeasurementValueDto;
    }


    /**
     * Runs in the mobile-to-UI direction. The search text and paging fields are assigned directly.
     */
    public static EntitySearchQuery convert(EntitySearchQueryV7 queryV7) {
    	EntitySearchQuery query = new EntitySearchQuery();
        if (queryV7 != null)
        {
        	query.searchText = queryV7.searchText;
        	query.offset = queryV7.offset;
        	query.pageSize = queryV7.pageSize;

	    	    // A missing V7 type array becomes an empty mutable list, so the query never
	    	    // carries a null entityTypes. A present array becomes a fixed-size list backed by
	    	    // that same array.
	    	    if (queryV7.entityTypes != null) {
              query.entityTypes = Arrays.asList(queryV7.entityTypes);
	    	    } else {
            query.entityTypes = new ArrayList<>();
          }


        }
        return query;
    }

    /**
     * The response must be non-null, as it is dereferenced without a check. No results, or an
     * empty result list, leaves the search results as null.
     */
    public static EntitySearchResponseV7 convert(EntitySearchResponse entitySearchResponse) {
    	EntitySearchResponseV7 responseV7 = new EntitySearchResponseV7();
        responseV7.setNextOffset(entitySearchResponse.getNextOffset());
        responseV7.setSearchResults(convertList(entitySearchResponse.getSearchResults()));

        return responseV7;
    }

    public static EntitySearchResultV7[] convertList(List<EntitySearchResult> that) {
        if (that != null && that.size() > 0) {
            // Each result is converted into a list first. toArray is then given an array of
            // exactly the list's size, so that array is filled and returned.
            ArrayList<EntitySearchResultV7> array = new ArrayList<EntitySearchResultV7>(that.size());
            for (EntitySearchResult dto : that) {
            	EntitySearchResultV7 mobileDto = UiToMobileAppDtoBridge.convert(dto);
                array.add(mobileDto);
            }

            final EntitySearchResultV7[] resultArray = new EntitySearchResultV7[array.size()];

            return array.toArray(resultArray);
        } else {
            return null;
        }
    }

    /**
     * A null map gives null. Because unrecognized keys all convert to UNKNOWN, two such keys
     * collapse into one entry, and the value from whichever is iterated last wins. A null key
     * converts to null, which HashMap accepts.
     */
    public static Map<EntitySearchContextKeyV7, String> convertMap(Map<EntitySearchContextKey, String> map)
    {
        if (map != null) {
        	HashMap<EntitySearchContextKeyV7, String> mapV7 = new HashMap<EntitySearchContextKeyV7, String>(map.size());

            for (Map.Entry<EntitySearchContextKey, String> entry: map.entrySet()) {
            	EntitySearchContextKey key = entry.getKey();
            	EntitySearchContextKeyV7 keyV7 = convert(key);
                mapV7.put(keyV7, entry.getValue());
            }
            return mapV7;
        } else {
            return null;
        }
    }

    /**
     * Maps by constant name; a key with no matching V7 constant becomes UNKNOWN, and null stays
     * null.
     */
    public static EntitySearchContextKeyV7 convert(EntitySearchContextKey that)
    {
        if (that == null) {
            return null;
        }
        try {
            return EntitySearchContextKeyV7.valueOf(that.toString());
        } catch (IllegalArgumentException e) {
            return EntitySearchContextKeyV7.UNKNOWN;
        }
    }

    /**
     * Reverse of the key converter. A name with no matching UI constant gives null here rather
     * than a fallback constant, so a V7 UNKNOWN key maps back to null unless the UI enum also
     * defines UNKNOWN.
     */
    public static EntitySearchContextKey convertTo(EntitySearchContextKeyV7 typeV1)
    {
        if (typeV1 == null) {
            return null;
        }
        try {
            return EntitySearchContextKey.valueOf(typeV1.toString());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The entity type goes through EntityTypeV1.convert, and the context map through convertMap,
     * so a null context stays null.
     */
    public static EntitySearchResultV7 convert(EntitySearchResult result)
    {
    	EntitySearchResultV7 entitySearchResultV7 = new EntitySearchResultV7();
    	if (result != null) {
    		entitySearchResultV7.setDisplayText(result.getDisplayText());
    		entitySearchResultV7.setEntityId(result.getEntityId());
    		entitySearchResultV7.setEntityType(EntityTypeV1.convert(result.getEntityType()));
    		entitySearchResultV7.setContext(convertMap(result.getContext()));
      }
    	return entitySearchResultV7;
    }

    /**
     * Maps by constant name; null gives null, and an unmatched name gives UNKNOWN.
     */
    public static EntitySearchStatusV7 convert(EntitySearchStatus that) {
        if (that == null) {
            return null;
        }
        try {
            return EntitySearchStatusV7.valueOf(that.toString());
        } catch (IllegalArgumentException e) {
            return EntitySearchStatusV7.UNKNOWN;
        }
    }

    /**
     * Runs in the mobile-to-UI direction, and the query must be non-null. Platform, mobile app id,
     * application id and time range string are passed straight to the UI query's constructor.
     */
    public static EUMMobileCommonQuery convertTo(EumMobileCommonQueryV5 that) {
        return new EUMMobileCommonQuery(that.getPlatform(), that.getMobileAppId(), that.getApplicationId(), that.getTimeRangeString());
    }
}
