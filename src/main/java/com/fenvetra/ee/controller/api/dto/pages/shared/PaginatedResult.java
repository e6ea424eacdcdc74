/*
 * Holds one page of rows and a total count; the constructors either presize an empty list for a
 * count or wrap a given list and take its size.
 */
package com.fenvetra.ee.controller.api.dto.pages.shared;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
@EqualsAndHashCode
public class PaginatedResult<R> {
  public List<R> data;
  public long totalCount;

  public PaginatedResult(long count) {
    // The count is cast to int only as initial capacity; the list itself stays empty.
    this.data = new ArrayList<R>((int) count);
    this.totalCount = count;
  }

  public PaginatedResult() {

  }

  public PaginatedResult(List<R> data) {
    this.data = data;
    this.totalCount = (long) data.size();
  }
}
