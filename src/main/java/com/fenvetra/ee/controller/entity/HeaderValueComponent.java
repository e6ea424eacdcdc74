package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.List;

import javax.persistence.Embeddable;

/**
 * Embeddable name/value pair holding a header value.
 */
@Embeddable
public class HeaderValueComponent extends ANameValuePairComponent
{
    /**
     * No-argument constructor, needed for JPA to instantiate the embeddable.
     */
    public HeaderValueComponent()
    {
    }

    public HeaderValueComponent(String name, String value)
    {
        super(name, value);
    }

    /**
     * Makes sure that every non-null entry has both a name and a value.
     */
    protected static void assertNamesAndValuesNotNull(String fieldName, NameValuePair[] dtos)
    {
        // Null entries are skipped here. The field name prefixes the message so the caller can
        // tell which list failed.
        for (NameValuePair dto : dtos)
        {
            if (dto != null)
            {
                if (dto.getName() == null)
                    throw new IllegalArgumentException(fieldName + " cannot have a null name");
                if (dto.getValue() == null)
                    throw new IllegalArgumentException(fieldName + " cannot have a null value");
            }
        }
    }

    /**
     * Validates the non-null entries of the array and then fills the
     * components from the DTOs.
     *
     * @param fieldName
     * @param components
     * @param dtos
     * @throws com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException
     */
    public static void fromDTOs(String fieldName,
                                List<HeaderValueComponent> components,
                                NameValuePair[] dtos)
            throws IllegalObjectStateException
    {
        // A null array skips validation and is passed on unchanged to the generic conversion.
        if (dtos != null)
            assertNamesAndValuesNotNull(fieldName, dtos);
        fromDTOs(components, dtos, HeaderValueComponent.class, null);
    }
}
