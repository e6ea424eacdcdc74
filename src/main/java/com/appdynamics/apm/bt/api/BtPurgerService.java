/*
 * Declares two purge calls, returning a list of id sets and an int.
 */
package com.appdynamics.apm.bt.api;

import java.util.List;
import java.util.Set;

public interface BtPurgerService {

    List<Set<Long>> deleteShortLivedBts();

    int deleteStaleBts();
}
