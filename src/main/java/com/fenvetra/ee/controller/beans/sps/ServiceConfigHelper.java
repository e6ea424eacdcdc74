/*
 * Turns arbitrary DTOs into Config records that keep only the fields a ConfigType lists as
 * columns. Each item goes through a Jackson conversion into a generic map, is filtered by key, and
 * is then wrapped; getConfigs applies the same steps to every element of an array, in order.
 */
package com.fenvetra.ee.controller.beans.sps;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.constants.sps.ConfigType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AS3CodeGen(
        exclude = true
)
public class ServiceConfigHelper {

    private static final Logger logger = LoggerFactory.getLogger(ServiceConfigHelper.class);
    /**
     * Set to skip null properties, so null-valued fields are dropped during conversion and do not
     * appear as keys in the map.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

    // Prevent Constructor
    private ServiceConfigHelper() {
    }

    public static <T> List<Config> getConfigs(T[] configs, ConfigType configType) {
        logger.debug("getConfigs: {}", configType);
        return Arrays.stream(configs)
                .map(item -> getConfig(item, configType))
                .collect(Collectors.toList());
    }

    public static <T> Config getConfig(T item, ConfigType configType) {
        Map<String, Object> itemJson = objectMapper.convertValue(item, Map.class);
        // Example: an item with fields id=7, name=a and enabled=true, with columns name and
        // enabled, yields a Config over only name and enabled; only top-level keys are matched.
        return new Config(filterAndTransform(itemJson, configType.getColumns()));
    }

    private static Map<String, Object> filterAndTransform(final Map<String, Object> item, final List<String> selectedColumns) {
        logger.debug("filterAndTransform", selectedColumns, item);

        // An empty column list is rejected with an exception instead of producing an empty map.
        if (selectedColumns.isEmpty()) {
            throw new IllegalArgumentException("selectedColumns cannot be empty");
        }

        return item.entrySet()
                .stream()
                .filter(column -> selectedColumns.contains(column.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
