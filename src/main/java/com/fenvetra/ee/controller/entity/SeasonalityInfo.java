package com.fenvetra.ee.controller.entity;

import java.text.DateFormat;

/**
 * Encapsulates seasonality info: the date format and the allowed range of number of days.
 */
public class SeasonalityInfo {

    /**
     * Represents the format in which the seasonality date should be formatted.
     */
    final DateFormat format;

    /**
     * Represents minimum allowed number of days.
     */
    private final int minNoOfDays;

    /**
     * Represents maximum allowed number of days.
     */
    private final int maxNoOfDays;

    /**
     * Creates the seasonality info.
     * @param format - Date format.
     * @param minNoOfDays - Minimum number of days allowed.
     * @param maxNoOfDays - Maximum number of days allowed.
     */
    public SeasonalityInfo(DateFormat format, int minNoOfDays, int maxNoOfDays) {
        // The bounds are stored as given, and their order is not checked.
        this.format = format;
        this.minNoOfDays = minNoOfDays;
        this.maxNoOfDays = maxNoOfDays;
    }

    /**
     * Validates the input number of days.
     * Number of days param is considered as valid if it falls within the range of max and min number of days.
     * @param numberOfDays - Number of days to validate.
     */
    public void validate(int numberOfDays) {
        // Both bounds are inclusive. With min 1 and max 30, the values 1 and 30 pass, while 0 and
        // 31 throw. If min exceeds max, every value throws.
        if (numberOfDays < minNoOfDays) {
            throw new IllegalArgumentException("Number of days should be atleast " + minNoOfDays + " day(s)");
        } else if (numberOfDays > maxNoOfDays) {
            throw new IllegalArgumentException("Number of days cannot be more than " + maxNoOfDays + " day(s)");
        }
    }

    public DateFormat getFormat() {
        return format;
    }

    public int getMinNoOfDays() {
        return minNoOfDays;
    }

    public int getMaxNoOfDays() {
        return maxNoOfDays;
    }

}
