/*
 * Carries a paged table query: a typed filter, the enum columns to return, the page offset and
 * limit, search filters and column sorts over those same columns, and a time range from start to
 * end.
 */
package com.fenvetra.ee.controller.api.dto.pages.shared;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class PaginatedRequest<T, E extends Enum> {

  public T requestFilter;
  public List<E> resultColumns;
  public int offset;
  public int limit;
  /**
   * Both lists start empty rather than null, so entries can be added without a null check.
   */
  public List<SearchFilter<E>> searchFilters = new ArrayList<SearchFilter<E>>();
  public List<ColumnSort<E>> columnSorts = new ArrayList<ColumnSort<E>>();
  /**
   * Time duration filter
   */
  public long timeRangeStart;
  public long timeRangeEnd;

  @Override
  public String toString() {
    return "PaginatedRequest{" +
        "requestFilter=" + requestFilter +
        ", resultColumns=" + resultColumns +
        ", offset=" + offset +
        ", limit=" + limit +
        ", searchFilters=" + searchFilters +
        ", columnSorts=" + columnSorts +
        ", timeRangeStart=" + timeRangeStart +
        ", timeRangeEnd=" + timeRangeEnd +
        '}';
  }
}
