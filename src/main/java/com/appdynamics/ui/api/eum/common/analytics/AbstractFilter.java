package com.appdynamics.ui.api.eum.common.analytics;

import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.statement.NameOnlyFieldReference;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Abstract filter type that will be inherited by concrete Filter types
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "classType"
)
@JsonSubTypes({
        // Each name below is the value clients send in the classType property to pick the concrete
        // filter; renaming one breaks deserialization of JSON already written with it.
        @JsonSubTypes.Type(value = CompareFilter.class, name = "compareFilter"),
        @JsonSubTypes.Type(value = LikeFilter.class, name = "likeFilter"),
        @JsonSubTypes.Type(value = ListFilter.class, name = "listFilter"),
        @JsonSubTypes.Type(value = RangeFilter.class, name = "rangeFilter"),
        @JsonSubTypes.Type(value = RegexFilter.class, name = "regexFilter"),
        @JsonSubTypes.Type(value = BooleanFilter.class, name = "booleanFilter")
})
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class AbstractFilter implements Filter {

    /* Name of the field this filter applies on */
    public String fieldName;

    /* type of the field this filter applies on */
    public String fieldType;

    // Only fieldName goes into the reference. fieldType plays no part in any clause these filters
    // build.
    FieldReference getFieldName() {
        return NameOnlyFieldReference.from(fieldName);
    }

}
