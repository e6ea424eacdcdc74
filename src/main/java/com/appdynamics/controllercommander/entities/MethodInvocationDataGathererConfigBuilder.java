/*
 * Builds one MethodInvocationDataGathererConfig from a name, a gatherer type and an object-data
 * transformer type. The two nested enums carry the strings stored in the config. setPosition and
 * setGetterChain check the stored strings and throw when the option does not fit the chosen types.
 * build marks a to-string transformer to use toString and returns the config.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ObjectDataTransformer;

public class MethodInvocationDataGathererConfigBuilder {

    /**
     * Each constant's string equals its own name, which lets setPosition compare the stored string
     * with name().
     */
    public enum GathererType {
        INVOKED_OBJECT_GATHERER_TYPE ("INVOKED_OBJECT_GATHERER_TYPE"),
        RETURN_VALUE_GATHERER_TYPE ("RETURN_VALUE_GATHERER_TYPE"),
        POSITION_GATHERER_TYPE ("POSITION_GATHERER_TYPE"),
        INTEGER ("INTEGER"),
        FLOAT ("FLOAT"),
        STRING ("STRING"),
        BOOLEAN ("BOOLEAN");

        private String gathererType;
        private GathererType(String gathererType) {
            this.gathererType = gathererType;
        }
        public String getGathererType() {
            return gathererType;
        }
    }

    /**
     * Transformer strings, again identical to the constant names.
     */
    public enum TransformerType {
        TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE ("TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE"),
        GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE ("GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE");

        private String transformerType;
        private TransformerType(String transformerType) {
            this.transformerType = transformerType;
        }
        public String getTransformerType() {
            return transformerType;
        }
    }

    /**
     * The config being built; the constructor fills it and the later calls read and extend it.
     */
    private MethodInvocationDataGathererConfig invocationDataGathererConfig = new MethodInvocationDataGathererConfig();

    /**
     * Stores the enums' strings, not the enums, so later checks compare strings.
     */
    public MethodInvocationDataGathererConfigBuilder(String name, GathererType gathererType, TransformerType
            transformerType) {
        invocationDataGathererConfig.setName(name);
        invocationDataGathererConfig.setGathererType(gathererType.getGathererType());
        invocationDataGathererConfig.setObjectDataTransformer(new ObjectDataTransformer(transformerType
                                                                                                    .getTransformerType()));
    }

    public MethodInvocationDataGathererConfigBuilder setPosition(int index) {
        // Position is accepted for POSITION, INTEGER, BOOLEAN, STRING and FLOAT gatherers;
        // INVOKED_OBJECT and RETURN_VALUE throw, e.g. setPosition(0) on a RETURN_VALUE gatherer
        // fails.
        if (invocationDataGathererConfig.getGathererType().equals(GathererType.POSITION_GATHERER_TYPE.name()) ||
                invocationDataGathererConfig.getGathererType().equals(GathererType.INTEGER.name()) ||
                    invocationDataGathererConfig.getGathererType().equals(GathererType.BOOLEAN.name()) ||
                     invocationDataGathererConfig.getGathererType().equals(GathererType.STRING.name()) ||
                      invocationDataGathererConfig.getGathererType().equals(GathererType.FLOAT.name())) {
            invocationDataGathererConfig.setPosition(index);
        } else {
            throw new RuntimeException("Position cannot be set for the current gatherer type " +
                                        invocationDataGathererConfig.getGathererType());
        }
        return this;
    }

    public MethodInvocationDataGathererConfigBuilder setGetterChain(String... getterChain) {
        // Getter chains apply only to the getter-methods transformer; a to-string transformer
        // throws here.
        if (invocationDataGathererConfig.getObjectDataTransformer().getTransformerType()
                .equals(TransformerType.GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE.getTransformerType())) {
            invocationDataGathererConfig.getObjectDataTransformer().setObjectStateGetterMethods(getterChain);
        } else {
            throw new RuntimeException("Getter methods cannot be set for transformer type not equal to " +
                                        TransformerType.GETTER_METHODS_OBJECT_DATA_TRANSFORMER_TYPE
                                                .getTransformerType());
        }
        return this;
    }

    public MethodInvocationDataGathererConfig build() {
        // Only the to-string transformer gets useToString; the getter transformer relies on its
        // getter chain.
        if(invocationDataGathererConfig.getObjectDataTransformer().getTransformerType()
                .equals(TransformerType.TO_STRING_OBJECT_DATA_TRANSFORMER_TYPE.getTransformerType())) {
            invocationDataGathererConfig.getObjectDataTransformer().setUseToString(true);
        }
        return invocationDataGathererConfig;
    }
}
