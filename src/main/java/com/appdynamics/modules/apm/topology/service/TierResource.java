/*
 * Declares the tier operations of the topology service: create, update and delete, lookup by
 * object reference or by name, the tier of a node, and listings by application, by tag, by
 * predicate string or by a list of references. Some listings return ObjectShortSummary entries
 * rather than full tiers.
 */
package com.appdynamics.modules.apm.topology.service;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.dto.Model.Tier;
import com.appdynamics.modules.apm.topology.model.TierType;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import java.util.Collection;
import java.util.List;

public interface TierResource {

    Tier create(Tier tier);

    Tier update(Tier tier);

    void delete(CommonModel.ObjectReference tierRef);

    Tier get(CommonModel.ObjectReference tierRef);

    Model.Tier get(CommonModel.NameNaturalReference tierNaturalRef);

    Collection<Tier> getAllForApplication(CommonModel.ObjectReference appRef);

    /**
     * Takes explicit tier references and returns either short summaries of them or, in the next
     * method, the full tiers.
     */
    Collection<CommonModel.ObjectShortSummary> getSelectedTiersSummary(List<CommonModel.ObjectReference> tierRefs);

    Collection<Tier> getSelectedTiers(List<CommonModel.ObjectReference> tierRefs);

    /**
     * Returns summaries of the application's tiers minus the excluded references, narrowed to one
     * type. That type is Tier.TierType, nested in the DTO, not the model TierType imported above.
     */
    Collection<CommonModel.ObjectShortSummary> getAllTiersSummaryButExclusions(Tier.TierType tierType, CommonModel.ObjectReference appRef, List<CommonModel.ObjectReference> excludedTierRefList);

    /**
     * Same as the overload above, without the tier type filter.
     */
    Collection<CommonModel.ObjectShortSummary> getAllTiersSummaryButExclusions(CommonModel.ObjectReference appRef, List<CommonModel.ObjectReference> excludedTierRefList);

    Tier getForNode(CommonModel.ObjectReference nodeRef);

    Collection<Tier> getAllTierMatchingPredicate(String entityPredicate);

    Collection<Model.Tier> getAllForTag(CommonModel.Tag tag);
}
