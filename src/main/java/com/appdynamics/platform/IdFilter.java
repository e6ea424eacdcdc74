package com.appdynamics.platform;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

/** An interface for filtering out a particular ID. */
public interface IdFilter {

  /**
   * Tests whether the given ID is accepted by this filter.
   *
   * @param id the ID to test
   * @return true if the ID is accepted, false if not
   * @throws ServerException if we had an internal error examining the ID
   */
  public boolean isAllowed(long id) throws ServerException;
}
