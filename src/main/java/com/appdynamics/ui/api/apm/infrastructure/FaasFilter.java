/*
 * Single-method contract that maps one page of results to another.
 */
package com.appdynamics.ui.api.apm.infrastructure;

import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;

public interface FaasFilter<T> {

    PaginatedResult<T> filterFaasItems(PaginatedResult<T> result);
}
