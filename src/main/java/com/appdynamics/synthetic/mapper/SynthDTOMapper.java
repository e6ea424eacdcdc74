/*
 * Converts between the synthetic types and the EUM cloud types by round-tripping through Jackson:
 * convert turns one object into the target class with the shared ObjectMapper, and convertAll does
 * this for each item of a collection into a typed array. The two eumToRaw methods go one way and
 * then stamp the app key into the result's property map; each rawTo method goes the other way with
 * no extra step. Null input yields null for single objects and an empty array for collections.
 */
package com.appdynamics.synthetic.mapper;

import com.appdynamics.eumcloud.event.dto.EUMCloudSynthEvents;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthAccountLimit;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthConfiguration;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthDeviceEmulationProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthMeasurementSpec;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthNetworkProfile;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthPAScheduleUtilization;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthScheduleConfig;
import com.appdynamics.synthetic.SynthConfiguration;
import com.appdynamics.synthetic.SynthCoordinateEvents;
import com.appdynamics.synthetic.SynthDeviceEmulationProfile;
import com.appdynamics.synthetic.SynthMeasurementSpec;
import com.appdynamics.synthetic.SynthNetworkProfile;
import com.appdynamics.synthetic.SynthSchedule;
import com.appdynamics.synthetic.SynthSchedulePAUtilization;
import com.appdynamics.synthetic.SynthSchedulerAccountLimit;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Maps the synthetic service objects to the EUM cloud DTOs of the controller and back. Properties
 * are matched by name; a property one side does not have is left out.
 */
public class SynthDTOMapper {

    /**
     * Key under which the caller's app key is put into the converted object's property map.
     */
    private static final String APP_KEY = "appKey";

    /**
     * Field visibility ANY lets Jackson read and write private fields without getters; ignoring
     * unknown properties drops a property the target type lacks instead of failing; not failing on
     * empty beans lets a type with no visible properties serialize as an empty object.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    public SynthSchedule eumToRawSynthSchedule(EUMCloudSynthScheduleConfig config, String appKey) {
        SynthSchedule schedule = convert(config, SynthSchedule.class);
        // Set after conversion, so it overwrites any appKey the config already carried; skipped
        // when config was null.
        if (schedule != null) {
            schedule.setProperty(APP_KEY, appKey);
        }
        return schedule;
    }

    public SynthMeasurementSpec eumToRawSynthMeasurementSpec(EUMCloudSynthMeasurementSpec spec, String appKey) {
        SynthMeasurementSpec measurementSpec = convert(spec, SynthMeasurementSpec.class);
        if (measurementSpec != null) {
            measurementSpec.setProperty(APP_KEY, appKey);
        }
        return measurementSpec;
    }

    public EUMCloudSynthScheduleConfig rawToEUMCloudSynthScheduleConfig(SynthSchedule schedule) {
        return convert(schedule, EUMCloudSynthScheduleConfig.class);
    }

    public EUMCloudSynthScheduleConfig[] rawToEUMCloudSynthScheduleConfigs(Collection<SynthSchedule> schedules) {
        return convertAll(schedules, EUMCloudSynthScheduleConfig.class);
    }

    public EUMCloudSynthDeviceEmulationProfile[] rawToEUMCloudSynthDeviceEmulationProfiles(
            Collection<SynthDeviceEmulationProfile> profiles) {
        return convertAll(profiles, EUMCloudSynthDeviceEmulationProfile.class);
    }

    public EUMCloudSynthNetworkProfile[] rawToEUMCloudSynthNetworkProfiles(Collection<SynthNetworkProfile> profiles) {
        return convertAll(profiles, EUMCloudSynthNetworkProfile.class);
    }

    public EUMCloudSynthAccountLimit rawToEUMCloudSynthAccountLimit(SynthSchedulerAccountLimit accountLimit) {
        return convert(accountLimit, EUMCloudSynthAccountLimit.class);
    }

    public EUMCloudSynthPAScheduleUtilization[] rawToEUMCloudSynthSchedulePAUtilizations(
            Collection<SynthSchedulePAUtilization> utilizations) {
        return convertAll(utilizations, EUMCloudSynthPAScheduleUtilization.class);
    }

    public EUMCloudSynthConfiguration[] rawToEUMCloudSynthConfigurations(Collection<SynthConfiguration> configurations) {
        return convertAll(configurations, EUMCloudSynthConfiguration.class);
    }

    public EUMCloudSynthEvents rawToEUMCloudSynthCoordinateEvents(SynthCoordinateEvents events) {
        return convert(events, EUMCloudSynthEvents.class);
    }

    private <T> T convert(Object from, Class<T> type) {
        // convertValue serializes the source and binds the result to the target type; a conversion
        // failure surfaces as Jackson's IllegalArgumentException.
        return from == null ? null : objectMapper.convertValue(from, type);
    }

    @SuppressWarnings("unchecked")
    private <T> T[] convertAll(Collection<?> from, Class<T> type) {
        if (from == null) {
            return (T[]) Array.newInstance(type, 0);
        }
        // Array.newInstance creates an array of the real element type, so the cast holds at
        // runtime; its length equals the collection size, e.g. three schedules give a three-slot
        // array.
        T[] result = (T[]) Array.newInstance(type, from.size());
        int i = 0;
        for (Object item : from) {
            // A null element in the collection leaves a null slot, since convert maps null to
            // null.
            result[i++] = convert(item, type);
        }
        return result;
    }
}
