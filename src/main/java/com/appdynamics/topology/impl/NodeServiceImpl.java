/*
 * Looks up application component nodes by id and returns them as summary DTOs. Both methods use
 * the same DAO query and differ only in the conversion step: one returns an array, and the other
 * passes the requested ids along with the entities so the result can follow the caller's order.
 */
package com.appdynamics.topology.impl;

import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.topology.api.NodeService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;

import java.util.Collection;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class NodeServiceImpl implements NodeService {

    private final ApplicationComponentNodeDao applicationComponentNodeDao;

    @Inject
    public NodeServiceImpl(ApplicationComponentNodeDao applicationComponentNodeDao) {
        this.applicationComponentNodeDao = applicationComponentNodeDao;
    }

    /**
     * SUPPORTS joins the caller's transaction when there is one and otherwise runs without one, so
     * this read-only lookup can be called from either context.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentNode[] getApplicationComponentNodesByIds(List<Long> ids) {
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.getApplicationComponentNodesByIds(ids);
        return AEntity.toSummaryDTOs(nodes, ApplicationComponentNode.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Collection<ApplicationComponentNode> getNodesByIdsInParameterSequence(List<Long> ids) {
        List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.getApplicationComponentNodesByIds(ids);
        return AEntity.toSummaryDTOsOrderByProvidedKeys(nodes, ids);
    }
}
