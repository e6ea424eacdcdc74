package com.appdynamics.platform.services.common.dto;

public final class Timestamps {
  /**
   * Holds only nested types and static descriptor state, so it is never instantiated.
   */
  private Timestamps() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  public interface InstanceOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasCreated();
    long getCreated();
    boolean hasUpdated();
    long getUpdated();
    boolean hasDeleted();
    long getDeleted();
  }
  /**
   * Protobuf type {@code common.Timestamps.Instance}
   */
  public static final class Instance extends
      com.google.protobuf.GeneratedMessage implements
      InstanceOrBuilder {
    // Use Instance.newBuilder() to construct.
    private Instance(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Instance(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final Instance defaultInstance;
    public static Instance getDefaultInstance() {
      return defaultInstance;
    }

    public Instance getDefaultInstanceForType() {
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
      return Timestamps.internal_static_common_Timestamps_Instance_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Timestamps.internal_static_common_Timestamps_Instance_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Instance.class, Instance.Builder.class);
    }

    public static final com.google.protobuf.Parser<Instance> PARSER =
        new com.google.protobuf.AbstractParser<Instance>() {
      public Instance parsePartialFrom(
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
    public com.google.protobuf.Parser<Instance> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private long created_;
    public boolean hasCreated() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public long getCreated() {
      return created_;
    }
    private long updated_;
    public boolean hasUpdated() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public long getUpdated() {
      return updated_;
    }
    private long deleted_;
    public boolean hasDeleted() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public long getDeleted() {
      return deleted_;
    }
    private void initFields() {
      created_ = 0L;
      updated_ = 0L;
      deleted_ = 0L;
    }

    public static Instance parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Instance parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Instance parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Instance parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Instance parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Instance prototype) {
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
     * Protobuf type {@code common.Timestamps.Instance}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        InstanceOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Timestamps.internal_static_common_Timestamps_Instance_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Timestamps.internal_static_common_Timestamps_Instance_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Instance.class, Instance.Builder.class);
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
        created_ = 0L;
        updated_ = 0L;
        deleted_ = 0L;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Timestamps.internal_static_common_Timestamps_Instance_descriptor;
      }

      public Instance getDefaultInstanceForType() {
        return Instance.getDefaultInstance();
      }

      public Instance build() {
        Instance result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Instance buildPartial() {
        Instance result = new Instance(this);
        result.created_ = created_;
        result.updated_ = updated_;
        result.deleted_ = deleted_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Instance) {
          return mergeFrom((Instance) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Instance other) {
        if (other == Instance.getDefaultInstance()) return this;
        if (other.hasCreated()) {
          setCreated(other.getCreated());
        }
        if (other.hasUpdated()) {
          setUpdated(other.getUpdated());
        }
        if (other.hasDeleted()) {
          setDeleted(other.getDeleted());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private long created_ = 0L;
      public boolean hasCreated() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public long getCreated() {
        return created_;
      }
      public Builder setCreated(long value) {
        created_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder clearCreated() {
        created_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private long updated_ = 0L;
      public boolean hasUpdated() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public long getUpdated() {
        return updated_;
      }
      public Builder setUpdated(long value) {
        updated_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder clearUpdated() {
        updated_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private long deleted_ = 0L;
      public boolean hasDeleted() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public long getDeleted() {
        return deleted_;
      }
      public Builder setDeleted(long value) {
        deleted_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearDeleted() {
        deleted_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
    }

    static {
      defaultInstance = new Instance(true);
      defaultInstance.initFields();
    }
  }

  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_common_Timestamps_Instance_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_common_Timestamps_Instance_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\012\020Timestamps.proto\022\021common.Timestamps\"=\012\010" +
      "Instance\022\017\012\007created\030\001 \001(\003\022\017\012" +
      "\007updated\030\002 \001(\003\022\017\012\007deleted\030\003" +
      " \001(\003B:\012,com.appdynamics.platform.services.common.dt" +
      "oB\012Timestamps"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    internal_static_common_Timestamps_Instance_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_common_Timestamps_Instance_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_common_Timestamps_Instance_descriptor,
        new String[] { "Created", "Updated", "Deleted", });
  }
}
