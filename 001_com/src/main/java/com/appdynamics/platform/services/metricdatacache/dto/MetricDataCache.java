package com.appdynamics.platform.services.metricdatacache.dto;

public final class MetricDataCache {
  /**
   * Holds only nested types and static descriptor state, so it is never instantiated.
   */
  private MetricDataCache() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  public enum Namespace
      implements com.google.protobuf.ProtocolMessageEnum {
    MQS(0, 0);

    public static final int MQS_VALUE = 0;

    public final int getNumber() { return value; }

    public static Namespace valueOf(int value) {
      switch (value) {
        case 0: return MQS;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<Namespace>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<Namespace>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<Namespace>() {
            public Namespace findValueByNumber(int number) {
              return Namespace.valueOf(number);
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
      return MetricDataCache.getDescriptor().getEnumTypes().get(0);
    }

    public static Namespace valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private static final Namespace[] VALUES = values();

    private final int index;
    private final int value;

    private Namespace(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  public enum IntervalType
      implements com.google.protobuf.ProtocolMessageEnum {
    MINUTE(0, 0),
    TEN_MINUTE(1, 1),
    HOUR(2, 2);

    public static final int MINUTE_VALUE = 0;
    public static final int TEN_MINUTE_VALUE = 1;
    public static final int HOUR_VALUE = 2;

    public final int getNumber() { return value; }

    public static IntervalType valueOf(int value) {
      switch (value) {
        case 0: return MINUTE;
        case 1: return TEN_MINUTE;
        case 2: return HOUR;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<IntervalType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<IntervalType>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<IntervalType>() {
            public IntervalType findValueByNumber(int number) {
              return IntervalType.valueOf(number);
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
      return MetricDataCache.getDescriptor().getEnumTypes().get(1);
    }

    public static IntervalType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private static final IntervalType[] VALUES = values();

    private final int index;
    private final int value;

    private IntervalType(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  public enum EntityType
      implements com.google.protobuf.ProtocolMessageEnum {
    NODE(0, 0),
    TIER(1, 1),
    APPLICATION(2, 2);

    public static final int NODE_VALUE = 0;
    public static final int TIER_VALUE = 1;
    public static final int APPLICATION_VALUE = 2;

    public final int getNumber() { return value; }

    public static EntityType valueOf(int value) {
      switch (value) {
        case 0: return NODE;
        case 1: return TIER;
        case 2: return APPLICATION;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<EntityType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<EntityType>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<EntityType>() {
            public EntityType findValueByNumber(int number) {
              return EntityType.valueOf(number);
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
      return MetricDataCache.getDescriptor().getEnumTypes().get(2);
    }

    public static EntityType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private static final EntityType[] VALUES = values();

    private final int index;
    private final int value;

    private EntityType(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }


  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\012\027metric-data-cache.proto\022\017MetricDataCache*\024\012" +
      "\011Namespace\022\007\012\003MQS\020\000*4\012\014IntervalTy" +
      "pe\022\012\012\006MINUTE\020\000\022\016\012\012TEN_MINUTE\020" +
      "\001\022\010\012\004HOUR\020\002*1\012\012EntityType\022\010" +
      "\012\004NODE\020\000\022\010\012\004TIER\020\001\022\017\012" +
      "\013APPLICATION\020\002BH\0125com.appdynamics.platform.servi" +
      "ces.metricdatacache.dtoB\017MetricDataCache"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
  }
}
