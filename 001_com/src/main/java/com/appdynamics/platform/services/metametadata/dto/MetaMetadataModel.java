package com.appdynamics.platform.services.metametadata.dto;

public final class MetaMetadataModel {
  /**
   * Holds only nested types and static descriptor state, so it is never instantiated.
   */
  private MetaMetadataModel() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  public interface EntityTypeDTOOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
  }
  /**
   * Protobuf type {@code MetaMetadataModel.EntityTypeDTO}
   */
  public static final class EntityTypeDTO extends
      com.google.protobuf.GeneratedMessage implements
      EntityTypeDTOOrBuilder {
    // Use EntityTypeDTO.newBuilder() to construct.
    private EntityTypeDTO(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private EntityTypeDTO(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final EntityTypeDTO defaultInstance;
    public static EntityTypeDTO getDefaultInstance() {
      return defaultInstance;
    }

    public EntityTypeDTO getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return MetaMetadataModel.internal_static_MetaMetadataModel_EntityTypeDTO_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetaMetadataModel.internal_static_MetaMetadataModel_EntityTypeDTO_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              EntityTypeDTO.class, EntityTypeDTO.Builder.class);
    }

    public static final com.google.protobuf.Parser<EntityTypeDTO> PARSER =
        new com.google.protobuf.AbstractParser<EntityTypeDTO>() {
      public EntityTypeDTO parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (java.io.IOException e) {
          throw new com.google.protobuf.InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
      }
    };

    @Override
    public com.google.protobuf.Parser<EntityTypeDTO> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private String name_;
    public boolean hasName() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    private void initFields() {
      name_ = "";
    }

    public static EntityTypeDTO parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EntityTypeDTO parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EntityTypeDTO parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static EntityTypeDTO parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static EntityTypeDTO parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(EntityTypeDTO prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code MetaMetadataModel.EntityTypeDTO}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        EntityTypeDTOOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetaMetadataModel.internal_static_MetaMetadataModel_EntityTypeDTO_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetaMetadataModel.internal_static_MetaMetadataModel_EntityTypeDTO_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                EntityTypeDTO.class, EntityTypeDTO.Builder.class);
      }

      private Builder() {
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
      }
      private static Builder create() {
        return new Builder();
      }

      public Builder clear() {
        super.clear();
        name_ = "";
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return MetaMetadataModel.internal_static_MetaMetadataModel_EntityTypeDTO_descriptor;
      }

      public EntityTypeDTO getDefaultInstanceForType() {
        return EntityTypeDTO.getDefaultInstance();
      }

      public EntityTypeDTO build() {
        EntityTypeDTO result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public EntityTypeDTO buildPartial() {
        EntityTypeDTO result = new EntityTypeDTO(this);
        result.name_ = name_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof EntityTypeDTO) {
          return mergeFrom((EntityTypeDTO) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(EntityTypeDTO other) {
        if (other == EntityTypeDTO.getDefaultInstance()) return this;
        if (other.hasName()) {
          setName(other.getName());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private String name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public String getName() {
        return name_;
      }
      public com.google.protobuf.ByteString getNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(name_);
      }
      public Builder setName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        name_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setNameBytes(com.google.protobuf.ByteString value) {
        return setName(value.toStringUtf8());
      }
      public Builder clearName() {
        name_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
    }

    static {
      defaultInstance = new EntityTypeDTO(true);
      defaultInstance.initFields();
    }
  }

  public interface EntityLifecycleConfigurationOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasEntityType();
    String getEntityType();
    com.google.protobuf.ByteString getEntityTypeBytes();
    boolean hasSoftDeleteIntervalMillis();
    long getSoftDeleteIntervalMillis();
    boolean hasHardDeleteIntervalMillis();
    long getHardDeleteIntervalMillis();
    boolean hasOverflowLimit();
    int getOverflowLimit();
    boolean hasOverflowLimitEntitySupport();
    boolean getOverflowLimitEntitySupport();
    boolean hasCreateRateLimitPerMinute();
    int getCreateRateLimitPerMinute();
  }
  /**
   * Protobuf type {@code MetaMetadataModel.EntityLifecycleConfiguration}
   */
  public static final class EntityLifecycleConfiguration extends
      com.google.protobuf.GeneratedMessage implements
      EntityLifecycleConfigurationOrBuilder {
    // Use EntityLifecycleConfiguration.newBuilder() to construct.
    private EntityLifecycleConfiguration(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private EntityLifecycleConfiguration(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final EntityLifecycleConfiguration defaultInstance;
    public static EntityLifecycleConfiguration getDefaultInstance() {
      return defaultInstance;
    }

    public EntityLifecycleConfiguration getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return MetaMetadataModel.internal_static_MetaMetadataModel_EntityLifecycleConfiguration_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetaMetadataModel.internal_static_MetaMetadataModel_EntityLifecycleConfiguration_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              EntityLifecycleConfiguration.class, EntityLifecycleConfiguration.Builder.class);
    }

    public static final com.google.protobuf.Parser<EntityLifecycleConfiguration> PARSER =
        new com.google.protobuf.AbstractParser<EntityLifecycleConfiguration>() {
      public EntityLifecycleConfiguration parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (java.io.IOException e) {
          throw new com.google.protobuf.InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
      }
    };

    @Override
    public com.google.protobuf.Parser<EntityLifecycleConfiguration> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private String entityType_;
    public boolean hasEntityType() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getEntityType() {
      return entityType_;
    }
    public com.google.protobuf.ByteString getEntityTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(entityType_);
    }
    private long softDeleteIntervalMillis_;
    public boolean hasSoftDeleteIntervalMillis() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public long getSoftDeleteIntervalMillis() {
      return softDeleteIntervalMillis_;
    }
    private long hardDeleteIntervalMillis_;
    public boolean hasHardDeleteIntervalMillis() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public long getHardDeleteIntervalMillis() {
      return hardDeleteIntervalMillis_;
    }
    private int overflowLimit_;
    public boolean hasOverflowLimit() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public int getOverflowLimit() {
      return overflowLimit_;
    }
    private boolean overflowLimitEntitySupport_;
    public boolean hasOverflowLimitEntitySupport() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public boolean getOverflowLimitEntitySupport() {
      return overflowLimitEntitySupport_;
    }
    private int createRateLimitPerMinute_;
    public boolean hasCreateRateLimitPerMinute() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public int getCreateRateLimitPerMinute() {
      return createRateLimitPerMinute_;
    }
    private void initFields() {
      entityType_ = "";
      softDeleteIntervalMillis_ = 0L;
      hardDeleteIntervalMillis_ = 0L;
      overflowLimit_ = 0;
      overflowLimitEntitySupport_ = false;
      createRateLimitPerMinute_ = 0;
    }

    public static EntityLifecycleConfiguration parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EntityLifecycleConfiguration parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EntityLifecycleConfiguration parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static EntityLifecycleConfiguration parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static EntityLifecycleConfiguration parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(EntityLifecycleConfiguration prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code MetaMetadataModel.EntityLifecycleConfiguration}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        EntityLifecycleConfigurationOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetaMetadataModel.internal_static_MetaMetadataModel_EntityLifecycleConfiguration_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetaMetadataModel.internal_static_MetaMetadataModel_EntityLifecycleConfiguration_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                EntityLifecycleConfiguration.class, EntityLifecycleConfiguration.Builder.class);
      }

      private Builder() {
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
      }
      private static Builder create() {
        return new Builder();
      }

      public Builder clear() {
        super.clear();
        entityType_ = "";
        softDeleteIntervalMillis_ = 0L;
        hardDeleteIntervalMillis_ = 0L;
        overflowLimit_ = 0;
        overflowLimitEntitySupport_ = false;
        createRateLimitPerMinute_ = 0;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return MetaMetadataModel.internal_static_MetaMetadataModel_EntityLifecycleConfiguration_descriptor;
      }

      public EntityLifecycleConfiguration getDefaultInstanceForType() {
        return EntityLifecycleConfiguration.getDefaultInstance();
      }

      public EntityLifecycleConfiguration build() {
        EntityLifecycleConfiguration result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public EntityLifecycleConfiguration buildPartial() {
        EntityLifecycleConfiguration result = new EntityLifecycleConfiguration(this);
        result.entityType_ = entityType_;
        result.softDeleteIntervalMillis_ = softDeleteIntervalMillis_;
        result.hardDeleteIntervalMillis_ = hardDeleteIntervalMillis_;
        result.overflowLimit_ = overflowLimit_;
        result.overflowLimitEntitySupport_ = overflowLimitEntitySupport_;
        result.createRateLimitPerMinute_ = createRateLimitPerMinute_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof EntityLifecycleConfiguration) {
          return mergeFrom((EntityLifecycleConfiguration) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(EntityLifecycleConfiguration other) {
        if (other == EntityLifecycleConfiguration.getDefaultInstance()) return this;
        if (other.hasEntityType()) {
          setEntityType(other.getEntityType());
        }
        if (other.hasSoftDeleteIntervalMillis()) {
          setSoftDeleteIntervalMillis(other.getSoftDeleteIntervalMillis());
        }
        if (other.hasHardDeleteIntervalMillis()) {
          setHardDeleteIntervalMillis(other.getHardDeleteIntervalMillis());
        }
        if (other.hasOverflowLimit()) {
          setOverflowLimit(other.getOverflowLimit());
        }
        if (other.hasOverflowLimitEntitySupport()) {
          setOverflowLimitEntitySupport(other.getOverflowLimitEntitySupport());
        }
        if (other.hasCreateRateLimitPerMinute()) {
          setCreateRateLimitPerMinute(other.getCreateRateLimitPerMinute());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private String entityType_ = "";
      public boolean hasEntityType() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public String getEntityType() {
        return entityType_;
      }
      public com.google.protobuf.ByteString getEntityTypeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(entityType_);
      }
      public Builder setEntityType(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        entityType_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setEntityTypeBytes(com.google.protobuf.ByteString value) {
        return setEntityType(value.toStringUtf8());
      }
      public Builder clearEntityType() {
        entityType_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private long softDeleteIntervalMillis_ = 0L;
      public boolean hasSoftDeleteIntervalMillis() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public long getSoftDeleteIntervalMillis() {
        return softDeleteIntervalMillis_;
      }
      public Builder setSoftDeleteIntervalMillis(long value) {
        softDeleteIntervalMillis_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder clearSoftDeleteIntervalMillis() {
        softDeleteIntervalMillis_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private long hardDeleteIntervalMillis_ = 0L;
      public boolean hasHardDeleteIntervalMillis() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public long getHardDeleteIntervalMillis() {
        return hardDeleteIntervalMillis_;
      }
      public Builder setHardDeleteIntervalMillis(long value) {
        hardDeleteIntervalMillis_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearHardDeleteIntervalMillis() {
        hardDeleteIntervalMillis_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private int overflowLimit_ = 0;
      public boolean hasOverflowLimit() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public int getOverflowLimit() {
        return overflowLimit_;
      }
      public Builder setOverflowLimit(int value) {
        overflowLimit_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder clearOverflowLimit() {
        overflowLimit_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
      private boolean overflowLimitEntitySupport_ = false;
      public boolean hasOverflowLimitEntitySupport() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
      }
      public boolean getOverflowLimitEntitySupport() {
        return overflowLimitEntitySupport_;
      }
      public Builder setOverflowLimitEntitySupport(boolean value) {
        overflowLimitEntitySupport_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder clearOverflowLimitEntitySupport() {
        overflowLimitEntitySupport_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
      private int createRateLimitPerMinute_ = 0;
      public boolean hasCreateRateLimitPerMinute() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
      }
      public int getCreateRateLimitPerMinute() {
        return createRateLimitPerMinute_;
      }
      public Builder setCreateRateLimitPerMinute(int value) {
        createRateLimitPerMinute_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder clearCreateRateLimitPerMinute() {
        createRateLimitPerMinute_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
    }

    static {
      defaultInstance = new EntityLifecycleConfiguration(true);
      defaultInstance.initFields();
    }
  }

  public interface EntityLifecycleConfigurationsOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    java.util.List<com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration> getConfigurationsList();
    com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration getConfigurations(int index);
    int getConfigurationsCount();
    java.util.List<? extends com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfigurationOrBuilder> getConfigurationsOrBuilderList();
    com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfigurationOrBuilder getConfigurationsOrBuilder(int index);
  }
  /**
   * Protobuf type {@code MetaMetadataModel.EntityLifecycleConfigurations}
   */
  public static final class EntityLifecycleConfigurations extends
      com.google.protobuf.GeneratedMessage implements
      EntityLifecycleConfigurationsOrBuilder {
    // Use EntityLifecycleConfigurations.newBuilder() to construct.
    private EntityLifecycleConfigurations(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private EntityLifecycleConfigurations(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final EntityLifecycleConfigurations defaultInstance;
    public static EntityLifecycleConfigurations getDefaultInstance() {
      return defaultInstance;
    }

    public EntityLifecycleConfigurations getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return MetaMetadataModel.internal_static_MetaMetadataModel_EntityLifecycleConfigurations_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetaMetadataModel.internal_static_MetaMetadataModel_EntityLifecycleConfigurations_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              EntityLifecycleConfigurations.class, EntityLifecycleConfigurations.Builder.class);
    }

    public static final com.google.protobuf.Parser<EntityLifecycleConfigurations> PARSER =
        new com.google.protobuf.AbstractParser<EntityLifecycleConfigurations>() {
      public EntityLifecycleConfigurations parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        Builder builder = newBuilder();
        try {
          builder.mergeFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          throw e.setUnfinishedMessage(builder.buildPartial());
        } catch (java.io.IOException e) {
          throw new com.google.protobuf.InvalidProtocolBufferException(
              e.getMessage()).setUnfinishedMessage(builder.buildPartial());
        }
        return builder.buildPartial();
      }
    };

    @Override
    public com.google.protobuf.Parser<EntityLifecycleConfigurations> getParserForType() {
      return PARSER;
    }

    private java.util.List<com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration> configurations_;
    public java.util.List<com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration> getConfigurationsList() {
      return configurations_;
    }
    public int getConfigurationsCount() {
      return configurations_.size();
    }
    public com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration getConfigurations(int index) {
      return configurations_.get(index);
    }
    public java.util.List<? extends com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfigurationOrBuilder>
        getConfigurationsOrBuilderList() {
      return configurations_;
    }
    public com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfigurationOrBuilder getConfigurationsOrBuilder(int index) {
      return configurations_.get(index);
    }
    private void initFields() {
      configurations_ = java.util.Collections.emptyList();
    }

    public static EntityLifecycleConfigurations parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EntityLifecycleConfigurations parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EntityLifecycleConfigurations parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static EntityLifecycleConfigurations parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static EntityLifecycleConfigurations parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(EntityLifecycleConfigurations prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code MetaMetadataModel.EntityLifecycleConfigurations}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        EntityLifecycleConfigurationsOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetaMetadataModel.internal_static_MetaMetadataModel_EntityLifecycleConfigurations_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetaMetadataModel.internal_static_MetaMetadataModel_EntityLifecycleConfigurations_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                EntityLifecycleConfigurations.class, EntityLifecycleConfigurations.Builder.class);
      }

      private Builder() {
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
      }
      private static Builder create() {
        return new Builder();
      }

      public Builder clear() {
        super.clear();
        if (configurationsBuilder_ != null) {
          configurationsBuilder_.clear();
        }
        configurations_ = java.util.Collections.emptyList();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return MetaMetadataModel.internal_static_MetaMetadataModel_EntityLifecycleConfigurations_descriptor;
      }

      public EntityLifecycleConfigurations getDefaultInstanceForType() {
        return EntityLifecycleConfigurations.getDefaultInstance();
      }

      public EntityLifecycleConfigurations build() {
        EntityLifecycleConfigurations result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public EntityLifecycleConfigurations buildPartial() {
        EntityLifecycleConfigurations result = new EntityLifecycleConfigurations(this);
        result.configurations_ = configurationsBuilder_ == null
            ? java.util.Collections.unmodifiableList(new java.util.ArrayList<com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration>(configurations_))
            : configurationsBuilder_.build();
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof EntityLifecycleConfigurations) {
          return mergeFrom((EntityLifecycleConfigurations) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(EntityLifecycleConfigurations other) {
        if (other == EntityLifecycleConfigurations.getDefaultInstance()) return this;
        if (!other.getConfigurationsList().isEmpty()) {
          addAllConfigurations(other.getConfigurationsList());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private java.util.List<com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration> configurations_ = java.util.Collections.emptyList();
      private void ensureConfigurationsIsMutable() {
        if (!(configurations_ instanceof java.util.ArrayList)) {
          configurations_ = new java.util.ArrayList<com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration>(configurations_);
        }
      }
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration, com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration.Builder, com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfigurationOrBuilder> configurationsBuilder_;
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration, com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration.Builder, com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfigurationOrBuilder>
          getConfigurationsFieldBuilder() {
        if (configurationsBuilder_ == null) {
          configurationsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration, com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration.Builder, com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfigurationOrBuilder>(
                  configurations_, configurations_ instanceof java.util.ArrayList, getParentForChildren(), isClean());
          configurations_ = null;
        }
        return configurationsBuilder_;
      }
      public java.util.List<com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration> getConfigurationsList() {
        return configurationsBuilder_ == null ? java.util.Collections.unmodifiableList(configurations_) : configurationsBuilder_.getMessageList();
      }
      public int getConfigurationsCount() {
        return configurationsBuilder_ == null ? configurations_.size() : configurationsBuilder_.getCount();
      }
      public com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration getConfigurations(int index) {
        return configurationsBuilder_ == null ? configurations_.get(index) : configurationsBuilder_.getMessage(index);
      }
      public Builder setConfigurations(int index, com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (configurationsBuilder_ == null) {
          ensureConfigurationsIsMutable();
          configurations_.set(index, value);
          onChanged();
        } else {
          configurationsBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setConfigurations(int index, com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration.Builder builderForValue) {
        return setConfigurations(index, builderForValue.build());
      }
      public Builder addConfigurations(com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (configurationsBuilder_ == null) {
          ensureConfigurationsIsMutable();
          configurations_.add(value);
          onChanged();
        } else {
          configurationsBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addConfigurations(com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration.Builder builderForValue) {
        return addConfigurations(builderForValue.build());
      }
      public Builder addAllConfigurations(
          java.lang.Iterable<? extends com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration> values) {
        for (com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration value : values) {
          addConfigurations(value);
        }
        return this;
      }
      public Builder clearConfigurations() {
        if (configurationsBuilder_ == null) {
          configurations_ = java.util.Collections.emptyList();
          onChanged();
        } else {
          configurationsBuilder_.clear();
        }
        return this;
      }
      public Builder removeConfigurations(int index) {
        if (configurationsBuilder_ == null) {
          ensureConfigurationsIsMutable();
          configurations_.remove(index);
          onChanged();
        } else {
          configurationsBuilder_.remove(index);
        }
        return this;
      }
      public com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration.Builder getConfigurationsBuilder(int index) {
        return getConfigurationsFieldBuilder().getBuilder(index);
      }
      public com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfigurationOrBuilder getConfigurationsOrBuilder(int index) {
        return configurationsBuilder_ == null ? configurations_.get(index) : configurationsBuilder_.getMessageOrBuilder(index);
      }
      public java.util.List<? extends com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfigurationOrBuilder>
           getConfigurationsOrBuilderList() {
        return configurationsBuilder_ == null ? java.util.Collections.unmodifiableList(configurations_) : configurationsBuilder_.getMessageOrBuilderList();
      }
      public com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration.Builder addConfigurationsBuilder() {
        return getConfigurationsFieldBuilder().addBuilder(com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration.getDefaultInstance());
      }
      public java.util.List<com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel.EntityLifecycleConfiguration.Builder>
           getConfigurationsBuilderList() {
        return getConfigurationsFieldBuilder().getBuilderList();
      }
    }

    static {
      defaultInstance = new EntityLifecycleConfigurations(true);
      defaultInstance.initFields();
    }
  }

  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetaMetadataModel_EntityTypeDTO_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetaMetadataModel_EntityTypeDTO_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetaMetadataModel_EntityLifecycleConfiguration_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetaMetadataModel_EntityLifecycleConfiguration_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetaMetadataModel_EntityLifecycleConfigurations_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetaMetadataModel_EntityLifecycleConfigurations_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\012\023meta-metadata.proto\022\021MetaMetadataModel\032\025" +
      "platform-common.proto\"\035\012\015EntityTypeDTO\022\014\012" +
      "\004name\030\001 \001(\011\"\323\001\012\034EntityLifecycleC" +
      "onfiguration\022\022\012\012entityType\030\001 \001(\011\022" +
      " \012\030softDeleteIntervalMillis\030\002 \001(\003\022 \012" +
      "\030hardDeleteIntervalMillis\030\003 \001(\003\022\025\012\015" +
      "overflowLimit\030\004 \001(\005\022\"\012\032overflowLimitEn" +
      "titySupport\030\005 \001(\010\022 \012\030createRateLimitPer" +
      "Minute\030\006 \001(\005\"h\012\035EntityLifecycleConfigurat" +
      "ions\022G\012\016configurations\030\001 \003(\0132/.MetaMeta" +
      "dataModel.EntityLifecycleConfigurationBG\0122com.appdynamics" +
      ".platform.services.metametadata.dtoB\021MetaMetadataModel"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.appdynamics.platform.services.common.dto.CommonModel.getDescriptor(),
        });
    internal_static_MetaMetadataModel_EntityTypeDTO_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_MetaMetadataModel_EntityTypeDTO_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetaMetadataModel_EntityTypeDTO_descriptor,
        new String[] { "Name", });
    internal_static_MetaMetadataModel_EntityLifecycleConfiguration_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_MetaMetadataModel_EntityLifecycleConfiguration_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetaMetadataModel_EntityLifecycleConfiguration_descriptor,
        new String[] { "EntityType", "SoftDeleteIntervalMillis", "HardDeleteIntervalMillis", "OverflowLimit", "OverflowLimitEntitySupport", "CreateRateLimitPerMinute", });
    internal_static_MetaMetadataModel_EntityLifecycleConfigurations_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_MetaMetadataModel_EntityLifecycleConfigurations_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetaMetadataModel_EntityLifecycleConfigurations_descriptor,
        new String[] { "Configurations", });
  }
}
