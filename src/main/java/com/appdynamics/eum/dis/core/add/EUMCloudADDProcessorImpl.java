/*
 * Turns an EUM key and ADD type into a persistent ADD id. The registered application info supplies
 * the EUM node, tier and account. An existing ADD found by key and type is returned, after a
 * rename when a different name is given. A new ADD is registered only after the meter accepts it
 * against the ADD limit, and it is tied to the mobile application when one is given, else to the
 * application.
 */
package com.appdynamics.eum.dis.core.add;

import com.appdynamics.dis.Account;
import com.appdynamics.dis.adds.ADD;
import com.appdynamics.dis.adds.ADDType;
import com.appdynamics.dis.adds.EntityDef;
import com.appdynamics.dis.metrics.EntityType;
import com.appdynamics.eum.dis.core.metadata.RegAppInfoManager;
import com.appdynamics.eum.dis.core.metadata.RegisteredApplicationInfo;
import com.appdynamics.eum.dis.core.meter.EUMADDMeter;
import com.appdynamics.eum.dis.metadata.api.AIPADDService;
import com.appdynamics.eum.dis.metadata.api.AIPAccountService;
import com.appdynamics.eum.dis.metadata.api.AIPServiceException;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Map;

/**
 * Finds the ADD of an EUM key, registering it within the ADD limits when it is new and renaming it
 * when its name changed.
 */
public class EUMCloudADDProcessorImpl implements EUMCloudADDProcessor {

    private final RegAppInfoManager regAppInfoManager;
    private final AIPADDService addService;
    private final AIPAccountService accountService;
    private final EUMADDMeter addMeter;

    @Inject
    public EUMCloudADDProcessorImpl(RegAppInfoManager regAppInfoManager, AIPADDService addService,
                                    AIPAccountService accountService, EUMADDMeter addMeter) {
        this.regAppInfoManager = regAppInfoManager;
        this.addService = addService;
        this.accountService = accountService;
        this.addMeter = addMeter;
    }

    /**
     * @return the id of the ADD
     * @throws IllegalStateException when the application is not registered, its account is unknown
     *                               or the ADD limit is reached
     */
    @Override
    public long lookupOrRegisterOrUpdateADD(long appId, String controllerId, long mobileApplicationId, ADDType addType,
                                            String key, Optional<String> name, Optional<String> summary) {
        // Loads the application into the cache when it is absent; an application that is not EUM
        // enabled ends the call here with an exception.
        Optional<RegisteredApplicationInfo> info = regAppInfoManager.findRegAppInfoById(appId, controllerId);
        if (!info.isPresent()) {
            throw new IllegalStateException("No registered EUM application " + appId);
        }
        RegisteredApplicationInfo regAppInfo = info.get();
        Optional<ADD> existing = addService.findByKeyAndType(controllerId, key, addType, regAppInfo.getEumNodeId(),
                regAppInfo.getEumTierId(), appId, mobileApplicationId);
        if (existing.isPresent()) {
            ADD add = existing.get();
            // An absent name never renames, so a caller without a name keeps the stored one.
            if (name.isPresent() && !name.get().equals(add.getName())) {
                addService.setADDName(controllerId, add.getPersistentId(), name.get());
            }
            return add.getPersistentId();
        }

        // The limit is checked and the count raised before anything is registered, so nothing new
        // is created once the limit is reached.
        if (!addMeter.checkADDsLimitAndBumpCountOrFalse(appId, controllerId, mobileApplicationId, addType, true)) {
            throw new IllegalStateException("The limit of " + addType + " ADDs of application " + appId
                    + " has been reached");
        }
        // The account id is narrowed to int for the lookup.
        Optional<Account> account = accountService.findById(controllerId, (int) regAppInfo.getAccountId());
        if (!account.isPresent()) {
            throw new IllegalStateException("No account " + regAppInfo.getAccountId() + " of application " + appId);
        }
        // Any id above 0 means a mobile application: id 0 ties the ADD to application appId with
        // type APP, while id 17 ties it to mobile application 17 with type MOBILE_APP.
        boolean ofMobileApp = mobileApplicationId > 0;
        // Without a name the key serves as the name, without a summary an empty one is stored, and
        // new ADDs start not excluded.
        ADD add = ADD.newBuilder()
                .setKey(key)
                .setName(name.or(key))
                .setSummary(summary.or(""))
                .setType(addType)
                .setExcluded(false)
                .setEntityDef(EntityDef.newBuilder()
                        .setEntityId(ofMobileApp ? mobileApplicationId : appId)
                        .setEntityType(ofMobileApp ? EntityType.MOBILE_APP : EntityType.APP)
                        .build())
                .build();
        Map<ADDType, Map<String, Long>> ids = addService.registerADDDupsOk(controllerId, Collections.singletonList(add),
                regAppInfo.getEumNodeId(), regAppInfo.getEumTierId(), appId, account.get());
        // The result is keyed by type, then by key; a null result or a missing entry at either
        // level gives a null id, which fails the call.
        Long id = ids == null || ids.get(addType) == null ? null : ids.get(addType).get(key);
        if (id == null) {
            throw new AIPServiceException("Could not register " + addType + " ADD " + key + " of application " + appId);
        }
        return id;
    }
}
