/*
 * Loads log source configuration templates lazily from JSON resources under the lsc folder on the
 * class path and serves them by source type. Each public accessor first calls
 * ensureSourceTemplateMap. That method finds every lsc root through the class loader and scans
 * those roots with Reflections for names ending in .json. It parses each match with Jackson into
 * an AnalyticsLogSourceConfigDTO keyed by its sourceType. The resulting immutable map is held in a
 * static field shared by all callers.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.util.ConfigurationBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogSourceTemplates {

    private static final Logger log = LoggerFactory.getLogger(LogSourceTemplates.class);

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private static final String LSC_TEMPLATE_PACKAGE = "lsc";
    private static final String LSC_TEMPLATE_PATH = ".*\\.json";
    /**
     * Null until the first successful load; if the class-path lookup throws, it stays null and the
     * next call tries the whole load again.
     */
    private static Map<String, AnalyticsLogSourceConfigDTO> sourceTemplateMap = null;

    private LogSourceTemplates() {
    }


    public static String[] getLogSourceTypes() {
        ensureSourceTemplateMap();
        return sourceTemplateMap.keySet().toArray(new String[0]);
    }

    public static AnalyticsLogSourceConfigDTO getLogSourceTemplate(String sourceType) {
        ensureSourceTemplateMap();
        // Returns null for a source type that has no template.
        return sourceTemplateMap.get(sourceType);
    }

    private static void ensureSourceTemplateMap() {
        if (null == sourceTemplateMap) {
            try {
                ImmutableMap.Builder<String, AnalyticsLogSourceConfigDTO> templateMapBuilder = ImmutableMap.builder();
                // Several jars or directories may each contain an lsc folder, so every matching
                // URL is collected and scanned.
                Enumeration<URL> resourceUrlEnumeration = LogSourceTemplates.class.getClassLoader().getResources(LSC_TEMPLATE_PACKAGE);
                List<URL> templateUrls = new ArrayList<URL>();
                while (resourceUrlEnumeration.hasMoreElements()) {
                    templateUrls.add(resourceUrlEnumeration.nextElement());
                }
                Reflections reflections = new Reflections(new ConfigurationBuilder()
                    .setScanners(new SubTypesScanner(false), new ResourcesScanner()).setUrls(templateUrls));

                Set<String> allClasses =
                    reflections.getResources(Pattern.compile(LSC_TEMPLATE_PATH));
                for (String clazz : allClasses) {
                    // The scanned names are relative to the lsc roots, so the folder name is put
                    // back in front to open the file through the class loader.
                    InputStream inputStream = LogSourceTemplates.class.getClassLoader().getResourceAsStream(LSC_TEMPLATE_PACKAGE + "/" + clazz);
                    try {
                        AnalyticsLogSourceConfigDTO configDTO = OBJECT_MAPPER.readValue(inputStream, AnalyticsLogSourceConfigDTO.class);
                        // Guava's builder rejects duplicate keys when build() runs, so each
                        // template must carry a distinct sourceType.
                        templateMapBuilder.put(configDTO.getSourceType(), configDTO);
                        inputStream.close();
                    } catch (IOException ioe) {
                        // A single unreadable or malformed template is logged and skipped, and the
                        // remaining templates still load.
                        log.error("Failed to load log source configuration template", ioe);
                    }
                }
                sourceTemplateMap = templateMapBuilder.build();
            } catch (IOException ioe) {
                log.error("Failed to load log source templates.", ioe);
            }
        }
    }


}
