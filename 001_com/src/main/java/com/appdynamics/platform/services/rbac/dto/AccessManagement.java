package com.appdynamics.platform.services.rbac.dto;

public final class AccessManagement {
  /**
   * Holds only nested types and static descriptor state, so it is never instantiated.
   */
  private AccessManagement() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  public interface PermissionOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasAction();
    com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action getAction();
    boolean hasEntityType();
    String getEntityType();
    com.google.protobuf.ByteString getEntityTypeBytes();
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasScope();
    String getScope();
    com.google.protobuf.ByteString getScopeBytes();
    boolean hasScopeType();
    com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.ScopeType getScopeType();
  }
  /**
   * Protobuf type {@code AccessManagement.Permission}
   */
  public static final class Permission extends
      com.google.protobuf.GeneratedMessage implements
      PermissionOrBuilder {
    // Use Permission.newBuilder() to construct.
    private Permission(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Permission(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final Permission defaultInstance;
    public static Permission getDefaultInstance() {
      return defaultInstance;
    }

    public Permission getDefaultInstanceForType() {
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
      return AccessManagement.internal_static_AccessManagement_Permission_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AccessManagement.internal_static_AccessManagement_Permission_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Permission.class, Permission.Builder.class);
    }

    public static final com.google.protobuf.Parser<Permission> PARSER =
        new com.google.protobuf.AbstractParser<Permission>() {
      public Permission parsePartialFrom(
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
    public com.google.protobuf.Parser<Permission> getParserForType() {
      return PARSER;
    }

    public enum Action
        implements com.google.protobuf.ProtocolMessageEnum {
      CREATE(0, 0),
      READ(1, 1),
      UPDATE(2, 2),
      DELETE(3, 3);

      public static final int CREATE_VALUE = 0;
      public static final int READ_VALUE = 1;
      public static final int UPDATE_VALUE = 2;
      public static final int DELETE_VALUE = 3;

      public final int getNumber() { return value; }

      public static Action valueOf(int value) {
        switch (value) {
          case 0: return CREATE;
          case 1: return READ;
          case 2: return UPDATE;
          case 3: return DELETE;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<Action>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final com.google.protobuf.Internal.EnumLiteMap<Action>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Action>() {
              public Action findValueByNumber(int number) {
                return Action.valueOf(number);
              }
            };

      public final com.google.protobuf.Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(index);
      }
      public final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptor() {
        return Permission.getDescriptor().getEnumTypes().get(0);
      }

      public static Action valueOf(
          com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new java.lang.IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      private static final Action[] VALUES = values();

      private final int index;
      private final int value;

      private Action(int index, int value) {
        this.index = index;
        this.value = value;
      }
    }

    public enum ScopeType
        implements com.google.protobuf.ProtocolMessageEnum {
      ENTITY(0, 0),
      DBMON(1, 1);

      public static final int ENTITY_VALUE = 0;
      public static final int DBMON_VALUE = 1;

      public final int getNumber() { return value; }

      public static ScopeType valueOf(int value) {
        switch (value) {
          case 0: return ENTITY;
          case 1: return DBMON;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<ScopeType>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final com.google.protobuf.Internal.EnumLiteMap<ScopeType>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<ScopeType>() {
              public ScopeType findValueByNumber(int number) {
                return ScopeType.valueOf(number);
              }
            };

      public final com.google.protobuf.Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(index);
      }
      public final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptor() {
        return Permission.getDescriptor().getEnumTypes().get(1);
      }

      public static ScopeType valueOf(
          com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new java.lang.IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      private static final ScopeType[] VALUES = values();

      private final int index;
      private final int value;

      private ScopeType(int index, int value) {
        this.index = index;
        this.value = value;
      }
    }

    private long bitField0_;
    private com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action action_;
    public boolean hasAction() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action getAction() {
      return action_;
    }
    private String entityType_;
    public boolean hasEntityType() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getEntityType() {
      return entityType_;
    }
    public com.google.protobuf.ByteString getEntityTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(entityType_);
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_;
    public boolean hasObjectReference() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
      return objectReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
      return objectReference_;
    }
    private String scope_;
    public boolean hasScope() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public String getScope() {
      return scope_;
    }
    public com.google.protobuf.ByteString getScopeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(scope_);
    }
    private com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.ScopeType scopeType_;
    public boolean hasScopeType() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.ScopeType getScopeType() {
      return scopeType_;
    }
    private void initFields() {
      action_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action.CREATE;
      entityType_ = "";
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      scope_ = "";
      scopeType_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.ScopeType.ENTITY;
    }

    public static Permission parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Permission parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Permission parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Permission parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Permission parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Permission prototype) {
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
     * Protobuf type {@code AccessManagement.Permission}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        PermissionOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return AccessManagement.internal_static_AccessManagement_Permission_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return AccessManagement.internal_static_AccessManagement_Permission_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Permission.class, Permission.Builder.class);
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
        action_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action.CREATE;
        entityType_ = "";
        if (objectReferenceBuilder_ != null) {
          objectReferenceBuilder_.clear();
        }
        objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        scope_ = "";
        scopeType_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.ScopeType.ENTITY;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return AccessManagement.internal_static_AccessManagement_Permission_descriptor;
      }

      public Permission getDefaultInstanceForType() {
        return Permission.getDefaultInstance();
      }

      public Permission build() {
        Permission result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Permission buildPartial() {
        Permission result = new Permission(this);
        result.action_ = action_;
        result.entityType_ = entityType_;
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.scope_ = scope_;
        result.scopeType_ = scopeType_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Permission) {
          return mergeFrom((Permission) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Permission other) {
        if (other == Permission.getDefaultInstance()) return this;
        if (other.hasAction()) {
          setAction(other.getAction());
        }
        if (other.hasEntityType()) {
          setEntityType(other.getEntityType());
        }
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasScope()) {
          setScope(other.getScope());
        }
        if (other.hasScopeType()) {
          setScopeType(other.getScopeType());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action action_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action.CREATE;
      public boolean hasAction() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action getAction() {
        return action_;
      }
      public Builder setAction(com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action value) {
        if (value == null) {
          throw new NullPointerException();
        }
        action_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder clearAction() {
        action_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action.CREATE;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private String entityType_ = "";
      public boolean hasEntityType() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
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
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setEntityTypeBytes(com.google.protobuf.ByteString value) {
        return setEntityType(value.toStringUtf8());
      }
      public Builder clearEntityType() {
        entityType_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferenceBuilder_;
      public boolean hasObjectReference() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
        return objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.getMessage();
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (objectReferenceBuilder_ == null) {
          objectReference_ = value;
          onChanged();
        } else {
          objectReferenceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setObjectReference(builderForValue.build());
      }
      public Builder mergeObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (objectReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L) && objectReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(objectReference_).mergeFrom(value).buildPartial();
          } else {
            objectReference_ = value;
          }
          onChanged();
        } else {
          objectReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearObjectReference() {
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferenceBuilder() {
        bitField0_ |= 0x0000000000000004L;
        onChanged();
        if (objectReferenceBuilder_ == null) {
          objectReferenceBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>(
                  objectReference_, getParentForChildren(), isClean());
          objectReference_ = null;
        }
        return objectReferenceBuilder_.getBuilder();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
        return objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.getMessageOrBuilder();
      }
      private String scope_ = "";
      public boolean hasScope() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public String getScope() {
        return scope_;
      }
      public com.google.protobuf.ByteString getScopeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(scope_);
      }
      public Builder setScope(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        scope_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder setScopeBytes(com.google.protobuf.ByteString value) {
        return setScope(value.toStringUtf8());
      }
      public Builder clearScope() {
        scope_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
      private com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.ScopeType scopeType_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.ScopeType.ENTITY;
      public boolean hasScopeType() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.ScopeType getScopeType() {
        return scopeType_;
      }
      public Builder setScopeType(com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.ScopeType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        scopeType_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder clearScopeType() {
        scopeType_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.ScopeType.ENTITY;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
    }

    static {
      defaultInstance = new Permission(true);
      defaultInstance.initFields();
    }
  }

  public interface RoleOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasDescription();
    String getDescription();
    com.google.protobuf.ByteString getDescriptionBytes();
    boolean hasReadOnly();
    boolean getReadOnly();
  }
  /**
   * Protobuf type {@code AccessManagement.Role}
   */
  public static final class Role extends
      com.google.protobuf.GeneratedMessage implements
      RoleOrBuilder {
    // Use Role.newBuilder() to construct.
    private Role(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Role(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final Role defaultInstance;
    public static Role getDefaultInstance() {
      return defaultInstance;
    }

    public Role getDefaultInstanceForType() {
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
      return AccessManagement.internal_static_AccessManagement_Role_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AccessManagement.internal_static_AccessManagement_Role_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Role.class, Role.Builder.class);
    }

    public static final com.google.protobuf.Parser<Role> PARSER =
        new com.google.protobuf.AbstractParser<Role>() {
      public Role parsePartialFrom(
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
    public com.google.protobuf.Parser<Role> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_;
    public boolean hasObjectReference() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
      return objectReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
      return objectReference_;
    }
    private String name_;
    public boolean hasName() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    private String description_;
    public boolean hasDescription() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public String getDescription() {
      return description_;
    }
    public com.google.protobuf.ByteString getDescriptionBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(description_);
    }
    private boolean readOnly_;
    public boolean hasReadOnly() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public boolean getReadOnly() {
      return readOnly_;
    }
    private void initFields() {
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      name_ = "";
      description_ = "";
      readOnly_ = false;
    }

    public static Role parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Role parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Role parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Role parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Role parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Role prototype) {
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
     * Protobuf type {@code AccessManagement.Role}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        RoleOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return AccessManagement.internal_static_AccessManagement_Role_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return AccessManagement.internal_static_AccessManagement_Role_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Role.class, Role.Builder.class);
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
        if (objectReferenceBuilder_ != null) {
          objectReferenceBuilder_.clear();
        }
        objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        name_ = "";
        description_ = "";
        readOnly_ = false;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return AccessManagement.internal_static_AccessManagement_Role_descriptor;
      }

      public Role getDefaultInstanceForType() {
        return Role.getDefaultInstance();
      }

      public Role build() {
        Role result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Role buildPartial() {
        Role result = new Role(this);
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.name_ = name_;
        result.description_ = description_;
        result.readOnly_ = readOnly_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Role) {
          return mergeFrom((Role) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Role other) {
        if (other == Role.getDefaultInstance()) return this;
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasDescription()) {
          setDescription(other.getDescription());
        }
        if (other.hasReadOnly()) {
          setReadOnly(other.getReadOnly());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferenceBuilder_;
      public boolean hasObjectReference() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
        return objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.getMessage();
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (objectReferenceBuilder_ == null) {
          objectReference_ = value;
          onChanged();
        } else {
          objectReferenceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setObjectReference(builderForValue.build());
      }
      public Builder mergeObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (objectReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L) && objectReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(objectReference_).mergeFrom(value).buildPartial();
          } else {
            objectReference_ = value;
          }
          onChanged();
        } else {
          objectReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder clearObjectReference() {
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferenceBuilder() {
        bitField0_ |= 0x0000000000000001L;
        onChanged();
        if (objectReferenceBuilder_ == null) {
          objectReferenceBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>(
                  objectReference_, getParentForChildren(), isClean());
          objectReference_ = null;
        }
        return objectReferenceBuilder_.getBuilder();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
        return objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.getMessageOrBuilder();
      }
      private String name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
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
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setNameBytes(com.google.protobuf.ByteString value) {
        return setName(value.toStringUtf8());
      }
      public Builder clearName() {
        name_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private String description_ = "";
      public boolean hasDescription() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public String getDescription() {
        return description_;
      }
      public com.google.protobuf.ByteString getDescriptionBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(description_);
      }
      public Builder setDescription(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        description_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder setDescriptionBytes(com.google.protobuf.ByteString value) {
        return setDescription(value.toStringUtf8());
      }
      public Builder clearDescription() {
        description_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private boolean readOnly_ = false;
      public boolean hasReadOnly() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public boolean getReadOnly() {
        return readOnly_;
      }
      public Builder setReadOnly(boolean value) {
        readOnly_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder clearReadOnly() {
        readOnly_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
    }

    static {
      defaultInstance = new Role(true);
      defaultInstance.initFields();
    }
  }

  public interface RolesOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.Role> getRolesList();
    com.appdynamics.platform.services.rbac.dto.AccessManagement.Role getRoles(int index);
    int getRolesCount();
    java.util.List<? extends com.appdynamics.platform.services.rbac.dto.AccessManagement.RoleOrBuilder> getRolesOrBuilderList();
    com.appdynamics.platform.services.rbac.dto.AccessManagement.RoleOrBuilder getRolesOrBuilder(int index);
  }
  /**
   * Protobuf type {@code AccessManagement.Roles}
   */
  public static final class Roles extends
      com.google.protobuf.GeneratedMessage implements
      RolesOrBuilder {
    // Use Roles.newBuilder() to construct.
    private Roles(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Roles(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final Roles defaultInstance;
    public static Roles getDefaultInstance() {
      return defaultInstance;
    }

    public Roles getDefaultInstanceForType() {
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
      return AccessManagement.internal_static_AccessManagement_Roles_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AccessManagement.internal_static_AccessManagement_Roles_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Roles.class, Roles.Builder.class);
    }

    public static final com.google.protobuf.Parser<Roles> PARSER =
        new com.google.protobuf.AbstractParser<Roles>() {
      public Roles parsePartialFrom(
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
    public com.google.protobuf.Parser<Roles> getParserForType() {
      return PARSER;
    }

    private java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.Role> roles_;
    public java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.Role> getRolesList() {
      return roles_;
    }
    public int getRolesCount() {
      return roles_.size();
    }
    public com.appdynamics.platform.services.rbac.dto.AccessManagement.Role getRoles(int index) {
      return roles_.get(index);
    }
    public java.util.List<? extends com.appdynamics.platform.services.rbac.dto.AccessManagement.RoleOrBuilder>
        getRolesOrBuilderList() {
      return roles_;
    }
    public com.appdynamics.platform.services.rbac.dto.AccessManagement.RoleOrBuilder getRolesOrBuilder(int index) {
      return roles_.get(index);
    }
    private void initFields() {
      roles_ = java.util.Collections.emptyList();
    }

    public static Roles parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Roles parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Roles parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Roles parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Roles parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Roles prototype) {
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
     * Protobuf type {@code AccessManagement.Roles}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        RolesOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return AccessManagement.internal_static_AccessManagement_Roles_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return AccessManagement.internal_static_AccessManagement_Roles_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Roles.class, Roles.Builder.class);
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
        if (rolesBuilder_ != null) {
          rolesBuilder_.clear();
        }
        roles_ = java.util.Collections.emptyList();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return AccessManagement.internal_static_AccessManagement_Roles_descriptor;
      }

      public Roles getDefaultInstanceForType() {
        return Roles.getDefaultInstance();
      }

      public Roles build() {
        Roles result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Roles buildPartial() {
        Roles result = new Roles(this);
        result.roles_ = rolesBuilder_ == null
            ? java.util.Collections.unmodifiableList(new java.util.ArrayList<com.appdynamics.platform.services.rbac.dto.AccessManagement.Role>(roles_))
            : rolesBuilder_.build();
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Roles) {
          return mergeFrom((Roles) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Roles other) {
        if (other == Roles.getDefaultInstance()) return this;
        if (!other.getRolesList().isEmpty()) {
          addAllRoles(other.getRolesList());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.Role> roles_ = java.util.Collections.emptyList();
      private void ensureRolesIsMutable() {
        if (!(roles_ instanceof java.util.ArrayList)) {
          roles_ = new java.util.ArrayList<com.appdynamics.platform.services.rbac.dto.AccessManagement.Role>(roles_);
        }
      }
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.rbac.dto.AccessManagement.Role, com.appdynamics.platform.services.rbac.dto.AccessManagement.Role.Builder, com.appdynamics.platform.services.rbac.dto.AccessManagement.RoleOrBuilder> rolesBuilder_;
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.rbac.dto.AccessManagement.Role, com.appdynamics.platform.services.rbac.dto.AccessManagement.Role.Builder, com.appdynamics.platform.services.rbac.dto.AccessManagement.RoleOrBuilder>
          getRolesFieldBuilder() {
        if (rolesBuilder_ == null) {
          rolesBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              com.appdynamics.platform.services.rbac.dto.AccessManagement.Role, com.appdynamics.platform.services.rbac.dto.AccessManagement.Role.Builder, com.appdynamics.platform.services.rbac.dto.AccessManagement.RoleOrBuilder>(
                  roles_, roles_ instanceof java.util.ArrayList, getParentForChildren(), isClean());
          roles_ = null;
        }
        return rolesBuilder_;
      }
      public java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.Role> getRolesList() {
        return rolesBuilder_ == null ? java.util.Collections.unmodifiableList(roles_) : rolesBuilder_.getMessageList();
      }
      public int getRolesCount() {
        return rolesBuilder_ == null ? roles_.size() : rolesBuilder_.getCount();
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.Role getRoles(int index) {
        return rolesBuilder_ == null ? roles_.get(index) : rolesBuilder_.getMessage(index);
      }
      public Builder setRoles(int index, com.appdynamics.platform.services.rbac.dto.AccessManagement.Role value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (rolesBuilder_ == null) {
          ensureRolesIsMutable();
          roles_.set(index, value);
          onChanged();
        } else {
          rolesBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setRoles(int index, com.appdynamics.platform.services.rbac.dto.AccessManagement.Role.Builder builderForValue) {
        return setRoles(index, builderForValue.build());
      }
      public Builder addRoles(com.appdynamics.platform.services.rbac.dto.AccessManagement.Role value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (rolesBuilder_ == null) {
          ensureRolesIsMutable();
          roles_.add(value);
          onChanged();
        } else {
          rolesBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addRoles(com.appdynamics.platform.services.rbac.dto.AccessManagement.Role.Builder builderForValue) {
        return addRoles(builderForValue.build());
      }
      public Builder addAllRoles(
          java.lang.Iterable<? extends com.appdynamics.platform.services.rbac.dto.AccessManagement.Role> values) {
        for (com.appdynamics.platform.services.rbac.dto.AccessManagement.Role value : values) {
          addRoles(value);
        }
        return this;
      }
      public Builder clearRoles() {
        if (rolesBuilder_ == null) {
          roles_ = java.util.Collections.emptyList();
          onChanged();
        } else {
          rolesBuilder_.clear();
        }
        return this;
      }
      public Builder removeRoles(int index) {
        if (rolesBuilder_ == null) {
          ensureRolesIsMutable();
          roles_.remove(index);
          onChanged();
        } else {
          rolesBuilder_.remove(index);
        }
        return this;
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.Role.Builder getRolesBuilder(int index) {
        return getRolesFieldBuilder().getBuilder(index);
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.RoleOrBuilder getRolesOrBuilder(int index) {
        return rolesBuilder_ == null ? roles_.get(index) : rolesBuilder_.getMessageOrBuilder(index);
      }
      public java.util.List<? extends com.appdynamics.platform.services.rbac.dto.AccessManagement.RoleOrBuilder>
           getRolesOrBuilderList() {
        return rolesBuilder_ == null ? java.util.Collections.unmodifiableList(roles_) : rolesBuilder_.getMessageOrBuilderList();
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.Role.Builder addRolesBuilder() {
        return getRolesFieldBuilder().addBuilder(com.appdynamics.platform.services.rbac.dto.AccessManagement.Role.getDefaultInstance());
      }
      public java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.Role.Builder>
           getRolesBuilderList() {
        return getRolesFieldBuilder().getBuilderList();
      }
    }

    static {
      defaultInstance = new Roles(true);
      defaultInstance.initFields();
    }
  }

  public interface RolePermissionOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasRoleReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getRoleReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getRoleReferenceOrBuilder();
    boolean hasPermission();
    com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission getPermission();
    com.appdynamics.platform.services.rbac.dto.AccessManagement.PermissionOrBuilder getPermissionOrBuilder();
  }
  /**
   * Protobuf type {@code AccessManagement.RolePermission}
   */
  public static final class RolePermission extends
      com.google.protobuf.GeneratedMessage implements
      RolePermissionOrBuilder {
    // Use RolePermission.newBuilder() to construct.
    private RolePermission(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private RolePermission(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final RolePermission defaultInstance;
    public static RolePermission getDefaultInstance() {
      return defaultInstance;
    }

    public RolePermission getDefaultInstanceForType() {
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
      return AccessManagement.internal_static_AccessManagement_RolePermission_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AccessManagement.internal_static_AccessManagement_RolePermission_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RolePermission.class, RolePermission.Builder.class);
    }

    public static final com.google.protobuf.Parser<RolePermission> PARSER =
        new com.google.protobuf.AbstractParser<RolePermission>() {
      public RolePermission parsePartialFrom(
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
    public com.google.protobuf.Parser<RolePermission> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference roleReference_;
    public boolean hasRoleReference() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getRoleReference() {
      return roleReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getRoleReferenceOrBuilder() {
      return roleReference_;
    }
    private com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission permission_;
    public boolean hasPermission() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission getPermission() {
      return permission_;
    }
    public com.appdynamics.platform.services.rbac.dto.AccessManagement.PermissionOrBuilder getPermissionOrBuilder() {
      return permission_;
    }
    private void initFields() {
      roleReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      permission_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.getDefaultInstance();
    }

    public static RolePermission parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RolePermission parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RolePermission parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static RolePermission parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RolePermission parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(RolePermission prototype) {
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
     * Protobuf type {@code AccessManagement.RolePermission}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        RolePermissionOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return AccessManagement.internal_static_AccessManagement_RolePermission_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return AccessManagement.internal_static_AccessManagement_RolePermission_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RolePermission.class, RolePermission.Builder.class);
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
        if (roleReferenceBuilder_ != null) {
          roleReferenceBuilder_.clear();
        }
        roleReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        if (permissionBuilder_ != null) {
          permissionBuilder_.clear();
        }
        permission_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.getDefaultInstance();
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return AccessManagement.internal_static_AccessManagement_RolePermission_descriptor;
      }

      public RolePermission getDefaultInstanceForType() {
        return RolePermission.getDefaultInstance();
      }

      public RolePermission build() {
        RolePermission result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public RolePermission buildPartial() {
        RolePermission result = new RolePermission(this);
        result.roleReference_ = roleReferenceBuilder_ == null ? roleReference_ : roleReferenceBuilder_.build();
        result.permission_ = permissionBuilder_ == null ? permission_ : permissionBuilder_.build();
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof RolePermission) {
          return mergeFrom((RolePermission) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(RolePermission other) {
        if (other == RolePermission.getDefaultInstance()) return this;
        if (other.hasRoleReference()) {
          mergeRoleReference(other.getRoleReference());
        }
        if (other.hasPermission()) {
          mergePermission(other.getPermission());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference roleReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> roleReferenceBuilder_;
      public boolean hasRoleReference() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getRoleReference() {
        return roleReferenceBuilder_ == null ? roleReference_ : roleReferenceBuilder_.getMessage();
      }
      public Builder setRoleReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (roleReferenceBuilder_ == null) {
          roleReference_ = value;
          onChanged();
        } else {
          roleReferenceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setRoleReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setRoleReference(builderForValue.build());
      }
      public Builder mergeRoleReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (roleReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L) && roleReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            roleReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(roleReference_).mergeFrom(value).buildPartial();
          } else {
            roleReference_ = value;
          }
          onChanged();
        } else {
          roleReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder clearRoleReference() {
        if (roleReferenceBuilder_ == null) {
          roleReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          roleReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getRoleReferenceBuilder() {
        bitField0_ |= 0x0000000000000001L;
        onChanged();
        if (roleReferenceBuilder_ == null) {
          roleReferenceBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>(
                  roleReference_, getParentForChildren(), isClean());
          roleReference_ = null;
        }
        return roleReferenceBuilder_.getBuilder();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getRoleReferenceOrBuilder() {
        return roleReferenceBuilder_ == null ? roleReference_ : roleReferenceBuilder_.getMessageOrBuilder();
      }
      private com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission permission_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission, com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Builder, com.appdynamics.platform.services.rbac.dto.AccessManagement.PermissionOrBuilder> permissionBuilder_;
      public boolean hasPermission() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission getPermission() {
        return permissionBuilder_ == null ? permission_ : permissionBuilder_.getMessage();
      }
      public Builder setPermission(com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (permissionBuilder_ == null) {
          permission_ = value;
          onChanged();
        } else {
          permissionBuilder_.setMessage(value);
        }
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setPermission(com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Builder builderForValue) {
        return setPermission(builderForValue.build());
      }
      public Builder mergePermission(com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission value) {
        if (permissionBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L) && permission_ != com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.getDefaultInstance()) {
            permission_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.newBuilder(permission_).mergeFrom(value).buildPartial();
          } else {
            permission_ = value;
          }
          onChanged();
        } else {
          permissionBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder clearPermission() {
        if (permissionBuilder_ == null) {
          permission_ = com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.getDefaultInstance();
          onChanged();
        } else {
          permissionBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Builder getPermissionBuilder() {
        bitField0_ |= 0x0000000000000002L;
        onChanged();
        if (permissionBuilder_ == null) {
          permissionBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission, com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Builder, com.appdynamics.platform.services.rbac.dto.AccessManagement.PermissionOrBuilder>(
                  permission_, getParentForChildren(), isClean());
          permission_ = null;
        }
        return permissionBuilder_.getBuilder();
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.PermissionOrBuilder getPermissionOrBuilder() {
        return permissionBuilder_ == null ? permission_ : permissionBuilder_.getMessageOrBuilder();
      }
    }

    static {
      defaultInstance = new RolePermission(true);
      defaultInstance.initFields();
    }
  }

  public interface RolePermissionsOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission> getRolePermissionsList();
    com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission getRolePermissions(int index);
    int getRolePermissionsCount();
    java.util.List<? extends com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissionOrBuilder> getRolePermissionsOrBuilderList();
    com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissionOrBuilder getRolePermissionsOrBuilder(int index);
  }
  /**
   * Protobuf type {@code AccessManagement.RolePermissions}
   */
  public static final class RolePermissions extends
      com.google.protobuf.GeneratedMessage implements
      RolePermissionsOrBuilder {
    // Use RolePermissions.newBuilder() to construct.
    private RolePermissions(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private RolePermissions(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final RolePermissions defaultInstance;
    public static RolePermissions getDefaultInstance() {
      return defaultInstance;
    }

    public RolePermissions getDefaultInstanceForType() {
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
      return AccessManagement.internal_static_AccessManagement_RolePermissions_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AccessManagement.internal_static_AccessManagement_RolePermissions_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RolePermissions.class, RolePermissions.Builder.class);
    }

    public static final com.google.protobuf.Parser<RolePermissions> PARSER =
        new com.google.protobuf.AbstractParser<RolePermissions>() {
      public RolePermissions parsePartialFrom(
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
    public com.google.protobuf.Parser<RolePermissions> getParserForType() {
      return PARSER;
    }

    private java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission> rolePermissions_;
    public java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission> getRolePermissionsList() {
      return rolePermissions_;
    }
    public int getRolePermissionsCount() {
      return rolePermissions_.size();
    }
    public com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission getRolePermissions(int index) {
      return rolePermissions_.get(index);
    }
    public java.util.List<? extends com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissionOrBuilder>
        getRolePermissionsOrBuilderList() {
      return rolePermissions_;
    }
    public com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissionOrBuilder getRolePermissionsOrBuilder(int index) {
      return rolePermissions_.get(index);
    }
    private void initFields() {
      rolePermissions_ = java.util.Collections.emptyList();
    }

    public static RolePermissions parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RolePermissions parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RolePermissions parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static RolePermissions parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RolePermissions parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(RolePermissions prototype) {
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
     * Protobuf type {@code AccessManagement.RolePermissions}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        RolePermissionsOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return AccessManagement.internal_static_AccessManagement_RolePermissions_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return AccessManagement.internal_static_AccessManagement_RolePermissions_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RolePermissions.class, RolePermissions.Builder.class);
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
        if (rolePermissionsBuilder_ != null) {
          rolePermissionsBuilder_.clear();
        }
        rolePermissions_ = java.util.Collections.emptyList();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return AccessManagement.internal_static_AccessManagement_RolePermissions_descriptor;
      }

      public RolePermissions getDefaultInstanceForType() {
        return RolePermissions.getDefaultInstance();
      }

      public RolePermissions build() {
        RolePermissions result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public RolePermissions buildPartial() {
        RolePermissions result = new RolePermissions(this);
        result.rolePermissions_ = rolePermissionsBuilder_ == null
            ? java.util.Collections.unmodifiableList(new java.util.ArrayList<com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission>(rolePermissions_))
            : rolePermissionsBuilder_.build();
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof RolePermissions) {
          return mergeFrom((RolePermissions) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(RolePermissions other) {
        if (other == RolePermissions.getDefaultInstance()) return this;
        if (!other.getRolePermissionsList().isEmpty()) {
          addAllRolePermissions(other.getRolePermissionsList());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission> rolePermissions_ = java.util.Collections.emptyList();
      private void ensureRolePermissionsIsMutable() {
        if (!(rolePermissions_ instanceof java.util.ArrayList)) {
          rolePermissions_ = new java.util.ArrayList<com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission>(rolePermissions_);
        }
      }
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission, com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission.Builder, com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissionOrBuilder> rolePermissionsBuilder_;
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission, com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission.Builder, com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissionOrBuilder>
          getRolePermissionsFieldBuilder() {
        if (rolePermissionsBuilder_ == null) {
          rolePermissionsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission, com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission.Builder, com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissionOrBuilder>(
                  rolePermissions_, rolePermissions_ instanceof java.util.ArrayList, getParentForChildren(), isClean());
          rolePermissions_ = null;
        }
        return rolePermissionsBuilder_;
      }
      public java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission> getRolePermissionsList() {
        return rolePermissionsBuilder_ == null ? java.util.Collections.unmodifiableList(rolePermissions_) : rolePermissionsBuilder_.getMessageList();
      }
      public int getRolePermissionsCount() {
        return rolePermissionsBuilder_ == null ? rolePermissions_.size() : rolePermissionsBuilder_.getCount();
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission getRolePermissions(int index) {
        return rolePermissionsBuilder_ == null ? rolePermissions_.get(index) : rolePermissionsBuilder_.getMessage(index);
      }
      public Builder setRolePermissions(int index, com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (rolePermissionsBuilder_ == null) {
          ensureRolePermissionsIsMutable();
          rolePermissions_.set(index, value);
          onChanged();
        } else {
          rolePermissionsBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setRolePermissions(int index, com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission.Builder builderForValue) {
        return setRolePermissions(index, builderForValue.build());
      }
      public Builder addRolePermissions(com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (rolePermissionsBuilder_ == null) {
          ensureRolePermissionsIsMutable();
          rolePermissions_.add(value);
          onChanged();
        } else {
          rolePermissionsBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addRolePermissions(com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission.Builder builderForValue) {
        return addRolePermissions(builderForValue.build());
      }
      public Builder addAllRolePermissions(
          java.lang.Iterable<? extends com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission> values) {
        for (com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission value : values) {
          addRolePermissions(value);
        }
        return this;
      }
      public Builder clearRolePermissions() {
        if (rolePermissionsBuilder_ == null) {
          rolePermissions_ = java.util.Collections.emptyList();
          onChanged();
        } else {
          rolePermissionsBuilder_.clear();
        }
        return this;
      }
      public Builder removeRolePermissions(int index) {
        if (rolePermissionsBuilder_ == null) {
          ensureRolePermissionsIsMutable();
          rolePermissions_.remove(index);
          onChanged();
        } else {
          rolePermissionsBuilder_.remove(index);
        }
        return this;
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission.Builder getRolePermissionsBuilder(int index) {
        return getRolePermissionsFieldBuilder().getBuilder(index);
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissionOrBuilder getRolePermissionsOrBuilder(int index) {
        return rolePermissionsBuilder_ == null ? rolePermissions_.get(index) : rolePermissionsBuilder_.getMessageOrBuilder(index);
      }
      public java.util.List<? extends com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermissionOrBuilder>
           getRolePermissionsOrBuilderList() {
        return rolePermissionsBuilder_ == null ? java.util.Collections.unmodifiableList(rolePermissions_) : rolePermissionsBuilder_.getMessageOrBuilderList();
      }
      public com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission.Builder addRolePermissionsBuilder() {
        return getRolePermissionsFieldBuilder().addBuilder(com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission.getDefaultInstance());
      }
      public java.util.List<com.appdynamics.platform.services.rbac.dto.AccessManagement.RolePermission.Builder>
           getRolePermissionsBuilderList() {
        return getRolePermissionsFieldBuilder().getBuilderList();
      }
    }

    static {
      defaultInstance = new RolePermissions(true);
      defaultInstance.initFields();
    }
  }

  public interface EntityActionPermissionOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasEntityType();
    String getEntityType();
    com.google.protobuf.ByteString getEntityTypeBytes();
    boolean hasAllowAll();
    boolean getAllowAll();
    java.util.List<String> getAllowedIdList();
    String getAllowedId(int index);
    int getAllowedIdCount();
    com.google.protobuf.ByteString getAllowedIdBytes(int index);
    java.util.List<String> getDeniedIdList();
    String getDeniedId(int index);
    int getDeniedIdCount();
    com.google.protobuf.ByteString getDeniedIdBytes(int index);
  }
  /**
   * Protobuf type {@code AccessManagement.EntityActionPermission}
   */
  public static final class EntityActionPermission extends
      com.google.protobuf.GeneratedMessage implements
      EntityActionPermissionOrBuilder {
    // Use EntityActionPermission.newBuilder() to construct.
    private EntityActionPermission(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private EntityActionPermission(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final EntityActionPermission defaultInstance;
    public static EntityActionPermission getDefaultInstance() {
      return defaultInstance;
    }

    public EntityActionPermission getDefaultInstanceForType() {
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
      return AccessManagement.internal_static_AccessManagement_EntityActionPermission_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return AccessManagement.internal_static_AccessManagement_EntityActionPermission_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              EntityActionPermission.class, EntityActionPermission.Builder.class);
    }

    public static final com.google.protobuf.Parser<EntityActionPermission> PARSER =
        new com.google.protobuf.AbstractParser<EntityActionPermission>() {
      public EntityActionPermission parsePartialFrom(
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
    public com.google.protobuf.Parser<EntityActionPermission> getParserForType() {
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
    private boolean allowAll_;
    public boolean hasAllowAll() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public boolean getAllowAll() {
      return allowAll_;
    }
    private java.util.List<String> allowedId_;
    public java.util.List<String> getAllowedIdList() {
      return allowedId_;
    }
    public int getAllowedIdCount() {
      return allowedId_.size();
    }
    public String getAllowedId(int index) {
      return allowedId_.get(index);
    }
    public com.google.protobuf.ByteString getAllowedIdBytes(int index) {
      return com.google.protobuf.ByteString.copyFromUtf8(allowedId_.get(index));
    }
    private java.util.List<String> deniedId_;
    public java.util.List<String> getDeniedIdList() {
      return deniedId_;
    }
    public int getDeniedIdCount() {
      return deniedId_.size();
    }
    public String getDeniedId(int index) {
      return deniedId_.get(index);
    }
    public com.google.protobuf.ByteString getDeniedIdBytes(int index) {
      return com.google.protobuf.ByteString.copyFromUtf8(deniedId_.get(index));
    }
    private void initFields() {
      entityType_ = "";
      allowAll_ = false;
      allowedId_ = java.util.Collections.emptyList();
      deniedId_ = java.util.Collections.emptyList();
    }

    public static EntityActionPermission parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EntityActionPermission parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static EntityActionPermission parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static EntityActionPermission parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static EntityActionPermission parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(EntityActionPermission prototype) {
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
     * Protobuf type {@code AccessManagement.EntityActionPermission}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        EntityActionPermissionOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return AccessManagement.internal_static_AccessManagement_EntityActionPermission_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return AccessManagement.internal_static_AccessManagement_EntityActionPermission_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                EntityActionPermission.class, EntityActionPermission.Builder.class);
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
        allowAll_ = false;
        allowedId_ = java.util.Collections.emptyList();
        deniedId_ = java.util.Collections.emptyList();
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return AccessManagement.internal_static_AccessManagement_EntityActionPermission_descriptor;
      }

      public EntityActionPermission getDefaultInstanceForType() {
        return EntityActionPermission.getDefaultInstance();
      }

      public EntityActionPermission build() {
        EntityActionPermission result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public EntityActionPermission buildPartial() {
        EntityActionPermission result = new EntityActionPermission(this);
        result.entityType_ = entityType_;
        result.allowAll_ = allowAll_;
        result.allowedId_ = java.util.Collections.unmodifiableList(new java.util.ArrayList<String>(allowedId_));
        result.deniedId_ = java.util.Collections.unmodifiableList(new java.util.ArrayList<String>(deniedId_));
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof EntityActionPermission) {
          return mergeFrom((EntityActionPermission) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(EntityActionPermission other) {
        if (other == EntityActionPermission.getDefaultInstance()) return this;
        if (other.hasEntityType()) {
          setEntityType(other.getEntityType());
        }
        if (other.hasAllowAll()) {
          setAllowAll(other.getAllowAll());
        }
        if (!other.getAllowedIdList().isEmpty()) {
          addAllAllowedId(other.getAllowedIdList());
        }
        if (!other.getDeniedIdList().isEmpty()) {
          addAllDeniedId(other.getDeniedIdList());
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
      private boolean allowAll_ = false;
      public boolean hasAllowAll() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public boolean getAllowAll() {
        return allowAll_;
      }
      public Builder setAllowAll(boolean value) {
        allowAll_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder clearAllowAll() {
        allowAll_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private java.util.List<String> allowedId_ = java.util.Collections.emptyList();
      private void ensureAllowedIdIsMutable() {
        if (!(allowedId_ instanceof java.util.ArrayList)) {
          allowedId_ = new java.util.ArrayList<String>(allowedId_);
        }
      }
      public java.util.List<String> getAllowedIdList() {
        return java.util.Collections.unmodifiableList(allowedId_);
      }
      public int getAllowedIdCount() {
        return allowedId_.size();
      }
      public String getAllowedId(int index) {
        return allowedId_.get(index);
      }
      public com.google.protobuf.ByteString getAllowedIdBytes(int index) {
        return com.google.protobuf.ByteString.copyFromUtf8(allowedId_.get(index));
      }
      public Builder setAllowedId(
          int index, String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureAllowedIdIsMutable();
        allowedId_.set(index, value);
        onChanged();
        return this;
      }
      public Builder addAllowedId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureAllowedIdIsMutable();
        allowedId_.add(value);
        onChanged();
        return this;
      }
      public Builder addAllAllowedId(
          java.lang.Iterable<? extends String> values) {
        for (String value : values) {
          addAllowedId(value);
        }
        return this;
      }
      public Builder clearAllowedId() {
        allowedId_ = java.util.Collections.emptyList();
        onChanged();
        return this;
      }
      private java.util.List<String> deniedId_ = java.util.Collections.emptyList();
      private void ensureDeniedIdIsMutable() {
        if (!(deniedId_ instanceof java.util.ArrayList)) {
          deniedId_ = new java.util.ArrayList<String>(deniedId_);
        }
      }
      public java.util.List<String> getDeniedIdList() {
        return java.util.Collections.unmodifiableList(deniedId_);
      }
      public int getDeniedIdCount() {
        return deniedId_.size();
      }
      public String getDeniedId(int index) {
        return deniedId_.get(index);
      }
      public com.google.protobuf.ByteString getDeniedIdBytes(int index) {
        return com.google.protobuf.ByteString.copyFromUtf8(deniedId_.get(index));
      }
      public Builder setDeniedId(
          int index, String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeniedIdIsMutable();
        deniedId_.set(index, value);
        onChanged();
        return this;
      }
      public Builder addDeniedId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureDeniedIdIsMutable();
        deniedId_.add(value);
        onChanged();
        return this;
      }
      public Builder addAllDeniedId(
          java.lang.Iterable<? extends String> values) {
        for (String value : values) {
          addDeniedId(value);
        }
        return this;
      }
      public Builder clearDeniedId() {
        deniedId_ = java.util.Collections.emptyList();
        onChanged();
        return this;
      }
    }

    static {
      defaultInstance = new EntityActionPermission(true);
      defaultInstance.initFields();
    }
  }

  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_AccessManagement_Permission_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_AccessManagement_Permission_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_AccessManagement_Role_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_AccessManagement_Role_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_AccessManagement_Roles_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_AccessManagement_Roles_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_AccessManagement_RolePermission_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_AccessManagement_RolePermission_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_AccessManagement_RolePermissions_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_AccessManagement_RolePermissions_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_AccessManagement_EntityActionPermission_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_AccessManagement_EntityActionPermission_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\012\027access-management.proto\022\020AccessManagement\032\025" +
      "platform-common.proto\"\262\002\012\012Permission\0223\012\006" +
      "action\030\001 \001(\0162#.AccessManagement.Permission.Actio" +
      "n\022\022\012\012entityType\030\002 \001(\011\0225\012\017ob" +
      "jectReference\030\003 \001(\0132\034.CommonModel.ObjectRefer" +
      "ence\022\015\012\005scope\030\004 \001(\011\0229\012\011scop" +
      "eType\030\005 \001(\0162&.AccessManagement.Permission.ScopeT" +
      "ype\"6\012\006Action\022\012\012\006CREATE\020\000\022\010\012" +
      "\004READ\020\001\022\012\012\006UPDATE\020\002\022\012\012\006" +
      "DELETE\020\003\"\"\012\011ScopeType\022\012\012\006ENTITY\020" +
      "\000\022\011\012\005DBMON\020\001\"r\012\004Role\0225\012\017" +
      "objectReference\030\001 \001(\0132\034.CommonModel.ObjectRef" +
      "erence\022\014\012\004name\030\002 \001(\011\022\023\012\013" +
      "description\030\003 \001(\011\022\020\012\010readOnly\030\004" +
      " \001(\010\".\012\005Roles\022%\012\005roles\030\001 \003(\013" +
      "2\026.AccessManagement.Role\"w\012\016RolePermission\0223\012" +
      "\015roleReference\030\001 \001(\0132\034.CommonModel.ObjectR" +
      "eference\0220\012\012permission\030\002 \001(\0132\034.Acces" +
      "sManagement.Permission\"L\012\017RolePermissions\0229\012\017" +
      "rolePermissions\030\001 \003(\0132 .AccessManagement.RolePer" +
      "mission\"c\012\026EntityActionPermission\022\022\012\012enti" +
      "tyType\030\001 \001(\011\022\020\012\010allowAll\030\002 \001" +
      "(\010\022\021\012\011allowedId\030\003 \003(\011\022\020\012" +
      "\010deniedId\030\004 \003(\011B>\012*com.appdynamics.platfor" +
      "m.services.rbac.dtoB\020AccessManagement"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.appdynamics.platform.services.common.dto.CommonModel.getDescriptor(),
        });
    internal_static_AccessManagement_Permission_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_AccessManagement_Permission_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_AccessManagement_Permission_descriptor,
        new String[] { "Action", "EntityType", "ObjectReference", "Scope", "ScopeType", });
    internal_static_AccessManagement_Role_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_AccessManagement_Role_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_AccessManagement_Role_descriptor,
        new String[] { "ObjectReference", "Name", "Description", "ReadOnly", });
    internal_static_AccessManagement_Roles_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_AccessManagement_Roles_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_AccessManagement_Roles_descriptor,
        new String[] { "Roles", });
    internal_static_AccessManagement_RolePermission_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_AccessManagement_RolePermission_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_AccessManagement_RolePermission_descriptor,
        new String[] { "RoleReference", "Permission", });
    internal_static_AccessManagement_RolePermissions_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_AccessManagement_RolePermissions_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_AccessManagement_RolePermissions_descriptor,
        new String[] { "RolePermissions", });
    internal_static_AccessManagement_EntityActionPermission_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_AccessManagement_EntityActionPermission_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_AccessManagement_EntityActionPermission_descriptor,
        new String[] { "EntityType", "AllowAll", "AllowedId", "DeniedId", });
  }
}
