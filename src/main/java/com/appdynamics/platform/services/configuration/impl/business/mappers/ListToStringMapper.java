/*
 * Converts comma-separated integer text to an immutable integer list and back again, so [3, 1]
 * becomes "3,1" and reads back as [3, 1].
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ListToStringMapper {

    private static final String EMPTY_STRING = "";

    public static List<Integer> map(String toConvert) {
        // Empty text gives an empty list, while null fails at split and text with spaces makes
        // parseInt throw NumberFormatException.
        if (EMPTY_STRING.equals(toConvert)) {
            return ImmutableList.copyOf(Lists.newArrayList());
        }

        return ImmutableList.copyOf(Stream.of(toConvert.split(","))
                .map(Integer::parseInt)
                .collect(Collectors.toList()));
    }

    public static String map(List<Integer> integers) {
        return integers.stream()
                .map(selectedSegment -> String.valueOf(selectedSegment))
                .collect(Collectors.joining(","));
    }
}
