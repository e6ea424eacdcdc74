/*
 * Copies a TimeRangeSpecifier's start and end, as epoch milliseconds, onto a verification query
 * builder; nothing is set when the specifier or its range is null.
 */
package com.appdynamics.eventsvc.verifiers;

import com.appdynamics.controller.eventsvc.verifier.DTO;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

public class Utils {
  public static void setTimeRange(TimeRangeSpecifier rangeSpecifier, DTO.VerificationQuery.Builder query) {
      if (rangeSpecifier != null) {
          final TimeRange range = rangeSpecifier.getTimeRange();
          if (range != null) {
              // Both dates must be non-null here; a null one throws NullPointerException to the
              // caller.
              query.setTimeRange(
                      DTO.TimeRange.newBuilder().setStart(range.getStartTime().getTime()).setEnd(range.getEndTime().getTime()));
          }
      }
  }
}
