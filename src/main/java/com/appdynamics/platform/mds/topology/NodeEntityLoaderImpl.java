/*
 * Loads application component nodes by id from the metadata cache as ApplicationComponentNode DTOs
 * and finds the account key each node belongs to, reading the account straight from the node's
 * account reference. getAllIds reads every node id from the node DAO instead of the cache. Each
 * public method is marked to run in a container transaction.
 */
package com.appdynamics.platform.mds.topology;

import com.appdynamics.controller.mds.topology.NodeEntityLoader;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

import java.util.Collection;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class NodeEntityLoaderImpl implements NodeEntityLoader {
    private ApplicationComponentNodeDao dao;
    private IMetadataCache metadataCache;

    @Inject
    public NodeEntityLoaderImpl(ApplicationComponentNodeDao dao, IMetadataCache metadataCache) {
        this.dao = dao;
        this.metadataCache = metadataCache;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public ApplicationComponentNode getById(long controllerId) {
        NodeProto.Node node = metadataCache.getNodeById(controllerId);
        return toDto(node);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String getMdsAccountIdForEntity(long controllerId) {
        // Returns null when the node or its account is missing from the cache. An account named
        // "system" gets the fixed key below, and any other account gets its own key.
        NodeProto.Node node = metadataCache.getNodeById(controllerId);
        AccountProto.Account account = null;
        String accountKey = null;
        if (node != null) {
            account = metadataCache.getAccountById(node.getAccount());
            if (account == null) {
                return null;
            }
            String accountName = account.getName();

            if ("system".equals(accountName)) {
                accountKey = "00000000-0000-0000-0000-000000000001";
            } else {
                accountKey = account.getKey();
            }
        }
        return accountKey;

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Collection<Long> getAllIds() {
        return dao.getAllApplicationComponentNodeIds();
    }

    private ApplicationComponentNode toDto(NodeProto.Node node) {

        // A null node gives a null DTO. The node's tier becomes the DTO's component id and its
        // dummy flag sets dummyNode, alongside id, name, machine and the unmanaged and
        // unregistered flags.
        ApplicationComponentNode dto = null;
        if (node != null) {
            dto = new ApplicationComponentNode();
            dto.setId(node.getId());
            dto.setName(node.getName());
            dto.setMachineId(node.getMachine());
            dto.setComponentId(node.getTier());
            dto.setUnmanaged(node.getUnmanaged());
            dto.setUnregistered(node.getUnregistered());
            dto.setDummyNode(node.getDummy());
        }
        return dto;
    }
}
