package com.appdynamics.dis.snapshots.read.api.view;

import com.appdynamics.dis.snapshots.read.api.dto.PotentialProblem;
import com.appdynamics.dis.snapshots.read.api.filter.PotentialProblemsFilter;

import java.util.List;

/**
 * Finds likely causes of a slow or failed request in its snapshot.
 */
public interface RSDPotentialProblemAnalyzer {

    List<PotentialProblem> getPotentialProblems(PotentialProblemsFilter filter);
}
