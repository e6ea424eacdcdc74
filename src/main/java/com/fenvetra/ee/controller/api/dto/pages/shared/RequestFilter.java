package com.fenvetra.ee.controller.api.dto.pages.shared;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;

import java.util.List;

/**
 * This is a generic container object for storing request filters.
 * P   -> Request parameters unrelated to Table
 * E   -> Enum for the table columns.
 *
 * @param <P>
 * @param <E>
 */
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class RequestFilter<P, E extends Enum> {

  public P queryParams;
  /**
   * The wildcard lets criteria with different second type arguments share one list. Both fields
   * start null.
   */
  public List<PageFilterCriteria<E, ?>> filters;
}
