package com.fenvetra.ee.controller.api.ui;

import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Converts TimeRangeSpecifier to/from encoded text strings and builds common time ranges.
 */
public class TimeRangeUtil
{
  private static Logger logger = Logger.getLogger(TimeRangeUtil.class.getName());
  /**
   * The literal form; split takes a regex, and an unescaped "." would match every character and
   * leave no tokens, so parsing uses the _REGEX constant below.
   */
  public static final String TIME_RANGE_STRING_DELIMETER = ".";
  public static final String TIME_RANGE_STRING_DELIMETER_REGEX = "\\.";
  /**
   * Despite the name, this is the regex form of the pipe; TIME_RANGE_PIPE below is the literal
   * used with contains().
   */
  public static final String TIME_RANGE_PIPE_DELIMETER = "\\|";
  public static final String TIME_RANGE_PIPE = "|";
  
  /**
   * 60 * 1000 = 60,000; an hour is 3,600,000.
   */
  public static final long MILLISECONDS_PER_MINUTE = 60 * 1000;
  public static final long MILLISECONDS_PER_HOUR = 60 * MILLISECONDS_PER_MINUTE;
  /**
   * 240 minutes; times 6 gives 1,440, the one-day threshold in getResolutionFromTimeRangeDuration.
   */
  private static final int FOUR_HOURS_IN_MINUTES = 4 * 60;

    public enum TimeRangeLabel
    {
        LAST_5_MINUTES("last_5_minutes", 5),
        LAST_15_MINUTES("last_15_minutes", 15),
        LAST_30_MINUTES("last_30_minutes", 30),
        LAST_1_HOUR("last_1_hour", 60),
        LAST_2_HOURS("last_2_hours", 120),
        LAST_3_HOURS("last_3_hours", 180),
        LAST_4_HOURS("last_4_hours", 240),
        LAST_6_HOURS("last_6_hours", 360),
        LAST_12_HOURS("last_12_hours", 720),
        LAST_1_DAY("last_1_day", 24 * 60),
        LAST_3_DAYS("last_3_days", 3 * 24 * 60),
        LAST_1_WEEK("last_1_week", 7 * 24 * 60),
        LAST_2_WEEKS("last_2_weeks", 2 * 7 * 24 * 60),
        /**
         * Months count as 30 days and a year as 365: 43,200 and 525,600 minutes, well within int
         * range.
         */
        LAST_1_MONTH("last_1_month", 30 * 24 * 60),
        LAST_3_MONTHS("last_3_months", 3 * 30 * 24 * 60),
        LAST_6_MONTHS("last_6_months", 6 * 30 * 24 * 60),
        LAST_1_YEAR("last_1_year", 365 * 24 * 60),
        /**
         * -1 is not a real duration, so getTextForMinutes(-1) returns "Custom_Time_Range".
         */
        CUSTOM_TIME_RANGE("Custom_Time_Range", -1);
        private String text;
        private int minutes;

        /**
         * Filled in the static block, after all constants exist. The constructor must not use this
         * map, because it is still null while the constants are built. Every minutes value is
         * distinct, so no label overwrites another.
         */
        private static final Map<Integer, String> minutesToText;
        static {
            minutesToText = Collections.unmodifiableMap(initializeMapping());
        }

        private TimeRangeLabel(String text, int minutes) {
            this.text = text;
            this.minutes = minutes;
        }

        public int getMinutes() {
            return minutes;
        }

        public String toString() {
            return text;
        }

        /**
         * Returns the text, not the label: 60 gives "last_1_hour", and 45 gives null.
         */
        public static String getTextForMinutes(int minutes)
        {
            if (minutesToText.containsKey(minutes))
            {
                return minutesToText.get(minutes);
            }
            return null;
        }

        private static Map<Integer, String> initializeMapping()
        {
            Map<Integer, String> map = new HashMap<Integer, String>();
            for (TimeRangeLabel label : TimeRangeLabel.values())
            {
                map.put(label.minutes, label.text);
            }
            return map;
        }
    }
  
  public static TimeRangeSpecifier createFromPreferenceString(String timeRangePreference)
  {
      return createFromPreferenceString(timeRangePreference, TIME_RANGE_STRING_DELIMETER_REGEX);
  }

  /**
   * Expects exactly five tokens: ignored, type name, end ms, start ms, duration in minutes (end
   * comes before start). E.g. "p.BETWEEN_TIMES.7200000.3600000.60". split drops trailing empty
   * tokens, so a trailing delimiter gives four tokens and a null result.
   */
  public static TimeRangeSpecifier createFromPreferenceString(String timeRangePreference, String delimeterRegex)
  {
    // Null input and a wrong token count return null; a bad type or bad number throws
    // IllegalArgumentException instead.
    if (timeRangePreference == null)
    {
      return null;
    }
    if (delimeterRegex == null)
    {
        delimeterRegex = TIME_RANGE_STRING_DELIMETER_REGEX;
    }
    String[] tokens = timeRangePreference.split(delimeterRegex);
    if (tokens.length != 5)
    {
      return null;
    }
    String type = tokens[1];
    TimeRangeSpecifierType timeRangeSpecifierType = null;
    // valueOf is case-sensitive; any failure is swallowed here and turned into
    // IllegalArgumentException just below.
    try
    {
      timeRangeSpecifierType = TimeRangeSpecifierType.valueOf(type);
    } catch (Exception ex1)
    {
    }
    if (timeRangeSpecifierType == null)
    {
      throw new IllegalArgumentException("Unable to parse time range specifier type from: " + timeRangePreference);
    }
    // -1 means unset: a token of "-1" leaves the matching Date null.
    long endtime = -1;
    long starttime = -1;
    int duration = -1;
    try
    {
      endtime = Long.valueOf(tokens[2]);
      starttime = Long.valueOf(tokens[3]);
      duration = Integer.valueOf(tokens[4]);
    } catch (Exception ex2)
    {
      throw new IllegalArgumentException("Unable to parse starttime, endtime or duration from: " + timeRangePreference);
    }
    Date startTimeDate = null;
    if (starttime != -1)
    {
      startTimeDate = new Date(starttime);
    }
    Date endTimeDate = null;
    if (endtime != -1)
    {
      endTimeDate = new Date(endtime);
    }
    TimeRangeSpecifier trs = new TimeRangeSpecifier();
    trs.setType(timeRangeSpecifierType);
    trs.setDurationInMinutes(duration);
    // Start and end are kept only for BETWEEN_TIMES. Other types carry just type and duration, yet
    // both time tokens must still parse as numbers.
    if (trs.getType() == TimeRangeSpecifierType.BETWEEN_TIMES)
    {
      trs.setEndTime(endTimeDate);
      trs.setStartTime(startTimeDate);
    }
    return trs;
  }
  
  public static TimeRangeSpecifier getDefaultTimeRange()
  {
      // 15 minutes, the span of LAST_15_MINUTES.
      return getBeforeNowTimeRangeSpecifier(15);
  }

  public static TimeRangeSpecifier getBeforeNowTimeRangeSpecifier(int minutesBeforeNow)
  {
      return com.appdynamics.controller.api.util.TimeRangeUtil.getBeforeNowTimeRangeSpecifier(minutesBeforeNow);
  }
  
  /**
   * See createTimeRangeAroundTimestamp
   * 
   * @param timestamp
   */
  public static TimeRangeSpecifier createTimeRangeAroundTimestamp(long timestamp)
  {
    // One hour each side gives a two-hour window.
    return createTimeRangeAroundTimestamp(timestamp,MILLISECONDS_PER_HOUR);	// an hour before and after the timestamp
  }
  
  /**
   * creates a between times time range from timestamp - delta to timestamp + delta.
   * 
   * @param timestamp
   * @param delta
   */
  
  public static TimeRangeSpecifier createTimeRangeAroundTimestamp(long timestamp, long delta)
  {
    // No check on delta: timestamp 10,000,000 with delta 3,600,000 gives 6,400,000 to 13,600,000.
    TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
    timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
    timeRangeSpecifier.setStartTime(new Date(timestamp-delta));
    timeRangeSpecifier.setEndTime(new Date(timestamp+delta));
    return timeRangeSpecifier;
  }

  /**
   * Builds a new object from the resolved start and end; the duration field is not carried over.
   */
  public static TimeRangeSpecifier convertToFixedTimeRange(TimeRangeSpecifier timeRangeSpecifier) {
    TimeRangeSpecifier newTimeRangeSpecifier = new TimeRangeSpecifier();
    newTimeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
    newTimeRangeSpecifier.setStartTime(timeRangeSpecifier.getTimeRange().getStartTime());
    newTimeRangeSpecifier.setEndTime(timeRangeSpecifier.getTimeRange().getEndTime());
    return newTimeRangeSpecifier;
  }
  
  public static TimeRangeSpecifier convertToFixedTimeRangeRoundedToInterval(TimeRangeSpecifier timeRangeSpecifier) {
	  // Adding a full interval before truncating moves each end to the next boundary strictly
	  // above it. With 1-minute blocks, 125,000 and 120,000 both become 180,000, so an aligned
	  // time still moves one block.
	  TimeRangeSpecifier newTimeRangeSpecifier = convertToFixedTimeRange(timeRangeSpecifier);
	  // move start and end up to the next block boundary
	  long durationInMinutes = (newTimeRangeSpecifier.getEndTime().getTime() - newTimeRangeSpecifier.getStartTime().getTime()) / (MILLISECONDS_PER_MINUTE);
	  
	  // The argument is minutes: a 300-minute range is over 240 and gets 600,000 ms blocks.
	  int facetIntervalInMs = getResolutionFromTimeRangeDuration(durationInMinutes);
	  
	  newTimeRangeSpecifier.setStartTime(new Date((facetIntervalInMs + newTimeRangeSpecifier.getStartTime().getTime())  / facetIntervalInMs * facetIntervalInMs));
	  newTimeRangeSpecifier.setEndTime(new Date((facetIntervalInMs + newTimeRangeSpecifier.getEndTime().getTime())  / facetIntervalInMs * facetIntervalInMs));
	  return newTimeRangeSpecifier;
  }

  /**
   * calculate duration of time range in minutes
   *
   * @param timeRangeSpecifier
   * @return duration in minutes
   */
  public static long calculateDurationInMinutes(TimeRangeSpecifier timeRangeSpecifier)
  {
    return com.appdynamics.controller.api.util.TimeRangeUtil.calculateDurationInMinutes(timeRangeSpecifier);
  }

  /**
   * 
   * times will be returned with this resolution (indicated as ms)
   * based on the duration of the requested time range.
   * 
   * if an hour base resolution is not preferred better to adjust the times manually after calling this method. (i.e add 3600000 ms to the end time)
   * 
   * @param timeRangeDurationInMs duration of the time range, in minutes
   * @return resolution in ms
   */
  public static int getResolutionFromTimeRangeDuration(long timeRangeDurationInMs)
  {
    int facetIntervalInMs;
    // The argument is minutes despite its name. Above 1,440 gives 1-hour blocks; above 240 gives
    // 10 minutes; otherwise 1 minute. Exactly 1,440 gives 10 minutes, and exactly 240 gives 1
    // minute.
    if (timeRangeDurationInMs > TimeRangeUtil.FOUR_HOURS_IN_MINUTES * 6) // 1 day
    {
      facetIntervalInMs = 3600000; // 1 hr blocks
    } else if (timeRangeDurationInMs > FOUR_HOURS_IN_MINUTES) // 4 hours
    {
      facetIntervalInMs = 600000; // 10 min blocks
    } else
    {
      facetIntervalInMs = 60000; // 1 min blocks
    }
    return facetIntervalInMs;
  }

  /**
   * Extends a time range by the passed number of minutes into the past
   * @param origTimeRange
   * @param minutesToExtend
   */
  public static TimeRangeSpecifier extendTimeRangeIntoPast(TimeRangeSpecifier origTimeRange, int minutesToExtend)
  {
    return com.appdynamics.controller.api.util.TimeRangeUtil.extendTimeRangeIntoPast(origTimeRange, minutesToExtend);
  }

  /**
   * Converts the string into a TimeRangeSpecifier and checks that it is valid by reading
   * its time range.
   *
   * @param strTimeRangeSpecifier String a serialized TimeRangeSpecifier with the delimeter as a ".".
   * @return the TimeRangeSpecifier or null if it is not valid.
   */
  public static TimeRangeSpecifier convertAndCheckTimeRangeSpecifier(String strTimeRangeSpecifier)
  {
    // Every failure becomes null: parse returns of null, plus IllegalArgumentException or
    // IllegalStateException from parsing or readTimeRangeWithoutMutate. Other runtime exceptions
    // still propagate.
    try
    {
      TimeRangeSpecifier checkSpecifier = TimeRangeUtil.createFromPreferenceString(strTimeRangeSpecifier);
      if (checkSpecifier == null)
      {
        return null;
      }
      checkSpecifier.readTimeRangeWithoutMutate();
      return checkSpecifier;
    }
    catch (IllegalArgumentException | IllegalStateException e)
    {
      // silently fail, no need to re-throw.
      return null;
    }
  }

    /**
     * @see #getTimeRangeFromUrlParam(String, String)
     */
  public static TimeRangeSpecifier getTimeRangeFromUrlParam(String encodedTimeRange)
  {
      return getTimeRangeFromUrlParam(encodedTimeRange, TIME_RANGE_STRING_DELIMETER_REGEX);
  }

  /**
   * Given an encoded TimeRangeSpecifier, return the decoded form
   * @param encodedTimeRange
   * @param delimeterRegex
   */
  public static TimeRangeSpecifier getTimeRangeFromUrlParam(String encodedTimeRange, String delimeterRegex)
  {
    // Unlike convertAndCheckTimeRangeSpecifier, every failure ends in IllegalArgumentException; a
    // parse exception logs twice, once in the catch and once at the null check.
    TimeRangeSpecifier timeRangeSpecifier = null;
    try
    {
      timeRangeSpecifier = TimeRangeUtil.createFromPreferenceString(encodedTimeRange, delimeterRegex);
    }
    catch (Exception e)
    {
      logger.warning(
          "TimeRangeUtil.getTimeRangeFromUrlParam, unable to parse time range from query parameter: " + encodedTimeRange);
    }
    if (timeRangeSpecifier == null)
    {
      logger.warning(
          "TimeRangeUtil.getTimeRangeFromUrlParam, not a valid time range: " + encodedTimeRange);
      throw new IllegalArgumentException("Not a valid time range: " + encodedTimeRange);
    }
    return timeRangeSpecifier;
  }

  public static TimeRangeSpecifier getFixedTimeRangeSpecifierForUnknownDelimiter(String encodedTimeRange)
  {
      // Chooses the pipe regex whenever a literal "|" appears anywhere, otherwise the dot regex. A
      // null input fails at contains().
      String delimiter = encodedTimeRange.contains(TIME_RANGE_PIPE) ? TIME_RANGE_PIPE_DELIMETER : TIME_RANGE_STRING_DELIMETER_REGEX;
      return TimeRangeUtil.convertToFixedTimeRange(getTimeRangeFromUrlParam(encodedTimeRange, delimiter));
  }

  /**
   * Get a fixed time range around the passed in time
   * @param timestamp
   */
  public static TimeRangeSpecifier get30MinsTimeRangeAroundTime(long timestamp)
  {
    TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
    // 15 minutes, or 900,000 ms, on each side gives a 30-minute window.
    timeRangeSpecifier.setStartTime(new Date(timestamp-(MILLISECONDS_PER_MINUTE*15)));
    timeRangeSpecifier.setEndTime(new Date(timestamp+(MILLISECONDS_PER_MINUTE*15)));
    timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
    return timeRangeSpecifier;
  }
}
