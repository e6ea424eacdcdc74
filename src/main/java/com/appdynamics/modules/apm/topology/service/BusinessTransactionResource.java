/*
 * Declares the business transaction operations of the topology service: create and update, plus
 * get and delete by object reference, and listings by tag or by an entity predicate.
 */
package com.appdynamics.modules.apm.topology.service;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.query.EntityPredicate;
import java.util.Collection;

public interface BusinessTransactionResource {

    Model.BusinessTransaction create(Model.BusinessTransaction request);

    Model.BusinessTransaction get(CommonModel.ObjectReference btRef);

    /**
     * The predicate can be passed either as a string or, in the overload below, as an
     * EntityPredicate object.
     */
    Collection<Model.BusinessTransaction> getAllBusinessTransactionsMatchingPredicate(String entityPredicate);

    Collection<Model.BusinessTransaction> getAllBusinessTransactionsMatchingPredicate(EntityPredicate entityPredicate);

    Collection<Model.BusinessTransaction> getAllForTag(CommonModel.Tag tag);

    Model.BusinessTransaction update(Model.BusinessTransaction request);

    void delete(CommonModel.ObjectReference btRef);
}
