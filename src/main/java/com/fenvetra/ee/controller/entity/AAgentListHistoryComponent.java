/*
 * Stores one agent history property as a list of strings and converts it to and from
 * RuntimeEnvironmentProperty DTOs. setValues replaces the list only when the SHA-1 checksum of the
 * concatenated values differs from the stored one. equalsDTO compares a DTO by the same checksum,
 * so an unchanged value set is recognised without reading the list. Computing the checksum first
 * truncates each value over 5000 characters in the caller's array, so the strings stored
 * afterwards are the truncated ones.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.fenvetra.ee.controller.api.dto.RuntimeEnvironmentProperty;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

@SuppressWarnings("JpaObjectClassSignatureInspection")
@MappedSuperclass
public abstract class AAgentListHistoryComponent extends AAgentHistoryComponent
{
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    public AAgentListHistoryComponent()
    {
    }

    public abstract List<String> getList();

    /**
     * Null or empty input clears the list and stores EMPTY_CHECKSUM, but only when that checksum
     * is not already stored, so repeated empty updates do nothing. Non-empty input is hashed
     * first, which truncates it in place. The list is rebuilt only on a checksum mismatch or when
     * no checksum exists yet, and null entries are skipped in both the hash and the list.
     */
    public void setValues(String[] values)
    {
        if(values == null || values.length == 0)
        {
            if(!EMPTY_CHECKSUM.equals(getChecksum()))
            {
                //remove all values
                getList().clear();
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
                List<String> list = getList();
                list.clear();

                for(String value : values)
                {
                    if(value != null)
                    {
                        list.add(value);
                    }
                }

                //store checksum to see if the values were modified
                setChecksum(newChecksum);
            }
        }
    }

    /**
     * Mutates the given array: any entry longer than 5000 characters is cut to its first 5000. For
     * example, a 6200-character value keeps characters 0 to 4999. A null array and null entries
     * are left as they are.
     */
    protected static void truncateOversizedValues(String[] values)
    {
        if(values != null)
        {
            for (int ii = 0; ii < values.length; ii++)
            {
                final String value = values[ii];
                if (value != null && value.length() > 5000)
                {
                    values[ii] = value.substring(0, 5000);
                }
            }
        }
    }

    /**
     * Hashes the in-order concatenation of the non-null values. A null array, or one holding only
     * nulls, hashes the empty string and so equals EMPTY_CHECKSUM. Order matters: ["a","b"] and
     * ["b","a"] give different checksums.
     */
    public static String calculateChecksum(String[] values)
    {
        StringBuilder builder = new StringBuilder();

        if(values != null)
        {
            truncateOversizedValues(values);
            for(String value : values)
            {
                if(value != null)
                {
                    builder.append(value);
                }
            }
        }

        return PasswordHashingUtil.encryptToHexStringUsingPlainSHA1(builder.toString());
    }

    @Override
    protected RuntimeEnvironmentProperty doToDTO()
    {
        List<String> values = getList();

        RuntimeEnvironmentProperty envProp = new RuntimeEnvironmentProperty();
        // The DTO gets id -1 and the stored timestamp as its change detection time. An empty list
        // is sent as the shared zero-length array rather than a new one.
        envProp.setId(-1L);
        envProp.setPropertyType(getPropertyType());
        envProp.setChangeDetectionTime(new Date(getTimestamp()));
        envProp.setPropertyValues(values.isEmpty() ? EMPTY_STRING_ARRAY : values.toArray(new String[values.size()]));

        return envProp;
    }

    @Override
    protected void doFromDTO(RuntimeEnvironmentProperty envProp, EntityManager em) throws IllegalObjectStateException
    {
        // A null change detection time on the DTO throws NullPointerException here, before any
        // values are touched.
        setTimestamp(envProp.getChangeDetectionTime().getTime());
        setValues(envProp.getPropertyValues());
    }

    @Override
    protected boolean equalsDTO(RuntimeEnvironmentProperty dto)
    {
        // The DTO's values go through the same truncation as in setValues, so an over-long value
        // still matches its stored truncated form. The DTO's own array is truncated in place.
        String checksum = AAgentListHistoryComponent.calculateChecksum(dto.getPropertyValues());
        return getChecksum().equals(checksum);
    }
}
