/*
 * Loads application entities for the controller from the metadata cache and finds the account key
 * each application belongs to. getById converts the cached application into an Application DTO.
 * getMdsAccountIdForEntity follows the application's account reference to that account's key.
 * getAllIds reads ids from the ApplicationDao instead of the cache. Each public method is marked
 * to run in a container transaction.
 */
package com.appdynamics.platform.mds.topology;

import com.appdynamics.controller.mds.topology.ApplicationEntityLoader;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.google.inject.Inject;

import java.util.Collection;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class ApplicationEntityLoaderImpl implements ApplicationEntityLoader {
    private ApplicationDao applicationDao;
    private IMetadataCache metadataCache;

    @Inject
    public ApplicationEntityLoaderImpl(ApplicationDao applicationDao, IMetadataCache metadataCache) {
        this.applicationDao = applicationDao;
        this.metadataCache = metadataCache;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public com.fenvetra.ee.controller.api.dto.Application getById(long controllerId) {
        ApplicationProto.Application application = metadataCache.getApplicationById(controllerId);
        return toDto(application);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String getMdsAccountIdForEntity(long controllerId) {
        // Returns null when the application or its account is not in the cache. Otherwise it
        // returns the account's key, except that an account named "system" gets the fixed key
        // below instead.
        ApplicationProto.Application application = metadataCache.getApplicationById(controllerId);
        AccountProto.Account account = null;
        String accountKey = null;
        if (application != null) {
            account = metadataCache.getAccountById(application.getAccount());
            if (account == null) {
                return null;
            }
            String accountName = account.getName();

            // Calling equals on the literal keeps a null account name from throwing.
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
        return applicationDao.getAllApplicationIds();
    }

    private com.fenvetra.ee.controller.api.dto.Application toDto(ApplicationProto.Application application) {

        // A null application gives a null DTO; only id, name and EUM app name are copied.
        com.fenvetra.ee.controller.api.dto.Application dto = null;

        if (application != null) {
            dto = new com.fenvetra.ee.controller.api.dto.Application();
            dto.setId(application.getId());
            dto.setName(application.getName());
            dto.setEumAppName(application.getEumAppName());

        }
        return dto;
    }
}
