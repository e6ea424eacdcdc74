/*
 * Static helpers that turn time ranges into short labels and pick a property or a trailing suffix
 * out of their inputs. A TimeRangeSpecifier is routed by its type either to a minutes-before-now
 * label built from the minute constants, or to a start-to-end label of two formatted timestamps.
 */
package com.fenvetra.ee.controller.beans.ui;

import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class UIUtil
{

   public static int MINUTES_PER_HOUR = 60;
   public static int MINUTES_PER_DAY = (MINUTES_PER_HOUR * 24);
   /**
    * A month is counted as 31 days and a year as 365 days, so month and year labels are relative
    * to those lengths.
    */
   public static int MINUTES_PER_MONTH = (MINUTES_PER_DAY * 31);
   public static int MINUTES_PER_YEAR = (MINUTES_PER_DAY * 365);
   public static int MINUTES_PER_WEEK = (MINUTES_PER_DAY * 7);

   public static void main(String[] args)
   {
      System.out.println(getFormattedTimeRange(59));
      System.out.println(getFormattedTimeRange(MINUTES_PER_HOUR + 1));
      System.out.println(getFormattedTimeRange(3 * MINUTES_PER_MONTH));
   }

   /**
    * Scans in array order and returns the first property whose definition name equals that of
    * propDef. Properties without a definition are skipped, and null is returned when nothing
    * matches.
    */
   public static Property getPropertyByDefinitionNameFromProperties(PropertyDefinition propDef, Property[] props)
   {
      /**
       * Find the property whose definition has the same name
       */
      Property prop = null;

      for (Property aProp : props)
      {
         if(aProp.getDefinition() != null)
         {
            if (aProp.getDefinition().getName().equals(propDef.getName()))
            {
               prop = aProp;
               break;
            }
         }
      }
      return prop;
   }

   /**
    * Static utility method to return string to right of the last delimiter
    */
   public static String getRightOfDelimeter(String delimiter , String inputString)
   {
      String returnString = inputString;
      
      if(inputString != null)
      {
         int index = inputString.lastIndexOf(delimiter);
         
         // Only a delimiter found after the first character and before the last one splits the
         // string. With ".", the input "a.b.c" gives "c", while ".abc" and "abc." come back
         // unchanged, as does null.
         if ( (index > 0) && ((index+1) < inputString.length())) {
            returnString = inputString.substring(index+1 , inputString.length());
         }
      }
      
      return returnString;
   }
   
   public static String getFormattedTimeRange(TimeRangeSpecifier trs) {
      if (trs == null) { return ""; }
      
      switch (trs.getType()) {
         case BEFORE_NOW:
            return getFormattedTimeRange(trs.getDurationInMinutes());
            
         case BETWEEN_TIMES:
            return getFormattedBetweenTimeRange(trs);
            
         default:
            return "";
      }
   }

   public static String getFormattedTimeRange(int minutesBeforeNow)
   {
      // Up to an hour is shown in whole minutes. Longer spans take the largest unit that reaches
      // 1, with up to two decimals: 61 minutes gives 61/60 = 1.0166, shown as "Last 1.02 hour(s)",
      // and 3 × 44640 = 133920 minutes is under a year (525600) but exactly 3 months, shown as
      // "Last 3 month(s)".
      if (minutesBeforeNow <= MINUTES_PER_HOUR)
      {
         return "Last " + minutesBeforeNow + " minutes";
      }

      DecimalFormat formatter = new DecimalFormat("#.##");

      double years = minutesBeforeNow / (double)MINUTES_PER_YEAR;
      if (years >= 1)
      {
         return "Last " + formatter.format(years) + " year(s)";
      }

      double months = minutesBeforeNow / (double)MINUTES_PER_MONTH;
      if (months >= 1)
      {
         return "Last " + formatter.format(months) + " month(s)";
      }

      double weeks = minutesBeforeNow / (double)MINUTES_PER_WEEK;
      if (weeks >= 1)
      {
         return "Last " + formatter.format(weeks) + " weeks(s)";
      }
      
      double days = minutesBeforeNow / (double)MINUTES_PER_DAY;
      if (days >= 1)
      {
         return "Last " + formatter.format(days) + " day(s)";
      }

      double hours = minutesBeforeNow / (double)MINUTES_PER_HOUR;
      if (hours >= 1)
      {
         return "Last " + formatter.format(hours) + " hour(s)";
      }

      return "";
   }
   
   public static String getFormattedBetweenTimeRange(TimeRangeSpecifier trs) {
      if (trs.getType() != TimeRangeSpecifierType.BETWEEN_TIMES) { return ""; }
      
      // Both ends use a 12-hour clock with an AM/PM marker and a two-digit year, in the JVM's
      // default time zone and locale.
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm a");
      String formattedStartTime = sdf.format(trs.getStartTime());
      String formattedEndTime = sdf.format(trs.getEndTime());
      
      return formattedStartTime + " - " + formattedEndTime; 
   }
}
