/*
 * Converts business transaction DTOs into BT protobuf messages; toProto is the per-type step that
 * the inherited handler logic calls. The static helper builds a throwaway handler with a null
 * callback just to run that conversion. It then merges the resulting protos into a map the caller
 * supplies.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionInternal;

import java.util.HashMap;
import java.util.List;

public class BTCallbackHandler extends DtoCallbackHandler<BusinessTransactionInternal, BTProto.BT> {

    public BTCallbackHandler(List<Long> ids, List<BusinessTransactionInternal> bts, ValueLoaderCallback<Long, BTProto.BT> callback,
                             Preloader cache) {
        super(ids, bts, callback, cache);
    }

    @Override
    protected BTProto.BT toProto(BusinessTransactionInternal dto) {
        BTProto.BT.Builder builder = BTProto.BT.newBuilder();
        builder.setApplicationId(dto.getApplicationId());
        builder.setId(dto.getId());
        builder.setExcluded(dto.isExcluded());
        builder.setAccountId(dto.getAccountId());
        // Name and entry point type are copied only when present, because protobuf builder setters
        // reject null; an absent field is left unset in the proto. The entry point is stored by
        // its enum constant name.
        if (dto.getName() != null) {
            builder.setName(dto.getName());
        }
        if (dto.getEntryPointType() != null) {
            builder.setEntryPointType(dto.getEntryPointType().name());
        }
        // The DTO's component id is stored as the proto's tier id.
        builder.setTierId(dto.getComponentId());
        return builder.build();
    }

    public static void collectProtosFromDtos(HashMap<Long, BTProto.BT> collector,
                                                                          Preloader cache,
                                                                          List<Long> ids,
                                                                          List<BusinessTransactionInternal> dtos) {
        BTCallbackHandler handler = new BTCallbackHandler(ids, dtos, null, cache);

        // putAll overwrites any entry the collector already holds under the same id.
        collector.putAll(handler.createProtosAndFillMap());
    }
}
