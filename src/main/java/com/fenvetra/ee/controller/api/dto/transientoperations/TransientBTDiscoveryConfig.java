/*
 * Holds the transaction match point configurations for a transient business transaction discovery
 * session, along with the session and operation IDs. Configurations arrive either as an array,
 * through the constructor or setConfigurations, or one at a time into configList. toDTO turns a
 * list-built instance into an array-built one. getConfigMap builds a map keyed by entry point type
 * string from the array on first use and caches it, sorting each config's custom match point
 * definitions along the way. Equality and hash code depend only on the configurations array.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.util.collections.ArrayUtils;
import com.fenvetra.ee.util.collections.CollectionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientBTDiscoveryConfig implements ITransientOperationParameters
{
    private static final long serialVersionUID = 1L;

    private String transientBTSessionId;

	/**
	 * Array form of the configurations; it feeds initializeConfigMap, equals, hashCode and
	 * toString, while configList is filled separately.
	 */
	private TransactionMatchPointConfig[] configurations;

    /**
     * Built on the first getConfigMap call and cached; marked transient, so default Java
     * serialization leaves it out.
     */
    private transient Map<String, TransactionMatchPointConfig> configMap;

    /**
     * Filled through addTransactionMatchPointConfig and read by toDTO; nothing here keeps it in
     * step with the configurations array.
     */
    private transient List<TransactionMatchPointConfig> configList = new ArrayList<TransactionMatchPointConfig>();

    private transient String transientBTSessionOpId;

    public TransientBTDiscoveryConfig()
	{

	}

	public TransientBTDiscoveryConfig(TransactionMatchPointConfig[] configurations)
	{
		this.configurations = configurations;
	}

	public TransactionMatchPointConfig[] getConfigurations()
	{
		return configurations;
	}

	public void setConfigurations(TransactionMatchPointConfig[] configurations)
	{
		this.configurations = configurations;
	}

    public List<TransactionMatchPointConfig> getConfigList() {
        return configList;
    }

    public void addTransactionMatchPointConfig(TransactionMatchPointConfig config) {
        configList.add(config);
    }

    public void setConfigList(List<TransactionMatchPointConfig> configList) {
        this.configList = configList;
    }

    public void updateTransactionMatchPointConfig(TransactionMatchPointConfig update){


    }

    /**
     * Reads only the argument's configList, not this instance's. Each entry is converted with its
     * own toDTO and placed at the same index, so a list of two gives a two-element array. An empty
     * list gives a zero-length array rather than null. The session and operation IDs are not
     * carried over.
     */
    public TransientBTDiscoveryConfig toDTO(TransientBTDiscoveryConfig config){
        TransientBTDiscoveryConfig result = new TransientBTDiscoveryConfig();
        result.configurations = new TransactionMatchPointConfig[0];
        if(config.configList.size() != 0) {
            TransactionMatchPointConfig[] configurations = new TransactionMatchPointConfig[config.configList.size()];
            for(int i=0; i< config.configList.size(); i++){
                configurations[i] = config.configList.get(i).toDTO();
            }
            result.configurations = configurations;
        }

        return result;
    }

    public String getTransientBTSessionId() {
        return transientBTSessionId;
    }

    public void setTransientBTSessionId(String transientBTSessionId) {
        this.transientBTSessionId = transientBTSessionId;
    }

    /**
     * Builds only while configMap is null, so changes to configurations after the first build are
     * not reflected. Each config in the array gets its custom definitions replaced by the sorted
     * list, so the stored configs are changed in place. If two configs share an entry point type
     * string, the later one in the array replaces the earlier in the map. Synchronized so that
     * concurrent first calls build the map once.
     */
    public synchronized void initializeConfigMap(){
        if(null == configMap){
            configMap = new HashMap<String, TransactionMatchPointConfig>();
            for(int i = 0 ; i < configurations.length; i++){
                TransactionMatchPointConfig config = configurations[i];
                ArrayList<CustomMatchPointDefinition> customDefs = config.getCustomMatchPointDefinitionsAsArrayList();
                //sort the custom defs array list
                CollectionHelper.sort(customDefs, new TransactionMatchPointConfig.CustomMatchPointDefinitionComparator());
                config.setCustomDefinitions(customDefs);
                configMap.put(config.getEntryPointTypeString(), config);

            }
        }

    }

    /**
     * Triggers the lazy build before returning the cached map.
     */
    public Map<String, TransactionMatchPointConfig> getConfigMap(){
        initializeConfigMap();
        return configMap;
    }

    public String getTransientBTSessionOpId() {
        return transientBTSessionOpId;
    }

    public void setTransientBTSessionOpId(String transientBTSessionOpId) {
        this.transientBTSessionOpId = transientBTSessionOpId;
    }

    @Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		TransientBTDiscoveryConfig that = (TransientBTDiscoveryConfig) o;

		// Session ID, operation ID and configList play no part in equality.
		if (!CollectionHelper.arrayEquals(configurations, that.configurations))
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// A null array hashes to 0; otherwise the hash is delegated to ArrayUtils, matching
		// equals, which also looks only at configurations.
		return configurations != null ? ArrayUtils.getHashCode(configurations) : 0;
	}

	@Override
	public String toString()
	{
		return "TransientBTDiscoveryConfig{" + "transientBTSessionId='" + transientBTSessionId + '\'' +  ", configurations=" + ArrayUtils.arrayFriendlyToString(configurations) +
                ", configList=" + configList +", opId=" + transientBTSessionOpId + '}';
	}
}
