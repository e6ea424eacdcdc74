/*
 * Finds an ADD of a backend by ADDIdentifier or by numeric id, as a Guava Optional, and lists the
 * EUM ADDs of an application.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.adds.ADD;
import com.appdynamics.dis.adds.ADDIdentifier;
import com.google.common.base.Optional;
import java.util.List;

public interface ADDsView {

    Optional<ADD> find(String backendId, ADDIdentifier addsIdentifier);

    Optional<ADD> findById(String backendId, long addId);

    List<ADD> findAllEUMADDs(String backendId, long appID);
}
