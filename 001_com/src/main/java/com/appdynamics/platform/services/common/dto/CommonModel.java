package com.appdynamics.platform.services.common.dto;

public final class CommonModel {
  /**
   * Holds only nested types and static descriptor state, so it is never instantiated.
   */
  private CommonModel() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  public enum TagType
      implements com.google.protobuf.ProtocolMessageEnum {
    HIDDEN(0, 0),
    SYSTEM_DEFINED(1, 1),
    DISCOVERED(2, 2),
    USER_DEFINED(3, 3);

    public static final int HIDDEN_VALUE = 0;
    public static final int SYSTEM_DEFINED_VALUE = 1;
    public static final int DISCOVERED_VALUE = 2;
    public static final int USER_DEFINED_VALUE = 3;

    public final int getNumber() { return value; }

    public static TagType valueOf(int value) {
      switch (value) {
        case 0: return HIDDEN;
        case 1: return SYSTEM_DEFINED;
        case 2: return DISCOVERED;
        case 3: return USER_DEFINED;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<TagType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<TagType>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<TagType>() {
            public TagType findValueByNumber(int number) {
              return TagType.valueOf(number);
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
      return CommonModel.getDescriptor().getEnumTypes().get(0);
    }

    public static TagType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private static final TagType[] VALUES = values();

    private final int index;
    private final int value;

    private TagType(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  public interface ObjectReferenceOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasId();
    String getId();
    com.google.protobuf.ByteString getIdBytes();
    boolean hasType();
    String getType();
    com.google.protobuf.ByteString getTypeBytes();
    boolean hasAccountId();
    String getAccountId();
    com.google.protobuf.ByteString getAccountIdBytes();
    boolean hasVersion();
    long getVersion();
  }
  /**
   * Protobuf type {@code CommonModel.ObjectReference}
   */
  public static final class ObjectReference extends
      com.google.protobuf.GeneratedMessage implements
      ObjectReferenceOrBuilder {
    // Use ObjectReference.newBuilder() to construct.
    private ObjectReference(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private ObjectReference(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final ObjectReference defaultInstance;
    public static ObjectReference getDefaultInstance() {
      return defaultInstance;
    }

    public ObjectReference getDefaultInstanceForType() {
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
      return CommonModel.internal_static_CommonModel_ObjectReference_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return CommonModel.internal_static_CommonModel_ObjectReference_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ObjectReference.class, ObjectReference.Builder.class);
    }

    public static final com.google.protobuf.Parser<ObjectReference> PARSER =
        new com.google.protobuf.AbstractParser<ObjectReference>() {
      public ObjectReference parsePartialFrom(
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
    public com.google.protobuf.Parser<ObjectReference> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private String id_;
    public boolean hasId() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getId() {
      return id_;
    }
    public com.google.protobuf.ByteString getIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(id_);
    }
    private String type_;
    public boolean hasType() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getType() {
      return type_;
    }
    public com.google.protobuf.ByteString getTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(type_);
    }
    private String accountId_;
    public boolean hasAccountId() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public String getAccountId() {
      return accountId_;
    }
    public com.google.protobuf.ByteString getAccountIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accountId_);
    }
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public long getVersion() {
      return version_;
    }
    private void initFields() {
      id_ = "";
      type_ = "";
      accountId_ = "";
      version_ = 0L;
    }

    public static ObjectReference parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectReference parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectReference parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ObjectReference parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ObjectReference parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(ObjectReference prototype) {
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
     * Protobuf type {@code CommonModel.ObjectReference}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        ObjectReferenceOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return CommonModel.internal_static_CommonModel_ObjectReference_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return CommonModel.internal_static_CommonModel_ObjectReference_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ObjectReference.class, ObjectReference.Builder.class);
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
        id_ = "";
        type_ = "";
        accountId_ = "";
        version_ = 0L;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return CommonModel.internal_static_CommonModel_ObjectReference_descriptor;
      }

      public ObjectReference getDefaultInstanceForType() {
        return ObjectReference.getDefaultInstance();
      }

      public ObjectReference build() {
        ObjectReference result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public ObjectReference buildPartial() {
        ObjectReference result = new ObjectReference(this);
        result.id_ = id_;
        result.type_ = type_;
        result.accountId_ = accountId_;
        result.version_ = version_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof ObjectReference) {
          return mergeFrom((ObjectReference) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ObjectReference other) {
        if (other == ObjectReference.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasAccountId()) {
          setAccountId(other.getAccountId());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private String id_ = "";
      public boolean hasId() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public String getId() {
        return id_;
      }
      public com.google.protobuf.ByteString getIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(id_);
      }
      public Builder setId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        id_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setIdBytes(com.google.protobuf.ByteString value) {
        return setId(value.toStringUtf8());
      }
      public Builder clearId() {
        id_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private String type_ = "";
      public boolean hasType() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getType() {
        return type_;
      }
      public com.google.protobuf.ByteString getTypeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(type_);
      }
      public Builder setType(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setTypeBytes(com.google.protobuf.ByteString value) {
        return setType(value.toStringUtf8());
      }
      public Builder clearType() {
        type_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private String accountId_ = "";
      public boolean hasAccountId() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public String getAccountId() {
        return accountId_;
      }
      public com.google.protobuf.ByteString getAccountIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(accountId_);
      }
      public Builder setAccountId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        accountId_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder setAccountIdBytes(com.google.protobuf.ByteString value) {
        return setAccountId(value.toStringUtf8());
      }
      public Builder clearAccountId() {
        accountId_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private long version_ = 0L;
      public boolean hasVersion() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public long getVersion() {
        return version_;
      }
      public Builder setVersion(long value) {
        version_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder clearVersion() {
        version_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
    }

    static {
      defaultInstance = new ObjectReference(true);
      defaultInstance.initFields();
    }
  }

  public interface ObjectReferenceArrayOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> getObjectReferencesList();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReferences(int index);
    int getObjectReferencesCount();
    java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> getObjectReferencesOrBuilderList();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferencesOrBuilder(int index);
  }
  /**
   * Protobuf type {@code CommonModel.ObjectReferenceArray}
   */
  public static final class ObjectReferenceArray extends
      com.google.protobuf.GeneratedMessage implements
      ObjectReferenceArrayOrBuilder {
    // Use ObjectReferenceArray.newBuilder() to construct.
    private ObjectReferenceArray(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private ObjectReferenceArray(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final ObjectReferenceArray defaultInstance;
    public static ObjectReferenceArray getDefaultInstance() {
      return defaultInstance;
    }

    public ObjectReferenceArray getDefaultInstanceForType() {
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
      return CommonModel.internal_static_CommonModel_ObjectReferenceArray_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return CommonModel.internal_static_CommonModel_ObjectReferenceArray_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ObjectReferenceArray.class, ObjectReferenceArray.Builder.class);
    }

    public static final com.google.protobuf.Parser<ObjectReferenceArray> PARSER =
        new com.google.protobuf.AbstractParser<ObjectReferenceArray>() {
      public ObjectReferenceArray parsePartialFrom(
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
    public com.google.protobuf.Parser<ObjectReferenceArray> getParserForType() {
      return PARSER;
    }

    private java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> objectReferences_;
    public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> getObjectReferencesList() {
      return objectReferences_;
    }
    public int getObjectReferencesCount() {
      return objectReferences_.size();
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReferences(int index) {
      return objectReferences_.get(index);
    }
    public java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>
        getObjectReferencesOrBuilderList() {
      return objectReferences_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferencesOrBuilder(int index) {
      return objectReferences_.get(index);
    }
    private void initFields() {
      objectReferences_ = java.util.Collections.emptyList();
    }

    public static ObjectReferenceArray parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectReferenceArray parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectReferenceArray parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ObjectReferenceArray parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ObjectReferenceArray parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(ObjectReferenceArray prototype) {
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
     * Protobuf type {@code CommonModel.ObjectReferenceArray}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        ObjectReferenceArrayOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return CommonModel.internal_static_CommonModel_ObjectReferenceArray_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return CommonModel.internal_static_CommonModel_ObjectReferenceArray_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ObjectReferenceArray.class, ObjectReferenceArray.Builder.class);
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
        if (objectReferencesBuilder_ != null) {
          objectReferencesBuilder_.clear();
        }
        objectReferences_ = java.util.Collections.emptyList();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return CommonModel.internal_static_CommonModel_ObjectReferenceArray_descriptor;
      }

      public ObjectReferenceArray getDefaultInstanceForType() {
        return ObjectReferenceArray.getDefaultInstance();
      }

      public ObjectReferenceArray build() {
        ObjectReferenceArray result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public ObjectReferenceArray buildPartial() {
        ObjectReferenceArray result = new ObjectReferenceArray(this);
        result.objectReferences_ = objectReferencesBuilder_ == null
            ? java.util.Collections.unmodifiableList(new java.util.ArrayList<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference>(objectReferences_))
            : objectReferencesBuilder_.build();
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof ObjectReferenceArray) {
          return mergeFrom((ObjectReferenceArray) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ObjectReferenceArray other) {
        if (other == ObjectReferenceArray.getDefaultInstance()) return this;
        if (!other.getObjectReferencesList().isEmpty()) {
          addAllObjectReferences(other.getObjectReferencesList());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> objectReferences_ = java.util.Collections.emptyList();
      private void ensureObjectReferencesIsMutable() {
        if (!(objectReferences_ instanceof java.util.ArrayList)) {
          objectReferences_ = new java.util.ArrayList<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference>(objectReferences_);
        }
      }
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferencesBuilder_;
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>
          getObjectReferencesFieldBuilder() {
        if (objectReferencesBuilder_ == null) {
          objectReferencesBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>(
                  objectReferences_, objectReferences_ instanceof java.util.ArrayList, getParentForChildren(), isClean());
          objectReferences_ = null;
        }
        return objectReferencesBuilder_;
      }
      public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> getObjectReferencesList() {
        return objectReferencesBuilder_ == null ? java.util.Collections.unmodifiableList(objectReferences_) : objectReferencesBuilder_.getMessageList();
      }
      public int getObjectReferencesCount() {
        return objectReferencesBuilder_ == null ? objectReferences_.size() : objectReferencesBuilder_.getCount();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReferences(int index) {
        return objectReferencesBuilder_ == null ? objectReferences_.get(index) : objectReferencesBuilder_.getMessage(index);
      }
      public Builder setObjectReferences(int index, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (objectReferencesBuilder_ == null) {
          ensureObjectReferencesIsMutable();
          objectReferences_.set(index, value);
          onChanged();
        } else {
          objectReferencesBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setObjectReferences(int index, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setObjectReferences(index, builderForValue.build());
      }
      public Builder addObjectReferences(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (objectReferencesBuilder_ == null) {
          ensureObjectReferencesIsMutable();
          objectReferences_.add(value);
          onChanged();
        } else {
          objectReferencesBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addObjectReferences(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return addObjectReferences(builderForValue.build());
      }
      public Builder addAllObjectReferences(
          java.lang.Iterable<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> values) {
        for (com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value : values) {
          addObjectReferences(value);
        }
        return this;
      }
      public Builder clearObjectReferences() {
        if (objectReferencesBuilder_ == null) {
          objectReferences_ = java.util.Collections.emptyList();
          onChanged();
        } else {
          objectReferencesBuilder_.clear();
        }
        return this;
      }
      public Builder removeObjectReferences(int index) {
        if (objectReferencesBuilder_ == null) {
          ensureObjectReferencesIsMutable();
          objectReferences_.remove(index);
          onChanged();
        } else {
          objectReferencesBuilder_.remove(index);
        }
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferencesBuilder(int index) {
        return getObjectReferencesFieldBuilder().getBuilder(index);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferencesOrBuilder(int index) {
        return objectReferencesBuilder_ == null ? objectReferences_.get(index) : objectReferencesBuilder_.getMessageOrBuilder(index);
      }
      public java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>
           getObjectReferencesOrBuilderList() {
        return objectReferencesBuilder_ == null ? java.util.Collections.unmodifiableList(objectReferences_) : objectReferencesBuilder_.getMessageOrBuilderList();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder addObjectReferencesBuilder() {
        return getObjectReferencesFieldBuilder().addBuilder(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance());
      }
      public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder>
           getObjectReferencesBuilderList() {
        return getObjectReferencesFieldBuilder().getBuilderList();
      }
    }

    static {
      defaultInstance = new ObjectReferenceArray(true);
      defaultInstance.initFields();
    }
  }

  public interface TagOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasValue();
    String getValue();
    com.google.protobuf.ByteString getValueBytes();
    boolean hasTagType();
    com.appdynamics.platform.services.common.dto.CommonModel.TagType getTagType();
    boolean hasType();
    String getType();
    com.google.protobuf.ByteString getTypeBytes();
  }
  /**
   * Protobuf type {@code CommonModel.Tag}
   */
  public static final class Tag extends
      com.google.protobuf.GeneratedMessage implements
      TagOrBuilder {
    // Use Tag.newBuilder() to construct.
    private Tag(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Tag(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final Tag defaultInstance;
    public static Tag getDefaultInstance() {
      return defaultInstance;
    }

    public Tag getDefaultInstanceForType() {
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
      return CommonModel.internal_static_CommonModel_Tag_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return CommonModel.internal_static_CommonModel_Tag_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Tag.class, Tag.Builder.class);
    }

    public static final com.google.protobuf.Parser<Tag> PARSER =
        new com.google.protobuf.AbstractParser<Tag>() {
      public Tag parsePartialFrom(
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
    public com.google.protobuf.Parser<Tag> getParserForType() {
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
    private String value_;
    public boolean hasValue() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getValue() {
      return value_;
    }
    public com.google.protobuf.ByteString getValueBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(value_);
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.TagType tagType_;
    public boolean hasTagType() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.TagType getTagType() {
      return tagType_;
    }
    private String type_;
    public boolean hasType() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public String getType() {
      return type_;
    }
    public com.google.protobuf.ByteString getTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(type_);
    }
    private void initFields() {
      name_ = "";
      value_ = "";
      tagType_ = com.appdynamics.platform.services.common.dto.CommonModel.TagType.HIDDEN;
      type_ = "";
    }

    public static Tag parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Tag parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Tag parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Tag parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Tag parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Tag prototype) {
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
     * Protobuf type {@code CommonModel.Tag}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        TagOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return CommonModel.internal_static_CommonModel_Tag_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return CommonModel.internal_static_CommonModel_Tag_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Tag.class, Tag.Builder.class);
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
        value_ = "";
        tagType_ = com.appdynamics.platform.services.common.dto.CommonModel.TagType.HIDDEN;
        type_ = "";
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return CommonModel.internal_static_CommonModel_Tag_descriptor;
      }

      public Tag getDefaultInstanceForType() {
        return Tag.getDefaultInstance();
      }

      public Tag build() {
        Tag result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Tag buildPartial() {
        Tag result = new Tag(this);
        result.name_ = name_;
        result.value_ = value_;
        result.tagType_ = tagType_;
        result.type_ = type_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Tag) {
          return mergeFrom((Tag) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Tag other) {
        if (other == Tag.getDefaultInstance()) return this;
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasValue()) {
          setValue(other.getValue());
        }
        if (other.hasTagType()) {
          setTagType(other.getTagType());
        }
        if (other.hasType()) {
          setType(other.getType());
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
      private String value_ = "";
      public boolean hasValue() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getValue() {
        return value_;
      }
      public com.google.protobuf.ByteString getValueBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(value_);
      }
      public Builder setValue(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        value_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setValueBytes(com.google.protobuf.ByteString value) {
        return setValue(value.toStringUtf8());
      }
      public Builder clearValue() {
        value_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.TagType tagType_ = com.appdynamics.platform.services.common.dto.CommonModel.TagType.HIDDEN;
      public boolean hasTagType() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.TagType getTagType() {
        return tagType_;
      }
      public Builder setTagType(com.appdynamics.platform.services.common.dto.CommonModel.TagType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        tagType_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearTagType() {
        tagType_ = com.appdynamics.platform.services.common.dto.CommonModel.TagType.HIDDEN;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private String type_ = "";
      public boolean hasType() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public String getType() {
        return type_;
      }
      public com.google.protobuf.ByteString getTypeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(type_);
      }
      public Builder setType(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder setTypeBytes(com.google.protobuf.ByteString value) {
        return setType(value.toStringUtf8());
      }
      public Builder clearType() {
        type_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
    }

    static {
      defaultInstance = new Tag(true);
      defaultInstance.initFields();
    }
  }

  public interface ObjectShortSummaryOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasId();
    String getId();
    com.google.protobuf.ByteString getIdBytes();
    boolean hasType();
    String getType();
    com.google.protobuf.ByteString getTypeBytes();
    boolean hasAccountId();
    String getAccountId();
    com.google.protobuf.ByteString getAccountIdBytes();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
  }
  /**
   * Protobuf type {@code CommonModel.ObjectShortSummary}
   */
  public static final class ObjectShortSummary extends
      com.google.protobuf.GeneratedMessage implements
      ObjectShortSummaryOrBuilder {
    // Use ObjectShortSummary.newBuilder() to construct.
    private ObjectShortSummary(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private ObjectShortSummary(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final ObjectShortSummary defaultInstance;
    public static ObjectShortSummary getDefaultInstance() {
      return defaultInstance;
    }

    public ObjectShortSummary getDefaultInstanceForType() {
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
      return CommonModel.internal_static_CommonModel_ObjectShortSummary_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return CommonModel.internal_static_CommonModel_ObjectShortSummary_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ObjectShortSummary.class, ObjectShortSummary.Builder.class);
    }

    public static final com.google.protobuf.Parser<ObjectShortSummary> PARSER =
        new com.google.protobuf.AbstractParser<ObjectShortSummary>() {
      public ObjectShortSummary parsePartialFrom(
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
    public com.google.protobuf.Parser<ObjectShortSummary> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private String id_;
    public boolean hasId() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getId() {
      return id_;
    }
    public com.google.protobuf.ByteString getIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(id_);
    }
    private String type_;
    public boolean hasType() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getType() {
      return type_;
    }
    public com.google.protobuf.ByteString getTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(type_);
    }
    private String accountId_;
    public boolean hasAccountId() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public String getAccountId() {
      return accountId_;
    }
    public com.google.protobuf.ByteString getAccountIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accountId_);
    }
    private String name_;
    public boolean hasName() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    private void initFields() {
      id_ = "";
      type_ = "";
      accountId_ = "";
      name_ = "";
    }

    public static ObjectShortSummary parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectShortSummary parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectShortSummary parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ObjectShortSummary parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ObjectShortSummary parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(ObjectShortSummary prototype) {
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
     * Protobuf type {@code CommonModel.ObjectShortSummary}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        ObjectShortSummaryOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return CommonModel.internal_static_CommonModel_ObjectShortSummary_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return CommonModel.internal_static_CommonModel_ObjectShortSummary_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ObjectShortSummary.class, ObjectShortSummary.Builder.class);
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
        id_ = "";
        type_ = "";
        accountId_ = "";
        name_ = "";
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return CommonModel.internal_static_CommonModel_ObjectShortSummary_descriptor;
      }

      public ObjectShortSummary getDefaultInstanceForType() {
        return ObjectShortSummary.getDefaultInstance();
      }

      public ObjectShortSummary build() {
        ObjectShortSummary result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public ObjectShortSummary buildPartial() {
        ObjectShortSummary result = new ObjectShortSummary(this);
        result.id_ = id_;
        result.type_ = type_;
        result.accountId_ = accountId_;
        result.name_ = name_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof ObjectShortSummary) {
          return mergeFrom((ObjectShortSummary) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ObjectShortSummary other) {
        if (other == ObjectShortSummary.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasAccountId()) {
          setAccountId(other.getAccountId());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private String id_ = "";
      public boolean hasId() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public String getId() {
        return id_;
      }
      public com.google.protobuf.ByteString getIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(id_);
      }
      public Builder setId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        id_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setIdBytes(com.google.protobuf.ByteString value) {
        return setId(value.toStringUtf8());
      }
      public Builder clearId() {
        id_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private String type_ = "";
      public boolean hasType() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getType() {
        return type_;
      }
      public com.google.protobuf.ByteString getTypeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(type_);
      }
      public Builder setType(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setTypeBytes(com.google.protobuf.ByteString value) {
        return setType(value.toStringUtf8());
      }
      public Builder clearType() {
        type_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private String accountId_ = "";
      public boolean hasAccountId() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public String getAccountId() {
        return accountId_;
      }
      public com.google.protobuf.ByteString getAccountIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(accountId_);
      }
      public Builder setAccountId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        accountId_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder setAccountIdBytes(com.google.protobuf.ByteString value) {
        return setAccountId(value.toStringUtf8());
      }
      public Builder clearAccountId() {
        accountId_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private String name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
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
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder setNameBytes(com.google.protobuf.ByteString value) {
        return setName(value.toStringUtf8());
      }
      public Builder clearName() {
        name_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
    }

    static {
      defaultInstance = new ObjectShortSummary(true);
      defaultInstance.initFields();
    }
  }

  public interface ObjectSummaryOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasId();
    String getId();
    com.google.protobuf.ByteString getIdBytes();
    boolean hasType();
    String getType();
    com.google.protobuf.ByteString getTypeBytes();
    boolean hasAccountId();
    String getAccountId();
    com.google.protobuf.ByteString getAccountIdBytes();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasDescription();
    String getDescription();
    com.google.protobuf.ByteString getDescriptionBytes();
    boolean hasCreatedOn();
    long getCreatedOn();
    boolean hasCreatedBy();
    String getCreatedBy();
    com.google.protobuf.ByteString getCreatedByBytes();
    boolean hasUpdatedOn();
    long getUpdatedOn();
    boolean hasUpdatedBy();
    String getUpdatedBy();
    com.google.protobuf.ByteString getUpdatedByBytes();
  }
  /**
   * Protobuf type {@code CommonModel.ObjectSummary}
   */
  public static final class ObjectSummary extends
      com.google.protobuf.GeneratedMessage implements
      ObjectSummaryOrBuilder {
    // Use ObjectSummary.newBuilder() to construct.
    private ObjectSummary(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private ObjectSummary(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final ObjectSummary defaultInstance;
    public static ObjectSummary getDefaultInstance() {
      return defaultInstance;
    }

    public ObjectSummary getDefaultInstanceForType() {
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
      return CommonModel.internal_static_CommonModel_ObjectSummary_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return CommonModel.internal_static_CommonModel_ObjectSummary_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ObjectSummary.class, ObjectSummary.Builder.class);
    }

    public static final com.google.protobuf.Parser<ObjectSummary> PARSER =
        new com.google.protobuf.AbstractParser<ObjectSummary>() {
      public ObjectSummary parsePartialFrom(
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
    public com.google.protobuf.Parser<ObjectSummary> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private String id_;
    public boolean hasId() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getId() {
      return id_;
    }
    public com.google.protobuf.ByteString getIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(id_);
    }
    private String type_;
    public boolean hasType() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getType() {
      return type_;
    }
    public com.google.protobuf.ByteString getTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(type_);
    }
    private String accountId_;
    public boolean hasAccountId() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public String getAccountId() {
      return accountId_;
    }
    public com.google.protobuf.ByteString getAccountIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accountId_);
    }
    private String name_;
    public boolean hasName() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    private String description_;
    public boolean hasDescription() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public String getDescription() {
      return description_;
    }
    public com.google.protobuf.ByteString getDescriptionBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(description_);
    }
    private long createdOn_;
    public boolean hasCreatedOn() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public long getCreatedOn() {
      return createdOn_;
    }
    private String createdBy_;
    public boolean hasCreatedBy() {
      return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
    }
    public String getCreatedBy() {
      return createdBy_;
    }
    public com.google.protobuf.ByteString getCreatedByBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(createdBy_);
    }
    private long updatedOn_;
    public boolean hasUpdatedOn() {
      return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
    }
    public long getUpdatedOn() {
      return updatedOn_;
    }
    private String updatedBy_;
    public boolean hasUpdatedBy() {
      return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
    }
    public String getUpdatedBy() {
      return updatedBy_;
    }
    public com.google.protobuf.ByteString getUpdatedByBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(updatedBy_);
    }
    private void initFields() {
      id_ = "";
      type_ = "";
      accountId_ = "";
      name_ = "";
      description_ = "";
      createdOn_ = 0L;
      createdBy_ = "";
      updatedOn_ = 0L;
      updatedBy_ = "";
    }

    public static ObjectSummary parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectSummary parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectSummary parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ObjectSummary parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ObjectSummary parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(ObjectSummary prototype) {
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
     * Protobuf type {@code CommonModel.ObjectSummary}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        ObjectSummaryOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return CommonModel.internal_static_CommonModel_ObjectSummary_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return CommonModel.internal_static_CommonModel_ObjectSummary_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ObjectSummary.class, ObjectSummary.Builder.class);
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
        id_ = "";
        type_ = "";
        accountId_ = "";
        name_ = "";
        description_ = "";
        createdOn_ = 0L;
        createdBy_ = "";
        updatedOn_ = 0L;
        updatedBy_ = "";
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return CommonModel.internal_static_CommonModel_ObjectSummary_descriptor;
      }

      public ObjectSummary getDefaultInstanceForType() {
        return ObjectSummary.getDefaultInstance();
      }

      public ObjectSummary build() {
        ObjectSummary result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public ObjectSummary buildPartial() {
        ObjectSummary result = new ObjectSummary(this);
        result.id_ = id_;
        result.type_ = type_;
        result.accountId_ = accountId_;
        result.name_ = name_;
        result.description_ = description_;
        result.createdOn_ = createdOn_;
        result.createdBy_ = createdBy_;
        result.updatedOn_ = updatedOn_;
        result.updatedBy_ = updatedBy_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof ObjectSummary) {
          return mergeFrom((ObjectSummary) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ObjectSummary other) {
        if (other == ObjectSummary.getDefaultInstance()) return this;
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasAccountId()) {
          setAccountId(other.getAccountId());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasDescription()) {
          setDescription(other.getDescription());
        }
        if (other.hasCreatedOn()) {
          setCreatedOn(other.getCreatedOn());
        }
        if (other.hasCreatedBy()) {
          setCreatedBy(other.getCreatedBy());
        }
        if (other.hasUpdatedOn()) {
          setUpdatedOn(other.getUpdatedOn());
        }
        if (other.hasUpdatedBy()) {
          setUpdatedBy(other.getUpdatedBy());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private String id_ = "";
      public boolean hasId() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public String getId() {
        return id_;
      }
      public com.google.protobuf.ByteString getIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(id_);
      }
      public Builder setId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        id_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setIdBytes(com.google.protobuf.ByteString value) {
        return setId(value.toStringUtf8());
      }
      public Builder clearId() {
        id_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private String type_ = "";
      public boolean hasType() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getType() {
        return type_;
      }
      public com.google.protobuf.ByteString getTypeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(type_);
      }
      public Builder setType(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setTypeBytes(com.google.protobuf.ByteString value) {
        return setType(value.toStringUtf8());
      }
      public Builder clearType() {
        type_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private String accountId_ = "";
      public boolean hasAccountId() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public String getAccountId() {
        return accountId_;
      }
      public com.google.protobuf.ByteString getAccountIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(accountId_);
      }
      public Builder setAccountId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        accountId_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder setAccountIdBytes(com.google.protobuf.ByteString value) {
        return setAccountId(value.toStringUtf8());
      }
      public Builder clearAccountId() {
        accountId_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private String name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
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
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder setNameBytes(com.google.protobuf.ByteString value) {
        return setName(value.toStringUtf8());
      }
      public Builder clearName() {
        name_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
      private String description_ = "";
      public boolean hasDescription() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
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
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder setDescriptionBytes(com.google.protobuf.ByteString value) {
        return setDescription(value.toStringUtf8());
      }
      public Builder clearDescription() {
        description_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
      private long createdOn_ = 0L;
      public boolean hasCreatedOn() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
      }
      public long getCreatedOn() {
        return createdOn_;
      }
      public Builder setCreatedOn(long value) {
        createdOn_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder clearCreatedOn() {
        createdOn_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
      private String createdBy_ = "";
      public boolean hasCreatedBy() {
        return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
      }
      public String getCreatedBy() {
        return createdBy_;
      }
      public com.google.protobuf.ByteString getCreatedByBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(createdBy_);
      }
      public Builder setCreatedBy(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        createdBy_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000040L;
        return this;
      }
      public Builder setCreatedByBytes(com.google.protobuf.ByteString value) {
        return setCreatedBy(value.toStringUtf8());
      }
      public Builder clearCreatedBy() {
        createdBy_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000040L);
        return this;
      }
      private long updatedOn_ = 0L;
      public boolean hasUpdatedOn() {
        return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
      }
      public long getUpdatedOn() {
        return updatedOn_;
      }
      public Builder setUpdatedOn(long value) {
        updatedOn_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000080L;
        return this;
      }
      public Builder clearUpdatedOn() {
        updatedOn_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000080L);
        return this;
      }
      private String updatedBy_ = "";
      public boolean hasUpdatedBy() {
        return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
      }
      public String getUpdatedBy() {
        return updatedBy_;
      }
      public com.google.protobuf.ByteString getUpdatedByBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(updatedBy_);
      }
      public Builder setUpdatedBy(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        updatedBy_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000100L;
        return this;
      }
      public Builder setUpdatedByBytes(com.google.protobuf.ByteString value) {
        return setUpdatedBy(value.toStringUtf8());
      }
      public Builder clearUpdatedBy() {
        updatedBy_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000100L);
        return this;
      }
    }

    static {
      defaultInstance = new ObjectSummary(true);
      defaultInstance.initFields();
    }
  }

  public interface ObjectSummaryArrOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary> getObjectSummariesList();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary getObjectSummaries(int index);
    int getObjectSummariesCount();
    java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummaryOrBuilder> getObjectSummariesOrBuilderList();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummaryOrBuilder getObjectSummariesOrBuilder(int index);
  }
  /**
   * Protobuf type {@code CommonModel.ObjectSummaryArr}
   */
  public static final class ObjectSummaryArr extends
      com.google.protobuf.GeneratedMessage implements
      ObjectSummaryArrOrBuilder {
    // Use ObjectSummaryArr.newBuilder() to construct.
    private ObjectSummaryArr(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private ObjectSummaryArr(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final ObjectSummaryArr defaultInstance;
    public static ObjectSummaryArr getDefaultInstance() {
      return defaultInstance;
    }

    public ObjectSummaryArr getDefaultInstanceForType() {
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
      return CommonModel.internal_static_CommonModel_ObjectSummaryArr_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return CommonModel.internal_static_CommonModel_ObjectSummaryArr_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ObjectSummaryArr.class, ObjectSummaryArr.Builder.class);
    }

    public static final com.google.protobuf.Parser<ObjectSummaryArr> PARSER =
        new com.google.protobuf.AbstractParser<ObjectSummaryArr>() {
      public ObjectSummaryArr parsePartialFrom(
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
    public com.google.protobuf.Parser<ObjectSummaryArr> getParserForType() {
      return PARSER;
    }

    private java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary> objectSummaries_;
    public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary> getObjectSummariesList() {
      return objectSummaries_;
    }
    public int getObjectSummariesCount() {
      return objectSummaries_.size();
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary getObjectSummaries(int index) {
      return objectSummaries_.get(index);
    }
    public java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummaryOrBuilder>
        getObjectSummariesOrBuilderList() {
      return objectSummaries_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummaryOrBuilder getObjectSummariesOrBuilder(int index) {
      return objectSummaries_.get(index);
    }
    private void initFields() {
      objectSummaries_ = java.util.Collections.emptyList();
    }

    public static ObjectSummaryArr parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectSummaryArr parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectSummaryArr parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ObjectSummaryArr parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ObjectSummaryArr parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(ObjectSummaryArr prototype) {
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
     * Protobuf type {@code CommonModel.ObjectSummaryArr}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        ObjectSummaryArrOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return CommonModel.internal_static_CommonModel_ObjectSummaryArr_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return CommonModel.internal_static_CommonModel_ObjectSummaryArr_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ObjectSummaryArr.class, ObjectSummaryArr.Builder.class);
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
        if (objectSummariesBuilder_ != null) {
          objectSummariesBuilder_.clear();
        }
        objectSummaries_ = java.util.Collections.emptyList();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return CommonModel.internal_static_CommonModel_ObjectSummaryArr_descriptor;
      }

      public ObjectSummaryArr getDefaultInstanceForType() {
        return ObjectSummaryArr.getDefaultInstance();
      }

      public ObjectSummaryArr build() {
        ObjectSummaryArr result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public ObjectSummaryArr buildPartial() {
        ObjectSummaryArr result = new ObjectSummaryArr(this);
        result.objectSummaries_ = objectSummariesBuilder_ == null
            ? java.util.Collections.unmodifiableList(new java.util.ArrayList<com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary>(objectSummaries_))
            : objectSummariesBuilder_.build();
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof ObjectSummaryArr) {
          return mergeFrom((ObjectSummaryArr) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ObjectSummaryArr other) {
        if (other == ObjectSummaryArr.getDefaultInstance()) return this;
        if (!other.getObjectSummariesList().isEmpty()) {
          addAllObjectSummaries(other.getObjectSummariesList());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary> objectSummaries_ = java.util.Collections.emptyList();
      private void ensureObjectSummariesIsMutable() {
        if (!(objectSummaries_ instanceof java.util.ArrayList)) {
          objectSummaries_ = new java.util.ArrayList<com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary>(objectSummaries_);
        }
      }
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary, com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummaryOrBuilder> objectSummariesBuilder_;
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary, com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummaryOrBuilder>
          getObjectSummariesFieldBuilder() {
        if (objectSummariesBuilder_ == null) {
          objectSummariesBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary, com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummaryOrBuilder>(
                  objectSummaries_, objectSummaries_ instanceof java.util.ArrayList, getParentForChildren(), isClean());
          objectSummaries_ = null;
        }
        return objectSummariesBuilder_;
      }
      public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary> getObjectSummariesList() {
        return objectSummariesBuilder_ == null ? java.util.Collections.unmodifiableList(objectSummaries_) : objectSummariesBuilder_.getMessageList();
      }
      public int getObjectSummariesCount() {
        return objectSummariesBuilder_ == null ? objectSummaries_.size() : objectSummariesBuilder_.getCount();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary getObjectSummaries(int index) {
        return objectSummariesBuilder_ == null ? objectSummaries_.get(index) : objectSummariesBuilder_.getMessage(index);
      }
      public Builder setObjectSummaries(int index, com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (objectSummariesBuilder_ == null) {
          ensureObjectSummariesIsMutable();
          objectSummaries_.set(index, value);
          onChanged();
        } else {
          objectSummariesBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setObjectSummaries(int index, com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary.Builder builderForValue) {
        return setObjectSummaries(index, builderForValue.build());
      }
      public Builder addObjectSummaries(com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (objectSummariesBuilder_ == null) {
          ensureObjectSummariesIsMutable();
          objectSummaries_.add(value);
          onChanged();
        } else {
          objectSummariesBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addObjectSummaries(com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary.Builder builderForValue) {
        return addObjectSummaries(builderForValue.build());
      }
      public Builder addAllObjectSummaries(
          java.lang.Iterable<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary> values) {
        for (com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary value : values) {
          addObjectSummaries(value);
        }
        return this;
      }
      public Builder clearObjectSummaries() {
        if (objectSummariesBuilder_ == null) {
          objectSummaries_ = java.util.Collections.emptyList();
          onChanged();
        } else {
          objectSummariesBuilder_.clear();
        }
        return this;
      }
      public Builder removeObjectSummaries(int index) {
        if (objectSummariesBuilder_ == null) {
          ensureObjectSummariesIsMutable();
          objectSummaries_.remove(index);
          onChanged();
        } else {
          objectSummariesBuilder_.remove(index);
        }
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary.Builder getObjectSummariesBuilder(int index) {
        return getObjectSummariesFieldBuilder().getBuilder(index);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummaryOrBuilder getObjectSummariesOrBuilder(int index) {
        return objectSummariesBuilder_ == null ? objectSummaries_.get(index) : objectSummariesBuilder_.getMessageOrBuilder(index);
      }
      public java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummaryOrBuilder>
           getObjectSummariesOrBuilderList() {
        return objectSummariesBuilder_ == null ? java.util.Collections.unmodifiableList(objectSummaries_) : objectSummariesBuilder_.getMessageOrBuilderList();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary.Builder addObjectSummariesBuilder() {
        return getObjectSummariesFieldBuilder().addBuilder(com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary.getDefaultInstance());
      }
      public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary.Builder>
           getObjectSummariesBuilderList() {
        return getObjectSummariesFieldBuilder().getBuilderList();
      }
    }

    static {
      defaultInstance = new ObjectSummaryArr(true);
      defaultInstance.initFields();
    }
  }

  public interface NameNaturalReferenceOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasType();
    String getType();
    com.google.protobuf.ByteString getTypeBytes();
    boolean hasScopedReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getScopedReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getScopedReferenceOrBuilder();
  }
  /**
   * Protobuf type {@code CommonModel.NameNaturalReference}
   */
  public static final class NameNaturalReference extends
      com.google.protobuf.GeneratedMessage implements
      NameNaturalReferenceOrBuilder {
    // Use NameNaturalReference.newBuilder() to construct.
    private NameNaturalReference(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private NameNaturalReference(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final NameNaturalReference defaultInstance;
    public static NameNaturalReference getDefaultInstance() {
      return defaultInstance;
    }

    public NameNaturalReference getDefaultInstanceForType() {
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
      return CommonModel.internal_static_CommonModel_NameNaturalReference_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return CommonModel.internal_static_CommonModel_NameNaturalReference_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              NameNaturalReference.class, NameNaturalReference.Builder.class);
    }

    public static final com.google.protobuf.Parser<NameNaturalReference> PARSER =
        new com.google.protobuf.AbstractParser<NameNaturalReference>() {
      public NameNaturalReference parsePartialFrom(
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
    public com.google.protobuf.Parser<NameNaturalReference> getParserForType() {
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
    private String type_;
    public boolean hasType() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getType() {
      return type_;
    }
    public com.google.protobuf.ByteString getTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(type_);
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference scopedReference_;
    public boolean hasScopedReference() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getScopedReference() {
      return scopedReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getScopedReferenceOrBuilder() {
      return scopedReference_;
    }
    private void initFields() {
      name_ = "";
      type_ = "";
      scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
    }

    public static NameNaturalReference parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static NameNaturalReference parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static NameNaturalReference parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static NameNaturalReference parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static NameNaturalReference parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(NameNaturalReference prototype) {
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
     * Protobuf type {@code CommonModel.NameNaturalReference}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        NameNaturalReferenceOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return CommonModel.internal_static_CommonModel_NameNaturalReference_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return CommonModel.internal_static_CommonModel_NameNaturalReference_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                NameNaturalReference.class, NameNaturalReference.Builder.class);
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
        type_ = "";
        if (scopedReferenceBuilder_ != null) {
          scopedReferenceBuilder_.clear();
        }
        scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return CommonModel.internal_static_CommonModel_NameNaturalReference_descriptor;
      }

      public NameNaturalReference getDefaultInstanceForType() {
        return NameNaturalReference.getDefaultInstance();
      }

      public NameNaturalReference build() {
        NameNaturalReference result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public NameNaturalReference buildPartial() {
        NameNaturalReference result = new NameNaturalReference(this);
        result.name_ = name_;
        result.type_ = type_;
        result.scopedReference_ = scopedReferenceBuilder_ == null ? scopedReference_ : scopedReferenceBuilder_.build();
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof NameNaturalReference) {
          return mergeFrom((NameNaturalReference) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(NameNaturalReference other) {
        if (other == NameNaturalReference.getDefaultInstance()) return this;
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasScopedReference()) {
          mergeScopedReference(other.getScopedReference());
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
      private String type_ = "";
      public boolean hasType() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getType() {
        return type_;
      }
      public com.google.protobuf.ByteString getTypeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(type_);
      }
      public Builder setType(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setTypeBytes(com.google.protobuf.ByteString value) {
        return setType(value.toStringUtf8());
      }
      public Builder clearType() {
        type_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> scopedReferenceBuilder_;
      public boolean hasScopedReference() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getScopedReference() {
        return scopedReferenceBuilder_ == null ? scopedReference_ : scopedReferenceBuilder_.getMessage();
      }
      public Builder setScopedReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (scopedReferenceBuilder_ == null) {
          scopedReference_ = value;
          onChanged();
        } else {
          scopedReferenceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder setScopedReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setScopedReference(builderForValue.build());
      }
      public Builder mergeScopedReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (scopedReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L) && scopedReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(scopedReference_).mergeFrom(value).buildPartial();
          } else {
            scopedReference_ = value;
          }
          onChanged();
        } else {
          scopedReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearScopedReference() {
        if (scopedReferenceBuilder_ == null) {
          scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          scopedReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getScopedReferenceBuilder() {
        bitField0_ |= 0x0000000000000004L;
        onChanged();
        if (scopedReferenceBuilder_ == null) {
          scopedReferenceBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>(
                  scopedReference_, getParentForChildren(), isClean());
          scopedReference_ = null;
        }
        return scopedReferenceBuilder_.getBuilder();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getScopedReferenceOrBuilder() {
        return scopedReferenceBuilder_ == null ? scopedReference_ : scopedReferenceBuilder_.getMessageOrBuilder();
      }
    }

    static {
      defaultInstance = new NameNaturalReference(true);
      defaultInstance.initFields();
    }
  }

  public interface ObjectHistorySummaryOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasCreatedOn();
    long getCreatedOn();
    boolean hasCreatedBy();
    String getCreatedBy();
    com.google.protobuf.ByteString getCreatedByBytes();
    boolean hasUpdatedOn();
    long getUpdatedOn();
    boolean hasUpdatedBy();
    String getUpdatedBy();
    com.google.protobuf.ByteString getUpdatedByBytes();
  }
  /**
   * Protobuf type {@code CommonModel.ObjectHistorySummary}
   */
  public static final class ObjectHistorySummary extends
      com.google.protobuf.GeneratedMessage implements
      ObjectHistorySummaryOrBuilder {
    // Use ObjectHistorySummary.newBuilder() to construct.
    private ObjectHistorySummary(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private ObjectHistorySummary(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final ObjectHistorySummary defaultInstance;
    public static ObjectHistorySummary getDefaultInstance() {
      return defaultInstance;
    }

    public ObjectHistorySummary getDefaultInstanceForType() {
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
      return CommonModel.internal_static_CommonModel_ObjectHistorySummary_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return CommonModel.internal_static_CommonModel_ObjectHistorySummary_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ObjectHistorySummary.class, ObjectHistorySummary.Builder.class);
    }

    public static final com.google.protobuf.Parser<ObjectHistorySummary> PARSER =
        new com.google.protobuf.AbstractParser<ObjectHistorySummary>() {
      public ObjectHistorySummary parsePartialFrom(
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
    public com.google.protobuf.Parser<ObjectHistorySummary> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private long createdOn_;
    public boolean hasCreatedOn() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public long getCreatedOn() {
      return createdOn_;
    }
    private String createdBy_;
    public boolean hasCreatedBy() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getCreatedBy() {
      return createdBy_;
    }
    public com.google.protobuf.ByteString getCreatedByBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(createdBy_);
    }
    private long updatedOn_;
    public boolean hasUpdatedOn() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public long getUpdatedOn() {
      return updatedOn_;
    }
    private String updatedBy_;
    public boolean hasUpdatedBy() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public String getUpdatedBy() {
      return updatedBy_;
    }
    public com.google.protobuf.ByteString getUpdatedByBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(updatedBy_);
    }
    private void initFields() {
      createdOn_ = 0L;
      createdBy_ = "";
      updatedOn_ = 0L;
      updatedBy_ = "";
    }

    public static ObjectHistorySummary parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectHistorySummary parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ObjectHistorySummary parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ObjectHistorySummary parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ObjectHistorySummary parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(ObjectHistorySummary prototype) {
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
     * Protobuf type {@code CommonModel.ObjectHistorySummary}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        ObjectHistorySummaryOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return CommonModel.internal_static_CommonModel_ObjectHistorySummary_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return CommonModel.internal_static_CommonModel_ObjectHistorySummary_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ObjectHistorySummary.class, ObjectHistorySummary.Builder.class);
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
        createdOn_ = 0L;
        createdBy_ = "";
        updatedOn_ = 0L;
        updatedBy_ = "";
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return CommonModel.internal_static_CommonModel_ObjectHistorySummary_descriptor;
      }

      public ObjectHistorySummary getDefaultInstanceForType() {
        return ObjectHistorySummary.getDefaultInstance();
      }

      public ObjectHistorySummary build() {
        ObjectHistorySummary result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public ObjectHistorySummary buildPartial() {
        ObjectHistorySummary result = new ObjectHistorySummary(this);
        result.createdOn_ = createdOn_;
        result.createdBy_ = createdBy_;
        result.updatedOn_ = updatedOn_;
        result.updatedBy_ = updatedBy_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof ObjectHistorySummary) {
          return mergeFrom((ObjectHistorySummary) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ObjectHistorySummary other) {
        if (other == ObjectHistorySummary.getDefaultInstance()) return this;
        if (other.hasCreatedOn()) {
          setCreatedOn(other.getCreatedOn());
        }
        if (other.hasCreatedBy()) {
          setCreatedBy(other.getCreatedBy());
        }
        if (other.hasUpdatedOn()) {
          setUpdatedOn(other.getUpdatedOn());
        }
        if (other.hasUpdatedBy()) {
          setUpdatedBy(other.getUpdatedBy());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private long createdOn_ = 0L;
      public boolean hasCreatedOn() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public long getCreatedOn() {
        return createdOn_;
      }
      public Builder setCreatedOn(long value) {
        createdOn_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder clearCreatedOn() {
        createdOn_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private String createdBy_ = "";
      public boolean hasCreatedBy() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getCreatedBy() {
        return createdBy_;
      }
      public com.google.protobuf.ByteString getCreatedByBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(createdBy_);
      }
      public Builder setCreatedBy(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        createdBy_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setCreatedByBytes(com.google.protobuf.ByteString value) {
        return setCreatedBy(value.toStringUtf8());
      }
      public Builder clearCreatedBy() {
        createdBy_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private long updatedOn_ = 0L;
      public boolean hasUpdatedOn() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public long getUpdatedOn() {
        return updatedOn_;
      }
      public Builder setUpdatedOn(long value) {
        updatedOn_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearUpdatedOn() {
        updatedOn_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private String updatedBy_ = "";
      public boolean hasUpdatedBy() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public String getUpdatedBy() {
        return updatedBy_;
      }
      public com.google.protobuf.ByteString getUpdatedByBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(updatedBy_);
      }
      public Builder setUpdatedBy(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        updatedBy_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder setUpdatedByBytes(com.google.protobuf.ByteString value) {
        return setUpdatedBy(value.toStringUtf8());
      }
      public Builder clearUpdatedBy() {
        updatedBy_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
    }

    static {
      defaultInstance = new ObjectHistorySummary(true);
      defaultInstance.initFields();
    }
  }

  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_CommonModel_ObjectReference_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_CommonModel_ObjectReference_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_CommonModel_ObjectReferenceArray_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_CommonModel_ObjectReferenceArray_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_CommonModel_Tag_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_CommonModel_Tag_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_CommonModel_ObjectShortSummary_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_CommonModel_ObjectShortSummary_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_CommonModel_ObjectSummary_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_CommonModel_ObjectSummary_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_CommonModel_ObjectSummaryArr_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_CommonModel_ObjectSummaryArr_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_CommonModel_NameNaturalReference_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_CommonModel_NameNaturalReference_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_CommonModel_ObjectHistorySummary_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_CommonModel_ObjectHistorySummary_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\012\025platform-common.proto\022\013CommonModel\"O\012\017O" +
      "bjectReference\022\012\012\002id\030\001 \001(\011\022\014\012" +
      "\004type\030\002 \001(\011\022\021\012\011accountId\030\003 " +
      "\001(\011\022\017\012\007version\030\004 \001(\003\"N\012\024" +
      "ObjectReferenceArray\0226\012\020objectReferences\030\001 \003" +
      "(\0132\034.CommonModel.ObjectReference\"W\012\003Tag\022\014" +
      "\012\004name\030\001 \001(\011\022\015\012\005value\030\002 " +
      "\001(\011\022%\012\007tagType\030\003 \001(\0162\024.CommonM" +
      "odel.TagType\022\014\012\004type\030\004 \001(\011\"O\012\022" +
      "ObjectShortSummary\022\012\012\002id\030\001 \001(\011\022\014" +
      "\012\004type\030\002 \001(\011\022\021\012\011accountId\030\003" +
      " \001(\011\022\014\012\004name\030\004 \001(\011\"\253\001\012" +
      "\015ObjectSummary\022\012\012\002id\030\001 \001(\011\022\014" +
      "\012\004type\030\002 \001(\011\022\021\012\011accountId\030\003" +
      " \001(\011\022\014\012\004name\030\004 \001(\011\022\023\012" +
      "\013description\030\005 \001(\011\022\021\012\011createdOn\030" +
      "\006 \001(\003\022\021\012\011createdBy\030\007 \001(\011\022" +
      "\021\012\011updatedOn\030\010 \001(\003\022\021\012\011updat" +
      "edBy\030\011 \001(\011\"G\012\020ObjectSummaryArr\0223\012\017" +
      "objectSummaries\030\001 \003(\0132\032.CommonModel.ObjectSum" +
      "mary\"i\012\024NameNaturalReference\022\014\012\004name\030\001" +
      " \001(\011\022\014\012\004type\030\002 \001(\011\0225\012\017" +
      "scopedReference\030\003 \001(\0132\034.CommonModel.ObjectRef" +
      "erence\"b\012\024ObjectHistorySummary\022\021\012\011created" +
      "On\030\001 \001(\003\022\021\012\011createdBy\030\002 \001(\011" +
      "\022\021\012\011updatedOn\030\003 \001(\003\022\021\012\011u" +
      "pdatedBy\030\004 \001(\011*K\012\007TagType\022\012\012\006H" +
      "IDDEN\020\000\022\022\012\016SYSTEM_DEFINED\020\001\022\016\012" +
      "\012DISCOVERED\020\002\022\020\012\014USER_DEFINED\020\003B;" +
      "\012,com.appdynamics.platform.services.common.dtoB\013Common" +
      "Model"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    internal_static_CommonModel_ObjectReference_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_CommonModel_ObjectReference_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_CommonModel_ObjectReference_descriptor,
        new String[] { "Id", "Type", "AccountId", "Version", });
    internal_static_CommonModel_ObjectReferenceArray_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_CommonModel_ObjectReferenceArray_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_CommonModel_ObjectReferenceArray_descriptor,
        new String[] { "ObjectReferences", });
    internal_static_CommonModel_Tag_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_CommonModel_Tag_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_CommonModel_Tag_descriptor,
        new String[] { "Name", "Value", "TagType", "Type", });
    internal_static_CommonModel_ObjectShortSummary_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_CommonModel_ObjectShortSummary_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_CommonModel_ObjectShortSummary_descriptor,
        new String[] { "Id", "Type", "AccountId", "Name", });
    internal_static_CommonModel_ObjectSummary_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_CommonModel_ObjectSummary_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_CommonModel_ObjectSummary_descriptor,
        new String[] { "Id", "Type", "AccountId", "Name", "Description", "CreatedOn", "CreatedBy", "UpdatedOn", "UpdatedBy", });
    internal_static_CommonModel_ObjectSummaryArr_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_CommonModel_ObjectSummaryArr_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_CommonModel_ObjectSummaryArr_descriptor,
        new String[] { "ObjectSummaries", });
    internal_static_CommonModel_NameNaturalReference_descriptor =
      getDescriptor().getMessageTypes().get(6);
    internal_static_CommonModel_NameNaturalReference_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_CommonModel_NameNaturalReference_descriptor,
        new String[] { "Name", "Type", "ScopedReference", });
    internal_static_CommonModel_ObjectHistorySummary_descriptor =
      getDescriptor().getMessageTypes().get(7);
    internal_static_CommonModel_ObjectHistorySummary_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_CommonModel_ObjectHistorySummary_descriptor,
        new String[] { "CreatedOn", "CreatedBy", "UpdatedOn", "UpdatedBy", });
  }
}
