/*
 * Read-only accessors for a ConfigurationScope protobuf message, shared by the message and its
 * builder. Singular fields pair a has-check with a getter. String fields also expose raw bytes.
 * Repeated fields offer a list, a count and an indexed getter.
 */
package com.appdynamics.metadata.platform.configuration;

import java.util.List;

public interface ConfigurationScopeOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    boolean hasId();

    String getId();

    com.google.protobuf.ByteString getIdBytes();

    boolean hasName();

    String getName();

    com.google.protobuf.ByteString getNameBytes();

    boolean hasType();

    ScopeType getType();

    boolean hasSelectionType();

    SelectionType getSelectionType();

    List<String> getEntityIdsList();

    int getEntityIdsCount();

    String getEntityIds(int index);

    com.google.protobuf.ByteString getEntityIdsBytes(int index);

    /**
     * The properties accessors return NameValueOperator messages, while the OrBuilder variants
     * also accept builders.
     */
    List<NameValueOperator> getPropertiesList();

    NameValueOperator getProperties(int index);

    int getPropertiesCount();

    List<? extends NameValueOperatorOrBuilder>
    getPropertiesOrBuilderList();

    NameValueOperatorOrBuilder getPropertiesOrBuilder(
            int index);
}
