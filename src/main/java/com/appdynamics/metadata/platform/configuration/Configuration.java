package com.appdynamics.metadata.platform.configuration;

import com.google.protobuf.Descriptors;

public final class Configuration {
    static com.google.protobuf.Descriptors.Descriptor internal_static_Configuration_ConfigurationScope_descriptor;

    static com.google.protobuf.GeneratedMessage.FieldAccessorTable internal_static_Configuration_ConfigurationScope_fieldAccessorTable;

    static com.google.protobuf.Descriptors.Descriptor internal_static_Configuration_NameValueOperator_descriptor;

    static com.google.protobuf.GeneratedMessage.FieldAccessorTable internal_static_Configuration_NameValueOperator_fieldAccessorTable;
    private static Descriptors.FileDescriptor descriptor;

    private Configuration() {
    }

    public static void registerAllExtensions(com.google.protobuf.ExtensionRegistry registry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = {
                "\n\u0017configuration-api.proto\u0012\rConfiguration\"\u00d4\u0001\n\u0012ConfigurationScope\u0012\n\n\u0002id\u0018\u0001 \u0001" +
                        "(\t\u0012&\n\u0004type\u0018\u0003 \u0001(\u000e2\u0018.Configuration.ScopeType\u00123\n\rselectionType\u0018\u0004 \u0001(\u000e2\u001c.Confi" +
                        "guration.SelectionType\u0012\u0011\n\tentityIds\u0018\u0005 \u0003(\t\u00124\n\nproperties\u0018\u0006 \u0003(\u000b2" +
                        " .Configuration.NameValueOperator\"[\n\u0011NameValueOperator\u0012\f\n\u0004name\u0018\u0001 \u0001(\t\u0012" +
                        ")\n\boperator\u0018\u0002 \u0001(\u000e2\u0017.Configuration.Operator\u0012\r\n\u0005value\u0018\u0003 \u0001(\t*\u0016\n\bOp" +
                        "erator\u0012\n\n\u0006EQUALS\u0010\0*3\n\tScopeType\u0012\u000b\n\u0007ACCOUNT\u0010\0\u0012\u000f\n\u000bAPPLICATION\u0010\u0001\u0012\b\n" +
                        "\u0004TIER\u0010\u0002*/\n\rSelectionType\u0012\u0010\n\fSPECIFIC_IDS\u0010\0\u0012\f\n\bPROPERTY\u0010\u0001BB\n" +
                        "/com.appdynamics.metadata.platform.configurationB\rConfigurationP\u0001",};
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    @Override
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_Configuration_ConfigurationScope_descriptor = getDescriptor().getMessageTypes().get(0);
                        internal_static_Configuration_ConfigurationScope_fieldAccessorTable =
                                new com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                        internal_static_Configuration_ConfigurationScope_descriptor,
                                        new String[]{"Id", "Type", "SelectionType", "EntityIds", "Properties"});
                        internal_static_Configuration_NameValueOperator_descriptor = getDescriptor().getMessageTypes().get(1);
                        internal_static_Configuration_NameValueOperator_fieldAccessorTable =
                                new com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                        internal_static_Configuration_NameValueOperator_descriptor,
                                        new String[]{"Name", "Operator", "Value"});
                        return null;
                    }
                };
        com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                }, assigner);
    }
}
