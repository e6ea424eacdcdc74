/*
 * Serves the current account's SIM application, its tiers and its nodes. It first looks up the
 * application id through the SIM application manager, then reads rows with plain SQL over a JDBI
 * handle opened for each call. Every public method resolves the account and the application id
 * before any query runs. So a failed account lookup becomes 401, and an account without a SIM
 * application becomes 404. Node rows join their tier to keep them within the application, and left
 * join the account's machines, so a node with no matching machine is still returned.
 */
package com.appdynamics.sim.controller.rest.impl.app;

import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.controller.rest.app.SimApplication;
import com.appdynamics.sim.controller.rest.app.SimApplicationService;
import com.appdynamics.sim.controller.rest.app.SimNode;
import com.appdynamics.sim.controller.rest.app.SimTier;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The SIM application of the current account (the application the machines report their metrics
 * in), its tiers and its nodes, each node with the machine of its machine instance.
 */
@Singleton
public class SimApplicationResource implements SimApplicationService {

    /**
     * Parameters are bound by name for each call, and rows come back as maps from column name to
     * value.
     */
    private static final String FIND_APPLICATION = "SELECT id, name FROM application WHERE id = :id";
    private static final String FIND_TIERS = "SELECT id, name FROM application_component"
            + " WHERE application_id = :applicationId ORDER BY id";
    /**
     * The LEFT JOIN keeps nodes whose machine instance has no machine of this account. The account
     * condition sits in the join rather than the WHERE, so it filters machines instead of dropping
     * nodes.
     */
    private static final String FIND_NODES = "SELECT acn.id, acn.name, acn.application_component_id, sm.id AS machine_id"
            + " FROM application_component_node acn"
            + " JOIN application_component ac ON ac.id = acn.application_component_id"
            + " LEFT JOIN sim_machine sm ON sm.machine_instance_id = acn.machine_instance_id AND sm.account_id = :accountId"
            + " WHERE ac.application_id = :applicationId ORDER BY acn.id";

    private final DBI dbi;
    private final ISimApplicationManagerInternal simApplicationManager;
    private final IControllerRequestContextService requestContextService;

    @Inject
    public SimApplicationResource(DBI dbi, ISimApplicationManagerInternal simApplicationManager,
                                  IControllerRequestContextService requestContextService) {
        this.dbi = dbi;
        this.simApplicationManager = simApplicationManager;
        this.requestContextService = requestContextService;
    }

    /**
     * 404 when the account has no SIM application yet (no machine has registered).
     */
    @Override
    public SimApplication get() {
        long applicationId = simApplicationId();
        // try-with-resources closes the handle even when notFound is thrown inside the block.
        try (Handle handle = dbi.open()) {
            Map<String, Object> row = handle.createQuery(FIND_APPLICATION).bind("id", applicationId).first();
            // An id the manager returns but with no application row is also answered 404.
            if (row == null) {
                throw notFound();
            }
            SimApplication application = new SimApplication();
            // Columns are read as Number and widened with longValue, so the code does not depend
            // on which integer type the driver returns.
            application.setId(((Number) row.get("id")).longValue());
            application.setName((String) row.get("name"));
            return application;
        }
    }

    @Override
    public List<SimNode> getNodes() {
        long applicationId = simApplicationId();
        List<SimNode> nodes = new ArrayList<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery(FIND_NODES).bind("applicationId", applicationId)
                    .bind("accountId", currentAccountId()).list()) {
                // machine_id is null when the left join found no machine. It is mapped to 0, so a
                // node on a host with no machine of the account gets machineId 0.
                Number machineId = (Number) row.get("machine_id");
                SimNode node = new SimNode();
                node.setId(((Number) row.get("id")).longValue());
                node.setName((String) row.get("name"));
                node.setTierId(((Number) row.get("application_component_id")).longValue());
                node.setMachineId(machineId == null ? 0 : machineId.longValue());
                nodes.add(node);
            }
        }
        return nodes;
    }

    @Override
    public List<SimTier> getTiers() {
        long applicationId = simApplicationId();
        List<SimTier> tiers = new ArrayList<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery(FIND_TIERS).bind("applicationId", applicationId).list()) {
                SimTier tier = new SimTier();
                tier.setId(((Number) row.get("id")).longValue());
                tier.setName((String) row.get("name"));
                tiers.add(tier);
            }
        }
        return tiers;
    }

    /**
     * This is the shared first step of every public method. An absent Optional means the account
     * has no SIM application, and the request ends with 404.
     */
    private long simApplicationId() {
        Optional<Long> applicationId = simApplicationManager.getSimApplicationId(currentAccountId());
        if (!applicationId.isPresent()) {
            throw notFound();
        }
        return applicationId.get();
    }

    /**
     * Any failure while reading the request's account is turned into 401, keeping the cause.
     */
    private long currentAccountId() {
        try {
            return requestContextService.getCurrentAccountId();
        } catch (Exception e) {
            throw new WebApplicationException(e, 401);
        }
    }

    /**
     * Builds the exception rather than throwing it, so callers write throw notFound() and the
     * compiler sees the branch end.
     */
    private static WebApplicationException notFound() {
        return new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
                .entity("No SIM application").type(MediaType.TEXT_PLAIN).build());
    }
}
