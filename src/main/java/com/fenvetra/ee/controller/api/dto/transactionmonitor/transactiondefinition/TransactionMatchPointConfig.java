/*
 * Holds a transaction match point configuration: an enabled flag, discovery settings, an entry
 * point type kept both as an enum and as a string, and a list of custom match point definitions.
 * The constructor sorts incoming definitions by descending rule priority. The update, delete,
 * lookup and add calls all work on that list through an ArrayList cast. toDTO and deepCopy produce
 * copies of the configuration, while equals and hashCode compare the fields declared here and also
 * defer to the superclass.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3EumCodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointTypeHelper;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointTypeStringHelper;
import com.fenvetra.ee.util.collections.CollectionHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * This class is used by UI to represent the
 * transaction match point config settings that show up on the UI. These settings are mostly used to perform
 * auto-discovery of transactions. In addition this class stores users custom TransactionPOJO definitions
 * that they have specified
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransactionMatchPointConfig extends AAppComponentConfigObject {
    private static final long serialVersionUID = -2782128459738364015L;

    private boolean enabled;

    private MatchPointDiscoveryConfig discoveryConfig;

    /**
     * Kept in step with entryPointTypeString only for legacy type strings; see
     * setEntryPointTypeString.
     */
    private TransactionEntryPointType entryPointType;

    @AS3EumCodeGen(exclude = true)
    private Object customDefinitions = new ArrayList<CustomMatchPointDefinition>();

    private String entryPointTypeString;

    @IgnoreProtoGen
    private EntityDefinition attachedEntity;

    @IgnoreProtoGen
    private AgentType agentType;

    public TransactionMatchPointConfig() {
    }

    public TransactionMatchPointConfig(boolean enabled, MatchPointDiscoveryConfig discoveryConfig, Set<CustomMatchPointDefinition> customTransactions) {
        this.enabled = enabled;
        this.discoveryConfig = discoveryConfig;
        // A Set has no order, so the definitions are copied into a list ordered by descending
        // priority; a null set yields an empty list.
        this.customDefinitions = sortByPriority(customTransactions);
    }

    /**
     * Replaces, in place, every stored definition whose id equals customMPD's id; if none matches,
     * nothing is added and the call has no effect.
     */
    public void updateCustomMatchPointDefinition(CustomMatchPointDefinition customMPD) {
        List<CustomMatchPointDefinition> _customDefinitions = getCustomMatchPointDefinitionsAsArrayList();
        for (int i = 0; i < _customDefinitions.size(); i++)
            if (customMPD.getId() == _customDefinitions.get(i).getId())
                _customDefinitions.set(i, customMPD);
    }

    @JsonIgnore
    public ArrayList<CustomMatchPointDefinition> getCustomMatchPointDefinitionsAsArrayList() {
        return (ArrayList<CustomMatchPointDefinition>) customDefinitions;
    }

    /**
     * Delete the definitions specified in the array
     *
     * @param ids
     */
    public boolean deleteCustomMatchPointDefinitions(long[] ids) {
        boolean deletedAll = true;
        for (int i = 0; i < ids.length; i++) {
            // The non-short-circuit &= still attempts every id after a miss. The result is true
            // only when each id was found, and true for an empty array. Example: ids {3, 9} with
            // only 3 stored removes 3 and returns false.
            deletedAll &= deleteCustomMatchPointDefinitions(ids[i]);
        }
        return deletedAll;
    }

    /**
     * Removes only the first definition with this id and reports whether one was found.
     */
    public boolean deleteCustomMatchPointDefinitions(long id) {

        ArrayList<CustomMatchPointDefinition> _customDefinitions = getCustomMatchPointDefinitionsAsArrayList();
        for (int i = 0; i < _customDefinitions.size(); i++) {
            CustomMatchPointDefinition def = _customDefinitions.get(i);
            if (def.getId() == id) {
                CollectionHelper.removeAt(_customDefinitions, i);
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan returning the first definition with this id, or null if none is stored.
     */
    public CustomMatchPointDefinition getCustomMatchPointDefinitions(long id) {
        List<CustomMatchPointDefinition> _customDefinitions = getCustomMatchPointDefinitionsAsArrayList();
        for (int i = 0; i < _customDefinitions.size(); i++) {
            CustomMatchPointDefinition def = _customDefinitions.get(i);
            if (def.getId() == id) {
                return def;
            }
        }
        return null;
    }

    /**
     * Builds a new config from the fields declared here. The discovery config and attached entity
     * are shared by reference, while each custom definition is converted through its own toDTO.
     * entryPointType is not copied directly; it is set on the copy only when the string names a
     * legacy type.
     */
    public TransactionMatchPointConfig toDTO() {
        TransactionMatchPointConfig dto = new TransactionMatchPointConfig();
        dto.setEnabled(this.enabled);
        dto.setAgentType(this.agentType);
        dto.setEntryPointTypeString(this.entryPointTypeString);
        dto.setAttachedEntity(this.attachedEntity);
        dto.setDiscoveryConfig(this.discoveryConfig);

        List<CustomMatchPointDefinition> defs = getCustomMatchPointDefinitionsAsArrayList();
        // The cast yields null when customDefinitions is null; the copy then keeps its own empty
        // list.
        if (null != defs) {
            List<CustomMatchPointDefinition> newDefs = new ArrayList<CustomMatchPointDefinition>(defs.size());
            for (int i = 0; i < defs.size(); ++i) {
                CustomMatchPointDefinition def = defs.get(i);

                newDefs.add(def.toDTO());
            }

            dto.setCustomDefinitions(newDefs);
        }
        return dto;
    }

    public static class CustomMatchPointDefinitionComparator implements
            Comparator<CustomMatchPointDefinition> {
        public int compare(CustomMatchPointDefinition def1, CustomMatchPointDefinition def2)
        // orders definitions by descending rule priority
        {

            // Example: priorities 5 for def1 and 2 for def2 give 2 - 5 = -3, so the priority-5
            // definition sorts first.
            return def2.getMatchPointRule().getPriority() - def1.getMatchPointRule().getPriority();

        }
    }

    private ArrayList<CustomMatchPointDefinition> sortByPriority(Set<CustomMatchPointDefinition> customTransactions) {
        if (customTransactions == null) {
            return new ArrayList<CustomMatchPointDefinition>();
        }
        ArrayList<CustomMatchPointDefinition> sortedList = new ArrayList<CustomMatchPointDefinition>(customTransactions);
        // Definitions with equal priority get no defined relative order, since the source Set
        // supplies none.
        CollectionHelper.sort(sortedList, new CustomMatchPointDefinitionComparator());
        return sortedList;

    }

    /**
     * After the superclass copy, copies the enabled flag, the entry point string and the discovery
     * config onto dto; custom definitions are not copied. discoveryConfig must be non-null.
     */
    public void deepCopy(TransactionMatchPointConfig dto) {
        super.deepCopy(dto);
        this.setApplicationComponentId(0L);

        dto.setEnabled(this.enabled);
        dto.setEntryPointTypeString(this.entryPointTypeString);

        MatchPointDiscoveryConfig config = this.getDiscoveryConfig();

        // The exclude rules are reset to id 0 on the discovery config object itself. That same
        // object is then handed to dto, so this object's rules change as well.
        for (ExcludeRule rule : config.getExcludes()) {
            rule.setId(0L);
        }

        dto.setDiscoveryConfig(config);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public TransactionEntryPointType getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(TransactionEntryPointType entryPointType) {
        this.entryPointType = entryPointType;
    }

    /**
     * Falls back to the string derived from the enum when only the enum has been set.
     */
    public String getEntryPointTypeString() {
        if (entryPointTypeString == null && entryPointType != null)
            return TransactionEntryPointTypeStringHelper.getString(entryPointType);
        return entryPointTypeString;
    }

    public void setEntryPointTypeString(String entryPointTypeString) {
        // Only legacy type strings also update the enum. Other strings leave entryPointType
        // unchanged, so the two fields can then disagree.
        if (TransactionEntryPointTypeHelper.isLegacyType(entryPointTypeString))
            entryPointType = TransactionEntryPointTypeStringHelper.getEnum(entryPointTypeString);
        this.entryPointTypeString = entryPointTypeString;
    }

    public MatchPointDiscoveryConfig getDiscoveryConfig() {
        return discoveryConfig;
    }

    public void setDiscoveryConfig(MatchPointDiscoveryConfig discoveryConfig) {
        this.discoveryConfig = discoveryConfig;
    }

    public Object getCustomDefinitions() {
        return customDefinitions;
    }

    /**
     * Appends without checking for a duplicate id or keeping priority order.
     */
    public void addCustomMatchPointDefinition(CustomMatchPointDefinition definition) {
        List<CustomMatchPointDefinition> _customDefinitions = getCustomMatchPointDefinitionsAsArrayList();
        _customDefinitions.add(definition);
    }

    public void setCustomDefinitions(List<CustomMatchPointDefinition> customDefinitions) {
        this.customDefinitions = customDefinitions;
    }

    public EntityDefinition getAttachedEntity() {
        return attachedEntity;
    }

    public void setAttachedEntity(EntityDefinition attachedEntity) {
        this.attachedEntity = attachedEntity;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        TransactionMatchPointConfig that = (TransactionMatchPointConfig) o;

        if (enabled != that.enabled) return false;
        if (discoveryConfig != null ? !discoveryConfig.equals(that.discoveryConfig) : that.discoveryConfig != null)
            return false;
        if (entryPointType != that.entryPointType) return false;
        // List equality is order-sensitive, so the same definitions in a different order make two
        // configs unequal.
        if (customDefinitions != null ? !customDefinitions.equals(that.customDefinitions) : that.customDefinitions != null)
            return false;
        if (entryPointTypeString != null ? !entryPointTypeString.equals(that.entryPointTypeString) : that.entryPointTypeString != null)
            return false;
        if (attachedEntity != null ? !attachedEntity.equals(that.attachedEntity) : that.attachedEntity != null)
            return false;
        return agentType == that.agentType;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal objects hash alike.
        int result = super.hashCode();
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (discoveryConfig != null ? discoveryConfig.hashCode() : 0);
        result = 31 * result + (entryPointType != null ? entryPointType.hashCode() : 0);
        result = 31 * result + (customDefinitions != null ? customDefinitions.hashCode() : 0);
        result = 31 * result + (entryPointTypeString != null ? entryPointTypeString.hashCode() : 0);
        result = 31 * result + (attachedEntity != null ? attachedEntity.hashCode() : 0);
        result = 31 * result + (agentType != null ? agentType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TransactionMatchPointConfig{" +
                "enabled=" + enabled +
                ", discoveryConfig=" + discoveryConfig +
                ", entryPointType=" + entryPointType +
                ", customDefinitions=" + customDefinitions +
                ", entryPointTypeString='" + entryPointTypeString + '\'' +
                ", attachedEntity=" + attachedEntity +
                ", agentType=" + agentType +
                '}';
    }
}
