/*
 * Defines a protocol buffer message for a user group: an immutable UserGroup value with ten
 * optional fields, a mutable Builder that assembles one, and a read-only interface that both
 * implement. Incoming bytes go from the static parseFrom methods to PARSER and then to the
 * streaming constructor. Outgoing data goes through getSerializedSize and writeTo. The message and
 * the builder each keep their own bitField0_ mask, in which bit n-1 records whether field n was
 * set; has-methods, writers and merges all read that mask. The static block at the end builds the
 * file descriptor and the field accessor table, which the reflection-based methods rely on.
 */
package com.appdynamics.platform.services.rbac.dto;

/**
 * Holds only static members and nested types; the private constructor below keeps it from being
 * instantiated.
 */
public final class Model {
  private Model() {}
  /**
   * Adds nothing to the registry because this file declares no extensions, so callers can still
   * register every file the same way.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by UserGroup and its Builder, so code that only reads can take either
   * one. Each singular message field offers both the value and an OrBuilder view. Each string
   * field offers a String and a UTF-8 ByteString form. The has-methods tell a field that was
   * explicitly set from one that only holds its default.
   */
  public interface UserGroupOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    /**
     * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
     */
    boolean hasObjectReference();
    /**
     * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
     */
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    /**
     * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
     */
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();

    /**
     * <code>optional string name = 2;</code>
     *
     * <pre>
     * User Group Details
     * </pre>
     */
    boolean hasName();
    /**
     * <code>optional string name = 2;</code>
     *
     * <pre>
     * User Group Details
     * </pre>
     */
    String getName();
    /**
     * <code>optional string name = 2;</code>
     *
     * <pre>
     * User Group Details
     * </pre>
     */
    com.google.protobuf.ByteString
        getNameBytes();

    /**
     * <code>optional .Model.SecurityProviderType securityProviderType = 3;</code>
     */
    boolean hasSecurityProviderType();
    /**
     * <code>optional .Model.SecurityProviderType securityProviderType = 3;</code>
     */
    com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType();

    /**
     * <code>optional bool hidden = 4 [default = false];</code>
     */
    boolean hasHidden();
    /**
     * <code>optional bool hidden = 4 [default = false];</code>
     */
    boolean getHidden();

    /**
     * <code>optional bool active = 5 [default = true];</code>
     */
    boolean hasActive();
    /**
     * <code>optional bool active = 5 [default = true];</code>
     */
    boolean getActive();

    /**
     * <code>optional int32 version = 6;</code>
     */
    boolean hasVersion();
    /**
     * <code>optional int32 version = 6;</code>
     */
    int getVersion();

    /**
     * <code>optional string description = 7;</code>
     */
    boolean hasDescription();
    /**
     * <code>optional string description = 7;</code>
     */
    String getDescription();
    /**
     * <code>optional string description = 7;</code>
     */
    com.google.protobuf.ByteString
        getDescriptionBytes();

    /**
     * <code>optional string providerName = 8;</code>
     *
     * <pre>
     *Provider name
     * </pre>
     */
    boolean hasProviderName();
    /**
     * <code>optional string providerName = 8;</code>
     *
     * <pre>
     *Provider name
     * </pre>
     */
    String getProviderName();
    /**
     * <code>optional string providerName = 8;</code>
     *
     * <pre>
     *Provider name
     * </pre>
     */
    com.google.protobuf.ByteString
        getProviderNameBytes();

    /**
     * <code>optional string providerNameHash = 9;</code>
     */
    boolean hasProviderNameHash();
    /**
     * <code>optional string providerNameHash = 9;</code>
     */
    String getProviderNameHash();
    /**
     * <code>optional string providerNameHash = 9;</code>
     */
    com.google.protobuf.ByteString
        getProviderNameHashBytes();

    /**
     * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
     */
    boolean hasObjectHistory();
    /**
     * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
     */
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary getObjectHistory();
    /**
     * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
     */
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummaryOrBuilder getObjectHistoryOrBuilder();
  }
  /**
   * Protobuf type {@code Model.UserGroup}
   */
  public static final class UserGroup extends
      com.google.protobuf.GeneratedMessage implements
      UserGroupOrBuilder {
    // Use UserGroup.newBuilder() to construct.
    private UserGroup(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Called only from Builder.buildPartial, which then copies every field value and the
      // presence mask into the new object; here only the unknown fields are taken over.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used by the static block to create the default instance; fields stay null until that block
     * calls initFields.
     */
    private UserGroup(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared all-defaults message. mergeFrom skips it by identity, and the builder's string clear
     * methods read their defaults from it.
     */
    private static final UserGroup defaultInstance;
    public static UserGroup getDefaultInstance() {
      return defaultInstance;
    }

    public UserGroup getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Holds fields whose numbers this schema does not know, and enum numbers with no
     * SecurityProviderType constant, so that writeTo can emit them again unchanged.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads one message from the stream tag by tag. Defaults are set first so absent fields read
     * as declared: a message without field 5 gives getActive() true and hasActive() false.
     */
    private UserGroup(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by three, ORed with the wire type; readTag
          // returns 0 at the end of input, which case 0 turns into the end of the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Any tag not listed below is copied into unknownFields; when parseUnknownField
            // returns false the message ends at this tag.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2 (1 << 3 | 2). If field 1 was already read, the
            // new occurrence is merged into the earlier value rather than replacing it, which
            // follows protobuf's rule for a singular message field that appears more than once.
            case 10: {
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder subBuilder = null;
              if (((bitField0_ & 0x00000001) == 0x00000001)) {
                subBuilder = objectReference_.toBuilder();
              }
              objectReference_ = input.readMessage(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(objectReference_);
                objectReference_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000001;
              break;
            }
            // Tag 18 is field 2, length-delimited (2 << 3 | 2). The raw bytes are stored and
            // decoded to a String only when getName is first called.
            case 18: {
              bitField0_ |= 0x00000002;
              name_ = input.readBytes();
              break;
            }
            // Tag 24 is field 3 as a varint (3 << 3 | 0). When valueOf finds no constant for the
            // number it returns null; the raw number is then kept as unknown field 3 and the
            // presence bit stays clear. In that case hasSecurityProviderType() is false, the
            // getter returns UNKNOWNTYPE, and writeTo still emits the original number from
            // unknownFields.
            case 24: {
              int rawValue = input.readEnum();
              com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType value = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(3, rawValue);
              } else {
                bitField0_ |= 0x00000004;
                securityProviderType_ = value;
              }
              break;
            }
            // Tags 32, 40 and 48 are fields 4, 5 and 6 as varints (for example 6 << 3 | 0 = 48).
            // Each read sets the matching presence bit, so a later occurrence simply overwrites
            // the earlier one.
            case 32: {
              bitField0_ |= 0x00000008;
              hidden_ = input.readBool();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              active_ = input.readBool();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              version_ = input.readInt32();
              break;
            }
            // Tags 58, 66 and 74 are fields 7, 8 and 9, length-delimited (7 << 3 | 2 = 58). As
            // with name, the decoding to String is deferred to the getter.
            case 58: {
              bitField0_ |= 0x00000040;
              description_ = input.readBytes();
              break;
            }
            case 66: {
              bitField0_ |= 0x00000080;
              providerName_ = input.readBytes();
              break;
            }
            case 74: {
              bitField0_ |= 0x00000100;
              providerNameHash_ = input.readBytes();
              break;
            }
            // Tag 82 is field 10, length-delimited (10 << 3 | 2). Repeated occurrences merge the
            // same way as field 1, with presence bit 0x200.
            case 82: {
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.Builder subBuilder = null;
              if (((bitField0_ & 0x00000200) == 0x00000200)) {
                subBuilder = objectHistory_.toBuilder();
              }
              objectHistory_ = input.readMessage(com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(objectHistory_);
                objectHistory_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000200;
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception so that Builder.mergeFrom can keep
        // the fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Plain I/O errors are wrapped into the same exception type, so callers deal with one
        // type, and it carries the partial message as well.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on both success and failure, so even a partial message has its unknown fields built
        // and its extensions frozen before it leaves the constructor.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Set by the assigner in the outer static block; this is the descriptor at index 0 of the
      // file.
      return Model.internal_static_Model_UserGroup_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // ensureFieldAccessorsInitialized binds the accessor names to the getter and setter methods
      // of UserGroup and Builder by reflection on first use; later calls reuse that binding.
      return Model.internal_static_Model_UserGroup_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              UserGroup.class, Builder.class);
    }

    /**
     * Every parseFrom overload and Builder.mergeFrom reach the streaming constructor through here.
     * parsePartialFrom does not check isInitialized; the parseFrom variants inherited from
     * AbstractParser do that check after this call.
     */
    public static com.google.protobuf.Parser<UserGroup> PARSER =
        new com.google.protobuf.AbstractParser<UserGroup>() {
      public UserGroup parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new UserGroup(input, extensionRegistry);
      }
    };

    @Override
    public com.google.protobuf.Parser<UserGroup> getParserForType() {
      return PARSER;
    }

    /**
     * Presence mask of the built message: field n uses bit 1 << (n-1), so version (field 6) is
     * 0x20 and objectHistory (field 10) is 0x200. Only the parsing constructor and
     * Builder.buildPartial write it.
     */
    private int bitField0_;
    public static final int OBJECTREFERENCE_FIELD_NUMBER = 1;
    /**
     * Never null once initFields or buildPartial has run. An unset field holds the default
     * instance, so getObjectReference returns that instance rather than null.
     */
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_;
    /**
     * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
     */
    public boolean hasObjectReference() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
     */
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
      return objectReference_;
    }
    /**
     * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
     */
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
      return objectReference_;
    }

    public static final int NAME_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString. The two getters below switch the stored form and
     * cache it, so each conversion is paid at most once per form.
     */
    private Object name_;
    /**
     * <code>optional string name = 2;</code>
     *
     * <pre>
     * User Group Details
     * </pre>
     */
    public boolean hasName() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional string name = 2;</code>
     *
     * <pre>
     * User Group Details
     * </pre>
     */
    public String getName() {
      // When the field holds bytes, they are decoded, but the String is cached only if the bytes
      // are valid UTF-8. With a single byte 0xFF, for example, the caller gets a replacement
      // character while name_ keeps the original byte, so writeTo sends it back unchanged.
      Object ref = name_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          name_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string name = 2;</code>
     *
     * <pre>
     * User Group Details
     * </pre>
     */
    public com.google.protobuf.ByteString
        getNameBytes() {
      // Encodes a cached String once and keeps the bytes. getSerializedSize and writeTo both call
      // this, so the second call reuses the first call's encoding.
      Object ref = name_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        name_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int SECURITYPROVIDERTYPE_FIELD_NUMBER = 3;
    /**
     * Holds UNKNOWNTYPE until a known enum value is read or copied in.
     */
    private com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType securityProviderType_;
    /**
     * <code>optional .Model.SecurityProviderType securityProviderType = 3;</code>
     */
    public boolean hasSecurityProviderType() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional .Model.SecurityProviderType securityProviderType = 3;</code>
     */
    public com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType() {
      return securityProviderType_;
    }

    public static final int HIDDEN_FIELD_NUMBER = 4;
    /**
     * Defaults to false through initFields; getHidden returns that default when hasHidden() is
     * false.
     */
    private boolean hidden_;
    /**
     * <code>optional bool hidden = 4 [default = false];</code>
     */
    public boolean hasHidden() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional bool hidden = 4 [default = false];</code>
     */
    public boolean getHidden() {
      return hidden_;
    }

    public static final int ACTIVE_FIELD_NUMBER = 5;
    /**
     * Defaults to true through initFields, so a group with no field 5 reads as active.
     */
    private boolean active_;
    /**
     * <code>optional bool active = 5 [default = true];</code>
     */
    public boolean hasActive() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional bool active = 5 [default = true];</code>
     */
    public boolean getActive() {
      return active_;
    }

    public static final int VERSION_FIELD_NUMBER = 6;
    /**
     * Defaults to 0. Negative values are valid int32 input and take ten bytes on the wire.
     */
    private int version_;
    /**
     * <code>optional int32 version = 6;</code>
     */
    public boolean hasVersion() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional int32 version = 6;</code>
     */
    public int getVersion() {
      return version_;
    }

    public static final int DESCRIPTION_FIELD_NUMBER = 7;
    /**
     * Same String-or-ByteString storage and caching rules as name_.
     */
    private Object description_;
    /**
     * <code>optional string description = 7;</code>
     */
    public boolean hasDescription() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional string description = 7;</code>
     */
    public String getDescription() {
      // Caches the decoded String only for valid UTF-8 bytes, the same as getName.
      Object ref = description_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          description_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string description = 7;</code>
     */
    public com.google.protobuf.ByteString
        getDescriptionBytes() {
      // Caches the UTF-8 encoding, which serialization uses.
      Object ref = description_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        description_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int PROVIDERNAME_FIELD_NUMBER = 8;
    /**
     * Same String-or-ByteString storage as name_.
     */
    private Object providerName_;
    /**
     * <code>optional string providerName = 8;</code>
     *
     * <pre>
     *Provider name
     * </pre>
     */
    public boolean hasProviderName() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional string providerName = 8;</code>
     *
     * <pre>
     *Provider name
     * </pre>
     */
    public String getProviderName() {
      // Invalid UTF-8 is decoded for the caller but not cached, so the original bytes are
      // preserved for output.
      Object ref = providerName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          providerName_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string providerName = 8;</code>
     *
     * <pre>
     *Provider name
     * </pre>
     */
    public com.google.protobuf.ByteString
        getProviderNameBytes() {
      // Caches the UTF-8 encoding, which serialization uses.
      Object ref = providerName_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        providerName_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int PROVIDERNAMEHASH_FIELD_NUMBER = 9;
    /**
     * Same String-or-ByteString storage as name_.
     */
    private Object providerNameHash_;
    /**
     * <code>optional string providerNameHash = 9;</code>
     */
    public boolean hasProviderNameHash() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>optional string providerNameHash = 9;</code>
     */
    public String getProviderNameHash() {
      // Same caching rule as getName: the String is stored only when the bytes are valid UTF-8.
      Object ref = providerNameHash_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          providerNameHash_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string providerNameHash = 9;</code>
     */
    public com.google.protobuf.ByteString
        getProviderNameHashBytes() {
      // Caches the UTF-8 encoding, which serialization uses.
      Object ref = providerNameHash_;
      if (ref instanceof String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        providerNameHash_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int OBJECTHISTORY_FIELD_NUMBER = 10;
    /**
     * Like objectReference_, this holds the default instance when unset and is never null after
     * initialization.
     */
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary objectHistory_;
    /**
     * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
     */
    public boolean hasObjectHistory() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
     */
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary getObjectHistory() {
      return objectHistory_;
    }
    /**
     * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
     */
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummaryOrBuilder getObjectHistoryOrBuilder() {
      return objectHistory_;
    }

    /**
     * Sets declared defaults before parsing and for the default instance; messages built by
     * Builder get their values copied in instead. The same defaults appear again in the Builder's
     * field initializers and in clear(): active is true in all three places, for example. A
     * default changed here must be changed there too, or built and parsed messages will differ.
     */
    private void initFields() {
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      name_ = "";
      securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
      hidden_ = false;
      active_ = true;
      version_ = 0;
      description_ = "";
      providerName_ = "";
      providerNameHash_ = "";
      objectHistory_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.getDefaultInstance();
    }
    /**
     * -1 means not yet computed, 0 means incomplete and 1 means complete. Caching is valid because
     * a built message never changes.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Only a present objectReference can make the message incomplete, and then only when that
     * nested message reports itself incomplete. An unset field 1 gives true.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (hasObjectReference()) {
        if (!getObjectReference().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Emits present fields in field-number order, then appends the unknown fields. The
     * getSerializedSize call comes first to fill the size memos of this message and, through
     * computeMessageSize, of its nested messages, so writeMessage can write their length prefixes
     * without computing them again.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // A field is written only when its bit is set. A field that was set explicitly to its
      // default value is still written, while an unset field is not.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeMessage(1, objectReference_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getNameBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeEnum(3, securityProviderType_.getNumber());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBool(4, hidden_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBool(5, active_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeInt32(6, version_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, getDescriptionBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, getProviderNameBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeBytes(9, getProviderNameHashBytes());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeMessage(10, objectHistory_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Sums the encoded size of each present field plus the unknown fields, then caches the total.
     * With hidden and active both set, each contributes computeBoolSize = 1 tag byte + 1 value
     * byte = 2; version -1 contributes 1 + 10 = 11 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, objectReference_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(2, getNameBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(3, securityProviderType_.getNumber());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(4, hidden_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(5, active_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(6, version_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(7, getDescriptionBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(8, getProviderNameBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(9, getProviderNameHashBytes());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(10, objectHistory_);
      }
      size += getUnknownFields().getSerializedSize();
      // Cached for the life of the message; the cache is only correct because no field can change
      // after construction.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Fixed serialization identifier for Java object streams.
     */
    private static final long serialVersionUID = 0L;
    /**
     * Java serialization hook that returns whatever replacement object the base class supplies;
     * this class adds no state of its own.
     */
    @Override
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static UserGroup parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // All parseFrom overloads delegate to PARSER. The ByteString and byte[] forms throw only
      // InvalidProtocolBufferException, while the stream forms can throw any IOException. The
      // overloads that take an extension registry pass it down to nested message parsing.
      return PARSER.parseFrom(data);
    }
    public static UserGroup parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static UserGroup parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static UserGroup parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static UserGroup parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static UserGroup parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static UserGroup parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // Reads a varint length prefix and then exactly that many bytes, so several messages can
      // share one stream. It returns null when the stream ends before a prefix.
      return PARSER.parseDelimitedFrom(input);
    }
    public static UserGroup parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static UserGroup parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static UserGroup parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * toBuilder and newBuilder(prototype) start from an empty builder and merge in only the fields
     * that are present in the prototype.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(UserGroup prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Creates a builder nested under a parent builder, so onChanged calls in the new builder reach
     * that parent.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code Model.UserGroup}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        UserGroupOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        // Mutable counterpart of UserGroup, with its own presence mask. Each singular message
        // field lives either in a plain field or, once its field builder is created, inside a
        // SingleFieldBuilder; once that builder exists the plain field is null, so the two never
        // hold different values.
        return Model.internal_static_Model_UserGroup_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_UserGroup_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                UserGroup.class, Builder.class);
      }

      // Construct using com.appdynamics.platform.services.rbac.dto.Model.UserGroup.newBuilder()
      private Builder() {
        // Gives the library a chance to create nested field builders up front; see the method
        // below.
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Creates both nested field builders eagerly when the library's alwaysUseFieldBuilders flag
       * is set. Otherwise they are created on first request.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getObjectReferenceFieldBuilder();
          getObjectHistoryFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every field and its bit to the same defaults that initFields uses. Nested field
       * builders are cleared in place rather than discarded, so references to them and their link
       * to this builder stay valid.
       */
      public Builder clear() {
        super.clear();
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        name_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
        bitField0_ = (bitField0_ & ~0x00000004);
        hidden_ = false;
        bitField0_ = (bitField0_ & ~0x00000008);
        active_ = true;
        bitField0_ = (bitField0_ & ~0x00000010);
        version_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        description_ = "";
        bitField0_ = (bitField0_ & ~0x00000040);
        providerName_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        providerNameHash_ = "";
        bitField0_ = (bitField0_ & ~0x00000100);
        if (objectHistoryBuilder_ == null) {
          objectHistory_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.getDefaultInstance();
        } else {
          objectHistoryBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000200);
        return this;
      }

      /**
       * Snapshots the current state through buildPartial and merges it into a fresh builder. Only
       * fields with set bits are copied, and every other field keeps its default.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_UserGroup_descriptor;
      }

      public UserGroup getDefaultInstanceForType() {
        return UserGroup.getDefaultInstance();
      }

      /**
       * Same as buildPartial, but throws when the message reports itself incomplete, which here
       * happens only through a present but incomplete objectReference.
       */
      public UserGroup build() {
        UserGroup result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value into the new message but carries over only the bits that are set.
       * Fields whose bits are clear still hold their defaults, because every clear method resets
       * the value together with the bit.
       */
      public UserGroup buildPartial() {
        UserGroup result = new UserGroup(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // When a nested builder exists it owns the current value, and its built message is stored
        // instead of the plain field, which is null at that point.
        if (objectReferenceBuilder_ == null) {
          result.objectReference_ = objectReference_;
        } else {
          result.objectReference_ = objectReferenceBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.name_ = name_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.securityProviderType_ = securityProviderType_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.hidden_ = hidden_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.active_ = active_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.version_ = version_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.description_ = description_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.providerName_ = providerName_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.providerNameHash_ = providerNameHash_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        if (objectHistoryBuilder_ == null) {
          result.objectHistory_ = objectHistory_;
        } else {
          result.objectHistory_ = objectHistoryBuilder_.build();
        }
        result.bitField0_ = to_bitField0_;
        // Lets the base builder record that a message was produced from its state.
        onBuilt();
        return result;
      }

      /**
       * A UserGroup takes the typed merge below; any other Message goes through the base class's
       * descriptor-driven merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof UserGroup) {
          return mergeFrom((UserGroup)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Message fields merge into existing values, while scalars and strings overwrite. Only
       * fields present in other are touched: if this has name "a" and a description, and other has
       * only name "b", the result has name "b" and keeps the description. The identity check skips
       * all work for the default instance.
       */
      public Builder mergeFrom(UserGroup other) {
        if (other == UserGroup.getDefaultInstance()) return this;
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasName()) {
          // The stored String or ByteString is copied as it is, without decoding, and the bit is
          // set directly because no setter is used.
          bitField0_ |= 0x00000002;
          name_ = other.name_;
          onChanged();
        }
        if (other.hasSecurityProviderType()) {
          setSecurityProviderType(other.getSecurityProviderType());
        }
        if (other.hasHidden()) {
          setHidden(other.getHidden());
        }
        if (other.hasActive()) {
          setActive(other.getActive());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        if (other.hasDescription()) {
          // Raw copy of the stored form, as for name.
          bitField0_ |= 0x00000040;
          description_ = other.description_;
          onChanged();
        }
        if (other.hasProviderName()) {
          // Raw copy of the stored form, as for name.
          bitField0_ |= 0x00000080;
          providerName_ = other.providerName_;
          onChanged();
        }
        if (other.hasProviderNameHash()) {
          // Raw copy of the stored form, as for name.
          bitField0_ |= 0x00000100;
          providerNameHash_ = other.providerNameHash_;
          onChanged();
        }
        if (other.hasObjectHistory()) {
          mergeObjectHistory(other.getObjectHistory());
        }
        // Unknown fields of other are added to this builder's unknown fields.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same rule as the message's isInitialized, but not memoized, because a builder can change
       * between calls.
       */
      public final boolean isInitialized() {
        if (hasObjectReference()) {
          if (!getObjectReference().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses a whole message and then merges it in. When parsing fails, the finally block still
       * merges the partial message before the exception propagates, so the builder keeps every
       * field read before the error.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        UserGroup parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (UserGroup) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder-side presence mask, with the same bit layout as the message's. Setters set a bit,
       * clear methods clear it, and buildPartial copies it.
       */
      private int bitField0_;

      /**
       * Used only while objectReferenceBuilder_ is null. After getObjectReferenceFieldBuilder
       * runs, this is null and the nested builder holds the value.
       */
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferenceBuilder_;
      /**
       * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
       */
      public boolean hasObjectReference() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
       */
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
        // Reads from whichever of the plain field or the nested builder currently owns the value.
        if (objectReferenceBuilder_ == null) {
          return objectReference_;
        } else {
          return objectReferenceBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
       */
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        // Rejects null on the plain-field path and hands the value to the nested builder
        // otherwise. The presence bit is set on both paths.
        if (objectReferenceBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          objectReference_ = value;
          onChanged();
        } else {
          objectReferenceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
       */
      public Builder setObjectReference(
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        // Stores the result of build() on the given builder, so later edits to that builder do not
        // affect this one.
        if (objectReferenceBuilder_ == null) {
          objectReference_ = builderForValue.build();
          onChanged();
        } else {
          objectReferenceBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
       */
      public Builder mergeObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        // When field 1 is already present and is not the shared default instance, the two values
        // are merged field by field. Otherwise value simply replaces the current one: with the bit
        // clear, anything held before is ignored.
        if (objectReferenceBuilder_ == null) {
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              objectReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            objectReference_ =
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(objectReference_).mergeFrom(value).buildPartial();
          } else {
            objectReference_ = value;
          }
          onChanged();
        } else {
          objectReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      /**
       * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
       */
      public Builder clearObjectReference() {
        // Resets the value to the default instance, or clears the nested builder in place, and
        // then clears the presence bit.
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      /**
       * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
       */
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferenceBuilder() {
        // Sets the bit before returning the nested builder, so merely asking for it marks field 1
        // present, and writeTo will emit it even if nothing is edited.
        bitField0_ |= 0x00000001;
        onChanged();
        return getObjectReferenceFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
       */
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
        // Returns the live nested builder's view when one exists, which avoids building a message
        // just to read fields.
        if (objectReferenceBuilder_ != null) {
          return objectReferenceBuilder_.getMessageOrBuilder();
        } else {
          return objectReference_;
        }
      }
      /**
       * <code>optional .CommonModel.ObjectReference objectReference = 1;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> 
          getObjectReferenceFieldBuilder() {
        // Created lazily around the current value, linked to this builder's parent for change
        // notices, and given the current clean state. The plain field is then nulled so that only
        // the nested builder holds the value.
        if (objectReferenceBuilder_ == null) {
          objectReferenceBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>(
                  objectReference_,
                  getParentForChildren(),
                  isClean());
          objectReference_ = null;
        }
        return objectReferenceBuilder_;
      }

      /**
       * Same String-or-ByteString storage as the message's name_, starting as the empty string.
       */
      private Object name_ = "";
      /**
       * <code>optional string name = 2;</code>
       *
       * <pre>
       * User Group Details
       * </pre>
       */
      public boolean hasName() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional string name = 2;</code>
       *
       * <pre>
       * User Group Details
       * </pre>
       */
      public String getName() {
        // Unlike the message getter, this caches the decoded String even for invalid UTF-8. Once
        // it is read here, the replacement characters become the stored value, and they are what
        // getNameBytes will encode.
        Object ref = name_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          name_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string name = 2;</code>
       *
       * <pre>
       * User Group Details
       * </pre>
       */
      public com.google.protobuf.ByteString
          getNameBytes() {
        // Caches the UTF-8 encoding of a stored String.
        Object ref = name_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          name_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string name = 2;</code>
       *
       * <pre>
       * User Group Details
       * </pre>
       */
      public Builder setName(
          String value) {
        // Null is rejected before anything changes. onChanged then notifies any parent builder.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        name_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string name = 2;</code>
       *
       * <pre>
       * User Group Details
       * </pre>
       */
      public Builder clearName() {
        // Clears the bit and restores the default instance's value, which initFields set to the
        // empty string.
        bitField0_ = (bitField0_ & ~0x00000002);
        name_ = getDefaultInstance().getName();
        onChanged();
        return this;
      }
      /**
       * <code>optional string name = 2;</code>
       *
       * <pre>
       * User Group Details
       * </pre>
       */
      public Builder setNameBytes(
          com.google.protobuf.ByteString value) {
        // Stores the bytes as given, without checking UTF-8; decoding happens only when getName is
        // called.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        name_ = value;
        onChanged();
        return this;
      }

      /**
       * Starts at UNKNOWNTYPE, matching initFields.
       */
      private com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
      /**
       * <code>optional .Model.SecurityProviderType securityProviderType = 3;</code>
       */
      public boolean hasSecurityProviderType() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional .Model.SecurityProviderType securityProviderType = 3;</code>
       */
      public com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType() {
        return securityProviderType_;
      }
      /**
       * <code>optional .Model.SecurityProviderType securityProviderType = 3;</code>
       */
      public Builder setSecurityProviderType(com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType value) {
        // Null is rejected; an unset enum is represented by the cleared bit, not by null.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000004;
        securityProviderType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional .Model.SecurityProviderType securityProviderType = 3;</code>
       */
      public Builder clearSecurityProviderType() {
        // Restores UNKNOWNTYPE together with the cleared bit.
        bitField0_ = (bitField0_ & ~0x00000004);
        securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
        onChanged();
        return this;
      }

      /**
       * Starts false by Java's field default, which matches the declared default.
       */
      private boolean hidden_ ;
      /**
       * <code>optional bool hidden = 4 [default = false];</code>
       */
      public boolean hasHidden() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional bool hidden = 4 [default = false];</code>
       */
      public boolean getHidden() {
        return hidden_;
      }
      /**
       * <code>optional bool hidden = 4 [default = false];</code>
       */
      public Builder setHidden(boolean value) {
        bitField0_ |= 0x00000008;
        hidden_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bool hidden = 4 [default = false];</code>
       */
      public Builder clearHidden() {
        bitField0_ = (bitField0_ & ~0x00000008);
        hidden_ = false;
        onChanged();
        return this;
      }

      /**
       * Starts true so that an untouched builder builds an active group, matching initFields.
       */
      private boolean active_ = true;
      /**
       * <code>optional bool active = 5 [default = true];</code>
       */
      public boolean hasActive() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional bool active = 5 [default = true];</code>
       */
      public boolean getActive() {
        return active_;
      }
      /**
       * <code>optional bool active = 5 [default = true];</code>
       */
      public Builder setActive(boolean value) {
        bitField0_ |= 0x00000010;
        active_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bool active = 5 [default = true];</code>
       */
      public Builder clearActive() {
        bitField0_ = (bitField0_ & ~0x00000010);
        // Resets to true, not false, because that is this field's declared default.
        active_ = true;
        onChanged();
        return this;
      }

      /**
       * Starts at 0 by Java's field default.
       */
      private int version_ ;
      /**
       * <code>optional int32 version = 6;</code>
       */
      public boolean hasVersion() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional int32 version = 6;</code>
       */
      public int getVersion() {
        return version_;
      }
      /**
       * <code>optional int32 version = 6;</code>
       */
      public Builder setVersion(int value) {
        bitField0_ |= 0x00000020;
        version_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional int32 version = 6;</code>
       */
      public Builder clearVersion() {
        bitField0_ = (bitField0_ & ~0x00000020);
        version_ = 0;
        onChanged();
        return this;
      }

      /**
       * Same storage rules as the builder's name_.
       */
      private Object description_ = "";
      /**
       * <code>optional string description = 7;</code>
       */
      public boolean hasDescription() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>optional string description = 7;</code>
       */
      public String getDescription() {
        // Caches the decoded String unconditionally, as the builder's getName does.
        Object ref = description_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          description_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string description = 7;</code>
       */
      public com.google.protobuf.ByteString
          getDescriptionBytes() {
        // Caches the UTF-8 encoding of a stored String.
        Object ref = description_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          description_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string description = 7;</code>
       */
      public Builder setDescription(
          String value) {
        // Null is rejected before the bit is set.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        description_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string description = 7;</code>
       */
      public Builder clearDescription() {
        bitField0_ = (bitField0_ & ~0x00000040);
        // Restores the default instance's description, the empty string.
        description_ = getDefaultInstance().getDescription();
        onChanged();
        return this;
      }
      /**
       * <code>optional string description = 7;</code>
       */
      public Builder setDescriptionBytes(
          com.google.protobuf.ByteString value) {
        // Stores the bytes without checking UTF-8.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        description_ = value;
        onChanged();
        return this;
      }

      /**
       * Same storage rules as the builder's name_.
       */
      private Object providerName_ = "";
      /**
       * <code>optional string providerName = 8;</code>
       *
       * <pre>
       *Provider name
       * </pre>
       */
      public boolean hasProviderName() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>optional string providerName = 8;</code>
       *
       * <pre>
       *Provider name
       * </pre>
       */
      public String getProviderName() {
        // Caches the decoded String unconditionally, as the builder's getName does.
        Object ref = providerName_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          providerName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string providerName = 8;</code>
       *
       * <pre>
       *Provider name
       * </pre>
       */
      public com.google.protobuf.ByteString
          getProviderNameBytes() {
        // Caches the UTF-8 encoding of a stored String.
        Object ref = providerName_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          providerName_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string providerName = 8;</code>
       *
       * <pre>
       *Provider name
       * </pre>
       */
      public Builder setProviderName(
          String value) {
        // Null is rejected before the bit is set.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        providerName_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string providerName = 8;</code>
       *
       * <pre>
       *Provider name
       * </pre>
       */
      public Builder clearProviderName() {
        bitField0_ = (bitField0_ & ~0x00000080);
        // Restores the default instance's value, the empty string.
        providerName_ = getDefaultInstance().getProviderName();
        onChanged();
        return this;
      }
      /**
       * <code>optional string providerName = 8;</code>
       *
       * <pre>
       *Provider name
       * </pre>
       */
      public Builder setProviderNameBytes(
          com.google.protobuf.ByteString value) {
        // Stores the bytes without checking UTF-8.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        providerName_ = value;
        onChanged();
        return this;
      }

      /**
       * Same storage rules as the builder's name_.
       */
      private Object providerNameHash_ = "";
      /**
       * <code>optional string providerNameHash = 9;</code>
       */
      public boolean hasProviderNameHash() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      /**
       * <code>optional string providerNameHash = 9;</code>
       */
      public String getProviderNameHash() {
        // Caches the decoded String unconditionally, as the builder's getName does.
        Object ref = providerNameHash_;
        if (!(ref instanceof String)) {
          String s = ((com.google.protobuf.ByteString) ref)
              .toStringUtf8();
          providerNameHash_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string providerNameHash = 9;</code>
       */
      public com.google.protobuf.ByteString
          getProviderNameHashBytes() {
        // Caches the UTF-8 encoding of a stored String.
        Object ref = providerNameHash_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (String) ref);
          providerNameHash_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string providerNameHash = 9;</code>
       */
      public Builder setProviderNameHash(
          String value) {
        // Null is rejected before the bit is set.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        providerNameHash_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string providerNameHash = 9;</code>
       */
      public Builder clearProviderNameHash() {
        bitField0_ = (bitField0_ & ~0x00000100);
        // Restores the default instance's value, the empty string.
        providerNameHash_ = getDefaultInstance().getProviderNameHash();
        onChanged();
        return this;
      }
      /**
       * <code>optional string providerNameHash = 9;</code>
       */
      public Builder setProviderNameHashBytes(
          com.google.protobuf.ByteString value) {
        // Stores the bytes without checking UTF-8.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        providerNameHash_ = value;
        onChanged();
        return this;
      }

      /**
       * Used only while objectHistoryBuilder_ is null; after getObjectHistoryFieldBuilder runs it
       * is null and the nested builder holds the value.
       */
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary objectHistory_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary, com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummaryOrBuilder> objectHistoryBuilder_;
      /**
       * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
       */
      public boolean hasObjectHistory() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      /**
       * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
       */
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary getObjectHistory() {
        // Reads from whichever of the plain field or the nested builder currently owns the value.
        if (objectHistoryBuilder_ == null) {
          return objectHistory_;
        } else {
          return objectHistoryBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
       */
      public Builder setObjectHistory(com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary value) {
        // Rejects null on the plain-field path and sets bit 0x200 on both paths.
        if (objectHistoryBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          objectHistory_ = value;
          onChanged();
        } else {
          objectHistoryBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      /**
       * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
       */
      public Builder setObjectHistory(
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.Builder builderForValue) {
        // Stores a built snapshot of the given builder, so later edits to it have no effect here.
        if (objectHistoryBuilder_ == null) {
          objectHistory_ = builderForValue.build();
          onChanged();
        } else {
          objectHistoryBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      /**
       * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
       */
      public Builder mergeObjectHistory(com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary value) {
        // Merges field by field only when field 10 is present and not the default instance;
        // otherwise value replaces the current one.
        if (objectHistoryBuilder_ == null) {
          if (((bitField0_ & 0x00000200) == 0x00000200) &&
              objectHistory_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.getDefaultInstance()) {
            objectHistory_ =
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.newBuilder(objectHistory_).mergeFrom(value).buildPartial();
          } else {
            objectHistory_ = value;
          }
          onChanged();
        } else {
          objectHistoryBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000200;
        return this;
      }
      /**
       * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
       */
      public Builder clearObjectHistory() {
        // Resets the value or clears the nested builder in place, then clears bit 0x200.
        if (objectHistoryBuilder_ == null) {
          objectHistory_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.getDefaultInstance();
          onChanged();
        } else {
          objectHistoryBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000200);
        return this;
      }
      /**
       * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
       */
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.Builder getObjectHistoryBuilder() {
        // Marks field 10 present before returning the nested builder, so it will be written even
        // if left unedited.
        bitField0_ |= 0x00000200;
        onChanged();
        return getObjectHistoryFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
       */
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummaryOrBuilder getObjectHistoryOrBuilder() {
        // Prefers the live nested builder's view when one exists.
        if (objectHistoryBuilder_ != null) {
          return objectHistoryBuilder_.getMessageOrBuilder();
        } else {
          return objectHistory_;
        }
      }
      /**
       * <code>optional .CommonModel.ObjectHistorySummary objectHistory = 10;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary, com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummaryOrBuilder> 
          getObjectHistoryFieldBuilder() {
        // Created lazily around the current value, with parent and clean state passed through. The
        // plain field is nulled afterwards so that only one place holds the value.
        if (objectHistoryBuilder_ == null) {
          objectHistoryBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary, com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummary.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectHistorySummaryOrBuilder>(
                  objectHistory_,
                  getParentForChildren(),
                  isClean());
          objectHistory_ = null;
        }
        return objectHistoryBuilder_;
      }
    }

    static {
      // The noInit constructor leaves fields null, so initFields must run right after it; only
      // then do getDefaultInstance and the clear methods that read from it see real defaults.
      defaultInstance = new UserGroup(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Both statics are null until the assigner in the static block below fills them; UserGroup's
   * descriptor methods depend on them.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_UserGroup_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_UserGroup_fieldAccessorTable;

  /**
   * Returns the file descriptor; a dependent file's descriptor setup calls this to link against
   * this file.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor of the whole file, split across literals. Its field numbers and order
    // must agree with the parsing, writing and accessor code of UserGroup, or reflection and the
    // typed accessors will disagree.
    String[] descriptorData = {
      "\n\013model.proto\022\005Model\032\025platform-common.pr" +
      "oto\032\nauth.proto\"\310\002\n\tUserGroup\0225\n\017objectR" +
      "eference\030\001 \001(\0132\034.CommonModel.ObjectRefer" +
      "ence\022\014\n\004name\030\002 \001(\t\0229\n\024securityProviderTy" +
      "pe\030\003 \001(\0162\033.Model.SecurityProviderType\022\025\n" +
      "\006hidden\030\004 \001(\010:\005false\022\024\n\006active\030\005 \001(\010:\004tr" +
      "ue\022\017\n\007version\030\006 \001(\005\022\023\n\013description\030\007 \001(\t" +
      "\022\024\n\014providerName\030\010 \001(\t\022\030\n\020providerNameH" +
      "ash\030\t \001(\t\0228\n\robjectHistory\030\n \001(\0132!.Commo" +
      "nModel.ObjectHistorySummaryB3\n*com.appdy",
      "namics.platform.services.rbac.dtoB\005Model"
    };
    // Called once the descriptor bytes have been parsed and linked. It stores the file descriptor,
    // takes message type 0 as UserGroup, and lists the accessor names in field-number order so
    // that reflection finds getObjectReference, getName and the rest; returning null registers no
    // extensions.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            internal_static_Model_UserGroup_descriptor =
              getDescriptor().getMessageTypes().get(0);
            internal_static_Model_UserGroup_fieldAccessorTable = new
              com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                internal_static_Model_UserGroup_descriptor,
                new String[] { "ObjectReference", "Name", "SecurityProviderType", "Hidden", "Active", "Version", "Description", "ProviderName", "ProviderNameHash", "ObjectHistory", });
            return null;
          }
        };
    // Parses descriptorData and resolves its references against the two dependency descriptors.
    // Calling their getDescriptor methods loads those classes first, and then the assigner above
    // runs.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.appdynamics.platform.services.common.dto.CommonModel.getDescriptor(),
          com.appdynamics.platform.services.auth.dto.Model.getDescriptor(),
        }, assigner);
  }
}
