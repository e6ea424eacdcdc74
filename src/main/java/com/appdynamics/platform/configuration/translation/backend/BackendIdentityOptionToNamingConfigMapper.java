/*
 * Converts a backend identity option into one of several naming configs: entire property, first or
 * last N segments, selected segments, getter chain or regex. map scans the naming options for the
 * first selector name and collects every other option as a name/value pair in a map. It then hands
 * that map and the option's naming actions to the matching create method. The naming actions
 * supply the main settings, and the collected options may add or override delimiters. An
 * unexpected name in either throws IllegalArgumentException, which map rewraps with the identity
 * option's name and id.
 */
package com.appdynamics.platform.configuration.translation.backend;

import com.appdynamics.platform.services.config.sdk.model.EntireProperty;
import com.appdynamics.platform.services.config.sdk.model.FirstNSegments;
import com.appdynamics.platform.services.config.sdk.model.GetterChain;
import com.appdynamics.platform.services.config.sdk.model.LastNSegments;
import com.appdynamics.platform.services.config.sdk.model.NamingConfig;
import com.appdynamics.platform.services.config.sdk.model.Regex;
import com.appdynamics.platform.services.config.sdk.model.SelectedSegments;
import com.google.common.collect.Lists;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Mapper for converting 'BackendIdentityOption' to 'NamingConfig'
 */
public class BackendIdentityOptionToNamingConfigMapper {

    /**
     * Maps a BackendIdentityOption object to a NamingConfig instance by converting the BackendIdentityOption's naming options into the type of NamingConfig.
     *
     * @param identityOption The source identity option object to be mapped.
     * @return A new {@link NamingConfig} instance with converted values
     */
    static NamingConfig map(BackendIdentityOption identityOption) {
        // Holds the non-selector options seen before the selector (through the default branch)
        // and, after it, the rest of the array, so the selector's position does not matter.
        // Example: options [merge-delimiter='.', use-segments] leave the map as
        // {merge-delimiter='.'}.
        Map<String, String> namingOptionsMap = new HashMap<>();
        try {
            // The first selector name found ends the loop with a return. Names are compared
            // exactly, and a null name throws NullPointerException in the string switch.
            for (int idx = 0; idx < identityOption.getNamingOptions().length; idx++) {
                NameValuePair namingOption = identityOption.getNamingOptions()[idx];
                switch (namingOption.getName()) {
                    case "use-entire-string":
                        // use-entire-string must be the only option, so anything alongside it,
                        // even a delimiter, is rejected.
                        if (identityOption.getNamingOptions().length != 1) {
                            throw new IllegalArgumentException("Invalid number of naming options for EntirePropertyConfig.");
                        }
                        return createNewEntirePropertyConfig(identityOption.getName(), identityOption.isEnabled());
                    case "use-segments":
                        // Passing idx + 1 skips the selector itself. A second selector later in
                        // the array lands in the map as an ordinary key, and createSegmentsConfig
                        // then rejects it as an invalid option.
                        fillMapWithRemainingNamingOptions(identityOption.getNamingOptions(), idx + 1, namingOptionsMap);
                        return createSegmentsConfig(identityOption.getName(), identityOption.isEnabled(), identityOption.getNamingActions(), namingOptionsMap);
                    case "use-getter-chain":
                        fillMapWithRemainingNamingOptions(identityOption.getNamingOptions(), idx + 1, namingOptionsMap);
                        return createGetterChainConfig(identityOption);
                    case "use-regexp":
                        fillMapWithRemainingNamingOptions(identityOption.getNamingOptions(), idx + 1, namingOptionsMap);
                        return createRegexConfig(identityOption.getName(), identityOption.isEnabled(), identityOption.getNamingActions(), namingOptionsMap);
                    default:
                        namingOptionsMap.put(namingOption.getName(), namingOption.getValue());
                }
            }
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Failed to convert BackendIdentityOption to NamingConfig, "
                    + "Error detail: " + e.getMessage()
                    + "- IdentityOption Name: " + identityOption.getName() + ", IdentityOption Id: " + identityOption.getId());
        }

        // Reached only when none of the naming options selects a naming config type.
        throw new IllegalArgumentException("Failed to convert BackendIdentityOption to NamingConfig, "
                + "Invalid set of naming options."
                + "- IdentityOption Name: " + identityOption.getName() + ", IdentityOption Id: " + identityOption.getId());
    }

    /**
     * Copies the options from idx to the end into the map. A later duplicate name overwrites an
     * earlier one, and an idx at or past the end adds nothing.
     */
    private static void fillMapWithRemainingNamingOptions(NameValuePair[] givenNamingOptions, int idx, Map<String, String> namingOptionsMap) {
        for (; idx < givenNamingOptions.length; idx++) {
            NameValuePair namingOption = givenNamingOptions[idx];
            namingOptionsMap.put(namingOption.getName(), namingOption.getValue());
        }
    }

    /**
     * Only the identity option's name and enabled flag are carried over.
     */
    private static NamingConfig createNewEntirePropertyConfig(String name, boolean isEnabled) {
        return new EntireProperty(UUID.randomUUID(), name, isEnabled);
    }

    /**
     * Reads regexp, regexp-groups and merge-delimiter from the naming actions. A merge-delimiter
     * naming option then overrides the action's value, because the option loop runs second.
     * Example: action merge-delimiter='-' with option merge-delimiter='.' gives '.'. Any other key
     * in either source throws.
     */
    private static NamingConfig createRegexConfig(String propertyToExtract,
                                                  boolean isEnabled,
                                                  NameValuePair[] namingActions,
                                                  Map<String, String> namingOptionsMap) {
        String regex = null;
        String joinedRegexGroups = null;
        String mergeDelimiter = null;

        for (NameValuePair nvp : namingActions) {
            switch (nvp.getName()) {
                case "regexp":
                    regex = nvp.getValue();
                    break;
                case "regexp-groups":
                    joinedRegexGroups = nvp.getValue();
                    break;
                case "merge-delimiter":
                    mergeDelimiter = nvp.getValue();
                    break;
                default:
                    throw new IllegalArgumentException("Invalid naming action: " + nvp.getName() + " for RegexConfig.");
            }
        }

        for (Map.Entry<String, String> namingOptionEntry : namingOptionsMap.entrySet()) {
            switch (namingOptionEntry.getKey()) {
                case "merge-delimiter":
                    mergeDelimiter = namingOptionEntry.getValue();
                    break;
                default:
                    throw new IllegalArgumentException("Invalid naming option: " + namingOptionEntry.getKey() + " for RegexConfig.");
            }
        }
        // The groups string becomes integers here, e.g. '1,2' gives [1, 2] and '' gives an empty
        // list.
        List<Integer> segments = splitCommaSeparatedIntegerStringToList(joinedRegexGroups);

        return new Regex(UUID.randomUUID(), propertyToExtract, isEnabled, mergeDelimiter, segments, regex);
    }

    /**
     * Takes the getter chain from the value of the single naming action, whose name is not
     * checked. Zero actions or several actions are rejected.
     */
    private static NamingConfig createGetterChainConfig(BackendIdentityOption identityOption) {
        String getterChainField;
        int numberOfArguments = identityOption.getNamingActions().length;

        if (numberOfArguments != 1) {
            throw new IllegalArgumentException("Invalid number of arguments for getter chain should only be 1, but are: " + numberOfArguments);
        }
        getterChainField = identityOption.getNamingActions()[0].getValue();

        return new GetterChain(UUID.randomUUID(), identityOption.getName(), identityOption.isEnabled(), getterChainField);
    }

    /**
     * Collects segment settings from the naming actions, then applies merge-delimiter and
     * split-delimiter naming options afterwards so they take precedence. It then builds the config
     * chosen by segment-type.
     */
    private static NamingConfig createSegmentsConfig(String propertyToExtract,
                                                     boolean isEnabled,
                                                     NameValuePair[] namingActions,
                                                     Map<String, String> namingOptionsMap) {
        String segmentType = null;
        String splitDelimiter = null;
        String mergeDelimiter = null;
        Integer segmentCount = null;
        String joinedSegmentNumbers = null;

        for (NameValuePair nvp : namingActions) {
            switch (nvp.getName()) {
                case "segment-type":
                    segmentType = nvp.getValue();
                    break;
                case "segment-numbers":
                    joinedSegmentNumbers = nvp.getValue();
                    break;
                case "segment-count":
                    // segmentCount stays null unless this action is present; first-n and last-n
                    // pass it on as it is.
                    segmentCount = Integer.parseInt(nvp.getValue());
                    break;
                case "merge-delimiter":
                    mergeDelimiter = nvp.getValue();
                    break;
                case "split-delimiter":
                    splitDelimiter = nvp.getValue();
                    break;
                default:
                    throw new IllegalArgumentException("Invalid naming action: " + nvp.getName() + " for RegexConfig.");
            }
        }

        for (Map.Entry<String, String> namingOptionEntry : namingOptionsMap.entrySet()) {
            switch (namingOptionEntry.getKey()) {
                case "merge-delimiter":
                    mergeDelimiter = namingOptionEntry.getValue();
                    break;
                case "split-delimiter":
                    splitDelimiter = namingOptionEntry.getValue();
                    break;
                default:
                    throw new IllegalArgumentException("Invalid naming option: " + namingOptionEntry.getKey() + " for SegmentsConfig.");
            }
        }
        UUID id = UUID.randomUUID();
        NamingConfig requestedConfig = null;

        // segment-type picks the config: first-n and last-n use segmentCount, custom uses the
        // parsed segment-numbers list, and any other value throws. Example: segment-type='custom'
        // with segment-numbers='1,3' gives SelectedSegments with [1, 3].
        switch (segmentType) {
            case "first-n":
                requestedConfig = new FirstNSegments(id, propertyToExtract, isEnabled, segmentCount, mergeDelimiter, splitDelimiter);
                break;
            case "last-n":
                requestedConfig = new LastNSegments(id, propertyToExtract, isEnabled, segmentCount, mergeDelimiter, splitDelimiter);
                break;
            case "custom":
                List<Integer> segments = splitCommaSeparatedIntegerStringToList(joinedSegmentNumbers);
                requestedConfig = new SelectedSegments(id, propertyToExtract, isEnabled, segments, mergeDelimiter, splitDelimiter);
                break;
            default:
                throw new IllegalArgumentException("Segment Type: " + segmentType + " in naming action was not correctly set");
        }

        return requestedConfig;
    }

    /**
     * Splits on commas and parses each piece with Integer.parseInt, which does not trim, so '1, 3'
     * throws NumberFormatException while '1,3' gives [1, 3]. The empty string is handled first,
     * because splitting it would give one empty piece that fails to parse.
     */
    private static List<Integer> splitCommaSeparatedIntegerStringToList(String joinedSegmentNumbers) {
        if ("".equals(joinedSegmentNumbers)) {
            return Lists.newArrayList();
        }
        return Stream.of(joinedSegmentNumbers.split(","))
                .map(Integer::parseInt)
                .collect(Collectors.toList());
    }
}
