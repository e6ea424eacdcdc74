package com.appdynamics.platform.services.metricmetadata.dto;

public final class MetricMetadata {
  /**
   * Holds only nested types and static descriptor state, so it is never instantiated.
   */
  private MetricMetadata() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  public enum RollupType
      implements com.google.protobuf.ProtocolMessageEnum {
    SUM(0, 0),
    MIN(1, 1),
    MAX(2, 2),
    CURRENT(3, 3),
    AVERAGE(4, 4);

    public static final int SUM_VALUE = 0;
    public static final int MIN_VALUE = 1;
    public static final int MAX_VALUE = 2;
    public static final int CURRENT_VALUE = 3;
    public static final int AVERAGE_VALUE = 4;

    public final int getNumber() { return value; }

    public static RollupType valueOf(int value) {
      switch (value) {
        case 0: return SUM;
        case 1: return MIN;
        case 2: return MAX;
        case 3: return CURRENT;
        case 4: return AVERAGE;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<RollupType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<RollupType>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<RollupType>() {
            public RollupType findValueByNumber(int number) {
              return RollupType.valueOf(number);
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
      return MetricMetadata.getDescriptor().getEnumTypes().get(0);
    }

    public static RollupType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private static final RollupType[] VALUES = values();

    private final int index;
    private final int value;

    private RollupType(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  public enum MetricDataGapHandling
      implements com.google.protobuf.ProtocolMessageEnum {
    REPORT_ZERO(0, 0),
    REPORT_NULL(1, 1);

    public static final int REPORT_ZERO_VALUE = 0;
    public static final int REPORT_NULL_VALUE = 1;

    public final int getNumber() { return value; }

    public static MetricDataGapHandling valueOf(int value) {
      switch (value) {
        case 0: return REPORT_ZERO;
        case 1: return REPORT_NULL;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<MetricDataGapHandling>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<MetricDataGapHandling>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<MetricDataGapHandling>() {
            public MetricDataGapHandling findValueByNumber(int number) {
              return MetricDataGapHandling.valueOf(number);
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
      return MetricMetadata.getDescriptor().getEnumTypes().get(1);
    }

    public static MetricDataGapHandling valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private static final MetricDataGapHandling[] VALUES = values();

    private final int index;
    private final int value;

    private MetricDataGapHandling(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  public enum MetricDataStorageType
      implements com.google.protobuf.ProtocolMessageEnum {
    STANDARD(0, 0),
    ROLLUP(1, 1);

    public static final int STANDARD_VALUE = 0;
    public static final int ROLLUP_VALUE = 1;

    public final int getNumber() { return value; }

    public static MetricDataStorageType valueOf(int value) {
      switch (value) {
        case 0: return STANDARD;
        case 1: return ROLLUP;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<MetricDataStorageType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<MetricDataStorageType>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<MetricDataStorageType>() {
            public MetricDataStorageType findValueByNumber(int number) {
              return MetricDataStorageType.valueOf(number);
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
      return MetricMetadata.getDescriptor().getEnumTypes().get(2);
    }

    public static MetricDataStorageType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private static final MetricDataStorageType[] VALUES = values();

    private final int index;
    private final int value;

    private MetricDataStorageType(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  public interface RollupInfoOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasValue();
    com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getValue();
    boolean hasCurrent();
    com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getCurrent();
    boolean hasMin();
    com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getMin();
    boolean hasMax();
    com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getMax();
    boolean hasCount();
    com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getCount();
    boolean hasSum();
    com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getSum();
  }
  /**
   * Protobuf type {@code MetricMetadata.RollupInfo}
   */
  public static final class RollupInfo extends
      com.google.protobuf.GeneratedMessage implements
      RollupInfoOrBuilder {
    // Use RollupInfo.newBuilder() to construct.
    private RollupInfo(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private RollupInfo(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final RollupInfo defaultInstance;
    public static RollupInfo getDefaultInstance() {
      return defaultInstance;
    }

    public RollupInfo getDefaultInstanceForType() {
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
      return MetricMetadata.internal_static_MetricMetadata_RollupInfo_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetricMetadata.internal_static_MetricMetadata_RollupInfo_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RollupInfo.class, RollupInfo.Builder.class);
    }

    public static final com.google.protobuf.Parser<RollupInfo> PARSER =
        new com.google.protobuf.AbstractParser<RollupInfo>() {
      public RollupInfo parsePartialFrom(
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
    public com.google.protobuf.Parser<RollupInfo> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType value_;
    public boolean hasValue() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getValue() {
      return value_;
    }
    private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType current_;
    public boolean hasCurrent() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getCurrent() {
      return current_;
    }
    private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType min_;
    public boolean hasMin() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getMin() {
      return min_;
    }
    private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType max_;
    public boolean hasMax() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getMax() {
      return max_;
    }
    private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType count_;
    public boolean hasCount() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getCount() {
      return count_;
    }
    private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType sum_;
    public boolean hasSum() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getSum() {
      return sum_;
    }
    private void initFields() {
      value_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      current_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      min_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      max_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      count_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      sum_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
    }

    public static RollupInfo parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RollupInfo parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RollupInfo parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static RollupInfo parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RollupInfo parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(RollupInfo prototype) {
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
     * Protobuf type {@code MetricMetadata.RollupInfo}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        RollupInfoOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetricMetadata.internal_static_MetricMetadata_RollupInfo_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetricMetadata.internal_static_MetricMetadata_RollupInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RollupInfo.class, RollupInfo.Builder.class);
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
        value_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        current_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        min_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        max_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        count_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        sum_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return MetricMetadata.internal_static_MetricMetadata_RollupInfo_descriptor;
      }

      public RollupInfo getDefaultInstanceForType() {
        return RollupInfo.getDefaultInstance();
      }

      public RollupInfo build() {
        RollupInfo result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public RollupInfo buildPartial() {
        RollupInfo result = new RollupInfo(this);
        result.value_ = value_;
        result.current_ = current_;
        result.min_ = min_;
        result.max_ = max_;
        result.count_ = count_;
        result.sum_ = sum_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof RollupInfo) {
          return mergeFrom((RollupInfo) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(RollupInfo other) {
        if (other == RollupInfo.getDefaultInstance()) return this;
        if (other.hasValue()) {
          setValue(other.getValue());
        }
        if (other.hasCurrent()) {
          setCurrent(other.getCurrent());
        }
        if (other.hasMin()) {
          setMin(other.getMin());
        }
        if (other.hasMax()) {
          setMax(other.getMax());
        }
        if (other.hasCount()) {
          setCount(other.getCount());
        }
        if (other.hasSum()) {
          setSum(other.getSum());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType value_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      public boolean hasValue() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getValue() {
        return value_;
      }
      public Builder setValue(com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        value_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder clearValue() {
        value_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType current_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      public boolean hasCurrent() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getCurrent() {
        return current_;
      }
      public Builder setCurrent(com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        current_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder clearCurrent() {
        current_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType min_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      public boolean hasMin() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getMin() {
        return min_;
      }
      public Builder setMin(com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        min_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearMin() {
        min_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType max_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      public boolean hasMax() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getMax() {
        return max_;
      }
      public Builder setMax(com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        max_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder clearMax() {
        max_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
      private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType count_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      public boolean hasCount() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
      }
      public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getCount() {
        return count_;
      }
      public Builder setCount(com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        count_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder clearCount() {
        count_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
      private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType sum_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
      public boolean hasSum() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
      }
      public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType getSum() {
        return sum_;
      }
      public Builder setSum(com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        sum_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder clearSum() {
        sum_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupType.SUM;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
    }

    static {
      defaultInstance = new RollupInfo(true);
      defaultInstance.initFields();
    }
  }

  public interface CategoryOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
  }
  /**
   * Protobuf type {@code MetricMetadata.Category}
   */
  public static final class Category extends
      com.google.protobuf.GeneratedMessage implements
      CategoryOrBuilder {
    // Use Category.newBuilder() to construct.
    private Category(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Category(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final Category defaultInstance;
    public static Category getDefaultInstance() {
      return defaultInstance;
    }

    public Category getDefaultInstanceForType() {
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
      return MetricMetadata.internal_static_MetricMetadata_Category_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetricMetadata.internal_static_MetricMetadata_Category_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Category.class, Category.Builder.class);
    }

    public static final com.google.protobuf.Parser<Category> PARSER =
        new com.google.protobuf.AbstractParser<Category>() {
      public Category parsePartialFrom(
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
    public com.google.protobuf.Parser<Category> getParserForType() {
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
    private void initFields() {
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      name_ = "";
    }

    public static Category parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Category parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Category parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Category parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Category parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Category prototype) {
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
     * Protobuf type {@code MetricMetadata.Category}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        CategoryOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetricMetadata.internal_static_MetricMetadata_Category_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetricMetadata.internal_static_MetricMetadata_Category_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Category.class, Category.Builder.class);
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
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return MetricMetadata.internal_static_MetricMetadata_Category_descriptor;
      }

      public Category getDefaultInstanceForType() {
        return Category.getDefaultInstance();
      }

      public Category build() {
        Category result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Category buildPartial() {
        Category result = new Category(this);
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.name_ = name_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Category) {
          return mergeFrom((Category) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Category other) {
        if (other == Category.getDefaultInstance()) return this;
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasName()) {
          setName(other.getName());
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
    }

    static {
      defaultInstance = new Category(true);
      defaultInstance.initFields();
    }
  }

  public interface MetricOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasRollupInfo();
    com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo getRollupInfo();
    com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfoOrBuilder getRollupInfoOrBuilder();
  }
  /**
   * Protobuf type {@code MetricMetadata.Metric}
   */
  public static final class Metric extends
      com.google.protobuf.GeneratedMessage implements
      MetricOrBuilder {
    // Use Metric.newBuilder() to construct.
    private Metric(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Metric(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final Metric defaultInstance;
    public static Metric getDefaultInstance() {
      return defaultInstance;
    }

    public Metric getDefaultInstanceForType() {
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
      return MetricMetadata.internal_static_MetricMetadata_Metric_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetricMetadata.internal_static_MetricMetadata_Metric_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Metric.class, Metric.Builder.class);
    }

    public static final com.google.protobuf.Parser<Metric> PARSER =
        new com.google.protobuf.AbstractParser<Metric>() {
      public Metric parsePartialFrom(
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
    public com.google.protobuf.Parser<Metric> getParserForType() {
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
    private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo rollupInfo_;
    public boolean hasRollupInfo() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo getRollupInfo() {
      return rollupInfo_;
    }
    public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfoOrBuilder getRollupInfoOrBuilder() {
      return rollupInfo_;
    }
    private void initFields() {
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      name_ = "";
      rollupInfo_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo.getDefaultInstance();
    }

    public static Metric parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Metric parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Metric parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Metric parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Metric parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Metric prototype) {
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
     * Protobuf type {@code MetricMetadata.Metric}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        MetricOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetricMetadata.internal_static_MetricMetadata_Metric_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetricMetadata.internal_static_MetricMetadata_Metric_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Metric.class, Metric.Builder.class);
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
        if (rollupInfoBuilder_ != null) {
          rollupInfoBuilder_.clear();
        }
        rollupInfo_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo.getDefaultInstance();
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return MetricMetadata.internal_static_MetricMetadata_Metric_descriptor;
      }

      public Metric getDefaultInstanceForType() {
        return Metric.getDefaultInstance();
      }

      public Metric build() {
        Metric result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Metric buildPartial() {
        Metric result = new Metric(this);
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.name_ = name_;
        result.rollupInfo_ = rollupInfoBuilder_ == null ? rollupInfo_ : rollupInfoBuilder_.build();
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Metric) {
          return mergeFrom((Metric) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Metric other) {
        if (other == Metric.getDefaultInstance()) return this;
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasRollupInfo()) {
          mergeRollupInfo(other.getRollupInfo());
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
      private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo rollupInfo_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo, com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo.Builder, com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfoOrBuilder> rollupInfoBuilder_;
      public boolean hasRollupInfo() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo getRollupInfo() {
        return rollupInfoBuilder_ == null ? rollupInfo_ : rollupInfoBuilder_.getMessage();
      }
      public Builder setRollupInfo(com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (rollupInfoBuilder_ == null) {
          rollupInfo_ = value;
          onChanged();
        } else {
          rollupInfoBuilder_.setMessage(value);
        }
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder setRollupInfo(com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo.Builder builderForValue) {
        return setRollupInfo(builderForValue.build());
      }
      public Builder mergeRollupInfo(com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo value) {
        if (rollupInfoBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L) && rollupInfo_ != com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo.getDefaultInstance()) {
            rollupInfo_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo.newBuilder(rollupInfo_).mergeFrom(value).buildPartial();
          } else {
            rollupInfo_ = value;
          }
          onChanged();
        } else {
          rollupInfoBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearRollupInfo() {
        if (rollupInfoBuilder_ == null) {
          rollupInfo_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo.getDefaultInstance();
          onChanged();
        } else {
          rollupInfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo.Builder getRollupInfoBuilder() {
        bitField0_ |= 0x0000000000000004L;
        onChanged();
        if (rollupInfoBuilder_ == null) {
          rollupInfoBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo, com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfo.Builder, com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfoOrBuilder>(
                  rollupInfo_, getParentForChildren(), isClean());
          rollupInfo_ = null;
        }
        return rollupInfoBuilder_.getBuilder();
      }
      public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.RollupInfoOrBuilder getRollupInfoOrBuilder() {
        return rollupInfoBuilder_ == null ? rollupInfo_ : rollupInfoBuilder_.getMessageOrBuilder();
      }
    }

    static {
      defaultInstance = new Metric(true);
      defaultInstance.initFields();
    }
  }

  public interface MetricContextOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasMetricDataGapHandling();
    com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.MetricDataGapHandling getMetricDataGapHandling();
  }
  /**
   * Protobuf type {@code MetricMetadata.MetricContext}
   */
  public static final class MetricContext extends
      com.google.protobuf.GeneratedMessage implements
      MetricContextOrBuilder {
    // Use MetricContext.newBuilder() to construct.
    private MetricContext(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private MetricContext(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final MetricContext defaultInstance;
    public static MetricContext getDefaultInstance() {
      return defaultInstance;
    }

    public MetricContext getDefaultInstanceForType() {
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
      return MetricMetadata.internal_static_MetricMetadata_MetricContext_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetricMetadata.internal_static_MetricMetadata_MetricContext_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              MetricContext.class, MetricContext.Builder.class);
    }

    public static final com.google.protobuf.Parser<MetricContext> PARSER =
        new com.google.protobuf.AbstractParser<MetricContext>() {
      public MetricContext parsePartialFrom(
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
    public com.google.protobuf.Parser<MetricContext> getParserForType() {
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
    private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.MetricDataGapHandling metricDataGapHandling_;
    public boolean hasMetricDataGapHandling() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.MetricDataGapHandling getMetricDataGapHandling() {
      return metricDataGapHandling_;
    }
    private void initFields() {
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      name_ = "";
      metricDataGapHandling_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.MetricDataGapHandling.REPORT_ZERO;
    }

    public static MetricContext parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MetricContext parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MetricContext parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static MetricContext parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static MetricContext parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(MetricContext prototype) {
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
     * Protobuf type {@code MetricMetadata.MetricContext}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        MetricContextOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetricMetadata.internal_static_MetricMetadata_MetricContext_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetricMetadata.internal_static_MetricMetadata_MetricContext_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                MetricContext.class, MetricContext.Builder.class);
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
        metricDataGapHandling_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.MetricDataGapHandling.REPORT_ZERO;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return MetricMetadata.internal_static_MetricMetadata_MetricContext_descriptor;
      }

      public MetricContext getDefaultInstanceForType() {
        return MetricContext.getDefaultInstance();
      }

      public MetricContext build() {
        MetricContext result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public MetricContext buildPartial() {
        MetricContext result = new MetricContext(this);
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.name_ = name_;
        result.metricDataGapHandling_ = metricDataGapHandling_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof MetricContext) {
          return mergeFrom((MetricContext) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(MetricContext other) {
        if (other == MetricContext.getDefaultInstance()) return this;
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasMetricDataGapHandling()) {
          setMetricDataGapHandling(other.getMetricDataGapHandling());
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
      private com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.MetricDataGapHandling metricDataGapHandling_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.MetricDataGapHandling.REPORT_ZERO;
      public boolean hasMetricDataGapHandling() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.MetricDataGapHandling getMetricDataGapHandling() {
        return metricDataGapHandling_;
      }
      public Builder setMetricDataGapHandling(com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.MetricDataGapHandling value) {
        if (value == null) {
          throw new NullPointerException();
        }
        metricDataGapHandling_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearMetricDataGapHandling() {
        metricDataGapHandling_ = com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata.MetricDataGapHandling.REPORT_ZERO;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
    }

    static {
      defaultInstance = new MetricContext(true);
      defaultInstance.initFields();
    }
  }

  public interface MetricContextNaturalRefOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasScopedReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getScopedReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getScopedReferenceOrBuilder();
  }
  /**
   * Protobuf type {@code MetricMetadata.MetricContextNaturalRef}
   */
  public static final class MetricContextNaturalRef extends
      com.google.protobuf.GeneratedMessage implements
      MetricContextNaturalRefOrBuilder {
    // Use MetricContextNaturalRef.newBuilder() to construct.
    private MetricContextNaturalRef(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private MetricContextNaturalRef(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final MetricContextNaturalRef defaultInstance;
    public static MetricContextNaturalRef getDefaultInstance() {
      return defaultInstance;
    }

    public MetricContextNaturalRef getDefaultInstanceForType() {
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
      return MetricMetadata.internal_static_MetricMetadata_MetricContextNaturalRef_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetricMetadata.internal_static_MetricMetadata_MetricContextNaturalRef_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              MetricContextNaturalRef.class, MetricContextNaturalRef.Builder.class);
    }

    public static final com.google.protobuf.Parser<MetricContextNaturalRef> PARSER =
        new com.google.protobuf.AbstractParser<MetricContextNaturalRef>() {
      public MetricContextNaturalRef parsePartialFrom(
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
    public com.google.protobuf.Parser<MetricContextNaturalRef> getParserForType() {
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
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference scopedReference_;
    public boolean hasScopedReference() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getScopedReference() {
      return scopedReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getScopedReferenceOrBuilder() {
      return scopedReference_;
    }
    private void initFields() {
      name_ = "";
      scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
    }

    public static MetricContextNaturalRef parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MetricContextNaturalRef parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MetricContextNaturalRef parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static MetricContextNaturalRef parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static MetricContextNaturalRef parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(MetricContextNaturalRef prototype) {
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
     * Protobuf type {@code MetricMetadata.MetricContextNaturalRef}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        MetricContextNaturalRefOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetricMetadata.internal_static_MetricMetadata_MetricContextNaturalRef_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetricMetadata.internal_static_MetricMetadata_MetricContextNaturalRef_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                MetricContextNaturalRef.class, MetricContextNaturalRef.Builder.class);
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
        return MetricMetadata.internal_static_MetricMetadata_MetricContextNaturalRef_descriptor;
      }

      public MetricContextNaturalRef getDefaultInstanceForType() {
        return MetricContextNaturalRef.getDefaultInstance();
      }

      public MetricContextNaturalRef build() {
        MetricContextNaturalRef result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public MetricContextNaturalRef buildPartial() {
        MetricContextNaturalRef result = new MetricContextNaturalRef(this);
        result.name_ = name_;
        result.scopedReference_ = scopedReferenceBuilder_ == null ? scopedReference_ : scopedReferenceBuilder_.build();
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof MetricContextNaturalRef) {
          return mergeFrom((MetricContextNaturalRef) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(MetricContextNaturalRef other) {
        if (other == MetricContextNaturalRef.getDefaultInstance()) return this;
        if (other.hasName()) {
          setName(other.getName());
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
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> scopedReferenceBuilder_;
      public boolean hasScopedReference() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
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
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setScopedReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setScopedReference(builderForValue.build());
      }
      public Builder mergeScopedReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (scopedReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L) && scopedReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(scopedReference_).mergeFrom(value).buildPartial();
          } else {
            scopedReference_ = value;
          }
          onChanged();
        } else {
          scopedReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder clearScopedReference() {
        if (scopedReferenceBuilder_ == null) {
          scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          scopedReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getScopedReferenceBuilder() {
        bitField0_ |= 0x0000000000000002L;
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
      defaultInstance = new MetricContextNaturalRef(true);
      defaultInstance.initFields();
    }
  }

  public interface NaturalRefOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasScopedReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getScopedReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getScopedReferenceOrBuilder();
  }
  /**
   * Protobuf type {@code MetricMetadata.NaturalRef}
   */
  public static final class NaturalRef extends
      com.google.protobuf.GeneratedMessage implements
      NaturalRefOrBuilder {
    // Use NaturalRef.newBuilder() to construct.
    private NaturalRef(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private NaturalRef(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final NaturalRef defaultInstance;
    public static NaturalRef getDefaultInstance() {
      return defaultInstance;
    }

    public NaturalRef getDefaultInstanceForType() {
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
      return MetricMetadata.internal_static_MetricMetadata_NaturalRef_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetricMetadata.internal_static_MetricMetadata_NaturalRef_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              NaturalRef.class, NaturalRef.Builder.class);
    }

    public static final com.google.protobuf.Parser<NaturalRef> PARSER =
        new com.google.protobuf.AbstractParser<NaturalRef>() {
      public NaturalRef parsePartialFrom(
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
    public com.google.protobuf.Parser<NaturalRef> getParserForType() {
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
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference scopedReference_;
    public boolean hasScopedReference() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getScopedReference() {
      return scopedReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getScopedReferenceOrBuilder() {
      return scopedReference_;
    }
    private void initFields() {
      name_ = "";
      scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
    }

    public static NaturalRef parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static NaturalRef parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static NaturalRef parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static NaturalRef parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static NaturalRef parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(NaturalRef prototype) {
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
     * Protobuf type {@code MetricMetadata.NaturalRef}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        NaturalRefOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetricMetadata.internal_static_MetricMetadata_NaturalRef_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetricMetadata.internal_static_MetricMetadata_NaturalRef_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                NaturalRef.class, NaturalRef.Builder.class);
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
        return MetricMetadata.internal_static_MetricMetadata_NaturalRef_descriptor;
      }

      public NaturalRef getDefaultInstanceForType() {
        return NaturalRef.getDefaultInstance();
      }

      public NaturalRef build() {
        NaturalRef result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public NaturalRef buildPartial() {
        NaturalRef result = new NaturalRef(this);
        result.name_ = name_;
        result.scopedReference_ = scopedReferenceBuilder_ == null ? scopedReference_ : scopedReferenceBuilder_.build();
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof NaturalRef) {
          return mergeFrom((NaturalRef) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(NaturalRef other) {
        if (other == NaturalRef.getDefaultInstance()) return this;
        if (other.hasName()) {
          setName(other.getName());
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
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> scopedReferenceBuilder_;
      public boolean hasScopedReference() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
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
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setScopedReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setScopedReference(builderForValue.build());
      }
      public Builder mergeScopedReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (scopedReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L) && scopedReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(scopedReference_).mergeFrom(value).buildPartial();
          } else {
            scopedReference_ = value;
          }
          onChanged();
        } else {
          scopedReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder clearScopedReference() {
        if (scopedReferenceBuilder_ == null) {
          scopedReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          scopedReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getScopedReferenceBuilder() {
        bitField0_ |= 0x0000000000000002L;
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
      defaultInstance = new NaturalRef(true);
      defaultInstance.initFields();
    }
  }

  public interface VerticesAndEdgesOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> getVerticesList();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getVertices(int index);
    int getVerticesCount();
    java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> getVerticesOrBuilderList();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getVerticesOrBuilder(int index);
  }
  /**
   * Protobuf type {@code MetricMetadata.VerticesAndEdges}
   */
  public static final class VerticesAndEdges extends
      com.google.protobuf.GeneratedMessage implements
      VerticesAndEdgesOrBuilder {
    // Use VerticesAndEdges.newBuilder() to construct.
    private VerticesAndEdges(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private VerticesAndEdges(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final VerticesAndEdges defaultInstance;
    public static VerticesAndEdges getDefaultInstance() {
      return defaultInstance;
    }

    public VerticesAndEdges getDefaultInstanceForType() {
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
      return MetricMetadata.internal_static_MetricMetadata_VerticesAndEdges_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetricMetadata.internal_static_MetricMetadata_VerticesAndEdges_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              VerticesAndEdges.class, VerticesAndEdges.Builder.class);
    }

    public static final com.google.protobuf.Parser<VerticesAndEdges> PARSER =
        new com.google.protobuf.AbstractParser<VerticesAndEdges>() {
      public VerticesAndEdges parsePartialFrom(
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
    public com.google.protobuf.Parser<VerticesAndEdges> getParserForType() {
      return PARSER;
    }

    private java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> vertices_;
    public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> getVerticesList() {
      return vertices_;
    }
    public int getVerticesCount() {
      return vertices_.size();
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getVertices(int index) {
      return vertices_.get(index);
    }
    public java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>
        getVerticesOrBuilderList() {
      return vertices_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getVerticesOrBuilder(int index) {
      return vertices_.get(index);
    }
    private void initFields() {
      vertices_ = java.util.Collections.emptyList();
    }

    public static VerticesAndEdges parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static VerticesAndEdges parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static VerticesAndEdges parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static VerticesAndEdges parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static VerticesAndEdges parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(VerticesAndEdges prototype) {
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
     * Protobuf type {@code MetricMetadata.VerticesAndEdges}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        VerticesAndEdgesOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetricMetadata.internal_static_MetricMetadata_VerticesAndEdges_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetricMetadata.internal_static_MetricMetadata_VerticesAndEdges_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                VerticesAndEdges.class, VerticesAndEdges.Builder.class);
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
        if (verticesBuilder_ != null) {
          verticesBuilder_.clear();
        }
        vertices_ = java.util.Collections.emptyList();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return MetricMetadata.internal_static_MetricMetadata_VerticesAndEdges_descriptor;
      }

      public VerticesAndEdges getDefaultInstanceForType() {
        return VerticesAndEdges.getDefaultInstance();
      }

      public VerticesAndEdges build() {
        VerticesAndEdges result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public VerticesAndEdges buildPartial() {
        VerticesAndEdges result = new VerticesAndEdges(this);
        result.vertices_ = verticesBuilder_ == null
            ? java.util.Collections.unmodifiableList(new java.util.ArrayList<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference>(vertices_))
            : verticesBuilder_.build();
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof VerticesAndEdges) {
          return mergeFrom((VerticesAndEdges) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(VerticesAndEdges other) {
        if (other == VerticesAndEdges.getDefaultInstance()) return this;
        if (!other.getVerticesList().isEmpty()) {
          addAllVertices(other.getVerticesList());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> vertices_ = java.util.Collections.emptyList();
      private void ensureVerticesIsMutable() {
        if (!(vertices_ instanceof java.util.ArrayList)) {
          vertices_ = new java.util.ArrayList<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference>(vertices_);
        }
      }
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> verticesBuilder_;
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>
          getVerticesFieldBuilder() {
        if (verticesBuilder_ == null) {
          verticesBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>(
                  vertices_, vertices_ instanceof java.util.ArrayList, getParentForChildren(), isClean());
          vertices_ = null;
        }
        return verticesBuilder_;
      }
      public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> getVerticesList() {
        return verticesBuilder_ == null ? java.util.Collections.unmodifiableList(vertices_) : verticesBuilder_.getMessageList();
      }
      public int getVerticesCount() {
        return verticesBuilder_ == null ? vertices_.size() : verticesBuilder_.getCount();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getVertices(int index) {
        return verticesBuilder_ == null ? vertices_.get(index) : verticesBuilder_.getMessage(index);
      }
      public Builder setVertices(int index, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (verticesBuilder_ == null) {
          ensureVerticesIsMutable();
          vertices_.set(index, value);
          onChanged();
        } else {
          verticesBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setVertices(int index, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setVertices(index, builderForValue.build());
      }
      public Builder addVertices(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (verticesBuilder_ == null) {
          ensureVerticesIsMutable();
          vertices_.add(value);
          onChanged();
        } else {
          verticesBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addVertices(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return addVertices(builderForValue.build());
      }
      public Builder addAllVertices(
          java.lang.Iterable<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> values) {
        for (com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value : values) {
          addVertices(value);
        }
        return this;
      }
      public Builder clearVertices() {
        if (verticesBuilder_ == null) {
          vertices_ = java.util.Collections.emptyList();
          onChanged();
        } else {
          verticesBuilder_.clear();
        }
        return this;
      }
      public Builder removeVertices(int index) {
        if (verticesBuilder_ == null) {
          ensureVerticesIsMutable();
          vertices_.remove(index);
          onChanged();
        } else {
          verticesBuilder_.remove(index);
        }
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getVerticesBuilder(int index) {
        return getVerticesFieldBuilder().getBuilder(index);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getVerticesOrBuilder(int index) {
        return verticesBuilder_ == null ? vertices_.get(index) : verticesBuilder_.getMessageOrBuilder(index);
      }
      public java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>
           getVerticesOrBuilderList() {
        return verticesBuilder_ == null ? java.util.Collections.unmodifiableList(vertices_) : verticesBuilder_.getMessageOrBuilderList();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder addVerticesBuilder() {
        return getVerticesFieldBuilder().addBuilder(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance());
      }
      public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder>
           getVerticesBuilderList() {
        return getVerticesFieldBuilder().getBuilderList();
      }
    }

    static {
      defaultInstance = new VerticesAndEdges(true);
      defaultInstance.initFields();
    }
  }

  public interface FlowMapOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> getVerticesList();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getVertices(int index);
    int getVerticesCount();
    java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> getVerticesOrBuilderList();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getVerticesOrBuilder(int index);
  }
  /**
   * Protobuf type {@code MetricMetadata.FlowMap}
   */
  public static final class FlowMap extends
      com.google.protobuf.GeneratedMessage implements
      FlowMapOrBuilder {
    // Use FlowMap.newBuilder() to construct.
    private FlowMap(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private FlowMap(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final FlowMap defaultInstance;
    public static FlowMap getDefaultInstance() {
      return defaultInstance;
    }

    public FlowMap getDefaultInstanceForType() {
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
      return MetricMetadata.internal_static_MetricMetadata_FlowMap_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return MetricMetadata.internal_static_MetricMetadata_FlowMap_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FlowMap.class, FlowMap.Builder.class);
    }

    public static final com.google.protobuf.Parser<FlowMap> PARSER =
        new com.google.protobuf.AbstractParser<FlowMap>() {
      public FlowMap parsePartialFrom(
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
    public com.google.protobuf.Parser<FlowMap> getParserForType() {
      return PARSER;
    }

    private java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> vertices_;
    public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> getVerticesList() {
      return vertices_;
    }
    public int getVerticesCount() {
      return vertices_.size();
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getVertices(int index) {
      return vertices_.get(index);
    }
    public java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>
        getVerticesOrBuilderList() {
      return vertices_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getVerticesOrBuilder(int index) {
      return vertices_.get(index);
    }
    private void initFields() {
      vertices_ = java.util.Collections.emptyList();
    }

    public static FlowMap parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FlowMap parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static FlowMap parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static FlowMap parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static FlowMap parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(FlowMap prototype) {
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
     * Protobuf type {@code MetricMetadata.FlowMap}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        FlowMapOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return MetricMetadata.internal_static_MetricMetadata_FlowMap_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return MetricMetadata.internal_static_MetricMetadata_FlowMap_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                FlowMap.class, FlowMap.Builder.class);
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
        if (verticesBuilder_ != null) {
          verticesBuilder_.clear();
        }
        vertices_ = java.util.Collections.emptyList();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return MetricMetadata.internal_static_MetricMetadata_FlowMap_descriptor;
      }

      public FlowMap getDefaultInstanceForType() {
        return FlowMap.getDefaultInstance();
      }

      public FlowMap build() {
        FlowMap result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public FlowMap buildPartial() {
        FlowMap result = new FlowMap(this);
        result.vertices_ = verticesBuilder_ == null
            ? java.util.Collections.unmodifiableList(new java.util.ArrayList<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference>(vertices_))
            : verticesBuilder_.build();
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof FlowMap) {
          return mergeFrom((FlowMap) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(FlowMap other) {
        if (other == FlowMap.getDefaultInstance()) return this;
        if (!other.getVerticesList().isEmpty()) {
          addAllVertices(other.getVerticesList());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> vertices_ = java.util.Collections.emptyList();
      private void ensureVerticesIsMutable() {
        if (!(vertices_ instanceof java.util.ArrayList)) {
          vertices_ = new java.util.ArrayList<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference>(vertices_);
        }
      }
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> verticesBuilder_;
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>
          getVerticesFieldBuilder() {
        if (verticesBuilder_ == null) {
          verticesBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>(
                  vertices_, vertices_ instanceof java.util.ArrayList, getParentForChildren(), isClean());
          vertices_ = null;
        }
        return verticesBuilder_;
      }
      public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> getVerticesList() {
        return verticesBuilder_ == null ? java.util.Collections.unmodifiableList(vertices_) : verticesBuilder_.getMessageList();
      }
      public int getVerticesCount() {
        return verticesBuilder_ == null ? vertices_.size() : verticesBuilder_.getCount();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getVertices(int index) {
        return verticesBuilder_ == null ? vertices_.get(index) : verticesBuilder_.getMessage(index);
      }
      public Builder setVertices(int index, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (verticesBuilder_ == null) {
          ensureVerticesIsMutable();
          vertices_.set(index, value);
          onChanged();
        } else {
          verticesBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setVertices(int index, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setVertices(index, builderForValue.build());
      }
      public Builder addVertices(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (verticesBuilder_ == null) {
          ensureVerticesIsMutable();
          vertices_.add(value);
          onChanged();
        } else {
          verticesBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addVertices(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return addVertices(builderForValue.build());
      }
      public Builder addAllVertices(
          java.lang.Iterable<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference> values) {
        for (com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value : values) {
          addVertices(value);
        }
        return this;
      }
      public Builder clearVertices() {
        if (verticesBuilder_ == null) {
          vertices_ = java.util.Collections.emptyList();
          onChanged();
        } else {
          verticesBuilder_.clear();
        }
        return this;
      }
      public Builder removeVertices(int index) {
        if (verticesBuilder_ == null) {
          ensureVerticesIsMutable();
          vertices_.remove(index);
          onChanged();
        } else {
          verticesBuilder_.remove(index);
        }
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getVerticesBuilder(int index) {
        return getVerticesFieldBuilder().getBuilder(index);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getVerticesOrBuilder(int index) {
        return verticesBuilder_ == null ? vertices_.get(index) : verticesBuilder_.getMessageOrBuilder(index);
      }
      public java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>
           getVerticesOrBuilderList() {
        return verticesBuilder_ == null ? java.util.Collections.unmodifiableList(vertices_) : verticesBuilder_.getMessageOrBuilderList();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder addVerticesBuilder() {
        return getVerticesFieldBuilder().addBuilder(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance());
      }
      public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder>
           getVerticesBuilderList() {
        return getVerticesFieldBuilder().getBuilderList();
      }
    }

    static {
      defaultInstance = new FlowMap(true);
      defaultInstance.initFields();
    }
  }

  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetricMetadata_RollupInfo_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetricMetadata_RollupInfo_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetricMetadata_Category_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetricMetadata_Category_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetricMetadata_Metric_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetricMetadata_Metric_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetricMetadata_MetricContext_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetricMetadata_MetricContext_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetricMetadata_MetricContextNaturalRef_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetricMetadata_MetricContextNaturalRef_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetricMetadata_NaturalRef_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetricMetadata_NaturalRef_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetricMetadata_VerticesAndEdges_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetricMetadata_VerticesAndEdges_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_MetricMetadata_FlowMap_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MetricMetadata_FlowMap_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\012\025metric-metadata.proto\022\016MetricMetadata\032\025p" +
      "latform-common.proto\"\212\002\012\012RollupInfo\022)\012\005" +
      "value\030\001 \001(\0162\032.MetricMetadata.RollupType\022+\012" +
      "\007current\030\002 \001(\0162\032.MetricMetadata.RollupType" +
      "\022'\012\003min\030\003 \001(\0162\032.MetricMetadata.Rollu" +
      "pType\022'\012\003max\030\004 \001(\0162\032.MetricMetadata." +
      "RollupType\022)\012\005count\030\005 \001(\0162\032.MetricMe" +
      "tadata.RollupType\022'\012\003sum\030\006 \001(\0162\032.Met" +
      "ricMetadata.RollupType\"O\012\010Category\0225\012\017object" +
      "Reference\030\001 \001(\0132\034.CommonModel.ObjectReference" +
      "\022\014\012\004name\030\002 \001(\011\"}\012\006Metric\0225" +
      "\012\017objectReference\030\001 \001(\0132\034.CommonModel.O" +
      "bjectReference\022\014\012\004name\030\002 \001(\011\022.\012" +
      "\012rollupInfo\030\003 \001(\0132\032.MetricMetadata.RollupI" +
      "nfo\"\232\001\012\015MetricContext\0225\012\017objectReferen" +
      "ce\030\001 \001(\0132\034.CommonModel.ObjectReference\022\014" +
      "\012\004name\030\002 \001(\011\022D\012\025metricDataGapHand" +
      "ling\030\003 \001(\0162%.MetricMetadata.MetricDataGapHandlin" +
      "g\"^\012\027MetricContextNaturalRef\022\014\012\004name\030\001" +
      " \001(\011\0225\012\017scopedReference\030\002 \001(\0132\034" +
      ".CommonModel.ObjectReference\"Q\012\012NaturalRef\022\014\012" +
      "\004name\030\001 \001(\011\0225\012\017scopedReference\030\002" +
      " \001(\0132\034.CommonModel.ObjectReference\"B\012\020Vertic" +
      "esAndEdges\022.\012\010vertices\030\001 \003(\0132\034.Commo" +
      "nModel.ObjectReference\"9\012\007FlowMap\022.\012\010vertice" +
      "s\030\001 \003(\0132\034.CommonModel.ObjectReference*A\012\012" +
      "RollupType\022\007\012\003SUM\020\000\022\007\012\003MIN\020" +
      "\001\022\007\012\003MAX\020\002\022\013\012\007CURRENT\020\003" +
      "\022\013\012\007AVERAGE\020\004*9\012\025MetricDataGapHandli" +
      "ng\022\017\012\013REPORT_ZERO\020\000\022\017\012\013REPORT_" +
      "NULL\020\001*1\012\025MetricDataStorageType\022\014\012\010S" +
      "TANDARD\020\000\022\012\012\006ROLLUP\020\001BF\0124com.appd" +
      "ynamics.platform.services.metricmetadata.dtoB\016MetricMetad" +
      "ata"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.appdynamics.platform.services.common.dto.CommonModel.getDescriptor(),
        });
    internal_static_MetricMetadata_RollupInfo_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_MetricMetadata_RollupInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetricMetadata_RollupInfo_descriptor,
        new String[] { "Value", "Current", "Min", "Max", "Count", "Sum", });
    internal_static_MetricMetadata_Category_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_MetricMetadata_Category_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetricMetadata_Category_descriptor,
        new String[] { "ObjectReference", "Name", });
    internal_static_MetricMetadata_Metric_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_MetricMetadata_Metric_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetricMetadata_Metric_descriptor,
        new String[] { "ObjectReference", "Name", "RollupInfo", });
    internal_static_MetricMetadata_MetricContext_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_MetricMetadata_MetricContext_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetricMetadata_MetricContext_descriptor,
        new String[] { "ObjectReference", "Name", "MetricDataGapHandling", });
    internal_static_MetricMetadata_MetricContextNaturalRef_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_MetricMetadata_MetricContextNaturalRef_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetricMetadata_MetricContextNaturalRef_descriptor,
        new String[] { "Name", "ScopedReference", });
    internal_static_MetricMetadata_NaturalRef_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_MetricMetadata_NaturalRef_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetricMetadata_NaturalRef_descriptor,
        new String[] { "Name", "ScopedReference", });
    internal_static_MetricMetadata_VerticesAndEdges_descriptor =
      getDescriptor().getMessageTypes().get(6);
    internal_static_MetricMetadata_VerticesAndEdges_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetricMetadata_VerticesAndEdges_descriptor,
        new String[] { "Vertices", });
    internal_static_MetricMetadata_FlowMap_descriptor =
      getDescriptor().getMessageTypes().get(7);
    internal_static_MetricMetadata_FlowMap_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_MetricMetadata_FlowMap_descriptor,
        new String[] { "Vertices", });
  }
}
