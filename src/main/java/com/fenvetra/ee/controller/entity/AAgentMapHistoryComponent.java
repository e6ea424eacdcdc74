/*
 * Map counterpart of the list history component: stores one agent history property as a sorted
 * name-to-value map and converts it to and from RuntimeEnvironmentProperty DTOs as name/value
 * pairs. setMap replaces the map only when the SHA-1 checksum of the pairs changes, and equalsDTO
 * compares a DTO by the same checksum. Before hashing, the checksum passes the caller's array to
 * NameValuePairComponentUtil.canonicalizeAsSortedMap.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.RuntimeEnvironmentProperty;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Date;
import java.util.Map;
import java.util.SortedMap;

import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class AAgentMapHistoryComponent extends AAgentHistoryComponent
{
    public AAgentMapHistoryComponent()
    {
    }

    public abstract SortedMap<String, String> getMap();

    /**
     * Null or empty input clears the map and stores EMPTY_CHECKSUM, but only when that checksum is
     * not already stored. Otherwise the map is rebuilt only on a checksum mismatch or when no
     * checksum exists yet. Null pairs are skipped, and for a repeated name, map.put keeps the
     * value of the last pair.
     */
    public void setMap(NameValuePair[] values)
    {
        if(values == null || values.length == 0)
        {
            if(!EMPTY_CHECKSUM.equals(getChecksum()))
            {
                //remove all values
                getMap().clear();
                setChecksum(EMPTY_CHECKSUM);
            }
        }
        else
        {
            String oldChecksum = getChecksum();
            String newChecksum = calculateChecksum(values);

            if(oldChecksum == null || !oldChecksum.equals(newChecksum))
            {
                //values were changed or this is a new value
                Map<String, String> map = getMap();
                map.clear();

                for(NameValuePair nvp : values)
                {
                    if(nvp != null)
                    {
                        map.put(nvp.getName(), nvp.getValue());
                    }
                }

                //store checksum to see if the values were modified
                setChecksum(newChecksum);
            }
        }
    }

    /**
     * Each non-null pair adds its name and then its value, with no separator, in array order. A
     * null or empty array hashes the empty string and so equals EMPTY_CHECKSUM.
     */
    public static String calculateChecksum(NameValuePair[] values)
    {
        StringBuilder builder = new StringBuilder();

        if(values != null)
        {
            // Runs before the loop, so the hash is taken over the array as it stands after this
            // call.
            NameValuePairComponentUtil.canonicalizeAsSortedMap(values);
            for(NameValuePair nvp : values)
            {
                if(nvp != null)
                {
                    builder.append(nvp.getName()).append(nvp.getValue());
                }
            }
        }

        return PasswordHashingUtil.encryptToHexStringUsingPlainSHA1(builder.toString());
    }

    @Override
    protected RuntimeEnvironmentProperty doToDTO()
    {
        SortedMap<String, String> map = getMap();

        RuntimeEnvironmentProperty envProp = new RuntimeEnvironmentProperty();
        // The DTO gets id -1 and the stored timestamp, and its pairs are built from the sorted
        // map.
        envProp.setId(-1L);
        envProp.setPropertyType(getPropertyType());
        envProp.setChangeDetectionTime(new Date(getTimestamp()));
        envProp.setNameValuePairPropertyValues(NameValuePairComponentUtil.toDTOs(map));

        return envProp;
    }

    @Override
    protected void doFromDTO(RuntimeEnvironmentProperty envProp, EntityManager em) throws IllegalObjectStateException
    {
        // A null change detection time throws NullPointerException before the map is touched.
        setTimestamp(envProp.getChangeDetectionTime().getTime());
        setMap(envProp.getNameValuePairPropertyValues());
    }

    @Override
    protected boolean equalsDTO(RuntimeEnvironmentProperty dto)
    {
        // Hashed by the same routine as setMap, so a DTO carrying the same pairs matches the
        // stored checksum.
        String checksum = AAgentMapHistoryComponent.calculateChecksum(dto.getNameValuePairPropertyValues());
        return getChecksum().equals(checksum);
    }
}
