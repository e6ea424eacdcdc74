package com.appdynamics.platform.services.auth.dto;

public final class Model {
  /**
   * Holds only nested types and static descriptor state, so it is never instantiated.
   */
  private Model() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  public enum SecurityProviderType
      implements com.google.protobuf.ProtocolMessageEnum {
    UNKNOWNTYPE(0, 0),
    INTERNAL(1, 1),
    LDAP(2, 2),
    SAML(3, 3);

    public static final int UNKNOWNTYPE_VALUE = 0;
    public static final int INTERNAL_VALUE = 1;
    public static final int LDAP_VALUE = 2;
    public static final int SAML_VALUE = 3;

    public final int getNumber() { return value; }

    public static SecurityProviderType valueOf(int value) {
      switch (value) {
        case 0: return UNKNOWNTYPE;
        case 1: return INTERNAL;
        case 2: return LDAP;
        case 3: return SAML;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<SecurityProviderType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<SecurityProviderType>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<SecurityProviderType>() {
            public SecurityProviderType findValueByNumber(int number) {
              return SecurityProviderType.valueOf(number);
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
      return Model.getDescriptor().getEnumTypes().get(0);
    }

    public static SecurityProviderType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private static final SecurityProviderType[] VALUES = values();

    private final int index;
    private final int value;

    private SecurityProviderType(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  public interface ApiClientOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasActive();
    boolean getActive();
    boolean hasCanExpire();
    boolean getCanExpire();
    boolean hasDefaultTokenTtl();
    long getDefaultTokenTtl();
    boolean hasDescription();
    String getDescription();
    com.google.protobuf.ByteString getDescriptionBytes();
    boolean hasDisplayName();
    String getDisplayName();
    com.google.protobuf.ByteString getDisplayNameBytes();
    boolean hasEmail();
    String getEmail();
    com.google.protobuf.ByteString getEmailBytes();
    boolean hasExpiryDate();
    long getExpiryDate();
    boolean hasHashedPassword();
    String getHashedPassword();
    com.google.protobuf.ByteString getHashedPasswordBytes();
    boolean hasHidden();
    boolean getHidden();
    boolean hasKey();
    String getKey();
    com.google.protobuf.ByteString getKeyBytes();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasPreferences();
    String getPreferences();
    com.google.protobuf.ByteString getPreferencesBytes();
    boolean hasProviderName();
    String getProviderName();
    com.google.protobuf.ByteString getProviderNameBytes();
    boolean hasSecret();
    String getSecret();
    com.google.protobuf.ByteString getSecretBytes();
    boolean hasSecurityProviderType();
    com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType();
    boolean hasTemporaryToken();
    String getTemporaryToken();
    com.google.protobuf.ByteString getTemporaryTokenBytes();
    boolean hasTemporaryTokenTtl();
    long getTemporaryTokenTtl();
    boolean hasTokenCreationTimeStamp();
    long getTokenCreationTimeStamp();
    boolean hasVersion();
    long getVersion();
    boolean hasPassword();
    String getPassword();
    com.google.protobuf.ByteString getPasswordBytes();
  }
  /**
   * Protobuf type {@code Model.ApiClient}
   */
  public static final class ApiClient extends
      com.google.protobuf.GeneratedMessage implements
      ApiClientOrBuilder {
    // Use ApiClient.newBuilder() to construct.
    private ApiClient(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private ApiClient(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final ApiClient defaultInstance;
    public static ApiClient getDefaultInstance() {
      return defaultInstance;
    }

    public ApiClient getDefaultInstanceForType() {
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
      return Model.internal_static_Model_ApiClient_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_ApiClient_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ApiClient.class, ApiClient.Builder.class);
    }

    public static final com.google.protobuf.Parser<ApiClient> PARSER =
        new com.google.protobuf.AbstractParser<ApiClient>() {
      public ApiClient parsePartialFrom(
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
    public com.google.protobuf.Parser<ApiClient> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private boolean active_;
    public boolean hasActive() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public boolean getActive() {
      return active_;
    }
    private boolean canExpire_;
    public boolean hasCanExpire() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public boolean getCanExpire() {
      return canExpire_;
    }
    private long defaultTokenTtl_;
    public boolean hasDefaultTokenTtl() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public long getDefaultTokenTtl() {
      return defaultTokenTtl_;
    }
    private String description_;
    public boolean hasDescription() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public String getDescription() {
      return description_;
    }
    public com.google.protobuf.ByteString getDescriptionBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(description_);
    }
    private String displayName_;
    public boolean hasDisplayName() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public String getDisplayName() {
      return displayName_;
    }
    public com.google.protobuf.ByteString getDisplayNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(displayName_);
    }
    private String email_;
    public boolean hasEmail() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public String getEmail() {
      return email_;
    }
    public com.google.protobuf.ByteString getEmailBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(email_);
    }
    private long expiryDate_;
    public boolean hasExpiryDate() {
      return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
    }
    public long getExpiryDate() {
      return expiryDate_;
    }
    private String hashedPassword_;
    public boolean hasHashedPassword() {
      return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
    }
    public String getHashedPassword() {
      return hashedPassword_;
    }
    public com.google.protobuf.ByteString getHashedPasswordBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(hashedPassword_);
    }
    private boolean hidden_;
    public boolean hasHidden() {
      return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
    }
    public boolean getHidden() {
      return hidden_;
    }
    private String key_;
    public boolean hasKey() {
      return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
    }
    public String getKey() {
      return key_;
    }
    public com.google.protobuf.ByteString getKeyBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(key_);
    }
    private String name_;
    public boolean hasName() {
      return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
    }
    public String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_;
    public boolean hasObjectReference() {
      return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
      return objectReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
      return objectReference_;
    }
    private String preferences_;
    public boolean hasPreferences() {
      return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
    }
    public String getPreferences() {
      return preferences_;
    }
    public com.google.protobuf.ByteString getPreferencesBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(preferences_);
    }
    private String providerName_;
    public boolean hasProviderName() {
      return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
    }
    public String getProviderName() {
      return providerName_;
    }
    public com.google.protobuf.ByteString getProviderNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(providerName_);
    }
    private String secret_;
    public boolean hasSecret() {
      return ((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L);
    }
    public String getSecret() {
      return secret_;
    }
    public com.google.protobuf.ByteString getSecretBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(secret_);
    }
    private com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType securityProviderType_;
    public boolean hasSecurityProviderType() {
      return ((bitField0_ & 0x0000000000008000L) == 0x0000000000008000L);
    }
    public com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType() {
      return securityProviderType_;
    }
    private String temporaryToken_;
    public boolean hasTemporaryToken() {
      return ((bitField0_ & 0x0000000000010000L) == 0x0000000000010000L);
    }
    public String getTemporaryToken() {
      return temporaryToken_;
    }
    public com.google.protobuf.ByteString getTemporaryTokenBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(temporaryToken_);
    }
    private long temporaryTokenTtl_;
    public boolean hasTemporaryTokenTtl() {
      return ((bitField0_ & 0x0000000000020000L) == 0x0000000000020000L);
    }
    public long getTemporaryTokenTtl() {
      return temporaryTokenTtl_;
    }
    private long tokenCreationTimeStamp_;
    public boolean hasTokenCreationTimeStamp() {
      return ((bitField0_ & 0x0000000000040000L) == 0x0000000000040000L);
    }
    public long getTokenCreationTimeStamp() {
      return tokenCreationTimeStamp_;
    }
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000000000080000L) == 0x0000000000080000L);
    }
    public long getVersion() {
      return version_;
    }
    private String password_;
    public boolean hasPassword() {
      return ((bitField0_ & 0x0000000000100000L) == 0x0000000000100000L);
    }
    public String getPassword() {
      return password_;
    }
    public com.google.protobuf.ByteString getPasswordBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(password_);
    }
    private void initFields() {
      active_ = false;
      canExpire_ = false;
      defaultTokenTtl_ = 0L;
      description_ = "";
      displayName_ = "";
      email_ = "";
      expiryDate_ = 0L;
      hashedPassword_ = "";
      hidden_ = false;
      key_ = "";
      name_ = "";
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      preferences_ = "";
      providerName_ = "";
      secret_ = "";
      securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
      temporaryToken_ = "";
      temporaryTokenTtl_ = 0L;
      tokenCreationTimeStamp_ = 0L;
      version_ = 0L;
      password_ = "";
    }

    public static ApiClient parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ApiClient parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ApiClient parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ApiClient parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ApiClient parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(ApiClient prototype) {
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
     * Protobuf type {@code Model.ApiClient}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        ApiClientOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_ApiClient_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_ApiClient_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ApiClient.class, ApiClient.Builder.class);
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
        active_ = false;
        canExpire_ = false;
        defaultTokenTtl_ = 0L;
        description_ = "";
        displayName_ = "";
        email_ = "";
        expiryDate_ = 0L;
        hashedPassword_ = "";
        hidden_ = false;
        key_ = "";
        name_ = "";
        if (objectReferenceBuilder_ != null) {
          objectReferenceBuilder_.clear();
        }
        objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        preferences_ = "";
        providerName_ = "";
        secret_ = "";
        securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
        temporaryToken_ = "";
        temporaryTokenTtl_ = 0L;
        tokenCreationTimeStamp_ = 0L;
        version_ = 0L;
        password_ = "";
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_ApiClient_descriptor;
      }

      public ApiClient getDefaultInstanceForType() {
        return ApiClient.getDefaultInstance();
      }

      public ApiClient build() {
        ApiClient result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public ApiClient buildPartial() {
        ApiClient result = new ApiClient(this);
        result.active_ = active_;
        result.canExpire_ = canExpire_;
        result.defaultTokenTtl_ = defaultTokenTtl_;
        result.description_ = description_;
        result.displayName_ = displayName_;
        result.email_ = email_;
        result.expiryDate_ = expiryDate_;
        result.hashedPassword_ = hashedPassword_;
        result.hidden_ = hidden_;
        result.key_ = key_;
        result.name_ = name_;
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.preferences_ = preferences_;
        result.providerName_ = providerName_;
        result.secret_ = secret_;
        result.securityProviderType_ = securityProviderType_;
        result.temporaryToken_ = temporaryToken_;
        result.temporaryTokenTtl_ = temporaryTokenTtl_;
        result.tokenCreationTimeStamp_ = tokenCreationTimeStamp_;
        result.version_ = version_;
        result.password_ = password_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof ApiClient) {
          return mergeFrom((ApiClient) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ApiClient other) {
        if (other == ApiClient.getDefaultInstance()) return this;
        if (other.hasActive()) {
          setActive(other.getActive());
        }
        if (other.hasCanExpire()) {
          setCanExpire(other.getCanExpire());
        }
        if (other.hasDefaultTokenTtl()) {
          setDefaultTokenTtl(other.getDefaultTokenTtl());
        }
        if (other.hasDescription()) {
          setDescription(other.getDescription());
        }
        if (other.hasDisplayName()) {
          setDisplayName(other.getDisplayName());
        }
        if (other.hasEmail()) {
          setEmail(other.getEmail());
        }
        if (other.hasExpiryDate()) {
          setExpiryDate(other.getExpiryDate());
        }
        if (other.hasHashedPassword()) {
          setHashedPassword(other.getHashedPassword());
        }
        if (other.hasHidden()) {
          setHidden(other.getHidden());
        }
        if (other.hasKey()) {
          setKey(other.getKey());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasPreferences()) {
          setPreferences(other.getPreferences());
        }
        if (other.hasProviderName()) {
          setProviderName(other.getProviderName());
        }
        if (other.hasSecret()) {
          setSecret(other.getSecret());
        }
        if (other.hasSecurityProviderType()) {
          setSecurityProviderType(other.getSecurityProviderType());
        }
        if (other.hasTemporaryToken()) {
          setTemporaryToken(other.getTemporaryToken());
        }
        if (other.hasTemporaryTokenTtl()) {
          setTemporaryTokenTtl(other.getTemporaryTokenTtl());
        }
        if (other.hasTokenCreationTimeStamp()) {
          setTokenCreationTimeStamp(other.getTokenCreationTimeStamp());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        if (other.hasPassword()) {
          setPassword(other.getPassword());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private boolean active_ = false;
      public boolean hasActive() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public boolean getActive() {
        return active_;
      }
      public Builder setActive(boolean value) {
        active_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder clearActive() {
        active_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private boolean canExpire_ = false;
      public boolean hasCanExpire() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public boolean getCanExpire() {
        return canExpire_;
      }
      public Builder setCanExpire(boolean value) {
        canExpire_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder clearCanExpire() {
        canExpire_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private long defaultTokenTtl_ = 0L;
      public boolean hasDefaultTokenTtl() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public long getDefaultTokenTtl() {
        return defaultTokenTtl_;
      }
      public Builder setDefaultTokenTtl(long value) {
        defaultTokenTtl_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearDefaultTokenTtl() {
        defaultTokenTtl_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private String description_ = "";
      public boolean hasDescription() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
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
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder setDescriptionBytes(com.google.protobuf.ByteString value) {
        return setDescription(value.toStringUtf8());
      }
      public Builder clearDescription() {
        description_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
      private String displayName_ = "";
      public boolean hasDisplayName() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
      }
      public String getDisplayName() {
        return displayName_;
      }
      public com.google.protobuf.ByteString getDisplayNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(displayName_);
      }
      public Builder setDisplayName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        displayName_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder setDisplayNameBytes(com.google.protobuf.ByteString value) {
        return setDisplayName(value.toStringUtf8());
      }
      public Builder clearDisplayName() {
        displayName_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
      private String email_ = "";
      public boolean hasEmail() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
      }
      public String getEmail() {
        return email_;
      }
      public com.google.protobuf.ByteString getEmailBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(email_);
      }
      public Builder setEmail(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        email_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder setEmailBytes(com.google.protobuf.ByteString value) {
        return setEmail(value.toStringUtf8());
      }
      public Builder clearEmail() {
        email_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
      private long expiryDate_ = 0L;
      public boolean hasExpiryDate() {
        return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
      }
      public long getExpiryDate() {
        return expiryDate_;
      }
      public Builder setExpiryDate(long value) {
        expiryDate_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000040L;
        return this;
      }
      public Builder clearExpiryDate() {
        expiryDate_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000040L);
        return this;
      }
      private String hashedPassword_ = "";
      public boolean hasHashedPassword() {
        return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
      }
      public String getHashedPassword() {
        return hashedPassword_;
      }
      public com.google.protobuf.ByteString getHashedPasswordBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(hashedPassword_);
      }
      public Builder setHashedPassword(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hashedPassword_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000080L;
        return this;
      }
      public Builder setHashedPasswordBytes(com.google.protobuf.ByteString value) {
        return setHashedPassword(value.toStringUtf8());
      }
      public Builder clearHashedPassword() {
        hashedPassword_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000080L);
        return this;
      }
      private boolean hidden_ = false;
      public boolean hasHidden() {
        return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
      }
      public boolean getHidden() {
        return hidden_;
      }
      public Builder setHidden(boolean value) {
        hidden_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000100L;
        return this;
      }
      public Builder clearHidden() {
        hidden_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000100L);
        return this;
      }
      private String key_ = "";
      public boolean hasKey() {
        return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
      }
      public String getKey() {
        return key_;
      }
      public com.google.protobuf.ByteString getKeyBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(key_);
      }
      public Builder setKey(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        key_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000200L;
        return this;
      }
      public Builder setKeyBytes(com.google.protobuf.ByteString value) {
        return setKey(value.toStringUtf8());
      }
      public Builder clearKey() {
        key_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000200L);
        return this;
      }
      private String name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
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
        bitField0_ |= 0x0000000000000400L;
        return this;
      }
      public Builder setNameBytes(com.google.protobuf.ByteString value) {
        return setName(value.toStringUtf8());
      }
      public Builder clearName() {
        name_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000400L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferenceBuilder_;
      public boolean hasObjectReference() {
        return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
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
        bitField0_ |= 0x0000000000000800L;
        return this;
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setObjectReference(builderForValue.build());
      }
      public Builder mergeObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (objectReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L) && objectReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(objectReference_).mergeFrom(value).buildPartial();
          } else {
            objectReference_ = value;
          }
          onChanged();
        } else {
          objectReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000800L;
        return this;
      }
      public Builder clearObjectReference() {
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000800L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferenceBuilder() {
        bitField0_ |= 0x0000000000000800L;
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
      private String preferences_ = "";
      public boolean hasPreferences() {
        return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
      }
      public String getPreferences() {
        return preferences_;
      }
      public com.google.protobuf.ByteString getPreferencesBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(preferences_);
      }
      public Builder setPreferences(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        preferences_ = value;
        onChanged();
        bitField0_ |= 0x0000000000001000L;
        return this;
      }
      public Builder setPreferencesBytes(com.google.protobuf.ByteString value) {
        return setPreferences(value.toStringUtf8());
      }
      public Builder clearPreferences() {
        preferences_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000001000L);
        return this;
      }
      private String providerName_ = "";
      public boolean hasProviderName() {
        return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
      }
      public String getProviderName() {
        return providerName_;
      }
      public com.google.protobuf.ByteString getProviderNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(providerName_);
      }
      public Builder setProviderName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        providerName_ = value;
        onChanged();
        bitField0_ |= 0x0000000000002000L;
        return this;
      }
      public Builder setProviderNameBytes(com.google.protobuf.ByteString value) {
        return setProviderName(value.toStringUtf8());
      }
      public Builder clearProviderName() {
        providerName_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000002000L);
        return this;
      }
      private String secret_ = "";
      public boolean hasSecret() {
        return ((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L);
      }
      public String getSecret() {
        return secret_;
      }
      public com.google.protobuf.ByteString getSecretBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(secret_);
      }
      public Builder setSecret(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        secret_ = value;
        onChanged();
        bitField0_ |= 0x0000000000004000L;
        return this;
      }
      public Builder setSecretBytes(com.google.protobuf.ByteString value) {
        return setSecret(value.toStringUtf8());
      }
      public Builder clearSecret() {
        secret_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000004000L);
        return this;
      }
      private com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
      public boolean hasSecurityProviderType() {
        return ((bitField0_ & 0x0000000000008000L) == 0x0000000000008000L);
      }
      public com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType() {
        return securityProviderType_;
      }
      public Builder setSecurityProviderType(com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        securityProviderType_ = value;
        onChanged();
        bitField0_ |= 0x0000000000008000L;
        return this;
      }
      public Builder clearSecurityProviderType() {
        securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000008000L);
        return this;
      }
      private String temporaryToken_ = "";
      public boolean hasTemporaryToken() {
        return ((bitField0_ & 0x0000000000010000L) == 0x0000000000010000L);
      }
      public String getTemporaryToken() {
        return temporaryToken_;
      }
      public com.google.protobuf.ByteString getTemporaryTokenBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(temporaryToken_);
      }
      public Builder setTemporaryToken(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        temporaryToken_ = value;
        onChanged();
        bitField0_ |= 0x0000000000010000L;
        return this;
      }
      public Builder setTemporaryTokenBytes(com.google.protobuf.ByteString value) {
        return setTemporaryToken(value.toStringUtf8());
      }
      public Builder clearTemporaryToken() {
        temporaryToken_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000010000L);
        return this;
      }
      private long temporaryTokenTtl_ = 0L;
      public boolean hasTemporaryTokenTtl() {
        return ((bitField0_ & 0x0000000000020000L) == 0x0000000000020000L);
      }
      public long getTemporaryTokenTtl() {
        return temporaryTokenTtl_;
      }
      public Builder setTemporaryTokenTtl(long value) {
        temporaryTokenTtl_ = value;
        onChanged();
        bitField0_ |= 0x0000000000020000L;
        return this;
      }
      public Builder clearTemporaryTokenTtl() {
        temporaryTokenTtl_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000020000L);
        return this;
      }
      private long tokenCreationTimeStamp_ = 0L;
      public boolean hasTokenCreationTimeStamp() {
        return ((bitField0_ & 0x0000000000040000L) == 0x0000000000040000L);
      }
      public long getTokenCreationTimeStamp() {
        return tokenCreationTimeStamp_;
      }
      public Builder setTokenCreationTimeStamp(long value) {
        tokenCreationTimeStamp_ = value;
        onChanged();
        bitField0_ |= 0x0000000000040000L;
        return this;
      }
      public Builder clearTokenCreationTimeStamp() {
        tokenCreationTimeStamp_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000040000L);
        return this;
      }
      private long version_ = 0L;
      public boolean hasVersion() {
        return ((bitField0_ & 0x0000000000080000L) == 0x0000000000080000L);
      }
      public long getVersion() {
        return version_;
      }
      public Builder setVersion(long value) {
        version_ = value;
        onChanged();
        bitField0_ |= 0x0000000000080000L;
        return this;
      }
      public Builder clearVersion() {
        version_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000080000L);
        return this;
      }
      private String password_ = "";
      public boolean hasPassword() {
        return ((bitField0_ & 0x0000000000100000L) == 0x0000000000100000L);
      }
      public String getPassword() {
        return password_;
      }
      public com.google.protobuf.ByteString getPasswordBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(password_);
      }
      public Builder setPassword(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        password_ = value;
        onChanged();
        bitField0_ |= 0x0000000000100000L;
        return this;
      }
      public Builder setPasswordBytes(com.google.protobuf.ByteString value) {
        return setPassword(value.toStringUtf8());
      }
      public Builder clearPassword() {
        password_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000100000L);
        return this;
      }
    }

    static {
      defaultInstance = new ApiClient(true);
      defaultInstance.initFields();
    }
  }

  public interface ApiKeyOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasAccountId();
    String getAccountId();
    com.google.protobuf.ByteString getAccountIdBytes();
    boolean hasActive();
    boolean getActive();
    boolean hasCanExpire();
    boolean getCanExpire();
    boolean hasDefaultTokenTtl();
    long getDefaultTokenTtl();
    boolean hasDescription();
    String getDescription();
    com.google.protobuf.ByteString getDescriptionBytes();
    boolean hasDisplayName();
    String getDisplayName();
    com.google.protobuf.ByteString getDisplayNameBytes();
    boolean hasExpiryDate();
    long getExpiryDate();
    boolean hasId();
    String getId();
    com.google.protobuf.ByteString getIdBytes();
    boolean hasIsEnabled();
    boolean getIsEnabled();
    boolean hasKey();
    String getKey();
    com.google.protobuf.ByteString getKeyBytes();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasSecret();
    String getSecret();
    com.google.protobuf.ByteString getSecretBytes();
    boolean hasState();
    String getState();
    com.google.protobuf.ByteString getStateBytes();
    boolean hasTokenCreationTimeStamp();
    long getTokenCreationTimeStamp();
    boolean hasVersion();
    long getVersion();
  }
  /**
   * Protobuf type {@code Model.ApiKey}
   */
  public static final class ApiKey extends
      com.google.protobuf.GeneratedMessage implements
      ApiKeyOrBuilder {
    // Use ApiKey.newBuilder() to construct.
    private ApiKey(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private ApiKey(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final ApiKey defaultInstance;
    public static ApiKey getDefaultInstance() {
      return defaultInstance;
    }

    public ApiKey getDefaultInstanceForType() {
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
      return Model.internal_static_Model_ApiKey_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_ApiKey_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ApiKey.class, ApiKey.Builder.class);
    }

    public static final com.google.protobuf.Parser<ApiKey> PARSER =
        new com.google.protobuf.AbstractParser<ApiKey>() {
      public ApiKey parsePartialFrom(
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
    public com.google.protobuf.Parser<ApiKey> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private String accountId_;
    public boolean hasAccountId() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getAccountId() {
      return accountId_;
    }
    public com.google.protobuf.ByteString getAccountIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accountId_);
    }
    private boolean active_;
    public boolean hasActive() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public boolean getActive() {
      return active_;
    }
    private boolean canExpire_;
    public boolean hasCanExpire() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public boolean getCanExpire() {
      return canExpire_;
    }
    private long defaultTokenTtl_;
    public boolean hasDefaultTokenTtl() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public long getDefaultTokenTtl() {
      return defaultTokenTtl_;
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
    private String displayName_;
    public boolean hasDisplayName() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public String getDisplayName() {
      return displayName_;
    }
    public com.google.protobuf.ByteString getDisplayNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(displayName_);
    }
    private long expiryDate_;
    public boolean hasExpiryDate() {
      return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
    }
    public long getExpiryDate() {
      return expiryDate_;
    }
    private String id_;
    public boolean hasId() {
      return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
    }
    public String getId() {
      return id_;
    }
    public com.google.protobuf.ByteString getIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(id_);
    }
    private boolean isEnabled_;
    public boolean hasIsEnabled() {
      return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
    }
    public boolean getIsEnabled() {
      return isEnabled_;
    }
    private String key_;
    public boolean hasKey() {
      return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
    }
    public String getKey() {
      return key_;
    }
    public com.google.protobuf.ByteString getKeyBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(key_);
    }
    private String name_;
    public boolean hasName() {
      return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
    }
    public String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_;
    public boolean hasObjectReference() {
      return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
      return objectReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
      return objectReference_;
    }
    private String secret_;
    public boolean hasSecret() {
      return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
    }
    public String getSecret() {
      return secret_;
    }
    public com.google.protobuf.ByteString getSecretBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(secret_);
    }
    private String state_;
    public boolean hasState() {
      return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
    }
    public String getState() {
      return state_;
    }
    public com.google.protobuf.ByteString getStateBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(state_);
    }
    private long tokenCreationTimeStamp_;
    public boolean hasTokenCreationTimeStamp() {
      return ((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L);
    }
    public long getTokenCreationTimeStamp() {
      return tokenCreationTimeStamp_;
    }
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000000000008000L) == 0x0000000000008000L);
    }
    public long getVersion() {
      return version_;
    }
    private void initFields() {
      accountId_ = "";
      active_ = false;
      canExpire_ = false;
      defaultTokenTtl_ = 0L;
      description_ = "";
      displayName_ = "";
      expiryDate_ = 0L;
      id_ = "";
      isEnabled_ = false;
      key_ = "";
      name_ = "";
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      secret_ = "";
      state_ = "";
      tokenCreationTimeStamp_ = 0L;
      version_ = 0L;
    }

    public static ApiKey parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ApiKey parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ApiKey parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ApiKey parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ApiKey parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(ApiKey prototype) {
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
     * Protobuf type {@code Model.ApiKey}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        ApiKeyOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_ApiKey_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_ApiKey_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                ApiKey.class, ApiKey.Builder.class);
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
        accountId_ = "";
        active_ = false;
        canExpire_ = false;
        defaultTokenTtl_ = 0L;
        description_ = "";
        displayName_ = "";
        expiryDate_ = 0L;
        id_ = "";
        isEnabled_ = false;
        key_ = "";
        name_ = "";
        if (objectReferenceBuilder_ != null) {
          objectReferenceBuilder_.clear();
        }
        objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        secret_ = "";
        state_ = "";
        tokenCreationTimeStamp_ = 0L;
        version_ = 0L;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_ApiKey_descriptor;
      }

      public ApiKey getDefaultInstanceForType() {
        return ApiKey.getDefaultInstance();
      }

      public ApiKey build() {
        ApiKey result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public ApiKey buildPartial() {
        ApiKey result = new ApiKey(this);
        result.accountId_ = accountId_;
        result.active_ = active_;
        result.canExpire_ = canExpire_;
        result.defaultTokenTtl_ = defaultTokenTtl_;
        result.description_ = description_;
        result.displayName_ = displayName_;
        result.expiryDate_ = expiryDate_;
        result.id_ = id_;
        result.isEnabled_ = isEnabled_;
        result.key_ = key_;
        result.name_ = name_;
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.secret_ = secret_;
        result.state_ = state_;
        result.tokenCreationTimeStamp_ = tokenCreationTimeStamp_;
        result.version_ = version_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof ApiKey) {
          return mergeFrom((ApiKey) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(ApiKey other) {
        if (other == ApiKey.getDefaultInstance()) return this;
        if (other.hasAccountId()) {
          setAccountId(other.getAccountId());
        }
        if (other.hasActive()) {
          setActive(other.getActive());
        }
        if (other.hasCanExpire()) {
          setCanExpire(other.getCanExpire());
        }
        if (other.hasDefaultTokenTtl()) {
          setDefaultTokenTtl(other.getDefaultTokenTtl());
        }
        if (other.hasDescription()) {
          setDescription(other.getDescription());
        }
        if (other.hasDisplayName()) {
          setDisplayName(other.getDisplayName());
        }
        if (other.hasExpiryDate()) {
          setExpiryDate(other.getExpiryDate());
        }
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasIsEnabled()) {
          setIsEnabled(other.getIsEnabled());
        }
        if (other.hasKey()) {
          setKey(other.getKey());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasSecret()) {
          setSecret(other.getSecret());
        }
        if (other.hasState()) {
          setState(other.getState());
        }
        if (other.hasTokenCreationTimeStamp()) {
          setTokenCreationTimeStamp(other.getTokenCreationTimeStamp());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private String accountId_ = "";
      public boolean hasAccountId() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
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
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setAccountIdBytes(com.google.protobuf.ByteString value) {
        return setAccountId(value.toStringUtf8());
      }
      public Builder clearAccountId() {
        accountId_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private boolean active_ = false;
      public boolean hasActive() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public boolean getActive() {
        return active_;
      }
      public Builder setActive(boolean value) {
        active_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder clearActive() {
        active_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private boolean canExpire_ = false;
      public boolean hasCanExpire() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public boolean getCanExpire() {
        return canExpire_;
      }
      public Builder setCanExpire(boolean value) {
        canExpire_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearCanExpire() {
        canExpire_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private long defaultTokenTtl_ = 0L;
      public boolean hasDefaultTokenTtl() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public long getDefaultTokenTtl() {
        return defaultTokenTtl_;
      }
      public Builder setDefaultTokenTtl(long value) {
        defaultTokenTtl_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder clearDefaultTokenTtl() {
        defaultTokenTtl_ = 0L;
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
      private String displayName_ = "";
      public boolean hasDisplayName() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
      }
      public String getDisplayName() {
        return displayName_;
      }
      public com.google.protobuf.ByteString getDisplayNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(displayName_);
      }
      public Builder setDisplayName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        displayName_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder setDisplayNameBytes(com.google.protobuf.ByteString value) {
        return setDisplayName(value.toStringUtf8());
      }
      public Builder clearDisplayName() {
        displayName_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
      private long expiryDate_ = 0L;
      public boolean hasExpiryDate() {
        return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
      }
      public long getExpiryDate() {
        return expiryDate_;
      }
      public Builder setExpiryDate(long value) {
        expiryDate_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000040L;
        return this;
      }
      public Builder clearExpiryDate() {
        expiryDate_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000040L);
        return this;
      }
      private String id_ = "";
      public boolean hasId() {
        return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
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
        bitField0_ |= 0x0000000000000080L;
        return this;
      }
      public Builder setIdBytes(com.google.protobuf.ByteString value) {
        return setId(value.toStringUtf8());
      }
      public Builder clearId() {
        id_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000080L);
        return this;
      }
      private boolean isEnabled_ = false;
      public boolean hasIsEnabled() {
        return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
      }
      public boolean getIsEnabled() {
        return isEnabled_;
      }
      public Builder setIsEnabled(boolean value) {
        isEnabled_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000100L;
        return this;
      }
      public Builder clearIsEnabled() {
        isEnabled_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000100L);
        return this;
      }
      private String key_ = "";
      public boolean hasKey() {
        return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
      }
      public String getKey() {
        return key_;
      }
      public com.google.protobuf.ByteString getKeyBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(key_);
      }
      public Builder setKey(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        key_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000200L;
        return this;
      }
      public Builder setKeyBytes(com.google.protobuf.ByteString value) {
        return setKey(value.toStringUtf8());
      }
      public Builder clearKey() {
        key_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000200L);
        return this;
      }
      private String name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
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
        bitField0_ |= 0x0000000000000400L;
        return this;
      }
      public Builder setNameBytes(com.google.protobuf.ByteString value) {
        return setName(value.toStringUtf8());
      }
      public Builder clearName() {
        name_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000400L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferenceBuilder_;
      public boolean hasObjectReference() {
        return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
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
        bitField0_ |= 0x0000000000000800L;
        return this;
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setObjectReference(builderForValue.build());
      }
      public Builder mergeObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (objectReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L) && objectReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(objectReference_).mergeFrom(value).buildPartial();
          } else {
            objectReference_ = value;
          }
          onChanged();
        } else {
          objectReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000800L;
        return this;
      }
      public Builder clearObjectReference() {
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000800L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferenceBuilder() {
        bitField0_ |= 0x0000000000000800L;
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
      private String secret_ = "";
      public boolean hasSecret() {
        return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
      }
      public String getSecret() {
        return secret_;
      }
      public com.google.protobuf.ByteString getSecretBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(secret_);
      }
      public Builder setSecret(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        secret_ = value;
        onChanged();
        bitField0_ |= 0x0000000000001000L;
        return this;
      }
      public Builder setSecretBytes(com.google.protobuf.ByteString value) {
        return setSecret(value.toStringUtf8());
      }
      public Builder clearSecret() {
        secret_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000001000L);
        return this;
      }
      private String state_ = "";
      public boolean hasState() {
        return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
      }
      public String getState() {
        return state_;
      }
      public com.google.protobuf.ByteString getStateBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(state_);
      }
      public Builder setState(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        state_ = value;
        onChanged();
        bitField0_ |= 0x0000000000002000L;
        return this;
      }
      public Builder setStateBytes(com.google.protobuf.ByteString value) {
        return setState(value.toStringUtf8());
      }
      public Builder clearState() {
        state_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000002000L);
        return this;
      }
      private long tokenCreationTimeStamp_ = 0L;
      public boolean hasTokenCreationTimeStamp() {
        return ((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L);
      }
      public long getTokenCreationTimeStamp() {
        return tokenCreationTimeStamp_;
      }
      public Builder setTokenCreationTimeStamp(long value) {
        tokenCreationTimeStamp_ = value;
        onChanged();
        bitField0_ |= 0x0000000000004000L;
        return this;
      }
      public Builder clearTokenCreationTimeStamp() {
        tokenCreationTimeStamp_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000004000L);
        return this;
      }
      private long version_ = 0L;
      public boolean hasVersion() {
        return ((bitField0_ & 0x0000000000008000L) == 0x0000000000008000L);
      }
      public long getVersion() {
        return version_;
      }
      public Builder setVersion(long value) {
        version_ = value;
        onChanged();
        bitField0_ |= 0x0000000000008000L;
        return this;
      }
      public Builder clearVersion() {
        version_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000008000L);
        return this;
      }
    }

    static {
      defaultInstance = new ApiKey(true);
      defaultInstance.initFields();
    }
  }

  public interface LdapConfigurationOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasBindDn();
    String getBindDn();
    com.google.protobuf.ByteString getBindDnBytes();
    boolean hasConnectionTimeOut();
    int getConnectionTimeOut();
    boolean hasEnablePaging();
    boolean getEnablePaging();
    boolean hasEnableReferrals();
    boolean getEnableReferrals();
    boolean hasEncryptionScheme();
    String getEncryptionScheme();
    com.google.protobuf.ByteString getEncryptionSchemeBytes();
    boolean hasGroupsQueryBaseDn();
    String getGroupsQueryBaseDn();
    com.google.protobuf.ByteString getGroupsQueryBaseDnBytes();
    boolean hasGroupsQueryDescriptionAttr();
    String getGroupsQueryDescriptionAttr();
    com.google.protobuf.ByteString getGroupsQueryDescriptionAttrBytes();
    boolean hasGroupsQueryDynGroupsFilter();
    String getGroupsQueryDynGroupsFilter();
    com.google.protobuf.ByteString getGroupsQueryDynGroupsFilterBytes();
    boolean hasGroupsQueryDynGroupsMemberAttr();
    String getGroupsQueryDynGroupsMemberAttr();
    com.google.protobuf.ByteString getGroupsQueryDynGroupsMemberAttrBytes();
    boolean hasGroupsQueryFilter();
    String getGroupsQueryFilter();
    com.google.protobuf.ByteString getGroupsQueryFilterBytes();
    boolean hasGroupsQueryNameAttr();
    String getGroupsQueryNameAttr();
    com.google.protobuf.ByteString getGroupsQueryNameAttrBytes();
    boolean hasGroupsQueryNestingEnabled();
    boolean getGroupsQueryNestingEnabled();
    boolean hasGroupsQueryReferenceUserMembershipAttr();
    String getGroupsQueryReferenceUserMembershipAttr();
    com.google.protobuf.ByteString getGroupsQueryReferenceUserMembershipAttrBytes();
    boolean hasGroupsQueryUserMembershipAttr();
    String getGroupsQueryUserMembershipAttr();
    com.google.protobuf.ByteString getGroupsQueryUserMembershipAttrBytes();
    boolean hasHost();
    String getHost();
    com.google.protobuf.ByteString getHostBytes();
    boolean hasLastSyncTime();
    long getLastSyncTime();
    boolean hasMaxReferralHops();
    int getMaxReferralHops();
    boolean hasNestedGroupsMemberAttr();
    String getNestedGroupsMemberAttr();
    com.google.protobuf.ByteString getNestedGroupsMemberAttrBytes();
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasPageSize();
    int getPageSize();
    boolean hasPagingType();
    String getPagingType();
    com.google.protobuf.ByteString getPagingTypeBytes();
    boolean hasPassword();
    String getPassword();
    com.google.protobuf.ByteString getPasswordBytes();
    boolean hasPort();
    int getPort();
    boolean hasSecure();
    boolean getSecure();
    boolean hasSyncInterval();
    long getSyncInterval();
    boolean hasUserQueryBaseDn();
    String getUserQueryBaseDn();
    com.google.protobuf.ByteString getUserQueryBaseDnBytes();
    boolean hasUserQueryDisplayNameAttr();
    String getUserQueryDisplayNameAttr();
    com.google.protobuf.ByteString getUserQueryDisplayNameAttrBytes();
    boolean hasUserQueryEmailAttr();
    String getUserQueryEmailAttr();
    com.google.protobuf.ByteString getUserQueryEmailAttrBytes();
    boolean hasUserQueryFilter();
    String getUserQueryFilter();
    com.google.protobuf.ByteString getUserQueryFilterBytes();
    boolean hasUserQueryGroupsMembershipAttr();
    String getUserQueryGroupsMembershipAttr();
    com.google.protobuf.ByteString getUserQueryGroupsMembershipAttrBytes();
    boolean hasUserQueryLoginAttr();
    String getUserQueryLoginAttr();
    com.google.protobuf.ByteString getUserQueryLoginAttrBytes();
    boolean hasVersion();
    long getVersion();
  }
  /**
   * Protobuf type {@code Model.LdapConfiguration}
   */
  public static final class LdapConfiguration extends
      com.google.protobuf.GeneratedMessage implements
      LdapConfigurationOrBuilder {
    // Use LdapConfiguration.newBuilder() to construct.
    private LdapConfiguration(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private LdapConfiguration(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final LdapConfiguration defaultInstance;
    public static LdapConfiguration getDefaultInstance() {
      return defaultInstance;
    }

    public LdapConfiguration getDefaultInstanceForType() {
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
      return Model.internal_static_Model_LdapConfiguration_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_LdapConfiguration_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              LdapConfiguration.class, LdapConfiguration.Builder.class);
    }

    public static final com.google.protobuf.Parser<LdapConfiguration> PARSER =
        new com.google.protobuf.AbstractParser<LdapConfiguration>() {
      public LdapConfiguration parsePartialFrom(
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
    public com.google.protobuf.Parser<LdapConfiguration> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private String bindDn_;
    public boolean hasBindDn() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getBindDn() {
      return bindDn_;
    }
    public com.google.protobuf.ByteString getBindDnBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(bindDn_);
    }
    private int connectionTimeOut_;
    public boolean hasConnectionTimeOut() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public int getConnectionTimeOut() {
      return connectionTimeOut_;
    }
    private boolean enablePaging_;
    public boolean hasEnablePaging() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public boolean getEnablePaging() {
      return enablePaging_;
    }
    private boolean enableReferrals_;
    public boolean hasEnableReferrals() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public boolean getEnableReferrals() {
      return enableReferrals_;
    }
    private String encryptionScheme_;
    public boolean hasEncryptionScheme() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public String getEncryptionScheme() {
      return encryptionScheme_;
    }
    public com.google.protobuf.ByteString getEncryptionSchemeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(encryptionScheme_);
    }
    private String groupsQueryBaseDn_;
    public boolean hasGroupsQueryBaseDn() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public String getGroupsQueryBaseDn() {
      return groupsQueryBaseDn_;
    }
    public com.google.protobuf.ByteString getGroupsQueryBaseDnBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryBaseDn_);
    }
    private String groupsQueryDescriptionAttr_;
    public boolean hasGroupsQueryDescriptionAttr() {
      return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
    }
    public String getGroupsQueryDescriptionAttr() {
      return groupsQueryDescriptionAttr_;
    }
    public com.google.protobuf.ByteString getGroupsQueryDescriptionAttrBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryDescriptionAttr_);
    }
    private String groupsQueryDynGroupsFilter_;
    public boolean hasGroupsQueryDynGroupsFilter() {
      return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
    }
    public String getGroupsQueryDynGroupsFilter() {
      return groupsQueryDynGroupsFilter_;
    }
    public com.google.protobuf.ByteString getGroupsQueryDynGroupsFilterBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryDynGroupsFilter_);
    }
    private String groupsQueryDynGroupsMemberAttr_;
    public boolean hasGroupsQueryDynGroupsMemberAttr() {
      return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
    }
    public String getGroupsQueryDynGroupsMemberAttr() {
      return groupsQueryDynGroupsMemberAttr_;
    }
    public com.google.protobuf.ByteString getGroupsQueryDynGroupsMemberAttrBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryDynGroupsMemberAttr_);
    }
    private String groupsQueryFilter_;
    public boolean hasGroupsQueryFilter() {
      return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
    }
    public String getGroupsQueryFilter() {
      return groupsQueryFilter_;
    }
    public com.google.protobuf.ByteString getGroupsQueryFilterBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryFilter_);
    }
    private String groupsQueryNameAttr_;
    public boolean hasGroupsQueryNameAttr() {
      return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
    }
    public String getGroupsQueryNameAttr() {
      return groupsQueryNameAttr_;
    }
    public com.google.protobuf.ByteString getGroupsQueryNameAttrBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryNameAttr_);
    }
    private boolean groupsQueryNestingEnabled_;
    public boolean hasGroupsQueryNestingEnabled() {
      return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
    }
    public boolean getGroupsQueryNestingEnabled() {
      return groupsQueryNestingEnabled_;
    }
    private String groupsQueryReferenceUserMembershipAttr_;
    public boolean hasGroupsQueryReferenceUserMembershipAttr() {
      return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
    }
    public String getGroupsQueryReferenceUserMembershipAttr() {
      return groupsQueryReferenceUserMembershipAttr_;
    }
    public com.google.protobuf.ByteString getGroupsQueryReferenceUserMembershipAttrBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryReferenceUserMembershipAttr_);
    }
    private String groupsQueryUserMembershipAttr_;
    public boolean hasGroupsQueryUserMembershipAttr() {
      return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
    }
    public String getGroupsQueryUserMembershipAttr() {
      return groupsQueryUserMembershipAttr_;
    }
    public com.google.protobuf.ByteString getGroupsQueryUserMembershipAttrBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryUserMembershipAttr_);
    }
    private String host_;
    public boolean hasHost() {
      return ((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L);
    }
    public String getHost() {
      return host_;
    }
    public com.google.protobuf.ByteString getHostBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(host_);
    }
    private long lastSyncTime_;
    public boolean hasLastSyncTime() {
      return ((bitField0_ & 0x0000000000008000L) == 0x0000000000008000L);
    }
    public long getLastSyncTime() {
      return lastSyncTime_;
    }
    private int maxReferralHops_;
    public boolean hasMaxReferralHops() {
      return ((bitField0_ & 0x0000000000010000L) == 0x0000000000010000L);
    }
    public int getMaxReferralHops() {
      return maxReferralHops_;
    }
    private String nestedGroupsMemberAttr_;
    public boolean hasNestedGroupsMemberAttr() {
      return ((bitField0_ & 0x0000000000020000L) == 0x0000000000020000L);
    }
    public String getNestedGroupsMemberAttr() {
      return nestedGroupsMemberAttr_;
    }
    public com.google.protobuf.ByteString getNestedGroupsMemberAttrBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(nestedGroupsMemberAttr_);
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_;
    public boolean hasObjectReference() {
      return ((bitField0_ & 0x0000000000040000L) == 0x0000000000040000L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
      return objectReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
      return objectReference_;
    }
    private int pageSize_;
    public boolean hasPageSize() {
      return ((bitField0_ & 0x0000000000080000L) == 0x0000000000080000L);
    }
    public int getPageSize() {
      return pageSize_;
    }
    private String pagingType_;
    public boolean hasPagingType() {
      return ((bitField0_ & 0x0000000000100000L) == 0x0000000000100000L);
    }
    public String getPagingType() {
      return pagingType_;
    }
    public com.google.protobuf.ByteString getPagingTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(pagingType_);
    }
    private String password_;
    public boolean hasPassword() {
      return ((bitField0_ & 0x0000000000200000L) == 0x0000000000200000L);
    }
    public String getPassword() {
      return password_;
    }
    public com.google.protobuf.ByteString getPasswordBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(password_);
    }
    private int port_;
    public boolean hasPort() {
      return ((bitField0_ & 0x0000000000400000L) == 0x0000000000400000L);
    }
    public int getPort() {
      return port_;
    }
    private boolean secure_;
    public boolean hasSecure() {
      return ((bitField0_ & 0x0000000000800000L) == 0x0000000000800000L);
    }
    public boolean getSecure() {
      return secure_;
    }
    private long syncInterval_;
    public boolean hasSyncInterval() {
      return ((bitField0_ & 0x0000000001000000L) == 0x0000000001000000L);
    }
    public long getSyncInterval() {
      return syncInterval_;
    }
    private String userQueryBaseDn_;
    public boolean hasUserQueryBaseDn() {
      return ((bitField0_ & 0x0000000002000000L) == 0x0000000002000000L);
    }
    public String getUserQueryBaseDn() {
      return userQueryBaseDn_;
    }
    public com.google.protobuf.ByteString getUserQueryBaseDnBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(userQueryBaseDn_);
    }
    private String userQueryDisplayNameAttr_;
    public boolean hasUserQueryDisplayNameAttr() {
      return ((bitField0_ & 0x0000000004000000L) == 0x0000000004000000L);
    }
    public String getUserQueryDisplayNameAttr() {
      return userQueryDisplayNameAttr_;
    }
    public com.google.protobuf.ByteString getUserQueryDisplayNameAttrBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(userQueryDisplayNameAttr_);
    }
    private String userQueryEmailAttr_;
    public boolean hasUserQueryEmailAttr() {
      return ((bitField0_ & 0x0000000008000000L) == 0x0000000008000000L);
    }
    public String getUserQueryEmailAttr() {
      return userQueryEmailAttr_;
    }
    public com.google.protobuf.ByteString getUserQueryEmailAttrBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(userQueryEmailAttr_);
    }
    private String userQueryFilter_;
    public boolean hasUserQueryFilter() {
      return ((bitField0_ & 0x0000000010000000L) == 0x0000000010000000L);
    }
    public String getUserQueryFilter() {
      return userQueryFilter_;
    }
    public com.google.protobuf.ByteString getUserQueryFilterBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(userQueryFilter_);
    }
    private String userQueryGroupsMembershipAttr_;
    public boolean hasUserQueryGroupsMembershipAttr() {
      return ((bitField0_ & 0x0000000020000000L) == 0x0000000020000000L);
    }
    public String getUserQueryGroupsMembershipAttr() {
      return userQueryGroupsMembershipAttr_;
    }
    public com.google.protobuf.ByteString getUserQueryGroupsMembershipAttrBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(userQueryGroupsMembershipAttr_);
    }
    private String userQueryLoginAttr_;
    public boolean hasUserQueryLoginAttr() {
      return ((bitField0_ & 0x0000000040000000L) == 0x0000000040000000L);
    }
    public String getUserQueryLoginAttr() {
      return userQueryLoginAttr_;
    }
    public com.google.protobuf.ByteString getUserQueryLoginAttrBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(userQueryLoginAttr_);
    }
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000000080000000L) == 0x0000000080000000L);
    }
    public long getVersion() {
      return version_;
    }
    private void initFields() {
      bindDn_ = "";
      connectionTimeOut_ = 0;
      enablePaging_ = false;
      enableReferrals_ = false;
      encryptionScheme_ = "";
      groupsQueryBaseDn_ = "";
      groupsQueryDescriptionAttr_ = "";
      groupsQueryDynGroupsFilter_ = "";
      groupsQueryDynGroupsMemberAttr_ = "";
      groupsQueryFilter_ = "";
      groupsQueryNameAttr_ = "";
      groupsQueryNestingEnabled_ = false;
      groupsQueryReferenceUserMembershipAttr_ = "";
      groupsQueryUserMembershipAttr_ = "";
      host_ = "";
      lastSyncTime_ = 0L;
      maxReferralHops_ = 0;
      nestedGroupsMemberAttr_ = "";
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      pageSize_ = 0;
      pagingType_ = "";
      password_ = "";
      port_ = 0;
      secure_ = false;
      syncInterval_ = 0L;
      userQueryBaseDn_ = "";
      userQueryDisplayNameAttr_ = "";
      userQueryEmailAttr_ = "";
      userQueryFilter_ = "";
      userQueryGroupsMembershipAttr_ = "";
      userQueryLoginAttr_ = "";
      version_ = 0L;
    }

    public static LdapConfiguration parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static LdapConfiguration parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static LdapConfiguration parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static LdapConfiguration parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static LdapConfiguration parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(LdapConfiguration prototype) {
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
     * Protobuf type {@code Model.LdapConfiguration}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        LdapConfigurationOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_LdapConfiguration_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_LdapConfiguration_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                LdapConfiguration.class, LdapConfiguration.Builder.class);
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
        bindDn_ = "";
        connectionTimeOut_ = 0;
        enablePaging_ = false;
        enableReferrals_ = false;
        encryptionScheme_ = "";
        groupsQueryBaseDn_ = "";
        groupsQueryDescriptionAttr_ = "";
        groupsQueryDynGroupsFilter_ = "";
        groupsQueryDynGroupsMemberAttr_ = "";
        groupsQueryFilter_ = "";
        groupsQueryNameAttr_ = "";
        groupsQueryNestingEnabled_ = false;
        groupsQueryReferenceUserMembershipAttr_ = "";
        groupsQueryUserMembershipAttr_ = "";
        host_ = "";
        lastSyncTime_ = 0L;
        maxReferralHops_ = 0;
        nestedGroupsMemberAttr_ = "";
        if (objectReferenceBuilder_ != null) {
          objectReferenceBuilder_.clear();
        }
        objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        pageSize_ = 0;
        pagingType_ = "";
        password_ = "";
        port_ = 0;
        secure_ = false;
        syncInterval_ = 0L;
        userQueryBaseDn_ = "";
        userQueryDisplayNameAttr_ = "";
        userQueryEmailAttr_ = "";
        userQueryFilter_ = "";
        userQueryGroupsMembershipAttr_ = "";
        userQueryLoginAttr_ = "";
        version_ = 0L;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_LdapConfiguration_descriptor;
      }

      public LdapConfiguration getDefaultInstanceForType() {
        return LdapConfiguration.getDefaultInstance();
      }

      public LdapConfiguration build() {
        LdapConfiguration result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public LdapConfiguration buildPartial() {
        LdapConfiguration result = new LdapConfiguration(this);
        result.bindDn_ = bindDn_;
        result.connectionTimeOut_ = connectionTimeOut_;
        result.enablePaging_ = enablePaging_;
        result.enableReferrals_ = enableReferrals_;
        result.encryptionScheme_ = encryptionScheme_;
        result.groupsQueryBaseDn_ = groupsQueryBaseDn_;
        result.groupsQueryDescriptionAttr_ = groupsQueryDescriptionAttr_;
        result.groupsQueryDynGroupsFilter_ = groupsQueryDynGroupsFilter_;
        result.groupsQueryDynGroupsMemberAttr_ = groupsQueryDynGroupsMemberAttr_;
        result.groupsQueryFilter_ = groupsQueryFilter_;
        result.groupsQueryNameAttr_ = groupsQueryNameAttr_;
        result.groupsQueryNestingEnabled_ = groupsQueryNestingEnabled_;
        result.groupsQueryReferenceUserMembershipAttr_ = groupsQueryReferenceUserMembershipAttr_;
        result.groupsQueryUserMembershipAttr_ = groupsQueryUserMembershipAttr_;
        result.host_ = host_;
        result.lastSyncTime_ = lastSyncTime_;
        result.maxReferralHops_ = maxReferralHops_;
        result.nestedGroupsMemberAttr_ = nestedGroupsMemberAttr_;
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.pageSize_ = pageSize_;
        result.pagingType_ = pagingType_;
        result.password_ = password_;
        result.port_ = port_;
        result.secure_ = secure_;
        result.syncInterval_ = syncInterval_;
        result.userQueryBaseDn_ = userQueryBaseDn_;
        result.userQueryDisplayNameAttr_ = userQueryDisplayNameAttr_;
        result.userQueryEmailAttr_ = userQueryEmailAttr_;
        result.userQueryFilter_ = userQueryFilter_;
        result.userQueryGroupsMembershipAttr_ = userQueryGroupsMembershipAttr_;
        result.userQueryLoginAttr_ = userQueryLoginAttr_;
        result.version_ = version_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof LdapConfiguration) {
          return mergeFrom((LdapConfiguration) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(LdapConfiguration other) {
        if (other == LdapConfiguration.getDefaultInstance()) return this;
        if (other.hasBindDn()) {
          setBindDn(other.getBindDn());
        }
        if (other.hasConnectionTimeOut()) {
          setConnectionTimeOut(other.getConnectionTimeOut());
        }
        if (other.hasEnablePaging()) {
          setEnablePaging(other.getEnablePaging());
        }
        if (other.hasEnableReferrals()) {
          setEnableReferrals(other.getEnableReferrals());
        }
        if (other.hasEncryptionScheme()) {
          setEncryptionScheme(other.getEncryptionScheme());
        }
        if (other.hasGroupsQueryBaseDn()) {
          setGroupsQueryBaseDn(other.getGroupsQueryBaseDn());
        }
        if (other.hasGroupsQueryDescriptionAttr()) {
          setGroupsQueryDescriptionAttr(other.getGroupsQueryDescriptionAttr());
        }
        if (other.hasGroupsQueryDynGroupsFilter()) {
          setGroupsQueryDynGroupsFilter(other.getGroupsQueryDynGroupsFilter());
        }
        if (other.hasGroupsQueryDynGroupsMemberAttr()) {
          setGroupsQueryDynGroupsMemberAttr(other.getGroupsQueryDynGroupsMemberAttr());
        }
        if (other.hasGroupsQueryFilter()) {
          setGroupsQueryFilter(other.getGroupsQueryFilter());
        }
        if (other.hasGroupsQueryNameAttr()) {
          setGroupsQueryNameAttr(other.getGroupsQueryNameAttr());
        }
        if (other.hasGroupsQueryNestingEnabled()) {
          setGroupsQueryNestingEnabled(other.getGroupsQueryNestingEnabled());
        }
        if (other.hasGroupsQueryReferenceUserMembershipAttr()) {
          setGroupsQueryReferenceUserMembershipAttr(other.getGroupsQueryReferenceUserMembershipAttr());
        }
        if (other.hasGroupsQueryUserMembershipAttr()) {
          setGroupsQueryUserMembershipAttr(other.getGroupsQueryUserMembershipAttr());
        }
        if (other.hasHost()) {
          setHost(other.getHost());
        }
        if (other.hasLastSyncTime()) {
          setLastSyncTime(other.getLastSyncTime());
        }
        if (other.hasMaxReferralHops()) {
          setMaxReferralHops(other.getMaxReferralHops());
        }
        if (other.hasNestedGroupsMemberAttr()) {
          setNestedGroupsMemberAttr(other.getNestedGroupsMemberAttr());
        }
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasPageSize()) {
          setPageSize(other.getPageSize());
        }
        if (other.hasPagingType()) {
          setPagingType(other.getPagingType());
        }
        if (other.hasPassword()) {
          setPassword(other.getPassword());
        }
        if (other.hasPort()) {
          setPort(other.getPort());
        }
        if (other.hasSecure()) {
          setSecure(other.getSecure());
        }
        if (other.hasSyncInterval()) {
          setSyncInterval(other.getSyncInterval());
        }
        if (other.hasUserQueryBaseDn()) {
          setUserQueryBaseDn(other.getUserQueryBaseDn());
        }
        if (other.hasUserQueryDisplayNameAttr()) {
          setUserQueryDisplayNameAttr(other.getUserQueryDisplayNameAttr());
        }
        if (other.hasUserQueryEmailAttr()) {
          setUserQueryEmailAttr(other.getUserQueryEmailAttr());
        }
        if (other.hasUserQueryFilter()) {
          setUserQueryFilter(other.getUserQueryFilter());
        }
        if (other.hasUserQueryGroupsMembershipAttr()) {
          setUserQueryGroupsMembershipAttr(other.getUserQueryGroupsMembershipAttr());
        }
        if (other.hasUserQueryLoginAttr()) {
          setUserQueryLoginAttr(other.getUserQueryLoginAttr());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private String bindDn_ = "";
      public boolean hasBindDn() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public String getBindDn() {
        return bindDn_;
      }
      public com.google.protobuf.ByteString getBindDnBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(bindDn_);
      }
      public Builder setBindDn(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bindDn_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setBindDnBytes(com.google.protobuf.ByteString value) {
        return setBindDn(value.toStringUtf8());
      }
      public Builder clearBindDn() {
        bindDn_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private int connectionTimeOut_ = 0;
      public boolean hasConnectionTimeOut() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public int getConnectionTimeOut() {
        return connectionTimeOut_;
      }
      public Builder setConnectionTimeOut(int value) {
        connectionTimeOut_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder clearConnectionTimeOut() {
        connectionTimeOut_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private boolean enablePaging_ = false;
      public boolean hasEnablePaging() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public boolean getEnablePaging() {
        return enablePaging_;
      }
      public Builder setEnablePaging(boolean value) {
        enablePaging_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearEnablePaging() {
        enablePaging_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private boolean enableReferrals_ = false;
      public boolean hasEnableReferrals() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public boolean getEnableReferrals() {
        return enableReferrals_;
      }
      public Builder setEnableReferrals(boolean value) {
        enableReferrals_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder clearEnableReferrals() {
        enableReferrals_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
      private String encryptionScheme_ = "";
      public boolean hasEncryptionScheme() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
      }
      public String getEncryptionScheme() {
        return encryptionScheme_;
      }
      public com.google.protobuf.ByteString getEncryptionSchemeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(encryptionScheme_);
      }
      public Builder setEncryptionScheme(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        encryptionScheme_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder setEncryptionSchemeBytes(com.google.protobuf.ByteString value) {
        return setEncryptionScheme(value.toStringUtf8());
      }
      public Builder clearEncryptionScheme() {
        encryptionScheme_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
      private String groupsQueryBaseDn_ = "";
      public boolean hasGroupsQueryBaseDn() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
      }
      public String getGroupsQueryBaseDn() {
        return groupsQueryBaseDn_;
      }
      public com.google.protobuf.ByteString getGroupsQueryBaseDnBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryBaseDn_);
      }
      public Builder setGroupsQueryBaseDn(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupsQueryBaseDn_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder setGroupsQueryBaseDnBytes(com.google.protobuf.ByteString value) {
        return setGroupsQueryBaseDn(value.toStringUtf8());
      }
      public Builder clearGroupsQueryBaseDn() {
        groupsQueryBaseDn_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
      private String groupsQueryDescriptionAttr_ = "";
      public boolean hasGroupsQueryDescriptionAttr() {
        return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
      }
      public String getGroupsQueryDescriptionAttr() {
        return groupsQueryDescriptionAttr_;
      }
      public com.google.protobuf.ByteString getGroupsQueryDescriptionAttrBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryDescriptionAttr_);
      }
      public Builder setGroupsQueryDescriptionAttr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupsQueryDescriptionAttr_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000040L;
        return this;
      }
      public Builder setGroupsQueryDescriptionAttrBytes(com.google.protobuf.ByteString value) {
        return setGroupsQueryDescriptionAttr(value.toStringUtf8());
      }
      public Builder clearGroupsQueryDescriptionAttr() {
        groupsQueryDescriptionAttr_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000040L);
        return this;
      }
      private String groupsQueryDynGroupsFilter_ = "";
      public boolean hasGroupsQueryDynGroupsFilter() {
        return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
      }
      public String getGroupsQueryDynGroupsFilter() {
        return groupsQueryDynGroupsFilter_;
      }
      public com.google.protobuf.ByteString getGroupsQueryDynGroupsFilterBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryDynGroupsFilter_);
      }
      public Builder setGroupsQueryDynGroupsFilter(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupsQueryDynGroupsFilter_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000080L;
        return this;
      }
      public Builder setGroupsQueryDynGroupsFilterBytes(com.google.protobuf.ByteString value) {
        return setGroupsQueryDynGroupsFilter(value.toStringUtf8());
      }
      public Builder clearGroupsQueryDynGroupsFilter() {
        groupsQueryDynGroupsFilter_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000080L);
        return this;
      }
      private String groupsQueryDynGroupsMemberAttr_ = "";
      public boolean hasGroupsQueryDynGroupsMemberAttr() {
        return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
      }
      public String getGroupsQueryDynGroupsMemberAttr() {
        return groupsQueryDynGroupsMemberAttr_;
      }
      public com.google.protobuf.ByteString getGroupsQueryDynGroupsMemberAttrBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryDynGroupsMemberAttr_);
      }
      public Builder setGroupsQueryDynGroupsMemberAttr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupsQueryDynGroupsMemberAttr_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000100L;
        return this;
      }
      public Builder setGroupsQueryDynGroupsMemberAttrBytes(com.google.protobuf.ByteString value) {
        return setGroupsQueryDynGroupsMemberAttr(value.toStringUtf8());
      }
      public Builder clearGroupsQueryDynGroupsMemberAttr() {
        groupsQueryDynGroupsMemberAttr_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000100L);
        return this;
      }
      private String groupsQueryFilter_ = "";
      public boolean hasGroupsQueryFilter() {
        return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
      }
      public String getGroupsQueryFilter() {
        return groupsQueryFilter_;
      }
      public com.google.protobuf.ByteString getGroupsQueryFilterBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryFilter_);
      }
      public Builder setGroupsQueryFilter(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupsQueryFilter_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000200L;
        return this;
      }
      public Builder setGroupsQueryFilterBytes(com.google.protobuf.ByteString value) {
        return setGroupsQueryFilter(value.toStringUtf8());
      }
      public Builder clearGroupsQueryFilter() {
        groupsQueryFilter_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000200L);
        return this;
      }
      private String groupsQueryNameAttr_ = "";
      public boolean hasGroupsQueryNameAttr() {
        return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
      }
      public String getGroupsQueryNameAttr() {
        return groupsQueryNameAttr_;
      }
      public com.google.protobuf.ByteString getGroupsQueryNameAttrBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryNameAttr_);
      }
      public Builder setGroupsQueryNameAttr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupsQueryNameAttr_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000400L;
        return this;
      }
      public Builder setGroupsQueryNameAttrBytes(com.google.protobuf.ByteString value) {
        return setGroupsQueryNameAttr(value.toStringUtf8());
      }
      public Builder clearGroupsQueryNameAttr() {
        groupsQueryNameAttr_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000400L);
        return this;
      }
      private boolean groupsQueryNestingEnabled_ = false;
      public boolean hasGroupsQueryNestingEnabled() {
        return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
      }
      public boolean getGroupsQueryNestingEnabled() {
        return groupsQueryNestingEnabled_;
      }
      public Builder setGroupsQueryNestingEnabled(boolean value) {
        groupsQueryNestingEnabled_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000800L;
        return this;
      }
      public Builder clearGroupsQueryNestingEnabled() {
        groupsQueryNestingEnabled_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000800L);
        return this;
      }
      private String groupsQueryReferenceUserMembershipAttr_ = "";
      public boolean hasGroupsQueryReferenceUserMembershipAttr() {
        return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
      }
      public String getGroupsQueryReferenceUserMembershipAttr() {
        return groupsQueryReferenceUserMembershipAttr_;
      }
      public com.google.protobuf.ByteString getGroupsQueryReferenceUserMembershipAttrBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryReferenceUserMembershipAttr_);
      }
      public Builder setGroupsQueryReferenceUserMembershipAttr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupsQueryReferenceUserMembershipAttr_ = value;
        onChanged();
        bitField0_ |= 0x0000000000001000L;
        return this;
      }
      public Builder setGroupsQueryReferenceUserMembershipAttrBytes(com.google.protobuf.ByteString value) {
        return setGroupsQueryReferenceUserMembershipAttr(value.toStringUtf8());
      }
      public Builder clearGroupsQueryReferenceUserMembershipAttr() {
        groupsQueryReferenceUserMembershipAttr_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000001000L);
        return this;
      }
      private String groupsQueryUserMembershipAttr_ = "";
      public boolean hasGroupsQueryUserMembershipAttr() {
        return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
      }
      public String getGroupsQueryUserMembershipAttr() {
        return groupsQueryUserMembershipAttr_;
      }
      public com.google.protobuf.ByteString getGroupsQueryUserMembershipAttrBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupsQueryUserMembershipAttr_);
      }
      public Builder setGroupsQueryUserMembershipAttr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupsQueryUserMembershipAttr_ = value;
        onChanged();
        bitField0_ |= 0x0000000000002000L;
        return this;
      }
      public Builder setGroupsQueryUserMembershipAttrBytes(com.google.protobuf.ByteString value) {
        return setGroupsQueryUserMembershipAttr(value.toStringUtf8());
      }
      public Builder clearGroupsQueryUserMembershipAttr() {
        groupsQueryUserMembershipAttr_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000002000L);
        return this;
      }
      private String host_ = "";
      public boolean hasHost() {
        return ((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L);
      }
      public String getHost() {
        return host_;
      }
      public com.google.protobuf.ByteString getHostBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(host_);
      }
      public Builder setHost(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        host_ = value;
        onChanged();
        bitField0_ |= 0x0000000000004000L;
        return this;
      }
      public Builder setHostBytes(com.google.protobuf.ByteString value) {
        return setHost(value.toStringUtf8());
      }
      public Builder clearHost() {
        host_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000004000L);
        return this;
      }
      private long lastSyncTime_ = 0L;
      public boolean hasLastSyncTime() {
        return ((bitField0_ & 0x0000000000008000L) == 0x0000000000008000L);
      }
      public long getLastSyncTime() {
        return lastSyncTime_;
      }
      public Builder setLastSyncTime(long value) {
        lastSyncTime_ = value;
        onChanged();
        bitField0_ |= 0x0000000000008000L;
        return this;
      }
      public Builder clearLastSyncTime() {
        lastSyncTime_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000008000L);
        return this;
      }
      private int maxReferralHops_ = 0;
      public boolean hasMaxReferralHops() {
        return ((bitField0_ & 0x0000000000010000L) == 0x0000000000010000L);
      }
      public int getMaxReferralHops() {
        return maxReferralHops_;
      }
      public Builder setMaxReferralHops(int value) {
        maxReferralHops_ = value;
        onChanged();
        bitField0_ |= 0x0000000000010000L;
        return this;
      }
      public Builder clearMaxReferralHops() {
        maxReferralHops_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000010000L);
        return this;
      }
      private String nestedGroupsMemberAttr_ = "";
      public boolean hasNestedGroupsMemberAttr() {
        return ((bitField0_ & 0x0000000000020000L) == 0x0000000000020000L);
      }
      public String getNestedGroupsMemberAttr() {
        return nestedGroupsMemberAttr_;
      }
      public com.google.protobuf.ByteString getNestedGroupsMemberAttrBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(nestedGroupsMemberAttr_);
      }
      public Builder setNestedGroupsMemberAttr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        nestedGroupsMemberAttr_ = value;
        onChanged();
        bitField0_ |= 0x0000000000020000L;
        return this;
      }
      public Builder setNestedGroupsMemberAttrBytes(com.google.protobuf.ByteString value) {
        return setNestedGroupsMemberAttr(value.toStringUtf8());
      }
      public Builder clearNestedGroupsMemberAttr() {
        nestedGroupsMemberAttr_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000020000L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferenceBuilder_;
      public boolean hasObjectReference() {
        return ((bitField0_ & 0x0000000000040000L) == 0x0000000000040000L);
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
        bitField0_ |= 0x0000000000040000L;
        return this;
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setObjectReference(builderForValue.build());
      }
      public Builder mergeObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (objectReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000040000L) == 0x0000000000040000L) && objectReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(objectReference_).mergeFrom(value).buildPartial();
          } else {
            objectReference_ = value;
          }
          onChanged();
        } else {
          objectReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000040000L;
        return this;
      }
      public Builder clearObjectReference() {
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000040000L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferenceBuilder() {
        bitField0_ |= 0x0000000000040000L;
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
      private int pageSize_ = 0;
      public boolean hasPageSize() {
        return ((bitField0_ & 0x0000000000080000L) == 0x0000000000080000L);
      }
      public int getPageSize() {
        return pageSize_;
      }
      public Builder setPageSize(int value) {
        pageSize_ = value;
        onChanged();
        bitField0_ |= 0x0000000000080000L;
        return this;
      }
      public Builder clearPageSize() {
        pageSize_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000080000L);
        return this;
      }
      private String pagingType_ = "";
      public boolean hasPagingType() {
        return ((bitField0_ & 0x0000000000100000L) == 0x0000000000100000L);
      }
      public String getPagingType() {
        return pagingType_;
      }
      public com.google.protobuf.ByteString getPagingTypeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(pagingType_);
      }
      public Builder setPagingType(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        pagingType_ = value;
        onChanged();
        bitField0_ |= 0x0000000000100000L;
        return this;
      }
      public Builder setPagingTypeBytes(com.google.protobuf.ByteString value) {
        return setPagingType(value.toStringUtf8());
      }
      public Builder clearPagingType() {
        pagingType_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000100000L);
        return this;
      }
      private String password_ = "";
      public boolean hasPassword() {
        return ((bitField0_ & 0x0000000000200000L) == 0x0000000000200000L);
      }
      public String getPassword() {
        return password_;
      }
      public com.google.protobuf.ByteString getPasswordBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(password_);
      }
      public Builder setPassword(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        password_ = value;
        onChanged();
        bitField0_ |= 0x0000000000200000L;
        return this;
      }
      public Builder setPasswordBytes(com.google.protobuf.ByteString value) {
        return setPassword(value.toStringUtf8());
      }
      public Builder clearPassword() {
        password_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000200000L);
        return this;
      }
      private int port_ = 0;
      public boolean hasPort() {
        return ((bitField0_ & 0x0000000000400000L) == 0x0000000000400000L);
      }
      public int getPort() {
        return port_;
      }
      public Builder setPort(int value) {
        port_ = value;
        onChanged();
        bitField0_ |= 0x0000000000400000L;
        return this;
      }
      public Builder clearPort() {
        port_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000400000L);
        return this;
      }
      private boolean secure_ = false;
      public boolean hasSecure() {
        return ((bitField0_ & 0x0000000000800000L) == 0x0000000000800000L);
      }
      public boolean getSecure() {
        return secure_;
      }
      public Builder setSecure(boolean value) {
        secure_ = value;
        onChanged();
        bitField0_ |= 0x0000000000800000L;
        return this;
      }
      public Builder clearSecure() {
        secure_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000800000L);
        return this;
      }
      private long syncInterval_ = 0L;
      public boolean hasSyncInterval() {
        return ((bitField0_ & 0x0000000001000000L) == 0x0000000001000000L);
      }
      public long getSyncInterval() {
        return syncInterval_;
      }
      public Builder setSyncInterval(long value) {
        syncInterval_ = value;
        onChanged();
        bitField0_ |= 0x0000000001000000L;
        return this;
      }
      public Builder clearSyncInterval() {
        syncInterval_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000001000000L);
        return this;
      }
      private String userQueryBaseDn_ = "";
      public boolean hasUserQueryBaseDn() {
        return ((bitField0_ & 0x0000000002000000L) == 0x0000000002000000L);
      }
      public String getUserQueryBaseDn() {
        return userQueryBaseDn_;
      }
      public com.google.protobuf.ByteString getUserQueryBaseDnBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(userQueryBaseDn_);
      }
      public Builder setUserQueryBaseDn(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        userQueryBaseDn_ = value;
        onChanged();
        bitField0_ |= 0x0000000002000000L;
        return this;
      }
      public Builder setUserQueryBaseDnBytes(com.google.protobuf.ByteString value) {
        return setUserQueryBaseDn(value.toStringUtf8());
      }
      public Builder clearUserQueryBaseDn() {
        userQueryBaseDn_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000002000000L);
        return this;
      }
      private String userQueryDisplayNameAttr_ = "";
      public boolean hasUserQueryDisplayNameAttr() {
        return ((bitField0_ & 0x0000000004000000L) == 0x0000000004000000L);
      }
      public String getUserQueryDisplayNameAttr() {
        return userQueryDisplayNameAttr_;
      }
      public com.google.protobuf.ByteString getUserQueryDisplayNameAttrBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(userQueryDisplayNameAttr_);
      }
      public Builder setUserQueryDisplayNameAttr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        userQueryDisplayNameAttr_ = value;
        onChanged();
        bitField0_ |= 0x0000000004000000L;
        return this;
      }
      public Builder setUserQueryDisplayNameAttrBytes(com.google.protobuf.ByteString value) {
        return setUserQueryDisplayNameAttr(value.toStringUtf8());
      }
      public Builder clearUserQueryDisplayNameAttr() {
        userQueryDisplayNameAttr_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000004000000L);
        return this;
      }
      private String userQueryEmailAttr_ = "";
      public boolean hasUserQueryEmailAttr() {
        return ((bitField0_ & 0x0000000008000000L) == 0x0000000008000000L);
      }
      public String getUserQueryEmailAttr() {
        return userQueryEmailAttr_;
      }
      public com.google.protobuf.ByteString getUserQueryEmailAttrBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(userQueryEmailAttr_);
      }
      public Builder setUserQueryEmailAttr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        userQueryEmailAttr_ = value;
        onChanged();
        bitField0_ |= 0x0000000008000000L;
        return this;
      }
      public Builder setUserQueryEmailAttrBytes(com.google.protobuf.ByteString value) {
        return setUserQueryEmailAttr(value.toStringUtf8());
      }
      public Builder clearUserQueryEmailAttr() {
        userQueryEmailAttr_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000008000000L);
        return this;
      }
      private String userQueryFilter_ = "";
      public boolean hasUserQueryFilter() {
        return ((bitField0_ & 0x0000000010000000L) == 0x0000000010000000L);
      }
      public String getUserQueryFilter() {
        return userQueryFilter_;
      }
      public com.google.protobuf.ByteString getUserQueryFilterBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(userQueryFilter_);
      }
      public Builder setUserQueryFilter(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        userQueryFilter_ = value;
        onChanged();
        bitField0_ |= 0x0000000010000000L;
        return this;
      }
      public Builder setUserQueryFilterBytes(com.google.protobuf.ByteString value) {
        return setUserQueryFilter(value.toStringUtf8());
      }
      public Builder clearUserQueryFilter() {
        userQueryFilter_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000010000000L);
        return this;
      }
      private String userQueryGroupsMembershipAttr_ = "";
      public boolean hasUserQueryGroupsMembershipAttr() {
        return ((bitField0_ & 0x0000000020000000L) == 0x0000000020000000L);
      }
      public String getUserQueryGroupsMembershipAttr() {
        return userQueryGroupsMembershipAttr_;
      }
      public com.google.protobuf.ByteString getUserQueryGroupsMembershipAttrBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(userQueryGroupsMembershipAttr_);
      }
      public Builder setUserQueryGroupsMembershipAttr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        userQueryGroupsMembershipAttr_ = value;
        onChanged();
        bitField0_ |= 0x0000000020000000L;
        return this;
      }
      public Builder setUserQueryGroupsMembershipAttrBytes(com.google.protobuf.ByteString value) {
        return setUserQueryGroupsMembershipAttr(value.toStringUtf8());
      }
      public Builder clearUserQueryGroupsMembershipAttr() {
        userQueryGroupsMembershipAttr_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000020000000L);
        return this;
      }
      private String userQueryLoginAttr_ = "";
      public boolean hasUserQueryLoginAttr() {
        return ((bitField0_ & 0x0000000040000000L) == 0x0000000040000000L);
      }
      public String getUserQueryLoginAttr() {
        return userQueryLoginAttr_;
      }
      public com.google.protobuf.ByteString getUserQueryLoginAttrBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(userQueryLoginAttr_);
      }
      public Builder setUserQueryLoginAttr(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        userQueryLoginAttr_ = value;
        onChanged();
        bitField0_ |= 0x0000000040000000L;
        return this;
      }
      public Builder setUserQueryLoginAttrBytes(com.google.protobuf.ByteString value) {
        return setUserQueryLoginAttr(value.toStringUtf8());
      }
      public Builder clearUserQueryLoginAttr() {
        userQueryLoginAttr_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000040000000L);
        return this;
      }
      private long version_ = 0L;
      public boolean hasVersion() {
        return ((bitField0_ & 0x0000000080000000L) == 0x0000000080000000L);
      }
      public long getVersion() {
        return version_;
      }
      public Builder setVersion(long value) {
        version_ = value;
        onChanged();
        bitField0_ |= 0x0000000080000000L;
        return this;
      }
      public Builder clearVersion() {
        version_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000080000000L);
        return this;
      }
    }

    static {
      defaultInstance = new LdapConfiguration(true);
      defaultInstance.initFields();
    }
  }

  public interface AccountOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.Tag> getTagsList();
    com.appdynamics.platform.services.common.dto.CommonModel.Tag getTags(int index);
    int getTagsCount();
    java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.TagOrBuilder> getTagsOrBuilderList();
    com.appdynamics.platform.services.common.dto.CommonModel.TagOrBuilder getTagsOrBuilder(int index);
    boolean hasAccessKey();
    String getAccessKey();
    com.google.protobuf.ByteString getAccessKeyBytes();
    boolean hasAccessKeyInPlainText();
    String getAccessKeyInPlainText();
    com.google.protobuf.ByteString getAccessKeyInPlainTextBytes();
    boolean hasAccountEdition();
    String getAccountEdition();
    com.google.protobuf.ByteString getAccountEditionBytes();
    boolean hasAccountSourceReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getAccountSourceReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getAccountSourceReferenceOrBuilder();
    boolean hasActive();
    boolean getActive();
    boolean hasControllerUrl();
    String getControllerUrl();
    com.google.protobuf.ByteString getControllerUrlBytes();
    boolean hasControllerURL();
    String getControllerURL();
    com.google.protobuf.ByteString getControllerURLBytes();
    boolean hasDisplayName();
    String getDisplayName();
    com.google.protobuf.ByteString getDisplayNameBytes();
    boolean hasEUMCloudLicenseKey();
    String getEUMCloudLicenseKey();
    com.google.protobuf.ByteString getEUMCloudLicenseKeyBytes();
    boolean hasEdition();
    String getEdition();
    com.google.protobuf.ByteString getEditionBytes();
    boolean hasEncryptionScheme();
    String getEncryptionScheme();
    com.google.protobuf.ByteString getEncryptionSchemeBytes();
    boolean hasEndDateOfTrial();
    String getEndDateOfTrial();
    com.google.protobuf.ByteString getEndDateOfTrialBytes();
    boolean hasExpirationDate();
    long getExpirationDate();
    boolean hasGlobalAccountName();
    String getGlobalAccountName();
    com.google.protobuf.ByteString getGlobalAccountNameBytes();
    boolean hasKey();
    String getKey();
    com.google.protobuf.ByteString getKeyBytes();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasNotificationConfig();
    String getNotificationConfig();
    com.google.protobuf.ByteString getNotificationConfigBytes();
    boolean hasNumberOfApmAgentLicenseUnits();
    int getNumberOfApmAgentLicenseUnits();
    boolean hasNumberOfAppAgentLicenseUnits();
    int getNumberOfAppAgentLicenseUnits();
    boolean hasNumberOfDBCollectorLicenseUnits();
    int getNumberOfDBCollectorLicenseUnits();
    boolean hasNumberOfDotNetLicenseUnits();
    int getNumberOfDotNetLicenseUnits();
    boolean hasNumberOfGolangSDKLicenseUnits();
    int getNumberOfGolangSDKLicenseUnits();
    boolean hasNumberOfMachineAgents();
    int getNumberOfMachineAgents();
    boolean hasNumberOfNativeSDKLicenseUnits();
    int getNumberOfNativeSDKLicenseUnits();
    boolean hasNumberOfNativeWebServerLicenseUnits();
    int getNumberOfNativeWebServerLicenseUnits();
    boolean hasNumberOfNetVizAgents();
    int getNumberOfNetVizAgents();
    boolean hasNumberOfNodeJsLicenseUnits();
    int getNumberOfNodeJsLicenseUnits();
    boolean hasNumberOfPhpNetLicenseUnits();
    int getNumberOfPhpNetLicenseUnits();
    boolean hasNumberOfPythonLicenseUnits();
    int getNumberOfPythonLicenseUnits();
    boolean hasNumberOfWMBAgentLicenseUnits();
    int getNumberOfWMBAgentLicenseUnits();
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasPurgeErrorMessage();
    String getPurgeErrorMessage();
    com.google.protobuf.ByteString getPurgeErrorMessageBytes();
    boolean hasPurgeTaskRetryCount();
    int getPurgeTaskRetryCount();
    boolean hasSecurityProviderType();
    com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType();
    boolean hasStartDateOfTrial();
    String getStartDateOfTrial();
    com.google.protobuf.ByteString getStartDateOfTrialBytes();
    boolean hasTimestamp();
    long getTimestamp();
    boolean hasVersion();
    long getVersion();
    boolean hasCreatedOn();
    long getCreatedOn();
    boolean hasEumAccountName();
    String getEumAccountName();
    com.google.protobuf.ByteString getEumAccountNameBytes();
    boolean hasEumCloudLicenseKey();
    String getEumCloudLicenseKey();
    com.google.protobuf.ByteString getEumCloudLicenseKeyBytes();
  }
  /**
   * Protobuf type {@code Model.Account}
   */
  public static final class Account extends
      com.google.protobuf.GeneratedMessage implements
      AccountOrBuilder {
    // Use Account.newBuilder() to construct.
    private Account(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Account(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final Account defaultInstance;
    public static Account getDefaultInstance() {
      return defaultInstance;
    }

    public Account getDefaultInstanceForType() {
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
      return Model.internal_static_Model_Account_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_Account_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Account.class, Account.Builder.class);
    }

    public static final com.google.protobuf.Parser<Account> PARSER =
        new com.google.protobuf.AbstractParser<Account>() {
      public Account parsePartialFrom(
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
    public com.google.protobuf.Parser<Account> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.Tag> tags_;
    public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.Tag> getTagsList() {
      return tags_;
    }
    public int getTagsCount() {
      return tags_.size();
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.Tag getTags(int index) {
      return tags_.get(index);
    }
    public java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.TagOrBuilder>
        getTagsOrBuilderList() {
      return tags_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.TagOrBuilder getTagsOrBuilder(int index) {
      return tags_.get(index);
    }
    private String accessKey_;
    public boolean hasAccessKey() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getAccessKey() {
      return accessKey_;
    }
    public com.google.protobuf.ByteString getAccessKeyBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accessKey_);
    }
    private String accessKeyInPlainText_;
    public boolean hasAccessKeyInPlainText() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getAccessKeyInPlainText() {
      return accessKeyInPlainText_;
    }
    public com.google.protobuf.ByteString getAccessKeyInPlainTextBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accessKeyInPlainText_);
    }
    private String accountEdition_;
    public boolean hasAccountEdition() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public String getAccountEdition() {
      return accountEdition_;
    }
    public com.google.protobuf.ByteString getAccountEditionBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accountEdition_);
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference accountSourceReference_;
    public boolean hasAccountSourceReference() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getAccountSourceReference() {
      return accountSourceReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getAccountSourceReferenceOrBuilder() {
      return accountSourceReference_;
    }
    private boolean active_;
    public boolean hasActive() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public boolean getActive() {
      return active_;
    }
    private String controllerUrl_;
    public boolean hasControllerUrl() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public String getControllerUrl() {
      return controllerUrl_;
    }
    public com.google.protobuf.ByteString getControllerUrlBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(controllerUrl_);
    }
    private String controllerURL_;
    public boolean hasControllerURL() {
      return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
    }
    public String getControllerURL() {
      return controllerURL_;
    }
    public com.google.protobuf.ByteString getControllerURLBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(controllerURL_);
    }
    private String displayName_;
    public boolean hasDisplayName() {
      return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
    }
    public String getDisplayName() {
      return displayName_;
    }
    public com.google.protobuf.ByteString getDisplayNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(displayName_);
    }
    private String eUMCloudLicenseKey_;
    public boolean hasEUMCloudLicenseKey() {
      return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
    }
    public String getEUMCloudLicenseKey() {
      return eUMCloudLicenseKey_;
    }
    public com.google.protobuf.ByteString getEUMCloudLicenseKeyBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(eUMCloudLicenseKey_);
    }
    private String edition_;
    public boolean hasEdition() {
      return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
    }
    public String getEdition() {
      return edition_;
    }
    public com.google.protobuf.ByteString getEditionBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(edition_);
    }
    private String encryptionScheme_;
    public boolean hasEncryptionScheme() {
      return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
    }
    public String getEncryptionScheme() {
      return encryptionScheme_;
    }
    public com.google.protobuf.ByteString getEncryptionSchemeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(encryptionScheme_);
    }
    private String endDateOfTrial_;
    public boolean hasEndDateOfTrial() {
      return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
    }
    public String getEndDateOfTrial() {
      return endDateOfTrial_;
    }
    public com.google.protobuf.ByteString getEndDateOfTrialBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(endDateOfTrial_);
    }
    private long expirationDate_;
    public boolean hasExpirationDate() {
      return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
    }
    public long getExpirationDate() {
      return expirationDate_;
    }
    private String globalAccountName_;
    public boolean hasGlobalAccountName() {
      return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
    }
    public String getGlobalAccountName() {
      return globalAccountName_;
    }
    public com.google.protobuf.ByteString getGlobalAccountNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(globalAccountName_);
    }
    private String key_;
    public boolean hasKey() {
      return ((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L);
    }
    public String getKey() {
      return key_;
    }
    public com.google.protobuf.ByteString getKeyBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(key_);
    }
    private String name_;
    public boolean hasName() {
      return ((bitField0_ & 0x0000000000008000L) == 0x0000000000008000L);
    }
    public String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    private String notificationConfig_;
    public boolean hasNotificationConfig() {
      return ((bitField0_ & 0x0000000000010000L) == 0x0000000000010000L);
    }
    public String getNotificationConfig() {
      return notificationConfig_;
    }
    public com.google.protobuf.ByteString getNotificationConfigBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(notificationConfig_);
    }
    private int numberOfApmAgentLicenseUnits_;
    public boolean hasNumberOfApmAgentLicenseUnits() {
      return ((bitField0_ & 0x0000000000020000L) == 0x0000000000020000L);
    }
    public int getNumberOfApmAgentLicenseUnits() {
      return numberOfApmAgentLicenseUnits_;
    }
    private int numberOfAppAgentLicenseUnits_;
    public boolean hasNumberOfAppAgentLicenseUnits() {
      return ((bitField0_ & 0x0000000000040000L) == 0x0000000000040000L);
    }
    public int getNumberOfAppAgentLicenseUnits() {
      return numberOfAppAgentLicenseUnits_;
    }
    private int numberOfDBCollectorLicenseUnits_;
    public boolean hasNumberOfDBCollectorLicenseUnits() {
      return ((bitField0_ & 0x0000000000080000L) == 0x0000000000080000L);
    }
    public int getNumberOfDBCollectorLicenseUnits() {
      return numberOfDBCollectorLicenseUnits_;
    }
    private int numberOfDotNetLicenseUnits_;
    public boolean hasNumberOfDotNetLicenseUnits() {
      return ((bitField0_ & 0x0000000000100000L) == 0x0000000000100000L);
    }
    public int getNumberOfDotNetLicenseUnits() {
      return numberOfDotNetLicenseUnits_;
    }
    private int numberOfGolangSDKLicenseUnits_;
    public boolean hasNumberOfGolangSDKLicenseUnits() {
      return ((bitField0_ & 0x0000000000200000L) == 0x0000000000200000L);
    }
    public int getNumberOfGolangSDKLicenseUnits() {
      return numberOfGolangSDKLicenseUnits_;
    }
    private int numberOfMachineAgents_;
    public boolean hasNumberOfMachineAgents() {
      return ((bitField0_ & 0x0000000000400000L) == 0x0000000000400000L);
    }
    public int getNumberOfMachineAgents() {
      return numberOfMachineAgents_;
    }
    private int numberOfNativeSDKLicenseUnits_;
    public boolean hasNumberOfNativeSDKLicenseUnits() {
      return ((bitField0_ & 0x0000000000800000L) == 0x0000000000800000L);
    }
    public int getNumberOfNativeSDKLicenseUnits() {
      return numberOfNativeSDKLicenseUnits_;
    }
    private int numberOfNativeWebServerLicenseUnits_;
    public boolean hasNumberOfNativeWebServerLicenseUnits() {
      return ((bitField0_ & 0x0000000001000000L) == 0x0000000001000000L);
    }
    public int getNumberOfNativeWebServerLicenseUnits() {
      return numberOfNativeWebServerLicenseUnits_;
    }
    private int numberOfNetVizAgents_;
    public boolean hasNumberOfNetVizAgents() {
      return ((bitField0_ & 0x0000000002000000L) == 0x0000000002000000L);
    }
    public int getNumberOfNetVizAgents() {
      return numberOfNetVizAgents_;
    }
    private int numberOfNodeJsLicenseUnits_;
    public boolean hasNumberOfNodeJsLicenseUnits() {
      return ((bitField0_ & 0x0000000004000000L) == 0x0000000004000000L);
    }
    public int getNumberOfNodeJsLicenseUnits() {
      return numberOfNodeJsLicenseUnits_;
    }
    private int numberOfPhpNetLicenseUnits_;
    public boolean hasNumberOfPhpNetLicenseUnits() {
      return ((bitField0_ & 0x0000000008000000L) == 0x0000000008000000L);
    }
    public int getNumberOfPhpNetLicenseUnits() {
      return numberOfPhpNetLicenseUnits_;
    }
    private int numberOfPythonLicenseUnits_;
    public boolean hasNumberOfPythonLicenseUnits() {
      return ((bitField0_ & 0x0000000010000000L) == 0x0000000010000000L);
    }
    public int getNumberOfPythonLicenseUnits() {
      return numberOfPythonLicenseUnits_;
    }
    private int numberOfWMBAgentLicenseUnits_;
    public boolean hasNumberOfWMBAgentLicenseUnits() {
      return ((bitField0_ & 0x0000000020000000L) == 0x0000000020000000L);
    }
    public int getNumberOfWMBAgentLicenseUnits() {
      return numberOfWMBAgentLicenseUnits_;
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_;
    public boolean hasObjectReference() {
      return ((bitField0_ & 0x0000000040000000L) == 0x0000000040000000L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
      return objectReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
      return objectReference_;
    }
    private String purgeErrorMessage_;
    public boolean hasPurgeErrorMessage() {
      return ((bitField0_ & 0x0000000080000000L) == 0x0000000080000000L);
    }
    public String getPurgeErrorMessage() {
      return purgeErrorMessage_;
    }
    public com.google.protobuf.ByteString getPurgeErrorMessageBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(purgeErrorMessage_);
    }
    private int purgeTaskRetryCount_;
    public boolean hasPurgeTaskRetryCount() {
      return ((bitField0_ & 0x0000000100000000L) == 0x0000000100000000L);
    }
    public int getPurgeTaskRetryCount() {
      return purgeTaskRetryCount_;
    }
    private com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType securityProviderType_;
    public boolean hasSecurityProviderType() {
      return ((bitField0_ & 0x0000000200000000L) == 0x0000000200000000L);
    }
    public com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType() {
      return securityProviderType_;
    }
    private String startDateOfTrial_;
    public boolean hasStartDateOfTrial() {
      return ((bitField0_ & 0x0000000400000000L) == 0x0000000400000000L);
    }
    public String getStartDateOfTrial() {
      return startDateOfTrial_;
    }
    public com.google.protobuf.ByteString getStartDateOfTrialBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(startDateOfTrial_);
    }
    private long timestamp_;
    public boolean hasTimestamp() {
      return ((bitField0_ & 0x0000000800000000L) == 0x0000000800000000L);
    }
    public long getTimestamp() {
      return timestamp_;
    }
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000001000000000L) == 0x0000001000000000L);
    }
    public long getVersion() {
      return version_;
    }
    private long createdOn_;
    public boolean hasCreatedOn() {
      return ((bitField0_ & 0x0000002000000000L) == 0x0000002000000000L);
    }
    public long getCreatedOn() {
      return createdOn_;
    }
    private String eumAccountName_;
    public boolean hasEumAccountName() {
      return ((bitField0_ & 0x0000004000000000L) == 0x0000004000000000L);
    }
    public String getEumAccountName() {
      return eumAccountName_;
    }
    public com.google.protobuf.ByteString getEumAccountNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(eumAccountName_);
    }
    private String eumCloudLicenseKey_;
    public boolean hasEumCloudLicenseKey() {
      return ((bitField0_ & 0x0000008000000000L) == 0x0000008000000000L);
    }
    public String getEumCloudLicenseKey() {
      return eumCloudLicenseKey_;
    }
    public com.google.protobuf.ByteString getEumCloudLicenseKeyBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(eumCloudLicenseKey_);
    }
    private void initFields() {
      tags_ = java.util.Collections.emptyList();
      accessKey_ = "";
      accessKeyInPlainText_ = "";
      accountEdition_ = "";
      accountSourceReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      active_ = false;
      controllerUrl_ = "";
      controllerURL_ = "";
      displayName_ = "";
      eUMCloudLicenseKey_ = "";
      edition_ = "";
      encryptionScheme_ = "";
      endDateOfTrial_ = "";
      expirationDate_ = 0L;
      globalAccountName_ = "";
      key_ = "";
      name_ = "";
      notificationConfig_ = "";
      numberOfApmAgentLicenseUnits_ = 0;
      numberOfAppAgentLicenseUnits_ = 0;
      numberOfDBCollectorLicenseUnits_ = 0;
      numberOfDotNetLicenseUnits_ = 0;
      numberOfGolangSDKLicenseUnits_ = 0;
      numberOfMachineAgents_ = 0;
      numberOfNativeSDKLicenseUnits_ = 0;
      numberOfNativeWebServerLicenseUnits_ = 0;
      numberOfNetVizAgents_ = 0;
      numberOfNodeJsLicenseUnits_ = 0;
      numberOfPhpNetLicenseUnits_ = 0;
      numberOfPythonLicenseUnits_ = 0;
      numberOfWMBAgentLicenseUnits_ = 0;
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      purgeErrorMessage_ = "";
      purgeTaskRetryCount_ = 0;
      securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
      startDateOfTrial_ = "";
      timestamp_ = 0L;
      version_ = 0L;
      createdOn_ = 0L;
      eumAccountName_ = "";
      eumCloudLicenseKey_ = "";
    }

    public static Account parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Account parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Account parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Account parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Account parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Account prototype) {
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
     * Protobuf type {@code Model.Account}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        AccountOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_Account_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_Account_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Account.class, Account.Builder.class);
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
        if (tagsBuilder_ != null) {
          tagsBuilder_.clear();
        }
        tags_ = java.util.Collections.emptyList();
        accessKey_ = "";
        accessKeyInPlainText_ = "";
        accountEdition_ = "";
        if (accountSourceReferenceBuilder_ != null) {
          accountSourceReferenceBuilder_.clear();
        }
        accountSourceReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        active_ = false;
        controllerUrl_ = "";
        controllerURL_ = "";
        displayName_ = "";
        eUMCloudLicenseKey_ = "";
        edition_ = "";
        encryptionScheme_ = "";
        endDateOfTrial_ = "";
        expirationDate_ = 0L;
        globalAccountName_ = "";
        key_ = "";
        name_ = "";
        notificationConfig_ = "";
        numberOfApmAgentLicenseUnits_ = 0;
        numberOfAppAgentLicenseUnits_ = 0;
        numberOfDBCollectorLicenseUnits_ = 0;
        numberOfDotNetLicenseUnits_ = 0;
        numberOfGolangSDKLicenseUnits_ = 0;
        numberOfMachineAgents_ = 0;
        numberOfNativeSDKLicenseUnits_ = 0;
        numberOfNativeWebServerLicenseUnits_ = 0;
        numberOfNetVizAgents_ = 0;
        numberOfNodeJsLicenseUnits_ = 0;
        numberOfPhpNetLicenseUnits_ = 0;
        numberOfPythonLicenseUnits_ = 0;
        numberOfWMBAgentLicenseUnits_ = 0;
        if (objectReferenceBuilder_ != null) {
          objectReferenceBuilder_.clear();
        }
        objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        purgeErrorMessage_ = "";
        purgeTaskRetryCount_ = 0;
        securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
        startDateOfTrial_ = "";
        timestamp_ = 0L;
        version_ = 0L;
        createdOn_ = 0L;
        eumAccountName_ = "";
        eumCloudLicenseKey_ = "";
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_Account_descriptor;
      }

      public Account getDefaultInstanceForType() {
        return Account.getDefaultInstance();
      }

      public Account build() {
        Account result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Account buildPartial() {
        Account result = new Account(this);
        result.tags_ = tagsBuilder_ == null
            ? java.util.Collections.unmodifiableList(new java.util.ArrayList<com.appdynamics.platform.services.common.dto.CommonModel.Tag>(tags_))
            : tagsBuilder_.build();
        result.accessKey_ = accessKey_;
        result.accessKeyInPlainText_ = accessKeyInPlainText_;
        result.accountEdition_ = accountEdition_;
        result.accountSourceReference_ = accountSourceReferenceBuilder_ == null ? accountSourceReference_ : accountSourceReferenceBuilder_.build();
        result.active_ = active_;
        result.controllerUrl_ = controllerUrl_;
        result.controllerURL_ = controllerURL_;
        result.displayName_ = displayName_;
        result.eUMCloudLicenseKey_ = eUMCloudLicenseKey_;
        result.edition_ = edition_;
        result.encryptionScheme_ = encryptionScheme_;
        result.endDateOfTrial_ = endDateOfTrial_;
        result.expirationDate_ = expirationDate_;
        result.globalAccountName_ = globalAccountName_;
        result.key_ = key_;
        result.name_ = name_;
        result.notificationConfig_ = notificationConfig_;
        result.numberOfApmAgentLicenseUnits_ = numberOfApmAgentLicenseUnits_;
        result.numberOfAppAgentLicenseUnits_ = numberOfAppAgentLicenseUnits_;
        result.numberOfDBCollectorLicenseUnits_ = numberOfDBCollectorLicenseUnits_;
        result.numberOfDotNetLicenseUnits_ = numberOfDotNetLicenseUnits_;
        result.numberOfGolangSDKLicenseUnits_ = numberOfGolangSDKLicenseUnits_;
        result.numberOfMachineAgents_ = numberOfMachineAgents_;
        result.numberOfNativeSDKLicenseUnits_ = numberOfNativeSDKLicenseUnits_;
        result.numberOfNativeWebServerLicenseUnits_ = numberOfNativeWebServerLicenseUnits_;
        result.numberOfNetVizAgents_ = numberOfNetVizAgents_;
        result.numberOfNodeJsLicenseUnits_ = numberOfNodeJsLicenseUnits_;
        result.numberOfPhpNetLicenseUnits_ = numberOfPhpNetLicenseUnits_;
        result.numberOfPythonLicenseUnits_ = numberOfPythonLicenseUnits_;
        result.numberOfWMBAgentLicenseUnits_ = numberOfWMBAgentLicenseUnits_;
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.purgeErrorMessage_ = purgeErrorMessage_;
        result.purgeTaskRetryCount_ = purgeTaskRetryCount_;
        result.securityProviderType_ = securityProviderType_;
        result.startDateOfTrial_ = startDateOfTrial_;
        result.timestamp_ = timestamp_;
        result.version_ = version_;
        result.createdOn_ = createdOn_;
        result.eumAccountName_ = eumAccountName_;
        result.eumCloudLicenseKey_ = eumCloudLicenseKey_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Account) {
          return mergeFrom((Account) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Account other) {
        if (other == Account.getDefaultInstance()) return this;
        if (!other.getTagsList().isEmpty()) {
          addAllTags(other.getTagsList());
        }
        if (other.hasAccessKey()) {
          setAccessKey(other.getAccessKey());
        }
        if (other.hasAccessKeyInPlainText()) {
          setAccessKeyInPlainText(other.getAccessKeyInPlainText());
        }
        if (other.hasAccountEdition()) {
          setAccountEdition(other.getAccountEdition());
        }
        if (other.hasAccountSourceReference()) {
          mergeAccountSourceReference(other.getAccountSourceReference());
        }
        if (other.hasActive()) {
          setActive(other.getActive());
        }
        if (other.hasControllerUrl()) {
          setControllerUrl(other.getControllerUrl());
        }
        if (other.hasControllerURL()) {
          setControllerURL(other.getControllerURL());
        }
        if (other.hasDisplayName()) {
          setDisplayName(other.getDisplayName());
        }
        if (other.hasEUMCloudLicenseKey()) {
          setEUMCloudLicenseKey(other.getEUMCloudLicenseKey());
        }
        if (other.hasEdition()) {
          setEdition(other.getEdition());
        }
        if (other.hasEncryptionScheme()) {
          setEncryptionScheme(other.getEncryptionScheme());
        }
        if (other.hasEndDateOfTrial()) {
          setEndDateOfTrial(other.getEndDateOfTrial());
        }
        if (other.hasExpirationDate()) {
          setExpirationDate(other.getExpirationDate());
        }
        if (other.hasGlobalAccountName()) {
          setGlobalAccountName(other.getGlobalAccountName());
        }
        if (other.hasKey()) {
          setKey(other.getKey());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasNotificationConfig()) {
          setNotificationConfig(other.getNotificationConfig());
        }
        if (other.hasNumberOfApmAgentLicenseUnits()) {
          setNumberOfApmAgentLicenseUnits(other.getNumberOfApmAgentLicenseUnits());
        }
        if (other.hasNumberOfAppAgentLicenseUnits()) {
          setNumberOfAppAgentLicenseUnits(other.getNumberOfAppAgentLicenseUnits());
        }
        if (other.hasNumberOfDBCollectorLicenseUnits()) {
          setNumberOfDBCollectorLicenseUnits(other.getNumberOfDBCollectorLicenseUnits());
        }
        if (other.hasNumberOfDotNetLicenseUnits()) {
          setNumberOfDotNetLicenseUnits(other.getNumberOfDotNetLicenseUnits());
        }
        if (other.hasNumberOfGolangSDKLicenseUnits()) {
          setNumberOfGolangSDKLicenseUnits(other.getNumberOfGolangSDKLicenseUnits());
        }
        if (other.hasNumberOfMachineAgents()) {
          setNumberOfMachineAgents(other.getNumberOfMachineAgents());
        }
        if (other.hasNumberOfNativeSDKLicenseUnits()) {
          setNumberOfNativeSDKLicenseUnits(other.getNumberOfNativeSDKLicenseUnits());
        }
        if (other.hasNumberOfNativeWebServerLicenseUnits()) {
          setNumberOfNativeWebServerLicenseUnits(other.getNumberOfNativeWebServerLicenseUnits());
        }
        if (other.hasNumberOfNetVizAgents()) {
          setNumberOfNetVizAgents(other.getNumberOfNetVizAgents());
        }
        if (other.hasNumberOfNodeJsLicenseUnits()) {
          setNumberOfNodeJsLicenseUnits(other.getNumberOfNodeJsLicenseUnits());
        }
        if (other.hasNumberOfPhpNetLicenseUnits()) {
          setNumberOfPhpNetLicenseUnits(other.getNumberOfPhpNetLicenseUnits());
        }
        if (other.hasNumberOfPythonLicenseUnits()) {
          setNumberOfPythonLicenseUnits(other.getNumberOfPythonLicenseUnits());
        }
        if (other.hasNumberOfWMBAgentLicenseUnits()) {
          setNumberOfWMBAgentLicenseUnits(other.getNumberOfWMBAgentLicenseUnits());
        }
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasPurgeErrorMessage()) {
          setPurgeErrorMessage(other.getPurgeErrorMessage());
        }
        if (other.hasPurgeTaskRetryCount()) {
          setPurgeTaskRetryCount(other.getPurgeTaskRetryCount());
        }
        if (other.hasSecurityProviderType()) {
          setSecurityProviderType(other.getSecurityProviderType());
        }
        if (other.hasStartDateOfTrial()) {
          setStartDateOfTrial(other.getStartDateOfTrial());
        }
        if (other.hasTimestamp()) {
          setTimestamp(other.getTimestamp());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        if (other.hasCreatedOn()) {
          setCreatedOn(other.getCreatedOn());
        }
        if (other.hasEumAccountName()) {
          setEumAccountName(other.getEumAccountName());
        }
        if (other.hasEumCloudLicenseKey()) {
          setEumCloudLicenseKey(other.getEumCloudLicenseKey());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.Tag> tags_ = java.util.Collections.emptyList();
      private void ensureTagsIsMutable() {
        if (!(tags_ instanceof java.util.ArrayList)) {
          tags_ = new java.util.ArrayList<com.appdynamics.platform.services.common.dto.CommonModel.Tag>(tags_);
        }
      }
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.Tag, com.appdynamics.platform.services.common.dto.CommonModel.Tag.Builder, com.appdynamics.platform.services.common.dto.CommonModel.TagOrBuilder> tagsBuilder_;
      private com.google.protobuf.RepeatedFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.Tag, com.appdynamics.platform.services.common.dto.CommonModel.Tag.Builder, com.appdynamics.platform.services.common.dto.CommonModel.TagOrBuilder>
          getTagsFieldBuilder() {
        if (tagsBuilder_ == null) {
          tagsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.Tag, com.appdynamics.platform.services.common.dto.CommonModel.Tag.Builder, com.appdynamics.platform.services.common.dto.CommonModel.TagOrBuilder>(
                  tags_, tags_ instanceof java.util.ArrayList, getParentForChildren(), isClean());
          tags_ = null;
        }
        return tagsBuilder_;
      }
      public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.Tag> getTagsList() {
        return tagsBuilder_ == null ? java.util.Collections.unmodifiableList(tags_) : tagsBuilder_.getMessageList();
      }
      public int getTagsCount() {
        return tagsBuilder_ == null ? tags_.size() : tagsBuilder_.getCount();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.Tag getTags(int index) {
        return tagsBuilder_ == null ? tags_.get(index) : tagsBuilder_.getMessage(index);
      }
      public Builder setTags(int index, com.appdynamics.platform.services.common.dto.CommonModel.Tag value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (tagsBuilder_ == null) {
          ensureTagsIsMutable();
          tags_.set(index, value);
          onChanged();
        } else {
          tagsBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setTags(int index, com.appdynamics.platform.services.common.dto.CommonModel.Tag.Builder builderForValue) {
        return setTags(index, builderForValue.build());
      }
      public Builder addTags(com.appdynamics.platform.services.common.dto.CommonModel.Tag value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (tagsBuilder_ == null) {
          ensureTagsIsMutable();
          tags_.add(value);
          onChanged();
        } else {
          tagsBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addTags(com.appdynamics.platform.services.common.dto.CommonModel.Tag.Builder builderForValue) {
        return addTags(builderForValue.build());
      }
      public Builder addAllTags(
          java.lang.Iterable<? extends com.appdynamics.platform.services.common.dto.CommonModel.Tag> values) {
        for (com.appdynamics.platform.services.common.dto.CommonModel.Tag value : values) {
          addTags(value);
        }
        return this;
      }
      public Builder clearTags() {
        if (tagsBuilder_ == null) {
          tags_ = java.util.Collections.emptyList();
          onChanged();
        } else {
          tagsBuilder_.clear();
        }
        return this;
      }
      public Builder removeTags(int index) {
        if (tagsBuilder_ == null) {
          ensureTagsIsMutable();
          tags_.remove(index);
          onChanged();
        } else {
          tagsBuilder_.remove(index);
        }
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.Tag.Builder getTagsBuilder(int index) {
        return getTagsFieldBuilder().getBuilder(index);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.TagOrBuilder getTagsOrBuilder(int index) {
        return tagsBuilder_ == null ? tags_.get(index) : tagsBuilder_.getMessageOrBuilder(index);
      }
      public java.util.List<? extends com.appdynamics.platform.services.common.dto.CommonModel.TagOrBuilder>
           getTagsOrBuilderList() {
        return tagsBuilder_ == null ? java.util.Collections.unmodifiableList(tags_) : tagsBuilder_.getMessageOrBuilderList();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.Tag.Builder addTagsBuilder() {
        return getTagsFieldBuilder().addBuilder(com.appdynamics.platform.services.common.dto.CommonModel.Tag.getDefaultInstance());
      }
      public java.util.List<com.appdynamics.platform.services.common.dto.CommonModel.Tag.Builder>
           getTagsBuilderList() {
        return getTagsFieldBuilder().getBuilderList();
      }
      private String accessKey_ = "";
      public boolean hasAccessKey() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public String getAccessKey() {
        return accessKey_;
      }
      public com.google.protobuf.ByteString getAccessKeyBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(accessKey_);
      }
      public Builder setAccessKey(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        accessKey_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setAccessKeyBytes(com.google.protobuf.ByteString value) {
        return setAccessKey(value.toStringUtf8());
      }
      public Builder clearAccessKey() {
        accessKey_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private String accessKeyInPlainText_ = "";
      public boolean hasAccessKeyInPlainText() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getAccessKeyInPlainText() {
        return accessKeyInPlainText_;
      }
      public com.google.protobuf.ByteString getAccessKeyInPlainTextBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(accessKeyInPlainText_);
      }
      public Builder setAccessKeyInPlainText(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        accessKeyInPlainText_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setAccessKeyInPlainTextBytes(com.google.protobuf.ByteString value) {
        return setAccessKeyInPlainText(value.toStringUtf8());
      }
      public Builder clearAccessKeyInPlainText() {
        accessKeyInPlainText_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private String accountEdition_ = "";
      public boolean hasAccountEdition() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public String getAccountEdition() {
        return accountEdition_;
      }
      public com.google.protobuf.ByteString getAccountEditionBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(accountEdition_);
      }
      public Builder setAccountEdition(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        accountEdition_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder setAccountEditionBytes(com.google.protobuf.ByteString value) {
        return setAccountEdition(value.toStringUtf8());
      }
      public Builder clearAccountEdition() {
        accountEdition_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference accountSourceReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> accountSourceReferenceBuilder_;
      public boolean hasAccountSourceReference() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getAccountSourceReference() {
        return accountSourceReferenceBuilder_ == null ? accountSourceReference_ : accountSourceReferenceBuilder_.getMessage();
      }
      public Builder setAccountSourceReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (accountSourceReferenceBuilder_ == null) {
          accountSourceReference_ = value;
          onChanged();
        } else {
          accountSourceReferenceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder setAccountSourceReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setAccountSourceReference(builderForValue.build());
      }
      public Builder mergeAccountSourceReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (accountSourceReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L) && accountSourceReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            accountSourceReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(accountSourceReference_).mergeFrom(value).buildPartial();
          } else {
            accountSourceReference_ = value;
          }
          onChanged();
        } else {
          accountSourceReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder clearAccountSourceReference() {
        if (accountSourceReferenceBuilder_ == null) {
          accountSourceReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          accountSourceReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getAccountSourceReferenceBuilder() {
        bitField0_ |= 0x0000000000000008L;
        onChanged();
        if (accountSourceReferenceBuilder_ == null) {
          accountSourceReferenceBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>(
                  accountSourceReference_, getParentForChildren(), isClean());
          accountSourceReference_ = null;
        }
        return accountSourceReferenceBuilder_.getBuilder();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getAccountSourceReferenceOrBuilder() {
        return accountSourceReferenceBuilder_ == null ? accountSourceReference_ : accountSourceReferenceBuilder_.getMessageOrBuilder();
      }
      private boolean active_ = false;
      public boolean hasActive() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
      }
      public boolean getActive() {
        return active_;
      }
      public Builder setActive(boolean value) {
        active_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder clearActive() {
        active_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
      private String controllerUrl_ = "";
      public boolean hasControllerUrl() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
      }
      public String getControllerUrl() {
        return controllerUrl_;
      }
      public com.google.protobuf.ByteString getControllerUrlBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(controllerUrl_);
      }
      public Builder setControllerUrl(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        controllerUrl_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder setControllerUrlBytes(com.google.protobuf.ByteString value) {
        return setControllerUrl(value.toStringUtf8());
      }
      public Builder clearControllerUrl() {
        controllerUrl_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
      private String controllerURL_ = "";
      public boolean hasControllerURL() {
        return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
      }
      public String getControllerURL() {
        return controllerURL_;
      }
      public com.google.protobuf.ByteString getControllerURLBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(controllerURL_);
      }
      public Builder setControllerURL(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        controllerURL_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000040L;
        return this;
      }
      public Builder setControllerURLBytes(com.google.protobuf.ByteString value) {
        return setControllerURL(value.toStringUtf8());
      }
      public Builder clearControllerURL() {
        controllerURL_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000040L);
        return this;
      }
      private String displayName_ = "";
      public boolean hasDisplayName() {
        return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
      }
      public String getDisplayName() {
        return displayName_;
      }
      public com.google.protobuf.ByteString getDisplayNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(displayName_);
      }
      public Builder setDisplayName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        displayName_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000080L;
        return this;
      }
      public Builder setDisplayNameBytes(com.google.protobuf.ByteString value) {
        return setDisplayName(value.toStringUtf8());
      }
      public Builder clearDisplayName() {
        displayName_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000080L);
        return this;
      }
      private String eUMCloudLicenseKey_ = "";
      public boolean hasEUMCloudLicenseKey() {
        return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
      }
      public String getEUMCloudLicenseKey() {
        return eUMCloudLicenseKey_;
      }
      public com.google.protobuf.ByteString getEUMCloudLicenseKeyBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(eUMCloudLicenseKey_);
      }
      public Builder setEUMCloudLicenseKey(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        eUMCloudLicenseKey_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000100L;
        return this;
      }
      public Builder setEUMCloudLicenseKeyBytes(com.google.protobuf.ByteString value) {
        return setEUMCloudLicenseKey(value.toStringUtf8());
      }
      public Builder clearEUMCloudLicenseKey() {
        eUMCloudLicenseKey_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000100L);
        return this;
      }
      private String edition_ = "";
      public boolean hasEdition() {
        return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
      }
      public String getEdition() {
        return edition_;
      }
      public com.google.protobuf.ByteString getEditionBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(edition_);
      }
      public Builder setEdition(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        edition_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000200L;
        return this;
      }
      public Builder setEditionBytes(com.google.protobuf.ByteString value) {
        return setEdition(value.toStringUtf8());
      }
      public Builder clearEdition() {
        edition_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000200L);
        return this;
      }
      private String encryptionScheme_ = "";
      public boolean hasEncryptionScheme() {
        return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
      }
      public String getEncryptionScheme() {
        return encryptionScheme_;
      }
      public com.google.protobuf.ByteString getEncryptionSchemeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(encryptionScheme_);
      }
      public Builder setEncryptionScheme(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        encryptionScheme_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000400L;
        return this;
      }
      public Builder setEncryptionSchemeBytes(com.google.protobuf.ByteString value) {
        return setEncryptionScheme(value.toStringUtf8());
      }
      public Builder clearEncryptionScheme() {
        encryptionScheme_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000400L);
        return this;
      }
      private String endDateOfTrial_ = "";
      public boolean hasEndDateOfTrial() {
        return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
      }
      public String getEndDateOfTrial() {
        return endDateOfTrial_;
      }
      public com.google.protobuf.ByteString getEndDateOfTrialBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(endDateOfTrial_);
      }
      public Builder setEndDateOfTrial(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        endDateOfTrial_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000800L;
        return this;
      }
      public Builder setEndDateOfTrialBytes(com.google.protobuf.ByteString value) {
        return setEndDateOfTrial(value.toStringUtf8());
      }
      public Builder clearEndDateOfTrial() {
        endDateOfTrial_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000800L);
        return this;
      }
      private long expirationDate_ = 0L;
      public boolean hasExpirationDate() {
        return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
      }
      public long getExpirationDate() {
        return expirationDate_;
      }
      public Builder setExpirationDate(long value) {
        expirationDate_ = value;
        onChanged();
        bitField0_ |= 0x0000000000001000L;
        return this;
      }
      public Builder clearExpirationDate() {
        expirationDate_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000001000L);
        return this;
      }
      private String globalAccountName_ = "";
      public boolean hasGlobalAccountName() {
        return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
      }
      public String getGlobalAccountName() {
        return globalAccountName_;
      }
      public com.google.protobuf.ByteString getGlobalAccountNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(globalAccountName_);
      }
      public Builder setGlobalAccountName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        globalAccountName_ = value;
        onChanged();
        bitField0_ |= 0x0000000000002000L;
        return this;
      }
      public Builder setGlobalAccountNameBytes(com.google.protobuf.ByteString value) {
        return setGlobalAccountName(value.toStringUtf8());
      }
      public Builder clearGlobalAccountName() {
        globalAccountName_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000002000L);
        return this;
      }
      private String key_ = "";
      public boolean hasKey() {
        return ((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L);
      }
      public String getKey() {
        return key_;
      }
      public com.google.protobuf.ByteString getKeyBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(key_);
      }
      public Builder setKey(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        key_ = value;
        onChanged();
        bitField0_ |= 0x0000000000004000L;
        return this;
      }
      public Builder setKeyBytes(com.google.protobuf.ByteString value) {
        return setKey(value.toStringUtf8());
      }
      public Builder clearKey() {
        key_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000004000L);
        return this;
      }
      private String name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x0000000000008000L) == 0x0000000000008000L);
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
        bitField0_ |= 0x0000000000008000L;
        return this;
      }
      public Builder setNameBytes(com.google.protobuf.ByteString value) {
        return setName(value.toStringUtf8());
      }
      public Builder clearName() {
        name_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000008000L);
        return this;
      }
      private String notificationConfig_ = "";
      public boolean hasNotificationConfig() {
        return ((bitField0_ & 0x0000000000010000L) == 0x0000000000010000L);
      }
      public String getNotificationConfig() {
        return notificationConfig_;
      }
      public com.google.protobuf.ByteString getNotificationConfigBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(notificationConfig_);
      }
      public Builder setNotificationConfig(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        notificationConfig_ = value;
        onChanged();
        bitField0_ |= 0x0000000000010000L;
        return this;
      }
      public Builder setNotificationConfigBytes(com.google.protobuf.ByteString value) {
        return setNotificationConfig(value.toStringUtf8());
      }
      public Builder clearNotificationConfig() {
        notificationConfig_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000010000L);
        return this;
      }
      private int numberOfApmAgentLicenseUnits_ = 0;
      public boolean hasNumberOfApmAgentLicenseUnits() {
        return ((bitField0_ & 0x0000000000020000L) == 0x0000000000020000L);
      }
      public int getNumberOfApmAgentLicenseUnits() {
        return numberOfApmAgentLicenseUnits_;
      }
      public Builder setNumberOfApmAgentLicenseUnits(int value) {
        numberOfApmAgentLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000000020000L;
        return this;
      }
      public Builder clearNumberOfApmAgentLicenseUnits() {
        numberOfApmAgentLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000020000L);
        return this;
      }
      private int numberOfAppAgentLicenseUnits_ = 0;
      public boolean hasNumberOfAppAgentLicenseUnits() {
        return ((bitField0_ & 0x0000000000040000L) == 0x0000000000040000L);
      }
      public int getNumberOfAppAgentLicenseUnits() {
        return numberOfAppAgentLicenseUnits_;
      }
      public Builder setNumberOfAppAgentLicenseUnits(int value) {
        numberOfAppAgentLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000000040000L;
        return this;
      }
      public Builder clearNumberOfAppAgentLicenseUnits() {
        numberOfAppAgentLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000040000L);
        return this;
      }
      private int numberOfDBCollectorLicenseUnits_ = 0;
      public boolean hasNumberOfDBCollectorLicenseUnits() {
        return ((bitField0_ & 0x0000000000080000L) == 0x0000000000080000L);
      }
      public int getNumberOfDBCollectorLicenseUnits() {
        return numberOfDBCollectorLicenseUnits_;
      }
      public Builder setNumberOfDBCollectorLicenseUnits(int value) {
        numberOfDBCollectorLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000000080000L;
        return this;
      }
      public Builder clearNumberOfDBCollectorLicenseUnits() {
        numberOfDBCollectorLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000080000L);
        return this;
      }
      private int numberOfDotNetLicenseUnits_ = 0;
      public boolean hasNumberOfDotNetLicenseUnits() {
        return ((bitField0_ & 0x0000000000100000L) == 0x0000000000100000L);
      }
      public int getNumberOfDotNetLicenseUnits() {
        return numberOfDotNetLicenseUnits_;
      }
      public Builder setNumberOfDotNetLicenseUnits(int value) {
        numberOfDotNetLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000000100000L;
        return this;
      }
      public Builder clearNumberOfDotNetLicenseUnits() {
        numberOfDotNetLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000100000L);
        return this;
      }
      private int numberOfGolangSDKLicenseUnits_ = 0;
      public boolean hasNumberOfGolangSDKLicenseUnits() {
        return ((bitField0_ & 0x0000000000200000L) == 0x0000000000200000L);
      }
      public int getNumberOfGolangSDKLicenseUnits() {
        return numberOfGolangSDKLicenseUnits_;
      }
      public Builder setNumberOfGolangSDKLicenseUnits(int value) {
        numberOfGolangSDKLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000000200000L;
        return this;
      }
      public Builder clearNumberOfGolangSDKLicenseUnits() {
        numberOfGolangSDKLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000200000L);
        return this;
      }
      private int numberOfMachineAgents_ = 0;
      public boolean hasNumberOfMachineAgents() {
        return ((bitField0_ & 0x0000000000400000L) == 0x0000000000400000L);
      }
      public int getNumberOfMachineAgents() {
        return numberOfMachineAgents_;
      }
      public Builder setNumberOfMachineAgents(int value) {
        numberOfMachineAgents_ = value;
        onChanged();
        bitField0_ |= 0x0000000000400000L;
        return this;
      }
      public Builder clearNumberOfMachineAgents() {
        numberOfMachineAgents_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000400000L);
        return this;
      }
      private int numberOfNativeSDKLicenseUnits_ = 0;
      public boolean hasNumberOfNativeSDKLicenseUnits() {
        return ((bitField0_ & 0x0000000000800000L) == 0x0000000000800000L);
      }
      public int getNumberOfNativeSDKLicenseUnits() {
        return numberOfNativeSDKLicenseUnits_;
      }
      public Builder setNumberOfNativeSDKLicenseUnits(int value) {
        numberOfNativeSDKLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000000800000L;
        return this;
      }
      public Builder clearNumberOfNativeSDKLicenseUnits() {
        numberOfNativeSDKLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000800000L);
        return this;
      }
      private int numberOfNativeWebServerLicenseUnits_ = 0;
      public boolean hasNumberOfNativeWebServerLicenseUnits() {
        return ((bitField0_ & 0x0000000001000000L) == 0x0000000001000000L);
      }
      public int getNumberOfNativeWebServerLicenseUnits() {
        return numberOfNativeWebServerLicenseUnits_;
      }
      public Builder setNumberOfNativeWebServerLicenseUnits(int value) {
        numberOfNativeWebServerLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000001000000L;
        return this;
      }
      public Builder clearNumberOfNativeWebServerLicenseUnits() {
        numberOfNativeWebServerLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000001000000L);
        return this;
      }
      private int numberOfNetVizAgents_ = 0;
      public boolean hasNumberOfNetVizAgents() {
        return ((bitField0_ & 0x0000000002000000L) == 0x0000000002000000L);
      }
      public int getNumberOfNetVizAgents() {
        return numberOfNetVizAgents_;
      }
      public Builder setNumberOfNetVizAgents(int value) {
        numberOfNetVizAgents_ = value;
        onChanged();
        bitField0_ |= 0x0000000002000000L;
        return this;
      }
      public Builder clearNumberOfNetVizAgents() {
        numberOfNetVizAgents_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000002000000L);
        return this;
      }
      private int numberOfNodeJsLicenseUnits_ = 0;
      public boolean hasNumberOfNodeJsLicenseUnits() {
        return ((bitField0_ & 0x0000000004000000L) == 0x0000000004000000L);
      }
      public int getNumberOfNodeJsLicenseUnits() {
        return numberOfNodeJsLicenseUnits_;
      }
      public Builder setNumberOfNodeJsLicenseUnits(int value) {
        numberOfNodeJsLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000004000000L;
        return this;
      }
      public Builder clearNumberOfNodeJsLicenseUnits() {
        numberOfNodeJsLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000004000000L);
        return this;
      }
      private int numberOfPhpNetLicenseUnits_ = 0;
      public boolean hasNumberOfPhpNetLicenseUnits() {
        return ((bitField0_ & 0x0000000008000000L) == 0x0000000008000000L);
      }
      public int getNumberOfPhpNetLicenseUnits() {
        return numberOfPhpNetLicenseUnits_;
      }
      public Builder setNumberOfPhpNetLicenseUnits(int value) {
        numberOfPhpNetLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000008000000L;
        return this;
      }
      public Builder clearNumberOfPhpNetLicenseUnits() {
        numberOfPhpNetLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000008000000L);
        return this;
      }
      private int numberOfPythonLicenseUnits_ = 0;
      public boolean hasNumberOfPythonLicenseUnits() {
        return ((bitField0_ & 0x0000000010000000L) == 0x0000000010000000L);
      }
      public int getNumberOfPythonLicenseUnits() {
        return numberOfPythonLicenseUnits_;
      }
      public Builder setNumberOfPythonLicenseUnits(int value) {
        numberOfPythonLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000010000000L;
        return this;
      }
      public Builder clearNumberOfPythonLicenseUnits() {
        numberOfPythonLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000010000000L);
        return this;
      }
      private int numberOfWMBAgentLicenseUnits_ = 0;
      public boolean hasNumberOfWMBAgentLicenseUnits() {
        return ((bitField0_ & 0x0000000020000000L) == 0x0000000020000000L);
      }
      public int getNumberOfWMBAgentLicenseUnits() {
        return numberOfWMBAgentLicenseUnits_;
      }
      public Builder setNumberOfWMBAgentLicenseUnits(int value) {
        numberOfWMBAgentLicenseUnits_ = value;
        onChanged();
        bitField0_ |= 0x0000000020000000L;
        return this;
      }
      public Builder clearNumberOfWMBAgentLicenseUnits() {
        numberOfWMBAgentLicenseUnits_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000020000000L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferenceBuilder_;
      public boolean hasObjectReference() {
        return ((bitField0_ & 0x0000000040000000L) == 0x0000000040000000L);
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
        bitField0_ |= 0x0000000040000000L;
        return this;
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setObjectReference(builderForValue.build());
      }
      public Builder mergeObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (objectReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000040000000L) == 0x0000000040000000L) && objectReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(objectReference_).mergeFrom(value).buildPartial();
          } else {
            objectReference_ = value;
          }
          onChanged();
        } else {
          objectReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000040000000L;
        return this;
      }
      public Builder clearObjectReference() {
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000040000000L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferenceBuilder() {
        bitField0_ |= 0x0000000040000000L;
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
      private String purgeErrorMessage_ = "";
      public boolean hasPurgeErrorMessage() {
        return ((bitField0_ & 0x0000000080000000L) == 0x0000000080000000L);
      }
      public String getPurgeErrorMessage() {
        return purgeErrorMessage_;
      }
      public com.google.protobuf.ByteString getPurgeErrorMessageBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(purgeErrorMessage_);
      }
      public Builder setPurgeErrorMessage(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        purgeErrorMessage_ = value;
        onChanged();
        bitField0_ |= 0x0000000080000000L;
        return this;
      }
      public Builder setPurgeErrorMessageBytes(com.google.protobuf.ByteString value) {
        return setPurgeErrorMessage(value.toStringUtf8());
      }
      public Builder clearPurgeErrorMessage() {
        purgeErrorMessage_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000080000000L);
        return this;
      }
      private int purgeTaskRetryCount_ = 0;
      public boolean hasPurgeTaskRetryCount() {
        return ((bitField0_ & 0x0000000100000000L) == 0x0000000100000000L);
      }
      public int getPurgeTaskRetryCount() {
        return purgeTaskRetryCount_;
      }
      public Builder setPurgeTaskRetryCount(int value) {
        purgeTaskRetryCount_ = value;
        onChanged();
        bitField0_ |= 0x0000000100000000L;
        return this;
      }
      public Builder clearPurgeTaskRetryCount() {
        purgeTaskRetryCount_ = 0;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000100000000L);
        return this;
      }
      private com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
      public boolean hasSecurityProviderType() {
        return ((bitField0_ & 0x0000000200000000L) == 0x0000000200000000L);
      }
      public com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType() {
        return securityProviderType_;
      }
      public Builder setSecurityProviderType(com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        securityProviderType_ = value;
        onChanged();
        bitField0_ |= 0x0000000200000000L;
        return this;
      }
      public Builder clearSecurityProviderType() {
        securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000200000000L);
        return this;
      }
      private String startDateOfTrial_ = "";
      public boolean hasStartDateOfTrial() {
        return ((bitField0_ & 0x0000000400000000L) == 0x0000000400000000L);
      }
      public String getStartDateOfTrial() {
        return startDateOfTrial_;
      }
      public com.google.protobuf.ByteString getStartDateOfTrialBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(startDateOfTrial_);
      }
      public Builder setStartDateOfTrial(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        startDateOfTrial_ = value;
        onChanged();
        bitField0_ |= 0x0000000400000000L;
        return this;
      }
      public Builder setStartDateOfTrialBytes(com.google.protobuf.ByteString value) {
        return setStartDateOfTrial(value.toStringUtf8());
      }
      public Builder clearStartDateOfTrial() {
        startDateOfTrial_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000400000000L);
        return this;
      }
      private long timestamp_ = 0L;
      public boolean hasTimestamp() {
        return ((bitField0_ & 0x0000000800000000L) == 0x0000000800000000L);
      }
      public long getTimestamp() {
        return timestamp_;
      }
      public Builder setTimestamp(long value) {
        timestamp_ = value;
        onChanged();
        bitField0_ |= 0x0000000800000000L;
        return this;
      }
      public Builder clearTimestamp() {
        timestamp_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000800000000L);
        return this;
      }
      private long version_ = 0L;
      public boolean hasVersion() {
        return ((bitField0_ & 0x0000001000000000L) == 0x0000001000000000L);
      }
      public long getVersion() {
        return version_;
      }
      public Builder setVersion(long value) {
        version_ = value;
        onChanged();
        bitField0_ |= 0x0000001000000000L;
        return this;
      }
      public Builder clearVersion() {
        version_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000001000000000L);
        return this;
      }
      private long createdOn_ = 0L;
      public boolean hasCreatedOn() {
        return ((bitField0_ & 0x0000002000000000L) == 0x0000002000000000L);
      }
      public long getCreatedOn() {
        return createdOn_;
      }
      public Builder setCreatedOn(long value) {
        createdOn_ = value;
        onChanged();
        bitField0_ |= 0x0000002000000000L;
        return this;
      }
      public Builder clearCreatedOn() {
        createdOn_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000002000000000L);
        return this;
      }
      private String eumAccountName_ = "";
      public boolean hasEumAccountName() {
        return ((bitField0_ & 0x0000004000000000L) == 0x0000004000000000L);
      }
      public String getEumAccountName() {
        return eumAccountName_;
      }
      public com.google.protobuf.ByteString getEumAccountNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(eumAccountName_);
      }
      public Builder setEumAccountName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        eumAccountName_ = value;
        onChanged();
        bitField0_ |= 0x0000004000000000L;
        return this;
      }
      public Builder setEumAccountNameBytes(com.google.protobuf.ByteString value) {
        return setEumAccountName(value.toStringUtf8());
      }
      public Builder clearEumAccountName() {
        eumAccountName_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000004000000000L);
        return this;
      }
      private String eumCloudLicenseKey_ = "";
      public boolean hasEumCloudLicenseKey() {
        return ((bitField0_ & 0x0000008000000000L) == 0x0000008000000000L);
      }
      public String getEumCloudLicenseKey() {
        return eumCloudLicenseKey_;
      }
      public com.google.protobuf.ByteString getEumCloudLicenseKeyBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(eumCloudLicenseKey_);
      }
      public Builder setEumCloudLicenseKey(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        eumCloudLicenseKey_ = value;
        onChanged();
        bitField0_ |= 0x0000008000000000L;
        return this;
      }
      public Builder setEumCloudLicenseKeyBytes(com.google.protobuf.ByteString value) {
        return setEumCloudLicenseKey(value.toStringUtf8());
      }
      public Builder clearEumCloudLicenseKey() {
        eumCloudLicenseKey_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000008000000000L);
        return this;
      }
    }

    static {
      defaultInstance = new Account(true);
      defaultInstance.initFields();
    }
  }

  public interface SamlAuthConfigurationOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    java.util.List<String> getSamlRolesList();
    String getSamlRoles(int index);
    int getSamlRolesCount();
    com.google.protobuf.ByteString getSamlRolesBytes(int index);
    boolean hasAccessControlAttribute();
    String getAccessControlAttribute();
    com.google.protobuf.ByteString getAccessControlAttributeBytes();
    boolean hasAccessControlComparisonType();
    String getAccessControlComparisonType();
    com.google.protobuf.ByteString getAccessControlComparisonTypeBytes();
    boolean hasAccessControlComparisonValue();
    String getAccessControlComparisonValue();
    com.google.protobuf.ByteString getAccessControlComparisonValueBytes();
    boolean hasCertificate();
    String getCertificate();
    com.google.protobuf.ByteString getCertificateBytes();
    boolean hasCertificateFingerprint();
    String getCertificateFingerprint();
    com.google.protobuf.ByteString getCertificateFingerprintBytes();
    boolean hasDisplayNameAttribute();
    String getDisplayNameAttribute();
    com.google.protobuf.ByteString getDisplayNameAttributeBytes();
    boolean hasEmailAddressAttribute();
    String getEmailAddressAttribute();
    com.google.protobuf.ByteString getEmailAddressAttributeBytes();
    boolean hasGroupAttributeType();
    String getGroupAttributeType();
    com.google.protobuf.ByteString getGroupAttributeTypeBytes();
    boolean hasGroupNameAttribute();
    String getGroupNameAttribute();
    com.google.protobuf.ByteString getGroupNameAttributeBytes();
    boolean hasGroupValueDelimiter();
    String getGroupValueDelimiter();
    com.google.protobuf.ByteString getGroupValueDelimiterBytes();
    boolean hasGroupValueInLdapFormat();
    boolean getGroupValueInLdapFormat();
    boolean hasGroupValueRegex();
    String getGroupValueRegex();
    com.google.protobuf.ByteString getGroupValueRegexBytes();
    boolean hasLoginUrl();
    String getLoginUrl();
    com.google.protobuf.ByteString getLoginUrlBytes();
    boolean hasLogoutUrl();
    String getLogoutUrl();
    com.google.protobuf.ByteString getLogoutUrlBytes();
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasSupportAttributeBasedAccessControl();
    boolean getSupportAttributeBasedAccessControl();
    boolean hasUserNameAttribute();
    String getUserNameAttribute();
    com.google.protobuf.ByteString getUserNameAttributeBytes();
    boolean hasVersion();
    long getVersion();
  }
  /**
   * Protobuf type {@code Model.SamlAuthConfiguration}
   */
  public static final class SamlAuthConfiguration extends
      com.google.protobuf.GeneratedMessage implements
      SamlAuthConfigurationOrBuilder {
    // Use SamlAuthConfiguration.newBuilder() to construct.
    private SamlAuthConfiguration(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private SamlAuthConfiguration(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final SamlAuthConfiguration defaultInstance;
    public static SamlAuthConfiguration getDefaultInstance() {
      return defaultInstance;
    }

    public SamlAuthConfiguration getDefaultInstanceForType() {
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
      return Model.internal_static_Model_SamlAuthConfiguration_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_SamlAuthConfiguration_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SamlAuthConfiguration.class, SamlAuthConfiguration.Builder.class);
    }

    public static final com.google.protobuf.Parser<SamlAuthConfiguration> PARSER =
        new com.google.protobuf.AbstractParser<SamlAuthConfiguration>() {
      public SamlAuthConfiguration parsePartialFrom(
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
    public com.google.protobuf.Parser<SamlAuthConfiguration> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private java.util.List<String> samlRoles_;
    public java.util.List<String> getSamlRolesList() {
      return samlRoles_;
    }
    public int getSamlRolesCount() {
      return samlRoles_.size();
    }
    public String getSamlRoles(int index) {
      return samlRoles_.get(index);
    }
    public com.google.protobuf.ByteString getSamlRolesBytes(int index) {
      return com.google.protobuf.ByteString.copyFromUtf8(samlRoles_.get(index));
    }
    private String accessControlAttribute_;
    public boolean hasAccessControlAttribute() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getAccessControlAttribute() {
      return accessControlAttribute_;
    }
    public com.google.protobuf.ByteString getAccessControlAttributeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accessControlAttribute_);
    }
    private String accessControlComparisonType_;
    public boolean hasAccessControlComparisonType() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getAccessControlComparisonType() {
      return accessControlComparisonType_;
    }
    public com.google.protobuf.ByteString getAccessControlComparisonTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accessControlComparisonType_);
    }
    private String accessControlComparisonValue_;
    public boolean hasAccessControlComparisonValue() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public String getAccessControlComparisonValue() {
      return accessControlComparisonValue_;
    }
    public com.google.protobuf.ByteString getAccessControlComparisonValueBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accessControlComparisonValue_);
    }
    private String certificate_;
    public boolean hasCertificate() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public String getCertificate() {
      return certificate_;
    }
    public com.google.protobuf.ByteString getCertificateBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(certificate_);
    }
    private String certificateFingerprint_;
    public boolean hasCertificateFingerprint() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public String getCertificateFingerprint() {
      return certificateFingerprint_;
    }
    public com.google.protobuf.ByteString getCertificateFingerprintBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(certificateFingerprint_);
    }
    private String displayNameAttribute_;
    public boolean hasDisplayNameAttribute() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public String getDisplayNameAttribute() {
      return displayNameAttribute_;
    }
    public com.google.protobuf.ByteString getDisplayNameAttributeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(displayNameAttribute_);
    }
    private String emailAddressAttribute_;
    public boolean hasEmailAddressAttribute() {
      return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
    }
    public String getEmailAddressAttribute() {
      return emailAddressAttribute_;
    }
    public com.google.protobuf.ByteString getEmailAddressAttributeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(emailAddressAttribute_);
    }
    private String groupAttributeType_;
    public boolean hasGroupAttributeType() {
      return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
    }
    public String getGroupAttributeType() {
      return groupAttributeType_;
    }
    public com.google.protobuf.ByteString getGroupAttributeTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupAttributeType_);
    }
    private String groupNameAttribute_;
    public boolean hasGroupNameAttribute() {
      return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
    }
    public String getGroupNameAttribute() {
      return groupNameAttribute_;
    }
    public com.google.protobuf.ByteString getGroupNameAttributeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupNameAttribute_);
    }
    private String groupValueDelimiter_;
    public boolean hasGroupValueDelimiter() {
      return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
    }
    public String getGroupValueDelimiter() {
      return groupValueDelimiter_;
    }
    public com.google.protobuf.ByteString getGroupValueDelimiterBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupValueDelimiter_);
    }
    private boolean groupValueInLdapFormat_;
    public boolean hasGroupValueInLdapFormat() {
      return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
    }
    public boolean getGroupValueInLdapFormat() {
      return groupValueInLdapFormat_;
    }
    private String groupValueRegex_;
    public boolean hasGroupValueRegex() {
      return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
    }
    public String getGroupValueRegex() {
      return groupValueRegex_;
    }
    public com.google.protobuf.ByteString getGroupValueRegexBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(groupValueRegex_);
    }
    private String loginUrl_;
    public boolean hasLoginUrl() {
      return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
    }
    public String getLoginUrl() {
      return loginUrl_;
    }
    public com.google.protobuf.ByteString getLoginUrlBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(loginUrl_);
    }
    private String logoutUrl_;
    public boolean hasLogoutUrl() {
      return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
    }
    public String getLogoutUrl() {
      return logoutUrl_;
    }
    public com.google.protobuf.ByteString getLogoutUrlBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(logoutUrl_);
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_;
    public boolean hasObjectReference() {
      return ((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
      return objectReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
      return objectReference_;
    }
    private boolean supportAttributeBasedAccessControl_;
    public boolean hasSupportAttributeBasedAccessControl() {
      return ((bitField0_ & 0x0000000000008000L) == 0x0000000000008000L);
    }
    public boolean getSupportAttributeBasedAccessControl() {
      return supportAttributeBasedAccessControl_;
    }
    private String userNameAttribute_;
    public boolean hasUserNameAttribute() {
      return ((bitField0_ & 0x0000000000010000L) == 0x0000000000010000L);
    }
    public String getUserNameAttribute() {
      return userNameAttribute_;
    }
    public com.google.protobuf.ByteString getUserNameAttributeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(userNameAttribute_);
    }
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000000000020000L) == 0x0000000000020000L);
    }
    public long getVersion() {
      return version_;
    }
    private void initFields() {
      samlRoles_ = java.util.Collections.emptyList();
      accessControlAttribute_ = "";
      accessControlComparisonType_ = "";
      accessControlComparisonValue_ = "";
      certificate_ = "";
      certificateFingerprint_ = "";
      displayNameAttribute_ = "";
      emailAddressAttribute_ = "";
      groupAttributeType_ = "";
      groupNameAttribute_ = "";
      groupValueDelimiter_ = "";
      groupValueInLdapFormat_ = false;
      groupValueRegex_ = "";
      loginUrl_ = "";
      logoutUrl_ = "";
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      supportAttributeBasedAccessControl_ = false;
      userNameAttribute_ = "";
      version_ = 0L;
    }

    public static SamlAuthConfiguration parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SamlAuthConfiguration parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static SamlAuthConfiguration parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static SamlAuthConfiguration parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static SamlAuthConfiguration parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(SamlAuthConfiguration prototype) {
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
     * Protobuf type {@code Model.SamlAuthConfiguration}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        SamlAuthConfigurationOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_SamlAuthConfiguration_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_SamlAuthConfiguration_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                SamlAuthConfiguration.class, SamlAuthConfiguration.Builder.class);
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
        samlRoles_ = java.util.Collections.emptyList();
        accessControlAttribute_ = "";
        accessControlComparisonType_ = "";
        accessControlComparisonValue_ = "";
        certificate_ = "";
        certificateFingerprint_ = "";
        displayNameAttribute_ = "";
        emailAddressAttribute_ = "";
        groupAttributeType_ = "";
        groupNameAttribute_ = "";
        groupValueDelimiter_ = "";
        groupValueInLdapFormat_ = false;
        groupValueRegex_ = "";
        loginUrl_ = "";
        logoutUrl_ = "";
        if (objectReferenceBuilder_ != null) {
          objectReferenceBuilder_.clear();
        }
        objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        supportAttributeBasedAccessControl_ = false;
        userNameAttribute_ = "";
        version_ = 0L;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_SamlAuthConfiguration_descriptor;
      }

      public SamlAuthConfiguration getDefaultInstanceForType() {
        return SamlAuthConfiguration.getDefaultInstance();
      }

      public SamlAuthConfiguration build() {
        SamlAuthConfiguration result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public SamlAuthConfiguration buildPartial() {
        SamlAuthConfiguration result = new SamlAuthConfiguration(this);
        result.samlRoles_ = java.util.Collections.unmodifiableList(new java.util.ArrayList<String>(samlRoles_));
        result.accessControlAttribute_ = accessControlAttribute_;
        result.accessControlComparisonType_ = accessControlComparisonType_;
        result.accessControlComparisonValue_ = accessControlComparisonValue_;
        result.certificate_ = certificate_;
        result.certificateFingerprint_ = certificateFingerprint_;
        result.displayNameAttribute_ = displayNameAttribute_;
        result.emailAddressAttribute_ = emailAddressAttribute_;
        result.groupAttributeType_ = groupAttributeType_;
        result.groupNameAttribute_ = groupNameAttribute_;
        result.groupValueDelimiter_ = groupValueDelimiter_;
        result.groupValueInLdapFormat_ = groupValueInLdapFormat_;
        result.groupValueRegex_ = groupValueRegex_;
        result.loginUrl_ = loginUrl_;
        result.logoutUrl_ = logoutUrl_;
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.supportAttributeBasedAccessControl_ = supportAttributeBasedAccessControl_;
        result.userNameAttribute_ = userNameAttribute_;
        result.version_ = version_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof SamlAuthConfiguration) {
          return mergeFrom((SamlAuthConfiguration) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(SamlAuthConfiguration other) {
        if (other == SamlAuthConfiguration.getDefaultInstance()) return this;
        if (!other.getSamlRolesList().isEmpty()) {
          addAllSamlRoles(other.getSamlRolesList());
        }
        if (other.hasAccessControlAttribute()) {
          setAccessControlAttribute(other.getAccessControlAttribute());
        }
        if (other.hasAccessControlComparisonType()) {
          setAccessControlComparisonType(other.getAccessControlComparisonType());
        }
        if (other.hasAccessControlComparisonValue()) {
          setAccessControlComparisonValue(other.getAccessControlComparisonValue());
        }
        if (other.hasCertificate()) {
          setCertificate(other.getCertificate());
        }
        if (other.hasCertificateFingerprint()) {
          setCertificateFingerprint(other.getCertificateFingerprint());
        }
        if (other.hasDisplayNameAttribute()) {
          setDisplayNameAttribute(other.getDisplayNameAttribute());
        }
        if (other.hasEmailAddressAttribute()) {
          setEmailAddressAttribute(other.getEmailAddressAttribute());
        }
        if (other.hasGroupAttributeType()) {
          setGroupAttributeType(other.getGroupAttributeType());
        }
        if (other.hasGroupNameAttribute()) {
          setGroupNameAttribute(other.getGroupNameAttribute());
        }
        if (other.hasGroupValueDelimiter()) {
          setGroupValueDelimiter(other.getGroupValueDelimiter());
        }
        if (other.hasGroupValueInLdapFormat()) {
          setGroupValueInLdapFormat(other.getGroupValueInLdapFormat());
        }
        if (other.hasGroupValueRegex()) {
          setGroupValueRegex(other.getGroupValueRegex());
        }
        if (other.hasLoginUrl()) {
          setLoginUrl(other.getLoginUrl());
        }
        if (other.hasLogoutUrl()) {
          setLogoutUrl(other.getLogoutUrl());
        }
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasSupportAttributeBasedAccessControl()) {
          setSupportAttributeBasedAccessControl(other.getSupportAttributeBasedAccessControl());
        }
        if (other.hasUserNameAttribute()) {
          setUserNameAttribute(other.getUserNameAttribute());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private java.util.List<String> samlRoles_ = java.util.Collections.emptyList();
      private void ensureSamlRolesIsMutable() {
        if (!(samlRoles_ instanceof java.util.ArrayList)) {
          samlRoles_ = new java.util.ArrayList<String>(samlRoles_);
        }
      }
      public java.util.List<String> getSamlRolesList() {
        return java.util.Collections.unmodifiableList(samlRoles_);
      }
      public int getSamlRolesCount() {
        return samlRoles_.size();
      }
      public String getSamlRoles(int index) {
        return samlRoles_.get(index);
      }
      public com.google.protobuf.ByteString getSamlRolesBytes(int index) {
        return com.google.protobuf.ByteString.copyFromUtf8(samlRoles_.get(index));
      }
      public Builder setSamlRoles(
          int index, String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSamlRolesIsMutable();
        samlRoles_.set(index, value);
        onChanged();
        return this;
      }
      public Builder addSamlRoles(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureSamlRolesIsMutable();
        samlRoles_.add(value);
        onChanged();
        return this;
      }
      public Builder addAllSamlRoles(
          java.lang.Iterable<? extends String> values) {
        for (String value : values) {
          addSamlRoles(value);
        }
        return this;
      }
      public Builder clearSamlRoles() {
        samlRoles_ = java.util.Collections.emptyList();
        onChanged();
        return this;
      }
      private String accessControlAttribute_ = "";
      public boolean hasAccessControlAttribute() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public String getAccessControlAttribute() {
        return accessControlAttribute_;
      }
      public com.google.protobuf.ByteString getAccessControlAttributeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(accessControlAttribute_);
      }
      public Builder setAccessControlAttribute(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        accessControlAttribute_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setAccessControlAttributeBytes(com.google.protobuf.ByteString value) {
        return setAccessControlAttribute(value.toStringUtf8());
      }
      public Builder clearAccessControlAttribute() {
        accessControlAttribute_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private String accessControlComparisonType_ = "";
      public boolean hasAccessControlComparisonType() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getAccessControlComparisonType() {
        return accessControlComparisonType_;
      }
      public com.google.protobuf.ByteString getAccessControlComparisonTypeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(accessControlComparisonType_);
      }
      public Builder setAccessControlComparisonType(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        accessControlComparisonType_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setAccessControlComparisonTypeBytes(com.google.protobuf.ByteString value) {
        return setAccessControlComparisonType(value.toStringUtf8());
      }
      public Builder clearAccessControlComparisonType() {
        accessControlComparisonType_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private String accessControlComparisonValue_ = "";
      public boolean hasAccessControlComparisonValue() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public String getAccessControlComparisonValue() {
        return accessControlComparisonValue_;
      }
      public com.google.protobuf.ByteString getAccessControlComparisonValueBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(accessControlComparisonValue_);
      }
      public Builder setAccessControlComparisonValue(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        accessControlComparisonValue_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder setAccessControlComparisonValueBytes(com.google.protobuf.ByteString value) {
        return setAccessControlComparisonValue(value.toStringUtf8());
      }
      public Builder clearAccessControlComparisonValue() {
        accessControlComparisonValue_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private String certificate_ = "";
      public boolean hasCertificate() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
      }
      public String getCertificate() {
        return certificate_;
      }
      public com.google.protobuf.ByteString getCertificateBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(certificate_);
      }
      public Builder setCertificate(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        certificate_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder setCertificateBytes(com.google.protobuf.ByteString value) {
        return setCertificate(value.toStringUtf8());
      }
      public Builder clearCertificate() {
        certificate_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
      private String certificateFingerprint_ = "";
      public boolean hasCertificateFingerprint() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
      }
      public String getCertificateFingerprint() {
        return certificateFingerprint_;
      }
      public com.google.protobuf.ByteString getCertificateFingerprintBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(certificateFingerprint_);
      }
      public Builder setCertificateFingerprint(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        certificateFingerprint_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder setCertificateFingerprintBytes(com.google.protobuf.ByteString value) {
        return setCertificateFingerprint(value.toStringUtf8());
      }
      public Builder clearCertificateFingerprint() {
        certificateFingerprint_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
      private String displayNameAttribute_ = "";
      public boolean hasDisplayNameAttribute() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
      }
      public String getDisplayNameAttribute() {
        return displayNameAttribute_;
      }
      public com.google.protobuf.ByteString getDisplayNameAttributeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(displayNameAttribute_);
      }
      public Builder setDisplayNameAttribute(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        displayNameAttribute_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder setDisplayNameAttributeBytes(com.google.protobuf.ByteString value) {
        return setDisplayNameAttribute(value.toStringUtf8());
      }
      public Builder clearDisplayNameAttribute() {
        displayNameAttribute_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
      private String emailAddressAttribute_ = "";
      public boolean hasEmailAddressAttribute() {
        return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
      }
      public String getEmailAddressAttribute() {
        return emailAddressAttribute_;
      }
      public com.google.protobuf.ByteString getEmailAddressAttributeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(emailAddressAttribute_);
      }
      public Builder setEmailAddressAttribute(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        emailAddressAttribute_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000040L;
        return this;
      }
      public Builder setEmailAddressAttributeBytes(com.google.protobuf.ByteString value) {
        return setEmailAddressAttribute(value.toStringUtf8());
      }
      public Builder clearEmailAddressAttribute() {
        emailAddressAttribute_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000040L);
        return this;
      }
      private String groupAttributeType_ = "";
      public boolean hasGroupAttributeType() {
        return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
      }
      public String getGroupAttributeType() {
        return groupAttributeType_;
      }
      public com.google.protobuf.ByteString getGroupAttributeTypeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupAttributeType_);
      }
      public Builder setGroupAttributeType(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupAttributeType_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000080L;
        return this;
      }
      public Builder setGroupAttributeTypeBytes(com.google.protobuf.ByteString value) {
        return setGroupAttributeType(value.toStringUtf8());
      }
      public Builder clearGroupAttributeType() {
        groupAttributeType_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000080L);
        return this;
      }
      private String groupNameAttribute_ = "";
      public boolean hasGroupNameAttribute() {
        return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
      }
      public String getGroupNameAttribute() {
        return groupNameAttribute_;
      }
      public com.google.protobuf.ByteString getGroupNameAttributeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupNameAttribute_);
      }
      public Builder setGroupNameAttribute(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupNameAttribute_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000100L;
        return this;
      }
      public Builder setGroupNameAttributeBytes(com.google.protobuf.ByteString value) {
        return setGroupNameAttribute(value.toStringUtf8());
      }
      public Builder clearGroupNameAttribute() {
        groupNameAttribute_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000100L);
        return this;
      }
      private String groupValueDelimiter_ = "";
      public boolean hasGroupValueDelimiter() {
        return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
      }
      public String getGroupValueDelimiter() {
        return groupValueDelimiter_;
      }
      public com.google.protobuf.ByteString getGroupValueDelimiterBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupValueDelimiter_);
      }
      public Builder setGroupValueDelimiter(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupValueDelimiter_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000200L;
        return this;
      }
      public Builder setGroupValueDelimiterBytes(com.google.protobuf.ByteString value) {
        return setGroupValueDelimiter(value.toStringUtf8());
      }
      public Builder clearGroupValueDelimiter() {
        groupValueDelimiter_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000200L);
        return this;
      }
      private boolean groupValueInLdapFormat_ = false;
      public boolean hasGroupValueInLdapFormat() {
        return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
      }
      public boolean getGroupValueInLdapFormat() {
        return groupValueInLdapFormat_;
      }
      public Builder setGroupValueInLdapFormat(boolean value) {
        groupValueInLdapFormat_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000400L;
        return this;
      }
      public Builder clearGroupValueInLdapFormat() {
        groupValueInLdapFormat_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000400L);
        return this;
      }
      private String groupValueRegex_ = "";
      public boolean hasGroupValueRegex() {
        return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
      }
      public String getGroupValueRegex() {
        return groupValueRegex_;
      }
      public com.google.protobuf.ByteString getGroupValueRegexBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(groupValueRegex_);
      }
      public Builder setGroupValueRegex(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        groupValueRegex_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000800L;
        return this;
      }
      public Builder setGroupValueRegexBytes(com.google.protobuf.ByteString value) {
        return setGroupValueRegex(value.toStringUtf8());
      }
      public Builder clearGroupValueRegex() {
        groupValueRegex_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000800L);
        return this;
      }
      private String loginUrl_ = "";
      public boolean hasLoginUrl() {
        return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
      }
      public String getLoginUrl() {
        return loginUrl_;
      }
      public com.google.protobuf.ByteString getLoginUrlBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(loginUrl_);
      }
      public Builder setLoginUrl(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        loginUrl_ = value;
        onChanged();
        bitField0_ |= 0x0000000000001000L;
        return this;
      }
      public Builder setLoginUrlBytes(com.google.protobuf.ByteString value) {
        return setLoginUrl(value.toStringUtf8());
      }
      public Builder clearLoginUrl() {
        loginUrl_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000001000L);
        return this;
      }
      private String logoutUrl_ = "";
      public boolean hasLogoutUrl() {
        return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
      }
      public String getLogoutUrl() {
        return logoutUrl_;
      }
      public com.google.protobuf.ByteString getLogoutUrlBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(logoutUrl_);
      }
      public Builder setLogoutUrl(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        logoutUrl_ = value;
        onChanged();
        bitField0_ |= 0x0000000000002000L;
        return this;
      }
      public Builder setLogoutUrlBytes(com.google.protobuf.ByteString value) {
        return setLogoutUrl(value.toStringUtf8());
      }
      public Builder clearLogoutUrl() {
        logoutUrl_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000002000L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferenceBuilder_;
      public boolean hasObjectReference() {
        return ((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L);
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
        bitField0_ |= 0x0000000000004000L;
        return this;
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setObjectReference(builderForValue.build());
      }
      public Builder mergeObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (objectReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000004000L) == 0x0000000000004000L) && objectReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(objectReference_).mergeFrom(value).buildPartial();
          } else {
            objectReference_ = value;
          }
          onChanged();
        } else {
          objectReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000004000L;
        return this;
      }
      public Builder clearObjectReference() {
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000004000L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferenceBuilder() {
        bitField0_ |= 0x0000000000004000L;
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
      private boolean supportAttributeBasedAccessControl_ = false;
      public boolean hasSupportAttributeBasedAccessControl() {
        return ((bitField0_ & 0x0000000000008000L) == 0x0000000000008000L);
      }
      public boolean getSupportAttributeBasedAccessControl() {
        return supportAttributeBasedAccessControl_;
      }
      public Builder setSupportAttributeBasedAccessControl(boolean value) {
        supportAttributeBasedAccessControl_ = value;
        onChanged();
        bitField0_ |= 0x0000000000008000L;
        return this;
      }
      public Builder clearSupportAttributeBasedAccessControl() {
        supportAttributeBasedAccessControl_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000008000L);
        return this;
      }
      private String userNameAttribute_ = "";
      public boolean hasUserNameAttribute() {
        return ((bitField0_ & 0x0000000000010000L) == 0x0000000000010000L);
      }
      public String getUserNameAttribute() {
        return userNameAttribute_;
      }
      public com.google.protobuf.ByteString getUserNameAttributeBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(userNameAttribute_);
      }
      public Builder setUserNameAttribute(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        userNameAttribute_ = value;
        onChanged();
        bitField0_ |= 0x0000000000010000L;
        return this;
      }
      public Builder setUserNameAttributeBytes(com.google.protobuf.ByteString value) {
        return setUserNameAttribute(value.toStringUtf8());
      }
      public Builder clearUserNameAttribute() {
        userNameAttribute_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000010000L);
        return this;
      }
      private long version_ = 0L;
      public boolean hasVersion() {
        return ((bitField0_ & 0x0000000000020000L) == 0x0000000000020000L);
      }
      public long getVersion() {
        return version_;
      }
      public Builder setVersion(long value) {
        version_ = value;
        onChanged();
        bitField0_ |= 0x0000000000020000L;
        return this;
      }
      public Builder clearVersion() {
        version_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000020000L);
        return this;
      }
    }

    static {
      defaultInstance = new SamlAuthConfiguration(true);
      defaultInstance.initFields();
    }
  }

  public interface UserOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasHashedPassword();
    String getHashedPassword();
    com.google.protobuf.ByteString getHashedPasswordBytes();
    boolean hasPreferences();
    String getPreferences();
    com.google.protobuf.ByteString getPreferencesBytes();
    boolean hasActive();
    boolean getActive();
    boolean hasDescription();
    String getDescription();
    com.google.protobuf.ByteString getDescriptionBytes();
    boolean hasDisplayName();
    String getDisplayName();
    com.google.protobuf.ByteString getDisplayNameBytes();
    boolean hasEmail();
    String getEmail();
    com.google.protobuf.ByteString getEmailBytes();
    boolean hasHidden();
    boolean getHidden();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasPassword();
    String getPassword();
    com.google.protobuf.ByteString getPasswordBytes();
    boolean hasProviderName();
    String getProviderName();
    com.google.protobuf.ByteString getProviderNameBytes();
    boolean hasProviderUniqueName();
    String getProviderUniqueName();
    com.google.protobuf.ByteString getProviderUniqueNameBytes();
    boolean hasSecurityProviderType();
    com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType();
    boolean hasVersion();
    long getVersion();
  }
  /**
   * Protobuf type {@code Model.User}
   */
  public static final class User extends
      com.google.protobuf.GeneratedMessage implements
      UserOrBuilder {
    // Use User.newBuilder() to construct.
    private User(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private User(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final User defaultInstance;
    public static User getDefaultInstance() {
      return defaultInstance;
    }

    public User getDefaultInstanceForType() {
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
      return Model.internal_static_Model_User_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_User_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              User.class, User.Builder.class);
    }

    public static final com.google.protobuf.Parser<User> PARSER =
        new com.google.protobuf.AbstractParser<User>() {
      public User parsePartialFrom(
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
    public com.google.protobuf.Parser<User> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private String hashedPassword_;
    public boolean hasHashedPassword() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getHashedPassword() {
      return hashedPassword_;
    }
    public com.google.protobuf.ByteString getHashedPasswordBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(hashedPassword_);
    }
    private String preferences_;
    public boolean hasPreferences() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getPreferences() {
      return preferences_;
    }
    public com.google.protobuf.ByteString getPreferencesBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(preferences_);
    }
    private boolean active_;
    public boolean hasActive() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public boolean getActive() {
      return active_;
    }
    private String description_;
    public boolean hasDescription() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public String getDescription() {
      return description_;
    }
    public com.google.protobuf.ByteString getDescriptionBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(description_);
    }
    private String displayName_;
    public boolean hasDisplayName() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public String getDisplayName() {
      return displayName_;
    }
    public com.google.protobuf.ByteString getDisplayNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(displayName_);
    }
    private String email_;
    public boolean hasEmail() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public String getEmail() {
      return email_;
    }
    public com.google.protobuf.ByteString getEmailBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(email_);
    }
    private boolean hidden_;
    public boolean hasHidden() {
      return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
    }
    public boolean getHidden() {
      return hidden_;
    }
    private String name_;
    public boolean hasName() {
      return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
    }
    public String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_;
    public boolean hasObjectReference() {
      return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
      return objectReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
      return objectReference_;
    }
    private String password_;
    public boolean hasPassword() {
      return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
    }
    public String getPassword() {
      return password_;
    }
    public com.google.protobuf.ByteString getPasswordBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(password_);
    }
    private String providerName_;
    public boolean hasProviderName() {
      return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
    }
    public String getProviderName() {
      return providerName_;
    }
    public com.google.protobuf.ByteString getProviderNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(providerName_);
    }
    private String providerUniqueName_;
    public boolean hasProviderUniqueName() {
      return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
    }
    public String getProviderUniqueName() {
      return providerUniqueName_;
    }
    public com.google.protobuf.ByteString getProviderUniqueNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(providerUniqueName_);
    }
    private com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType securityProviderType_;
    public boolean hasSecurityProviderType() {
      return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
    }
    public com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType() {
      return securityProviderType_;
    }
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
    }
    public long getVersion() {
      return version_;
    }
    private void initFields() {
      hashedPassword_ = "";
      preferences_ = "";
      active_ = false;
      description_ = "";
      displayName_ = "";
      email_ = "";
      hidden_ = false;
      name_ = "";
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      password_ = "";
      providerName_ = "";
      providerUniqueName_ = "";
      securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
      version_ = 0L;
    }

    public static User parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static User parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static User parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static User parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static User parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(User prototype) {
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
     * Protobuf type {@code Model.User}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        UserOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_User_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_User_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                User.class, User.Builder.class);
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
        hashedPassword_ = "";
        preferences_ = "";
        active_ = false;
        description_ = "";
        displayName_ = "";
        email_ = "";
        hidden_ = false;
        name_ = "";
        if (objectReferenceBuilder_ != null) {
          objectReferenceBuilder_.clear();
        }
        objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        password_ = "";
        providerName_ = "";
        providerUniqueName_ = "";
        securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
        version_ = 0L;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_User_descriptor;
      }

      public User getDefaultInstanceForType() {
        return User.getDefaultInstance();
      }

      public User build() {
        User result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public User buildPartial() {
        User result = new User(this);
        result.hashedPassword_ = hashedPassword_;
        result.preferences_ = preferences_;
        result.active_ = active_;
        result.description_ = description_;
        result.displayName_ = displayName_;
        result.email_ = email_;
        result.hidden_ = hidden_;
        result.name_ = name_;
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.password_ = password_;
        result.providerName_ = providerName_;
        result.providerUniqueName_ = providerUniqueName_;
        result.securityProviderType_ = securityProviderType_;
        result.version_ = version_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof User) {
          return mergeFrom((User) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(User other) {
        if (other == User.getDefaultInstance()) return this;
        if (other.hasHashedPassword()) {
          setHashedPassword(other.getHashedPassword());
        }
        if (other.hasPreferences()) {
          setPreferences(other.getPreferences());
        }
        if (other.hasActive()) {
          setActive(other.getActive());
        }
        if (other.hasDescription()) {
          setDescription(other.getDescription());
        }
        if (other.hasDisplayName()) {
          setDisplayName(other.getDisplayName());
        }
        if (other.hasEmail()) {
          setEmail(other.getEmail());
        }
        if (other.hasHidden()) {
          setHidden(other.getHidden());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasPassword()) {
          setPassword(other.getPassword());
        }
        if (other.hasProviderName()) {
          setProviderName(other.getProviderName());
        }
        if (other.hasProviderUniqueName()) {
          setProviderUniqueName(other.getProviderUniqueName());
        }
        if (other.hasSecurityProviderType()) {
          setSecurityProviderType(other.getSecurityProviderType());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private String hashedPassword_ = "";
      public boolean hasHashedPassword() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public String getHashedPassword() {
        return hashedPassword_;
      }
      public com.google.protobuf.ByteString getHashedPasswordBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(hashedPassword_);
      }
      public Builder setHashedPassword(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        hashedPassword_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setHashedPasswordBytes(com.google.protobuf.ByteString value) {
        return setHashedPassword(value.toStringUtf8());
      }
      public Builder clearHashedPassword() {
        hashedPassword_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private String preferences_ = "";
      public boolean hasPreferences() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getPreferences() {
        return preferences_;
      }
      public com.google.protobuf.ByteString getPreferencesBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(preferences_);
      }
      public Builder setPreferences(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        preferences_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setPreferencesBytes(com.google.protobuf.ByteString value) {
        return setPreferences(value.toStringUtf8());
      }
      public Builder clearPreferences() {
        preferences_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private boolean active_ = false;
      public boolean hasActive() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public boolean getActive() {
        return active_;
      }
      public Builder setActive(boolean value) {
        active_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearActive() {
        active_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private String description_ = "";
      public boolean hasDescription() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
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
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder setDescriptionBytes(com.google.protobuf.ByteString value) {
        return setDescription(value.toStringUtf8());
      }
      public Builder clearDescription() {
        description_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
      private String displayName_ = "";
      public boolean hasDisplayName() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
      }
      public String getDisplayName() {
        return displayName_;
      }
      public com.google.protobuf.ByteString getDisplayNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(displayName_);
      }
      public Builder setDisplayName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        displayName_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder setDisplayNameBytes(com.google.protobuf.ByteString value) {
        return setDisplayName(value.toStringUtf8());
      }
      public Builder clearDisplayName() {
        displayName_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
      private String email_ = "";
      public boolean hasEmail() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
      }
      public String getEmail() {
        return email_;
      }
      public com.google.protobuf.ByteString getEmailBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(email_);
      }
      public Builder setEmail(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        email_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder setEmailBytes(com.google.protobuf.ByteString value) {
        return setEmail(value.toStringUtf8());
      }
      public Builder clearEmail() {
        email_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
      private boolean hidden_ = false;
      public boolean hasHidden() {
        return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
      }
      public boolean getHidden() {
        return hidden_;
      }
      public Builder setHidden(boolean value) {
        hidden_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000040L;
        return this;
      }
      public Builder clearHidden() {
        hidden_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000040L);
        return this;
      }
      private String name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x0000000000000080L) == 0x0000000000000080L);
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
        bitField0_ |= 0x0000000000000080L;
        return this;
      }
      public Builder setNameBytes(com.google.protobuf.ByteString value) {
        return setName(value.toStringUtf8());
      }
      public Builder clearName() {
        name_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000080L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferenceBuilder_;
      public boolean hasObjectReference() {
        return ((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L);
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
        bitField0_ |= 0x0000000000000100L;
        return this;
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setObjectReference(builderForValue.build());
      }
      public Builder mergeObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (objectReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000100L) == 0x0000000000000100L) && objectReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(objectReference_).mergeFrom(value).buildPartial();
          } else {
            objectReference_ = value;
          }
          onChanged();
        } else {
          objectReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000100L;
        return this;
      }
      public Builder clearObjectReference() {
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000100L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferenceBuilder() {
        bitField0_ |= 0x0000000000000100L;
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
      private String password_ = "";
      public boolean hasPassword() {
        return ((bitField0_ & 0x0000000000000200L) == 0x0000000000000200L);
      }
      public String getPassword() {
        return password_;
      }
      public com.google.protobuf.ByteString getPasswordBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(password_);
      }
      public Builder setPassword(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        password_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000200L;
        return this;
      }
      public Builder setPasswordBytes(com.google.protobuf.ByteString value) {
        return setPassword(value.toStringUtf8());
      }
      public Builder clearPassword() {
        password_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000200L);
        return this;
      }
      private String providerName_ = "";
      public boolean hasProviderName() {
        return ((bitField0_ & 0x0000000000000400L) == 0x0000000000000400L);
      }
      public String getProviderName() {
        return providerName_;
      }
      public com.google.protobuf.ByteString getProviderNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(providerName_);
      }
      public Builder setProviderName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        providerName_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000400L;
        return this;
      }
      public Builder setProviderNameBytes(com.google.protobuf.ByteString value) {
        return setProviderName(value.toStringUtf8());
      }
      public Builder clearProviderName() {
        providerName_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000400L);
        return this;
      }
      private String providerUniqueName_ = "";
      public boolean hasProviderUniqueName() {
        return ((bitField0_ & 0x0000000000000800L) == 0x0000000000000800L);
      }
      public String getProviderUniqueName() {
        return providerUniqueName_;
      }
      public com.google.protobuf.ByteString getProviderUniqueNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(providerUniqueName_);
      }
      public Builder setProviderUniqueName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        providerUniqueName_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000800L;
        return this;
      }
      public Builder setProviderUniqueNameBytes(com.google.protobuf.ByteString value) {
        return setProviderUniqueName(value.toStringUtf8());
      }
      public Builder clearProviderUniqueName() {
        providerUniqueName_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000800L);
        return this;
      }
      private com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
      public boolean hasSecurityProviderType() {
        return ((bitField0_ & 0x0000000000001000L) == 0x0000000000001000L);
      }
      public com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType() {
        return securityProviderType_;
      }
      public Builder setSecurityProviderType(com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        securityProviderType_ = value;
        onChanged();
        bitField0_ |= 0x0000000000001000L;
        return this;
      }
      public Builder clearSecurityProviderType() {
        securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000001000L);
        return this;
      }
      private long version_ = 0L;
      public boolean hasVersion() {
        return ((bitField0_ & 0x0000000000002000L) == 0x0000000000002000L);
      }
      public long getVersion() {
        return version_;
      }
      public Builder setVersion(long value) {
        version_ = value;
        onChanged();
        bitField0_ |= 0x0000000000002000L;
        return this;
      }
      public Builder clearVersion() {
        version_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000002000L);
        return this;
      }
    }

    static {
      defaultInstance = new User(true);
      defaultInstance.initFields();
    }
  }

  public interface AccountSourceOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasActive();
    boolean getActive();
    boolean hasDisplayName();
    String getDisplayName();
    com.google.protobuf.ByteString getDisplayNameBytes();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasType();
    com.appdynamics.platform.services.auth.dto.Model.AccountSource.Type getType();
    boolean hasUrl();
    String getUrl();
    com.google.protobuf.ByteString getUrlBytes();
    boolean hasVersion();
    long getVersion();
  }
  /**
   * Protobuf type {@code Model.AccountSource}
   */
  public static final class AccountSource extends
      com.google.protobuf.GeneratedMessage implements
      AccountSourceOrBuilder {
    // Use AccountSource.newBuilder() to construct.
    private AccountSource(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private AccountSource(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final AccountSource defaultInstance;
    public static AccountSource getDefaultInstance() {
      return defaultInstance;
    }

    public AccountSource getDefaultInstanceForType() {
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
      return Model.internal_static_Model_AccountSource_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_AccountSource_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              AccountSource.class, AccountSource.Builder.class);
    }

    public static final com.google.protobuf.Parser<AccountSource> PARSER =
        new com.google.protobuf.AbstractParser<AccountSource>() {
      public AccountSource parsePartialFrom(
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
    public com.google.protobuf.Parser<AccountSource> getParserForType() {
      return PARSER;
    }

    public enum Type
        implements com.google.protobuf.ProtocolMessageEnum {
      CONTROLLER(0, 0),
      EXTERNAL(1, 1);

      public static final int CONTROLLER_VALUE = 0;
      public static final int EXTERNAL_VALUE = 1;

      public final int getNumber() { return value; }

      public static Type valueOf(int value) {
        switch (value) {
          case 0: return CONTROLLER;
          case 1: return EXTERNAL;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<Type>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static final com.google.protobuf.Internal.EnumLiteMap<Type>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Type>() {
              public Type findValueByNumber(int number) {
                return Type.valueOf(number);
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
        return AccountSource.getDescriptor().getEnumTypes().get(0);
      }

      public static Type valueOf(
          com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new java.lang.IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      private static final Type[] VALUES = values();

      private final int index;
      private final int value;

      private Type(int index, int value) {
        this.index = index;
        this.value = value;
      }
    }

    private long bitField0_;
    private boolean active_;
    public boolean hasActive() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public boolean getActive() {
      return active_;
    }
    private String displayName_;
    public boolean hasDisplayName() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getDisplayName() {
      return displayName_;
    }
    public com.google.protobuf.ByteString getDisplayNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(displayName_);
    }
    private String name_;
    public boolean hasName() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public String getName() {
      return name_;
    }
    public com.google.protobuf.ByteString getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_;
    public boolean hasObjectReference() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference() {
      return objectReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder() {
      return objectReference_;
    }
    private com.appdynamics.platform.services.auth.dto.Model.AccountSource.Type type_;
    public boolean hasType() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public com.appdynamics.platform.services.auth.dto.Model.AccountSource.Type getType() {
      return type_;
    }
    private String url_;
    public boolean hasUrl() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public String getUrl() {
      return url_;
    }
    public com.google.protobuf.ByteString getUrlBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(url_);
    }
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
    }
    public long getVersion() {
      return version_;
    }
    private void initFields() {
      active_ = false;
      displayName_ = "";
      name_ = "";
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      type_ = com.appdynamics.platform.services.auth.dto.Model.AccountSource.Type.CONTROLLER;
      url_ = "";
      version_ = 0L;
    }

    public static AccountSource parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static AccountSource parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static AccountSource parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static AccountSource parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static AccountSource parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(AccountSource prototype) {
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
     * Protobuf type {@code Model.AccountSource}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        AccountSourceOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_AccountSource_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_AccountSource_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                AccountSource.class, AccountSource.Builder.class);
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
        active_ = false;
        displayName_ = "";
        name_ = "";
        if (objectReferenceBuilder_ != null) {
          objectReferenceBuilder_.clear();
        }
        objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        type_ = com.appdynamics.platform.services.auth.dto.Model.AccountSource.Type.CONTROLLER;
        url_ = "";
        version_ = 0L;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_AccountSource_descriptor;
      }

      public AccountSource getDefaultInstanceForType() {
        return AccountSource.getDefaultInstance();
      }

      public AccountSource build() {
        AccountSource result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public AccountSource buildPartial() {
        AccountSource result = new AccountSource(this);
        result.active_ = active_;
        result.displayName_ = displayName_;
        result.name_ = name_;
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.type_ = type_;
        result.url_ = url_;
        result.version_ = version_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof AccountSource) {
          return mergeFrom((AccountSource) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(AccountSource other) {
        if (other == AccountSource.getDefaultInstance()) return this;
        if (other.hasActive()) {
          setActive(other.getActive());
        }
        if (other.hasDisplayName()) {
          setDisplayName(other.getDisplayName());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasUrl()) {
          setUrl(other.getUrl());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private boolean active_ = false;
      public boolean hasActive() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
      }
      public boolean getActive() {
        return active_;
      }
      public Builder setActive(boolean value) {
        active_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder clearActive() {
        active_ = false;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
      }
      private String displayName_ = "";
      public boolean hasDisplayName() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getDisplayName() {
        return displayName_;
      }
      public com.google.protobuf.ByteString getDisplayNameBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(displayName_);
      }
      public Builder setDisplayName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        displayName_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setDisplayNameBytes(com.google.protobuf.ByteString value) {
        return setDisplayName(value.toStringUtf8());
      }
      public Builder clearDisplayName() {
        displayName_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private String name_ = "";
      public boolean hasName() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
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
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder setNameBytes(com.google.protobuf.ByteString value) {
        return setName(value.toStringUtf8());
      }
      public Builder clearName() {
        name_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> objectReferenceBuilder_;
      public boolean hasObjectReference() {
        return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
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
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder setObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setObjectReference(builderForValue.build());
      }
      public Builder mergeObjectReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (objectReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L) && objectReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(objectReference_).mergeFrom(value).buildPartial();
          } else {
            objectReference_ = value;
          }
          onChanged();
        } else {
          objectReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000008L;
        return this;
      }
      public Builder clearObjectReference() {
        if (objectReferenceBuilder_ == null) {
          objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          objectReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000008L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getObjectReferenceBuilder() {
        bitField0_ |= 0x0000000000000008L;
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
      private com.appdynamics.platform.services.auth.dto.Model.AccountSource.Type type_ = com.appdynamics.platform.services.auth.dto.Model.AccountSource.Type.CONTROLLER;
      public boolean hasType() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
      }
      public com.appdynamics.platform.services.auth.dto.Model.AccountSource.Type getType() {
        return type_;
      }
      public Builder setType(com.appdynamics.platform.services.auth.dto.Model.AccountSource.Type value) {
        if (value == null) {
          throw new NullPointerException();
        }
        type_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder clearType() {
        type_ = com.appdynamics.platform.services.auth.dto.Model.AccountSource.Type.CONTROLLER;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
      private String url_ = "";
      public boolean hasUrl() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
      }
      public String getUrl() {
        return url_;
      }
      public com.google.protobuf.ByteString getUrlBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(url_);
      }
      public Builder setUrl(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        url_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder setUrlBytes(com.google.protobuf.ByteString value) {
        return setUrl(value.toStringUtf8());
      }
      public Builder clearUrl() {
        url_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
      private long version_ = 0L;
      public boolean hasVersion() {
        return ((bitField0_ & 0x0000000000000040L) == 0x0000000000000040L);
      }
      public long getVersion() {
        return version_;
      }
      public Builder setVersion(long value) {
        version_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000040L;
        return this;
      }
      public Builder clearVersion() {
        version_ = 0L;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000040L);
        return this;
      }
    }

    static {
      defaultInstance = new AccountSource(true);
      defaultInstance.initFields();
    }
  }

  public interface NameAndSecurityProviderReferenceOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasAccountId();
    String getAccountId();
    com.google.protobuf.ByteString getAccountIdBytes();
    boolean hasName();
    String getName();
    com.google.protobuf.ByteString getNameBytes();
    boolean hasSecurityProviderType();
    com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType();
  }
  /**
   * Protobuf type {@code Model.NameAndSecurityProviderReference}
   */
  public static final class NameAndSecurityProviderReference extends
      com.google.protobuf.GeneratedMessage implements
      NameAndSecurityProviderReferenceOrBuilder {
    // Use NameAndSecurityProviderReference.newBuilder() to construct.
    private NameAndSecurityProviderReference(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private NameAndSecurityProviderReference(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final NameAndSecurityProviderReference defaultInstance;
    public static NameAndSecurityProviderReference getDefaultInstance() {
      return defaultInstance;
    }

    public NameAndSecurityProviderReference getDefaultInstanceForType() {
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
      return Model.internal_static_Model_NameAndSecurityProviderReference_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_NameAndSecurityProviderReference_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              NameAndSecurityProviderReference.class, NameAndSecurityProviderReference.Builder.class);
    }

    public static final com.google.protobuf.Parser<NameAndSecurityProviderReference> PARSER =
        new com.google.protobuf.AbstractParser<NameAndSecurityProviderReference>() {
      public NameAndSecurityProviderReference parsePartialFrom(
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
    public com.google.protobuf.Parser<NameAndSecurityProviderReference> getParserForType() {
      return PARSER;
    }

    private long bitField0_;
    private String accountId_;
    public boolean hasAccountId() {
      return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
    }
    public String getAccountId() {
      return accountId_;
    }
    public com.google.protobuf.ByteString getAccountIdBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(accountId_);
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
    private com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType securityProviderType_;
    public boolean hasSecurityProviderType() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType() {
      return securityProviderType_;
    }
    private void initFields() {
      accountId_ = "";
      name_ = "";
      securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
    }

    public static NameAndSecurityProviderReference parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static NameAndSecurityProviderReference parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static NameAndSecurityProviderReference parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static NameAndSecurityProviderReference parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static NameAndSecurityProviderReference parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(NameAndSecurityProviderReference prototype) {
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
     * Protobuf type {@code Model.NameAndSecurityProviderReference}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        NameAndSecurityProviderReferenceOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_NameAndSecurityProviderReference_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_NameAndSecurityProviderReference_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                NameAndSecurityProviderReference.class, NameAndSecurityProviderReference.Builder.class);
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
        accountId_ = "";
        name_ = "";
        securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_NameAndSecurityProviderReference_descriptor;
      }

      public NameAndSecurityProviderReference getDefaultInstanceForType() {
        return NameAndSecurityProviderReference.getDefaultInstance();
      }

      public NameAndSecurityProviderReference build() {
        NameAndSecurityProviderReference result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public NameAndSecurityProviderReference buildPartial() {
        NameAndSecurityProviderReference result = new NameAndSecurityProviderReference(this);
        result.accountId_ = accountId_;
        result.name_ = name_;
        result.securityProviderType_ = securityProviderType_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof NameAndSecurityProviderReference) {
          return mergeFrom((NameAndSecurityProviderReference) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(NameAndSecurityProviderReference other) {
        if (other == NameAndSecurityProviderReference.getDefaultInstance()) return this;
        if (other.hasAccountId()) {
          setAccountId(other.getAccountId());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasSecurityProviderType()) {
          setSecurityProviderType(other.getSecurityProviderType());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      private long bitField0_;
      private String accountId_ = "";
      public boolean hasAccountId() {
        return ((bitField0_ & 0x0000000000000001L) == 0x0000000000000001L);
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
        bitField0_ |= 0x0000000000000001L;
        return this;
      }
      public Builder setAccountIdBytes(com.google.protobuf.ByteString value) {
        return setAccountId(value.toStringUtf8());
      }
      public Builder clearAccountId() {
        accountId_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000001L);
        return this;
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
      private com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
      public boolean hasSecurityProviderType() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType getSecurityProviderType() {
        return securityProviderType_;
      }
      public Builder setSecurityProviderType(com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType value) {
        if (value == null) {
          throw new NullPointerException();
        }
        securityProviderType_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearSecurityProviderType() {
        securityProviderType_ = com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType.UNKNOWNTYPE;
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000004L);
        return this;
      }
    }

    static {
      defaultInstance = new NameAndSecurityProviderReference(true);
      defaultInstance.initFields();
    }
  }

  public interface ApplicationOrBuilder extends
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
    boolean hasVersion();
    long getVersion();
  }
  /**
   * Protobuf type {@code Model.Application}
   */
  public static final class Application extends
      com.google.protobuf.GeneratedMessage implements
      ApplicationOrBuilder {
    // Use Application.newBuilder() to construct.
    private Application(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Application(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final Application defaultInstance;
    public static Application getDefaultInstance() {
      return defaultInstance;
    }

    public Application getDefaultInstanceForType() {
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
      return Model.internal_static_Model_Application_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_Application_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Application.class, Application.Builder.class);
    }

    public static final com.google.protobuf.Parser<Application> PARSER =
        new com.google.protobuf.AbstractParser<Application>() {
      public Application parsePartialFrom(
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
    public com.google.protobuf.Parser<Application> getParserForType() {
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
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public long getVersion() {
      return version_;
    }
    private void initFields() {
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      name_ = "";
      description_ = "";
      version_ = 0L;
    }

    public static Application parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Application parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Application parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Application parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Application parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Application prototype) {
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
     * Protobuf type {@code Model.Application}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        ApplicationOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_Application_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_Application_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Application.class, Application.Builder.class);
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
        version_ = 0L;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_Application_descriptor;
      }

      public Application getDefaultInstanceForType() {
        return Application.getDefaultInstance();
      }

      public Application build() {
        Application result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Application buildPartial() {
        Application result = new Application(this);
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.name_ = name_;
        result.description_ = description_;
        result.version_ = version_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Application) {
          return mergeFrom((Application) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Application other) {
        if (other == Application.getDefaultInstance()) return this;
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasDescription()) {
          setDescription(other.getDescription());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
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
      defaultInstance = new Application(true);
      defaultInstance.initFields();
    }
  }

  public interface TierOrBuilder extends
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
    boolean hasVersion();
    long getVersion();
    boolean hasParentApplicationReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getParentApplicationReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getParentApplicationReferenceOrBuilder();
    boolean hasType();
    String getType();
    com.google.protobuf.ByteString getTypeBytes();
  }
  /**
   * Protobuf type {@code Model.Tier}
   */
  public static final class Tier extends
      com.google.protobuf.GeneratedMessage implements
      TierOrBuilder {
    // Use Tier.newBuilder() to construct.
    private Tier(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private Tier(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final Tier defaultInstance;
    public static Tier getDefaultInstance() {
      return defaultInstance;
    }

    public Tier getDefaultInstanceForType() {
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
      return Model.internal_static_Model_Tier_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_Tier_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Tier.class, Tier.Builder.class);
    }

    public static final com.google.protobuf.Parser<Tier> PARSER =
        new com.google.protobuf.AbstractParser<Tier>() {
      public Tier parsePartialFrom(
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
    public com.google.protobuf.Parser<Tier> getParserForType() {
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
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public long getVersion() {
      return version_;
    }
    private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference parentApplicationReference_;
    public boolean hasParentApplicationReference() {
      return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getParentApplicationReference() {
      return parentApplicationReference_;
    }
    public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getParentApplicationReferenceOrBuilder() {
      return parentApplicationReference_;
    }
    private String type_;
    public boolean hasType() {
      return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
    }
    public String getType() {
      return type_;
    }
    public com.google.protobuf.ByteString getTypeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(type_);
    }
    private void initFields() {
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      name_ = "";
      description_ = "";
      version_ = 0L;
      parentApplicationReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      type_ = "";
    }

    public static Tier parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Tier parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static Tier parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static Tier parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static Tier parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(Tier prototype) {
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
     * Protobuf type {@code Model.Tier}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        TierOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_Tier_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_Tier_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                Tier.class, Tier.Builder.class);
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
        version_ = 0L;
        if (parentApplicationReferenceBuilder_ != null) {
          parentApplicationReferenceBuilder_.clear();
        }
        parentApplicationReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
        type_ = "";
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_Tier_descriptor;
      }

      public Tier getDefaultInstanceForType() {
        return Tier.getDefaultInstance();
      }

      public Tier build() {
        Tier result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public Tier buildPartial() {
        Tier result = new Tier(this);
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.name_ = name_;
        result.description_ = description_;
        result.version_ = version_;
        result.parentApplicationReference_ = parentApplicationReferenceBuilder_ == null ? parentApplicationReference_ : parentApplicationReferenceBuilder_.build();
        result.type_ = type_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof Tier) {
          return mergeFrom((Tier) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(Tier other) {
        if (other == Tier.getDefaultInstance()) return this;
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasName()) {
          setName(other.getName());
        }
        if (other.hasDescription()) {
          setDescription(other.getDescription());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        if (other.hasParentApplicationReference()) {
          mergeParentApplicationReference(other.getParentApplicationReference());
        }
        if (other.hasType()) {
          setType(other.getType());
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
      private com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference parentApplicationReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      private com.google.protobuf.SingleFieldBuilder<
          com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder> parentApplicationReferenceBuilder_;
      public boolean hasParentApplicationReference() {
        return ((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L);
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getParentApplicationReference() {
        return parentApplicationReferenceBuilder_ == null ? parentApplicationReference_ : parentApplicationReferenceBuilder_.getMessage();
      }
      public Builder setParentApplicationReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (parentApplicationReferenceBuilder_ == null) {
          parentApplicationReference_ = value;
          onChanged();
        } else {
          parentApplicationReferenceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder setParentApplicationReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder builderForValue) {
        return setParentApplicationReference(builderForValue.build());
      }
      public Builder mergeParentApplicationReference(com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference value) {
        if (parentApplicationReferenceBuilder_ == null) {
          if (((bitField0_ & 0x0000000000000010L) == 0x0000000000000010L) && parentApplicationReference_ != com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance()) {
            parentApplicationReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.newBuilder(parentApplicationReference_).mergeFrom(value).buildPartial();
          } else {
            parentApplicationReference_ = value;
          }
          onChanged();
        } else {
          parentApplicationReferenceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x0000000000000010L;
        return this;
      }
      public Builder clearParentApplicationReference() {
        if (parentApplicationReferenceBuilder_ == null) {
          parentApplicationReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
          onChanged();
        } else {
          parentApplicationReferenceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x0000000000000010L);
        return this;
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder getParentApplicationReferenceBuilder() {
        bitField0_ |= 0x0000000000000010L;
        onChanged();
        if (parentApplicationReferenceBuilder_ == null) {
          parentApplicationReferenceBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.Builder, com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder>(
                  parentApplicationReference_, getParentForChildren(), isClean());
          parentApplicationReference_ = null;
        }
        return parentApplicationReferenceBuilder_.getBuilder();
      }
      public com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getParentApplicationReferenceOrBuilder() {
        return parentApplicationReferenceBuilder_ == null ? parentApplicationReference_ : parentApplicationReferenceBuilder_.getMessageOrBuilder();
      }
      private String type_ = "";
      public boolean hasType() {
        return ((bitField0_ & 0x0000000000000020L) == 0x0000000000000020L);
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
        bitField0_ |= 0x0000000000000020L;
        return this;
      }
      public Builder setTypeBytes(com.google.protobuf.ByteString value) {
        return setType(value.toStringUtf8());
      }
      public Builder clearType() {
        type_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000020L);
        return this;
      }
    }

    static {
      defaultInstance = new Tier(true);
      defaultInstance.initFields();
    }
  }

  public interface RevokedTokenOrBuilder extends
      com.google.protobuf.MessageOrBuilder {
    boolean hasObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference getObjectReference();
    com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder getObjectReferenceOrBuilder();
    boolean hasToken();
    String getToken();
    com.google.protobuf.ByteString getTokenBytes();
    boolean hasExpiryDate();
    long getExpiryDate();
    boolean hasVersion();
    long getVersion();
  }
  /**
   * Protobuf type {@code Model.RevokedToken}
   */
  public static final class RevokedToken extends
      com.google.protobuf.GeneratedMessage implements
      RevokedTokenOrBuilder {
    // Use RevokedToken.newBuilder() to construct.
    private RevokedToken(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private RevokedToken(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    private static final RevokedToken defaultInstance;
    public static RevokedToken getDefaultInstance() {
      return defaultInstance;
    }

    public RevokedToken getDefaultInstanceForType() {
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
      return Model.internal_static_Model_RevokedToken_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Model.internal_static_Model_RevokedToken_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RevokedToken.class, RevokedToken.Builder.class);
    }

    public static final com.google.protobuf.Parser<RevokedToken> PARSER =
        new com.google.protobuf.AbstractParser<RevokedToken>() {
      public RevokedToken parsePartialFrom(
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
    public com.google.protobuf.Parser<RevokedToken> getParserForType() {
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
    private String token_;
    public boolean hasToken() {
      return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
    }
    public String getToken() {
      return token_;
    }
    public com.google.protobuf.ByteString getTokenBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(token_);
    }
    private long expiryDate_;
    public boolean hasExpiryDate() {
      return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
    }
    public long getExpiryDate() {
      return expiryDate_;
    }
    private long version_;
    public boolean hasVersion() {
      return ((bitField0_ & 0x0000000000000008L) == 0x0000000000000008L);
    }
    public long getVersion() {
      return version_;
    }
    private void initFields() {
      objectReference_ = com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference.getDefaultInstance();
      token_ = "";
      expiryDate_ = 0L;
      version_ = 0L;
    }

    public static RevokedToken parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RevokedToken parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RevokedToken parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static RevokedToken parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RevokedToken parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(RevokedToken prototype) {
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
     * Protobuf type {@code Model.RevokedToken}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder> implements
        RevokedTokenOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return Model.internal_static_Model_RevokedToken_descriptor;
      }

      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return Model.internal_static_Model_RevokedToken_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RevokedToken.class, RevokedToken.Builder.class);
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
        token_ = "";
        expiryDate_ = 0L;
        version_ = 0L;
        bitField0_ = 0;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return Model.internal_static_Model_RevokedToken_descriptor;
      }

      public RevokedToken getDefaultInstanceForType() {
        return RevokedToken.getDefaultInstance();
      }

      public RevokedToken build() {
        RevokedToken result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public RevokedToken buildPartial() {
        RevokedToken result = new RevokedToken(this);
        result.objectReference_ = objectReferenceBuilder_ == null ? objectReference_ : objectReferenceBuilder_.build();
        result.token_ = token_;
        result.expiryDate_ = expiryDate_;
        result.version_ = version_;
        result.bitField0_ = bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof RevokedToken) {
          return mergeFrom((RevokedToken) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(RevokedToken other) {
        if (other == RevokedToken.getDefaultInstance()) return this;
        if (other.hasObjectReference()) {
          mergeObjectReference(other.getObjectReference());
        }
        if (other.hasToken()) {
          setToken(other.getToken());
        }
        if (other.hasExpiryDate()) {
          setExpiryDate(other.getExpiryDate());
        }
        if (other.hasVersion()) {
          setVersion(other.getVersion());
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
      private String token_ = "";
      public boolean hasToken() {
        return ((bitField0_ & 0x0000000000000002L) == 0x0000000000000002L);
      }
      public String getToken() {
        return token_;
      }
      public com.google.protobuf.ByteString getTokenBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(token_);
      }
      public Builder setToken(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        token_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000002L;
        return this;
      }
      public Builder setTokenBytes(com.google.protobuf.ByteString value) {
        return setToken(value.toStringUtf8());
      }
      public Builder clearToken() {
        token_ = "";
        onChanged();
        bitField0_ = (bitField0_ & ~0x0000000000000002L);
        return this;
      }
      private long expiryDate_ = 0L;
      public boolean hasExpiryDate() {
        return ((bitField0_ & 0x0000000000000004L) == 0x0000000000000004L);
      }
      public long getExpiryDate() {
        return expiryDate_;
      }
      public Builder setExpiryDate(long value) {
        expiryDate_ = value;
        onChanged();
        bitField0_ |= 0x0000000000000004L;
        return this;
      }
      public Builder clearExpiryDate() {
        expiryDate_ = 0L;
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
      defaultInstance = new RevokedToken(true);
      defaultInstance.initFields();
    }
  }

  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_ApiClient_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_ApiClient_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_ApiKey_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_ApiKey_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_LdapConfiguration_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_LdapConfiguration_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_Account_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_Account_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_SamlAuthConfiguration_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_SamlAuthConfiguration_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_User_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_User_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_AccountSource_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_AccountSource_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_NameAndSecurityProviderReference_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_NameAndSecurityProviderReference_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_Application_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_Application_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_Tier_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_Tier_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_Model_RevokedToken_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_Model_RevokedToken_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\012\012auth.proto\022\005Model\032\025platform-common.proto" +
      "\"\372\003\012\011ApiClient\022\016\012\006active\030\001 \001" +
      "(\010\022\021\012\011canExpire\030\002 \001(\010\022\027\012" +
      "\017defaultTokenTtl\030\003 \001(\003\022\023\012\013descrip" +
      "tion\030\004 \001(\011\022\023\012\013displayName\030\005 \001" +
      "(\011\022\015\012\005email\030\006 \001(\011\022\022\012\012" +
      "expiryDate\030\007 \001(\003\022\026\012\016hashedPassword\030" +
      "\010 \001(\011\022\016\012\006hidden\030\011 \001(\010\022\013" +
      "\012\003key\030\012 \001(\011\022\014\012\004name\030\013 \001" +
      "(\011\0225\012\017objectReference\030\014 \001(\0132\034.Com" +
      "monModel.ObjectReference\022\023\012\013preferences\030\015 " +
      "\001(\011\022\024\012\014providerName\030\016 \001(\011\022\016" +
      "\012\006secret\030\017 \001(\011\0229\012\024securityProvide" +
      "rType\030\020 \001(\0162\033.Model.SecurityProviderType\022\026" +
      "\012\016temporaryToken\030\021 \001(\011\022\031\012\021temp" +
      "oraryTokenTtl\030\022 \001(\003\022\036\012\026tokenCreation" +
      "TimeStamp\030\023 \001(\003\022\017\012\007version\030\024 \001" +
      "(\003\022\020\012\010password\030\025 \001(\011\"\326\002\012" +
      "\006ApiKey\022\021\012\011accountId\030\001 \001(\011\022\016" +
      "\012\006active\030\002 \001(\010\022\021\012\011canExpire\030" +
      "\003 \001(\010\022\027\012\017defaultTokenTtl\030\004 \001(\003" +
      "\022\023\012\013description\030\005 \001(\011\022\023\012\013" +
      "displayName\030\006 \001(\011\022\022\012\012expiryDate\030\007" +
      " \001(\003\022\012\012\002id\030\010 \001(\011\022\021\012\011" +
      "isEnabled\030\011 \001(\010\022\013\012\003key\030\012 \001(" +
      "\011\022\014\012\004name\030\013 \001(\011\0225\012\017objec" +
      "tReference\030\014 \001(\0132\034.CommonModel.ObjectReferenc" +
      "e\022\016\012\006secret\030\015 \001(\011\022\015\012\005sta" +
      "te\030\016 \001(\011\022\036\012\026tokenCreationTimeStamp\030" +
      "\017 \001(\003\022\017\012\007version\030\020 \001(\003\"\210" +
      "\007\012\021LdapConfiguration\022\016\012\006bindDn\030\001 " +
      "\001(\011\022\031\012\021connectionTimeOut\030\002 \001(\005" +
      "\022\024\012\014enablePaging\030\003 \001(\010\022\027\012\017" +
      "enableReferrals\030\004 \001(\010\022\030\012\020encryptionS" +
      "cheme\030\005 \001(\011\022\031\012\021groupsQueryBaseDn\030" +
      "\006 \001(\011\022\"\012\032groupsQueryDescriptionAttr\030\007" +
      " \001(\011\022\"\012\032groupsQueryDynGroupsFilter\030\010 \001" +
      "(\011\022&\012\036groupsQueryDynGroupsMemberAttr\030\011 \001" +
      "(\011\022\031\012\021groupsQueryFilter\030\012 \001(\011\022" +
      "\033\012\023groupsQueryNameAttr\030\013 \001(\011\022!\012\031" +
      "groupsQueryNestingEnabled\030\014 \001(\010\022.\012&groupsQ" +
      "ueryReferenceUserMembershipAttr\030\015 \001(\011\022%\012\035" +
      "groupsQueryUserMembershipAttr\030\016 \001(\011\022\014\012\004" +
      "host\030\017 \001(\011\022\024\012\014lastSyncTime\030\020 \001" +
      "(\003\022\027\012\017maxReferralHops\030\021 \001(\005\022\036" +
      "\012\026nestedGroupsMemberAttr\030\022 \001(\011\0225\012\017" +
      "objectReference\030\023 \001(\0132\034.CommonModel.ObjectRef" +
      "erence\022\020\012\010pageSize\030\024 \001(\005\022\022\012" +
      "\012pagingType\030\025 \001(\011\022\020\012\010password\030" +
      "\026 \001(\011\022\014\012\004port\030\027 \001(\005\022\016" +
      "\012\006secure\030\030 \001(\010\022\024\012\014syncInterval" +
      "\030\031 \001(\003\022\027\012\017userQueryBaseDn\030\032 \001" +
      "(\011\022 \012\030userQueryDisplayNameAttr\030\033 \001(\011" +
      "\022\032\012\022userQueryEmailAttr\030\034 \001(\011\022\027" +
      "\012\017userQueryFilter\030\035 \001(\011\022%\012\035userQu" +
      "eryGroupsMembershipAttr\030\036 \001(\011\022\032\012\022use" +
      "rQueryLoginAttr\030\037 \001(\011\022\017\012\007version\030" +
      "  \001(\003\"\336\011\012\007Account\022\036\012\004tags\030" +
      "\001 \003(\0132\020.CommonModel.Tag\022\021\012\011accessKey" +
      "\030\002 \001(\011\022\034\012\024accessKeyInPlainText\030\003" +
      " \001(\011\022\026\012\016accountEdition\030\004 \001(\011\022" +
      "<\012\026accountSourceReference\030\005 \001(\0132\034.Commo" +
      "nModel.ObjectReference\022\016\012\006active\030\006 \001(\010" +
      "\022\025\012\015controllerUrl\030\007 \001(\011\022\025\012\015" +
      "controllerURL\030\010 \001(\011\022\023\012\013displayName\030" +
      "\011 \001(\011\022\032\012\022eUMCloudLicenseKey\030\012 \001" +
      "(\011\022\017\012\007edition\030\013 \001(\011\022\030\012\020" +
      "encryptionScheme\030\014 \001(\011\022\026\012\016endDateOfT" +
      "rial\030\015 \001(\011\022\026\012\016expirationDate\030\016" +
      " \001(\003\022\031\012\021globalAccountName\030\017 \001(\011" +
      "\022\013\012\003key\030\020 \001(\011\022\014\012\004name\030" +
      "\021 \001(\011\022\032\012\022notificationConfig\030\022 \001" +
      "(\011\022$\012\034numberOfApmAgentLicenseUnits\030\023 \001(" +
      "\005\022$\012\034numberOfAppAgentLicenseUnits\030\024 \001(\005" +
      "\022'\012\037numberOfDBCollectorLicenseUnits\030\025 \001(\005" +
      "\022\"\012\032numberOfDotNetLicenseUnits\030\026 \001(\005\022" +
      "%\012\035numberOfGolangSDKLicenseUnits\030\027 \001(\005\022" +
      "\035\012\025numberOfMachineAgents\030\030 \001(\005\022%\012" +
      "\035numberOfNativeSDKLicenseUnits\030\031 \001(\005\022+\012" +
      "#numberOfNativeWebServerLicenseUnits\030\032 \001(\005\022\034" +
      "\012\024numberOfNetVizAgents\030\033 \001(\005\022\"\012\032" +
      "numberOfNodeJsLicenseUnits\030\034 \001(\005\022\"\012\032nu" +
      "mberOfPhpNetLicenseUnits\030\035 \001(\005\022\"\012\032numb" +
      "erOfPythonLicenseUnits\030\036 \001(\005\022$\012\034numberO" +
      "fWMBAgentLicenseUnits\030\037 \001(\005\0225\012\017objectRe" +
      "ference\030  \001(\0132\034.CommonModel.ObjectReference\022\031" +
      "\012\021purgeErrorMessage\030! \001(\011\022\033\012\023purg" +
      "eTaskRetryCount\030\" \001(\005\0229\012\024securityProvider" +
      "Type\030# \001(\0162\033.Model.SecurityProviderType\022\030\012" +
      "\020startDateOfTrial\030$ \001(\011\022\021\012\011timestamp" +
      "\030% \001(\003\022\017\012\007version\030& \001(\003\022\021" +
      "\012\011createdOn\030' \001(\003\022\026\012\016eumAccountNa" +
      "me\030( \001(\011\022\032\012\022eumCloudLicenseKey\030) \001" +
      "(\011\"\311\004\012\025SamlAuthConfiguration\022\021\012\011" +
      "samlRoles\030\001 \003(\011\022\036\012\026accessControlAttr" +
      "ibute\030\002 \001(\011\022#\012\033accessControlComparisonT" +
      "ype\030\003 \001(\011\022$\012\034accessControlComparisonVal" +
      "ue\030\004 \001(\011\022\023\012\013certificate\030\005 \001" +
      "(\011\022\036\012\026certificateFingerprint\030\006 \001(\011" +
      "\022\034\012\024displayNameAttribute\030\007 \001(\011\022\035" +
      "\012\025emailAddressAttribute\030\010 \001(\011\022\032\012\022" +
      "groupAttributeType\030\011 \001(\011\022\032\012\022groupNam" +
      "eAttribute\030\012 \001(\011\022\033\012\023groupValueDelimi" +
      "ter\030\013 \001(\011\022\036\012\026groupValueInLdapFormat\030" +
      "\014 \001(\010\022\027\012\017groupValueRegex\030\015 \001(\011" +
      "\022\020\012\010loginUrl\030\016 \001(\011\022\021\012\011lo" +
      "goutUrl\030\017 \001(\011\0225\012\017objectReference\030\020" +
      " \001(\0132\034.CommonModel.ObjectReference\022*\012\"suppor" +
      "tAttributeBasedAccessControl\030\021 \001(\010\022\031\012\021" +
      "userNameAttribute\030\022 \001(\011\022\017\012\007version\030" +
      "\023 \001(\003\"\341\002\012\004User\022\026\012\016hashedPa" +
      "ssword\030\001 \001(\011\022\023\012\013preferences\030\002 " +
      "\001(\011\022\016\012\006active\030\003 \001(\010\022\023\012" +
      "\013description\030\004 \001(\011\022\023\012\013displayName" +
      "\030\005 \001(\011\022\015\012\005email\030\006 \001(\011\022" +
      "\016\012\006hidden\030\007 \001(\010\022\014\012\004name\030" +
      "\010 \001(\011\0225\012\017objectReference\030\011 \001(\013" +
      "2\034.CommonModel.ObjectReference\022\020\012\010password\030" +
      "\012 \001(\011\022\024\012\014providerName\030\013 \001(\011" +
      "\022\032\012\022providerUniqueName\030\014 \001(\011\0229\012" +
      "\024securityProviderType\030\015 \001(\0162\033.Model.Securi" +
      "tyProviderType\022\017\012\007version\030\016 \001(\003\"\346" +
      "\001\012\015AccountSource\022\016\012\006active\030\001 \001" +
      "(\010\022\023\012\013displayName\030\002 \001(\011\022\014\012" +
      "\004name\030\003 \001(\011\0225\012\017objectReference\030\004" +
      " \001(\0132\034.CommonModel.ObjectReference\022'\012\004type" +
      "\030\005 \001(\0162\031.Model.AccountSource.Type\022\013\012" +
      "\003url\030\006 \001(\011\022\017\012\007version\030\007 \001" +
      "(\003\"$\012\004Type\022\016\012\012CONTROLLER\020\000\022\014" +
      "\012\010EXTERNAL\020\001\"~\012 NameAndSecurityProviderRefer" +
      "ence\022\021\012\011accountId\030\001 \001(\011\022\014\012\004" +
      "name\030\002 \001(\011\0229\012\024securityProviderType\030\003" +
      " \001(\0162\033.Model.SecurityProviderType\"x\012\013Applica" +
      "tion\0225\012\017objectReference\030\001 \001(\0132\034.Comm" +
      "onModel.ObjectReference\022\014\012\004name\030\002 \001(\011" +
      "\022\023\012\013description\030\003 \001(\011\022\017\012\007" +
      "version\030\004 \001(\003\"\301\001\012\004Tier\0225\012\017" +
      "objectReference\030\001 \001(\0132\034.CommonModel.ObjectRef" +
      "erence\022\014\012\004name\030\002 \001(\011\022\023\012\013" +
      "description\030\003 \001(\011\022\017\012\007version\030\004" +
      " \001(\003\022@\012\032parentApplicationReference\030\005 \001" +
      "(\0132\034.CommonModel.ObjectReference\022\014\012\004type\030" +
      "\006 \001(\011\"y\012\014RevokedToken\0225\012\017objectRefe" +
      "rence\030\001 \001(\0132\034.CommonModel.ObjectReference\022" +
      "\015\012\005token\030\002 \001(\011\022\022\012\012expiryDat" +
      "e\030\003 \001(\003\022\017\012\007version\030\004 \001(\003" +
      "*I\012\024SecurityProviderType\022\017\012\013UNKNOWNTYPE\020" +
      "\000\022\014\012\010INTERNAL\020\001\022\010\012\004LDAP\020" +
      "\002\022\010\012\004SAML\020\003B3\012*com.appdynamics.platf" +
      "orm.services.auth.dtoB\005Model"
    };
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.appdynamics.platform.services.common.dto.CommonModel.getDescriptor(),
        });
    internal_static_Model_ApiClient_descriptor =
      getDescriptor().getMessageTypes().get(0);
    internal_static_Model_ApiClient_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_ApiClient_descriptor,
        new String[] { "Active", "CanExpire", "DefaultTokenTtl", "Description", "DisplayName", "Email", "ExpiryDate", "HashedPassword", "Hidden", "Key", "Name", "ObjectReference", "Preferences", "ProviderName", "Secret", "SecurityProviderType", "TemporaryToken", "TemporaryTokenTtl", "TokenCreationTimeStamp", "Version", "Password", });
    internal_static_Model_ApiKey_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_Model_ApiKey_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_ApiKey_descriptor,
        new String[] { "AccountId", "Active", "CanExpire", "DefaultTokenTtl", "Description", "DisplayName", "ExpiryDate", "Id", "IsEnabled", "Key", "Name", "ObjectReference", "Secret", "State", "TokenCreationTimeStamp", "Version", });
    internal_static_Model_LdapConfiguration_descriptor =
      getDescriptor().getMessageTypes().get(2);
    internal_static_Model_LdapConfiguration_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_LdapConfiguration_descriptor,
        new String[] { "BindDn", "ConnectionTimeOut", "EnablePaging", "EnableReferrals", "EncryptionScheme", "GroupsQueryBaseDn", "GroupsQueryDescriptionAttr", "GroupsQueryDynGroupsFilter", "GroupsQueryDynGroupsMemberAttr", "GroupsQueryFilter", "GroupsQueryNameAttr", "GroupsQueryNestingEnabled", "GroupsQueryReferenceUserMembershipAttr", "GroupsQueryUserMembershipAttr", "Host", "LastSyncTime", "MaxReferralHops", "NestedGroupsMemberAttr", "ObjectReference", "PageSize", "PagingType", "Password", "Port", "Secure", "SyncInterval", "UserQueryBaseDn", "UserQueryDisplayNameAttr", "UserQueryEmailAttr", "UserQueryFilter", "UserQueryGroupsMembershipAttr", "UserQueryLoginAttr", "Version", });
    internal_static_Model_Account_descriptor =
      getDescriptor().getMessageTypes().get(3);
    internal_static_Model_Account_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_Account_descriptor,
        new String[] { "Tags", "AccessKey", "AccessKeyInPlainText", "AccountEdition", "AccountSourceReference", "Active", "ControllerUrl", "ControllerURL", "DisplayName", "EUMCloudLicenseKey", "Edition", "EncryptionScheme", "EndDateOfTrial", "ExpirationDate", "GlobalAccountName", "Key", "Name", "NotificationConfig", "NumberOfApmAgentLicenseUnits", "NumberOfAppAgentLicenseUnits", "NumberOfDBCollectorLicenseUnits", "NumberOfDotNetLicenseUnits", "NumberOfGolangSDKLicenseUnits", "NumberOfMachineAgents", "NumberOfNativeSDKLicenseUnits", "NumberOfNativeWebServerLicenseUnits", "NumberOfNetVizAgents", "NumberOfNodeJsLicenseUnits", "NumberOfPhpNetLicenseUnits", "NumberOfPythonLicenseUnits", "NumberOfWMBAgentLicenseUnits", "ObjectReference", "PurgeErrorMessage", "PurgeTaskRetryCount", "SecurityProviderType", "StartDateOfTrial", "Timestamp", "Version", "CreatedOn", "EumAccountName", "EumCloudLicenseKey", });
    internal_static_Model_SamlAuthConfiguration_descriptor =
      getDescriptor().getMessageTypes().get(4);
    internal_static_Model_SamlAuthConfiguration_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_SamlAuthConfiguration_descriptor,
        new String[] { "SamlRoles", "AccessControlAttribute", "AccessControlComparisonType", "AccessControlComparisonValue", "Certificate", "CertificateFingerprint", "DisplayNameAttribute", "EmailAddressAttribute", "GroupAttributeType", "GroupNameAttribute", "GroupValueDelimiter", "GroupValueInLdapFormat", "GroupValueRegex", "LoginUrl", "LogoutUrl", "ObjectReference", "SupportAttributeBasedAccessControl", "UserNameAttribute", "Version", });
    internal_static_Model_User_descriptor =
      getDescriptor().getMessageTypes().get(5);
    internal_static_Model_User_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_User_descriptor,
        new String[] { "HashedPassword", "Preferences", "Active", "Description", "DisplayName", "Email", "Hidden", "Name", "ObjectReference", "Password", "ProviderName", "ProviderUniqueName", "SecurityProviderType", "Version", });
    internal_static_Model_AccountSource_descriptor =
      getDescriptor().getMessageTypes().get(6);
    internal_static_Model_AccountSource_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_AccountSource_descriptor,
        new String[] { "Active", "DisplayName", "Name", "ObjectReference", "Type", "Url", "Version", });
    internal_static_Model_NameAndSecurityProviderReference_descriptor =
      getDescriptor().getMessageTypes().get(7);
    internal_static_Model_NameAndSecurityProviderReference_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_NameAndSecurityProviderReference_descriptor,
        new String[] { "AccountId", "Name", "SecurityProviderType", });
    internal_static_Model_Application_descriptor =
      getDescriptor().getMessageTypes().get(8);
    internal_static_Model_Application_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_Application_descriptor,
        new String[] { "ObjectReference", "Name", "Description", "Version", });
    internal_static_Model_Tier_descriptor =
      getDescriptor().getMessageTypes().get(9);
    internal_static_Model_Tier_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_Tier_descriptor,
        new String[] { "ObjectReference", "Name", "Description", "Version", "ParentApplicationReference", "Type", });
    internal_static_Model_RevokedToken_descriptor =
      getDescriptor().getMessageTypes().get(10);
    internal_static_Model_RevokedToken_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_Model_RevokedToken_descriptor,
        new String[] { "ObjectReference", "Token", "ExpiryDate", "Version", });
  }
}
