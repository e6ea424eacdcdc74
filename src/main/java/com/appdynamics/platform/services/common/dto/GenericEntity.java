package com.appdynamics.platform.services.common.dto;

import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReferenceOrBuilder;
import com.appdynamics.platform.services.common.dto.CommonModel.Tag;
import com.appdynamics.platform.services.common.dto.CommonModel.TagOrBuilder;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GenericEntity {
	private GenericEntity() {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
	}

	public static final class Instance extends GeneratedMessage implements InstanceOrBuilder {
		// Use Instance.newBuilder() to construct.
		private Instance(GeneratedMessage.Builder<?> builder) {
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		private Instance(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		private static final Instance defaultInstance;

		public static Instance getDefaultInstance() {
			return defaultInstance;
		}

		public Instance getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		private Instance(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			initFields();
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0: {
							done = true;
							break;
						}
						default: {
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
						case 10: {
							ObjectReference.Builder subBuilder = null;
							if (((this.bitField0_ & 1) == 1)) {
								subBuilder = this.ref_.toBuilder();
							}
							this.ref_ = input.readMessage(ObjectReference.PARSER, extensionRegistry);
							if (subBuilder != null) {
								subBuilder.mergeFrom(this.ref_);
								this.ref_ = subBuilder.buildPartial();
							}
							this.bitField0_ |= 1;
							break;
						}
						case 18: {
							if ((mutable_bitField0_ & 2) != 2) {
								this.longAttributes_ = new ArrayList<GenericEntity.LongAttribute>();
								mutable_bitField0_ |= 2;
							}
							this.longAttributes_.add(input.readMessage(LongAttribute.PARSER, extensionRegistry));
							break;
						}
						case 26: {
							if ((mutable_bitField0_ & 4) != 4) {
								this.stringAttributes_ = new ArrayList<GenericEntity.StringAttribute>();
								mutable_bitField0_ |= 4;
							}
							this.stringAttributes_.add(input.readMessage(StringAttribute.PARSER, extensionRegistry));
							break;
						}
						case 34: {
							if ((mutable_bitField0_ & 8) != 8) {
								this.doubleAttributes_ = new ArrayList<GenericEntity.DoubleAttribute>();
								mutable_bitField0_ |= 8;
							}
							this.doubleAttributes_.add(input.readMessage(DoubleAttribute.PARSER, extensionRegistry));
							break;
						}
						case 42: {
							if ((mutable_bitField0_ & 16) != 16) {
								this.booleanAttributes_ = new ArrayList<GenericEntity.BooleanAttribute>();
								mutable_bitField0_ |= 16;
							}
							this.booleanAttributes_.add(input.readMessage(BooleanAttribute.PARSER, extensionRegistry));
							break;
						}
						case 50: {
							if ((mutable_bitField0_ & 32) != 32) {
								this.labels_ = new ArrayList<Tag>();
								mutable_bitField0_ |= 32;
							}
							this.labels_.add(input.readMessage(Tag.PARSER, extensionRegistry));
							break;
						}
						case 58: {
							Timestamps.Instance.Builder subBuilder = null;
							if (((this.bitField0_ & 2) == 2)) {
								subBuilder = this.timestamps_.toBuilder();
							}
							this.timestamps_ = input.readMessage(Timestamps.Instance.PARSER, extensionRegistry);
							if (subBuilder != null) {
								subBuilder.mergeFrom(this.timestamps_);
								this.timestamps_ = subBuilder.buildPartial();
							}
							this.bitField0_ |= 2;
							break;
						}
						case 66: {
							if ((mutable_bitField0_ & 128) != 128) {
								this.annotations_ = new ArrayList<Tag>();
								mutable_bitField0_ |= 128;
							}
							this.annotations_.add(input.readMessage(Tag.PARSER, extensionRegistry));
							break;
						}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (java.io.IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
			} finally {
				if (((mutable_bitField0_ & 2) == 2)) {
					this.longAttributes_ = Collections.unmodifiableList(this.longAttributes_);
				}
				if (((mutable_bitField0_ & 4) == 4)) {
					this.stringAttributes_ = Collections.unmodifiableList(this.stringAttributes_);
				}
				if (((mutable_bitField0_ & 8) == 8)) {
					this.doubleAttributes_ = Collections.unmodifiableList(this.doubleAttributes_);
				}
				if (((mutable_bitField0_ & 16) == 16)) {
					this.booleanAttributes_ = Collections.unmodifiableList(this.booleanAttributes_);
				}
				if (((mutable_bitField0_ & 32) == 32)) {
					this.labels_ = Collections.unmodifiableList(this.labels_);
				}
				if (((mutable_bitField0_ & 128) == 128)) {
					this.annotations_ = Collections.unmodifiableList(this.annotations_);
				}
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptor getDescriptor() {
			return GenericEntity.internal_static_common_GenericEntity_Instance_descriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return GenericEntity.internal_static_common_GenericEntity_Instance_fieldAccessorTable.ensureFieldAccessorsInitialized(
					Instance.class,
					Instance.Builder.class);
		}

		public static Parser<Instance> PARSER = new AbstractParser<Instance>() {
			public Instance parsePartialFrom(CodedInputStream input,
											 ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new Instance(input, extensionRegistry);
			}
		};

		@Override
		public Parser<Instance> getParserForType() {
			return PARSER;
		}

		private int bitField0_;
		public static final int REF_FIELD_NUMBER = 1;
		private ObjectReference ref_;

		public boolean hasRef() {
			return ((this.bitField0_ & 1) == 1);
		}

		public ObjectReference getRef() {
			return this.ref_;
		}

		public ObjectReferenceOrBuilder getRefOrBuilder() {
			return this.ref_;
		}

		public static final int LONGATTRIBUTES_FIELD_NUMBER = 2;
		private List<LongAttribute> longAttributes_;

		public List<LongAttribute> getLongAttributesList() {
			return this.longAttributes_;
		}

		public List<? extends LongAttributeOrBuilder> getLongAttributesOrBuilderList() {
			return this.longAttributes_;
		}

		public int getLongAttributesCount() {
			return this.longAttributes_.size();
		}

		public LongAttribute getLongAttributes(int index) {
			return this.longAttributes_.get(index);
		}

		public LongAttributeOrBuilder getLongAttributesOrBuilder(int index) {
			return this.longAttributes_.get(index);
		}

		public static final int STRINGATTRIBUTES_FIELD_NUMBER = 3;
		private List<StringAttribute> stringAttributes_;

		public List<StringAttribute> getStringAttributesList() {
			return this.stringAttributes_;
		}

		public List<? extends StringAttributeOrBuilder> getStringAttributesOrBuilderList() {
			return this.stringAttributes_;
		}

		public int getStringAttributesCount() {
			return this.stringAttributes_.size();
		}

		public StringAttribute getStringAttributes(int index) {
			return this.stringAttributes_.get(index);
		}

		public StringAttributeOrBuilder getStringAttributesOrBuilder(int index) {
			return this.stringAttributes_.get(index);
		}

		public static final int DOUBLEATTRIBUTES_FIELD_NUMBER = 4;
		private List<DoubleAttribute> doubleAttributes_;

		public List<DoubleAttribute> getDoubleAttributesList() {
			return this.doubleAttributes_;
		}

		public List<? extends DoubleAttributeOrBuilder> getDoubleAttributesOrBuilderList() {
			return this.doubleAttributes_;
		}

		public int getDoubleAttributesCount() {
			return this.doubleAttributes_.size();
		}

		public DoubleAttribute getDoubleAttributes(int index) {
			return this.doubleAttributes_.get(index);
		}

		public DoubleAttributeOrBuilder getDoubleAttributesOrBuilder(int index) {
			return this.doubleAttributes_.get(index);
		}

		public static final int BOOLEANATTRIBUTES_FIELD_NUMBER = 5;
		private List<BooleanAttribute> booleanAttributes_;

		public List<BooleanAttribute> getBooleanAttributesList() {
			return this.booleanAttributes_;
		}

		public List<? extends BooleanAttributeOrBuilder> getBooleanAttributesOrBuilderList() {
			return this.booleanAttributes_;
		}

		public int getBooleanAttributesCount() {
			return this.booleanAttributes_.size();
		}

		public BooleanAttribute getBooleanAttributes(int index) {
			return this.booleanAttributes_.get(index);
		}

		public BooleanAttributeOrBuilder getBooleanAttributesOrBuilder(int index) {
			return this.booleanAttributes_.get(index);
		}

		public static final int LABELS_FIELD_NUMBER = 6;
		private List<Tag> labels_;

		public List<Tag> getLabelsList() {
			return this.labels_;
		}

		public List<? extends TagOrBuilder> getLabelsOrBuilderList() {
			return this.labels_;
		}

		public int getLabelsCount() {
			return this.labels_.size();
		}

		public Tag getLabels(int index) {
			return this.labels_.get(index);
		}

		public TagOrBuilder getLabelsOrBuilder(int index) {
			return this.labels_.get(index);
		}

		public static final int TIMESTAMPS_FIELD_NUMBER = 7;
		private Timestamps.Instance timestamps_;

		public boolean hasTimestamps() {
			return ((this.bitField0_ & 2) == 2);
		}

		public Timestamps.Instance getTimestamps() {
			return this.timestamps_;
		}

		public Timestamps.InstanceOrBuilder getTimestampsOrBuilder() {
			return this.timestamps_;
		}

		public static final int ANNOTATIONS_FIELD_NUMBER = 8;
		private List<Tag> annotations_;

		public List<Tag> getAnnotationsList() {
			return this.annotations_;
		}

		public List<? extends TagOrBuilder> getAnnotationsOrBuilderList() {
			return this.annotations_;
		}

		public int getAnnotationsCount() {
			return this.annotations_.size();
		}

		public Tag getAnnotations(int index) {
			return this.annotations_.get(index);
		}

		public TagOrBuilder getAnnotationsOrBuilder(int index) {
			return this.annotations_.get(index);
		}

		private void initFields() {
			this.ref_ = ObjectReference.getDefaultInstance();
			this.longAttributes_ = Collections.emptyList();
			this.stringAttributes_ = Collections.emptyList();
			this.doubleAttributes_ = Collections.emptyList();
			this.booleanAttributes_ = Collections.emptyList();
			this.labels_ = Collections.emptyList();
			this.timestamps_ = Timestamps.Instance.getDefaultInstance();
			this.annotations_ = Collections.emptyList();
		}

		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != -1) {
				return isInitialized == 1;
			}
			if (hasRef() && !getRef().isInitialized()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			for (int i = 0; i < getLongAttributesCount(); i++) {
				if (!getLongAttributes(i).isInitialized()) {
					this.memoizedIsInitialized = 0;
					return false;
				}
			}
			for (int i = 0; i < getStringAttributesCount(); i++) {
				if (!getStringAttributes(i).isInitialized()) {
					this.memoizedIsInitialized = 0;
					return false;
				}
			}
			for (int i = 0; i < getDoubleAttributesCount(); i++) {
				if (!getDoubleAttributes(i).isInitialized()) {
					this.memoizedIsInitialized = 0;
					return false;
				}
			}
			for (int i = 0; i < getBooleanAttributesCount(); i++) {
				if (!getBooleanAttributes(i).isInitialized()) {
					this.memoizedIsInitialized = 0;
					return false;
				}
			}
			for (int i = 0; i < getLabelsCount(); i++) {
				if (!getLabels(i).isInitialized()) {
					this.memoizedIsInitialized = 0;
					return false;
				}
			}
			for (int i = 0; i < getAnnotationsCount(); i++) {
				if (!getAnnotations(i).isInitialized()) {
					this.memoizedIsInitialized = 0;
					return false;
				}
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException {
			getSerializedSize();
			if ((this.bitField0_ & 1) == 1) {
				output.writeMessage(1, this.ref_);
			}
			for (int i = 0; i < this.longAttributes_.size(); i++) {
				output.writeMessage(2, this.longAttributes_.get(i));
			}
			for (int i = 0; i < this.stringAttributes_.size(); i++) {
				output.writeMessage(3, this.stringAttributes_.get(i));
			}
			for (int i = 0; i < this.doubleAttributes_.size(); i++) {
				output.writeMessage(4, this.doubleAttributes_.get(i));
			}
			for (int i = 0; i < this.booleanAttributes_.size(); i++) {
				output.writeMessage(5, this.booleanAttributes_.get(i));
			}
			for (int i = 0; i < this.labels_.size(); i++) {
				output.writeMessage(6, this.labels_.get(i));
			}
			if ((this.bitField0_ & 2) == 2) {
				output.writeMessage(7, this.timestamps_);
			}
			for (int i = 0; i < this.annotations_.size(); i++) {
				output.writeMessage(8, this.annotations_.get(i));
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 1) == 1) {
				size += CodedOutputStream.computeMessageSize(1, this.ref_);
			}
			for (int i = 0; i < this.longAttributes_.size(); i++) {
				size += CodedOutputStream.computeMessageSize(2, this.longAttributes_.get(i));
			}
			for (int i = 0; i < this.stringAttributes_.size(); i++) {
				size += CodedOutputStream.computeMessageSize(3, this.stringAttributes_.get(i));
			}
			for (int i = 0; i < this.doubleAttributes_.size(); i++) {
				size += CodedOutputStream.computeMessageSize(4, this.doubleAttributes_.get(i));
			}
			for (int i = 0; i < this.booleanAttributes_.size(); i++) {
				size += CodedOutputStream.computeMessageSize(5, this.booleanAttributes_.get(i));
			}
			for (int i = 0; i < this.labels_.size(); i++) {
				size += CodedOutputStream.computeMessageSize(6, this.labels_.get(i));
			}
			if ((this.bitField0_ & 2) == 2) {
				size += CodedOutputStream.computeMessageSize(7, this.timestamps_);
			}
			for (int i = 0; i < this.annotations_.size(); i++) {
				size += CodedOutputStream.computeMessageSize(8, this.annotations_.get(i));
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		protected Object writeReplace() throws java.io.ObjectStreamException {
			return super.writeReplace();
		}

		private static final long serialVersionUID = 0L;

		static {
			defaultInstance = new Instance(true);
			defaultInstance.initFields();
		}

		public static Instance parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static Instance parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static Instance parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static Instance parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static Instance parseFrom(InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static Instance parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Instance parseDelimitedFrom(InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static Instance parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static Instance parseFrom(CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static Instance parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder(Instance prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static final class Builder extends GeneratedMessage.Builder<Builder> implements GenericEntity.InstanceOrBuilder {
			public static final Descriptor getDescriptor() {
				return GenericEntity.internal_static_common_GenericEntity_Instance_descriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return GenericEntity.internal_static_common_GenericEntity_Instance_fieldAccessorTable.ensureFieldAccessorsInitialized(
						Instance.class,
						Instance.Builder.class);
			}

			// Construct using GenericEntity.Instance.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (Instance.alwaysUseFieldBuilders) {
					getRefFieldBuilder();
					getLongAttributesFieldBuilder();
					getStringAttributesFieldBuilder();
					getDoubleAttributesFieldBuilder();
					getBooleanAttributesFieldBuilder();
					getLabelsFieldBuilder();
					getTimestampsFieldBuilder();
					getAnnotationsFieldBuilder();
				}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear() {
				super.clear();
				if (this.refBuilder_ == null) {
					this.ref_ = ObjectReference.getDefaultInstance();
				} else {
					this.refBuilder_.clear();
				}
				this.bitField0_ &= -2;
				if (this.longAttributesBuilder_ == null) {
					this.longAttributes_ = Collections.emptyList();
					this.bitField0_ &= -3;
				} else {
					this.longAttributesBuilder_.clear();
				}
				if (this.stringAttributesBuilder_ == null) {
					this.stringAttributes_ = Collections.emptyList();
					this.bitField0_ &= -5;
				} else {
					this.stringAttributesBuilder_.clear();
				}
				if (this.doubleAttributesBuilder_ == null) {
					this.doubleAttributes_ = Collections.emptyList();
					this.bitField0_ &= -9;
				} else {
					this.doubleAttributesBuilder_.clear();
				}
				if (this.booleanAttributesBuilder_ == null) {
					this.booleanAttributes_ = Collections.emptyList();
					this.bitField0_ &= -17;
				} else {
					this.booleanAttributesBuilder_.clear();
				}
				if (this.labelsBuilder_ == null) {
					this.labels_ = Collections.emptyList();
					this.bitField0_ &= -33;
				} else {
					this.labelsBuilder_.clear();
				}
				if (this.timestampsBuilder_ == null) {
					this.timestamps_ = Timestamps.Instance.getDefaultInstance();
				} else {
					this.timestampsBuilder_.clear();
				}
				this.bitField0_ &= -65;
				if (this.annotationsBuilder_ == null) {
					this.annotations_ = Collections.emptyList();
					this.bitField0_ &= -129;
				} else {
					this.annotationsBuilder_.clear();
				}
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptor getDescriptorForType() {
				return GenericEntity.internal_static_common_GenericEntity_Instance_descriptor;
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
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1) {
					to_bitField0_ |= 1;
				}
				if (this.refBuilder_ == null) {
					result.ref_ = this.ref_;
				} else {
					result.ref_ = this.refBuilder_.build();
				}
				if (this.longAttributesBuilder_ == null) {
					if ((this.bitField0_ & 2) == 2) {
						this.longAttributes_ = Collections.unmodifiableList(this.longAttributes_);
						this.bitField0_ &= -3;
					}
					result.longAttributes_ = this.longAttributes_;
				} else {
					result.longAttributes_ = this.longAttributesBuilder_.build();
				}
				if (this.stringAttributesBuilder_ == null) {
					if ((this.bitField0_ & 4) == 4) {
						this.stringAttributes_ = Collections.unmodifiableList(this.stringAttributes_);
						this.bitField0_ &= -5;
					}
					result.stringAttributes_ = this.stringAttributes_;
				} else {
					result.stringAttributes_ = this.stringAttributesBuilder_.build();
				}
				if (this.doubleAttributesBuilder_ == null) {
					if ((this.bitField0_ & 8) == 8) {
						this.doubleAttributes_ = Collections.unmodifiableList(this.doubleAttributes_);
						this.bitField0_ &= -9;
					}
					result.doubleAttributes_ = this.doubleAttributes_;
				} else {
					result.doubleAttributes_ = this.doubleAttributesBuilder_.build();
				}
				if (this.booleanAttributesBuilder_ == null) {
					if ((this.bitField0_ & 16) == 16) {
						this.booleanAttributes_ = Collections.unmodifiableList(this.booleanAttributes_);
						this.bitField0_ &= -17;
					}
					result.booleanAttributes_ = this.booleanAttributes_;
				} else {
					result.booleanAttributes_ = this.booleanAttributesBuilder_.build();
				}
				if (this.labelsBuilder_ == null) {
					if ((this.bitField0_ & 32) == 32) {
						this.labels_ = Collections.unmodifiableList(this.labels_);
						this.bitField0_ &= -33;
					}
					result.labels_ = this.labels_;
				} else {
					result.labels_ = this.labelsBuilder_.build();
				}
				if ((from_bitField0_ & 0x40) == 64) {
					to_bitField0_ |= 2;
				}
				if (this.timestampsBuilder_ == null) {
					result.timestamps_ = this.timestamps_;
				} else {
					result.timestamps_ = this.timestampsBuilder_.build();
				}
				if (this.annotationsBuilder_ == null) {
					if ((this.bitField0_ & 128) == 128) {
						this.annotations_ = Collections.unmodifiableList(this.annotations_);
						this.bitField0_ &= -129;
					}
					result.annotations_ = this.annotations_;
				} else {
					result.annotations_ = this.annotationsBuilder_.build();
				}
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if ((other instanceof Instance)) {
					return mergeFrom((Instance) other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(Instance other) {
				if (other == Instance.getDefaultInstance()) {
					return this;
				}
				if (other.hasRef()) {
					mergeRef(other.getRef());
				}
				if (this.longAttributesBuilder_ == null) {
					if (!other.longAttributes_.isEmpty()) {
						if (this.longAttributes_.isEmpty()) {
							this.longAttributes_ = other.longAttributes_;
							this.bitField0_ &= -3;
						} else {
							ensureLongAttributesIsMutable();
							this.longAttributes_.addAll(other.longAttributes_);
						}
						onChanged();
					}
				} else if (!other.longAttributes_.isEmpty()) {
					if (this.longAttributesBuilder_.isEmpty()) {
						this.longAttributesBuilder_.dispose();
						this.longAttributesBuilder_ = null;
						this.longAttributes_ = other.longAttributes_;
						this.bitField0_ &= -3;
						this.longAttributesBuilder_ = (Instance.alwaysUseFieldBuilders ? getLongAttributesFieldBuilder() : null);
					} else {
						this.longAttributesBuilder_.addAllMessages(other.longAttributes_);
					}
				}
				if (this.stringAttributesBuilder_ == null) {
					if (!other.stringAttributes_.isEmpty()) {
						if (this.stringAttributes_.isEmpty()) {
							this.stringAttributes_ = other.stringAttributes_;
							this.bitField0_ &= -5;
						} else {
							ensureStringAttributesIsMutable();
							this.stringAttributes_.addAll(other.stringAttributes_);
						}
						onChanged();
					}
				} else if (!other.stringAttributes_.isEmpty()) {
					if (this.stringAttributesBuilder_.isEmpty()) {
						this.stringAttributesBuilder_.dispose();
						this.stringAttributesBuilder_ = null;
						this.stringAttributes_ = other.stringAttributes_;
						this.bitField0_ &= -5;
						this.stringAttributesBuilder_ = (Instance.alwaysUseFieldBuilders ? getStringAttributesFieldBuilder() : null);
					} else {
						this.stringAttributesBuilder_.addAllMessages(other.stringAttributes_);
					}
				}
				if (this.doubleAttributesBuilder_ == null) {
					if (!other.doubleAttributes_.isEmpty()) {
						if (this.doubleAttributes_.isEmpty()) {
							this.doubleAttributes_ = other.doubleAttributes_;
							this.bitField0_ &= -9;
						} else {
							ensureDoubleAttributesIsMutable();
							this.doubleAttributes_.addAll(other.doubleAttributes_);
						}
						onChanged();
					}
				} else if (!other.doubleAttributes_.isEmpty()) {
					if (this.doubleAttributesBuilder_.isEmpty()) {
						this.doubleAttributesBuilder_.dispose();
						this.doubleAttributesBuilder_ = null;
						this.doubleAttributes_ = other.doubleAttributes_;
						this.bitField0_ &= -9;
						this.doubleAttributesBuilder_ = (Instance.alwaysUseFieldBuilders ? getDoubleAttributesFieldBuilder() : null);
					} else {
						this.doubleAttributesBuilder_.addAllMessages(other.doubleAttributes_);
					}
				}
				if (this.booleanAttributesBuilder_ == null) {
					if (!other.booleanAttributes_.isEmpty()) {
						if (this.booleanAttributes_.isEmpty()) {
							this.booleanAttributes_ = other.booleanAttributes_;
							this.bitField0_ &= -17;
						} else {
							ensureBooleanAttributesIsMutable();
							this.booleanAttributes_.addAll(other.booleanAttributes_);
						}
						onChanged();
					}
				} else if (!other.booleanAttributes_.isEmpty()) {
					if (this.booleanAttributesBuilder_.isEmpty()) {
						this.booleanAttributesBuilder_.dispose();
						this.booleanAttributesBuilder_ = null;
						this.booleanAttributes_ = other.booleanAttributes_;
						this.bitField0_ &= -17;
						this.booleanAttributesBuilder_ = (Instance.alwaysUseFieldBuilders ? getBooleanAttributesFieldBuilder() : null);
					} else {
						this.booleanAttributesBuilder_.addAllMessages(other.booleanAttributes_);
					}
				}
				if (this.labelsBuilder_ == null) {
					if (!other.labels_.isEmpty()) {
						if (this.labels_.isEmpty()) {
							this.labels_ = other.labels_;
							this.bitField0_ &= -33;
						} else {
							ensureLabelsIsMutable();
							this.labels_.addAll(other.labels_);
						}
						onChanged();
					}
				} else if (!other.labels_.isEmpty()) {
					if (this.labelsBuilder_.isEmpty()) {
						this.labelsBuilder_.dispose();
						this.labelsBuilder_ = null;
						this.labels_ = other.labels_;
						this.bitField0_ &= -33;
						this.labelsBuilder_ = (Instance.alwaysUseFieldBuilders ? getLabelsFieldBuilder() : null);
					} else {
						this.labelsBuilder_.addAllMessages(other.labels_);
					}
				}
				if (other.hasTimestamps()) {
					mergeTimestamps(other.getTimestamps());
				}
				if (this.annotationsBuilder_ == null) {
					if (!other.annotations_.isEmpty()) {
						if (this.annotations_.isEmpty()) {
							this.annotations_ = other.annotations_;
							this.bitField0_ &= -129;
						} else {
							ensureAnnotationsIsMutable();
							this.annotations_.addAll(other.annotations_);
						}
						onChanged();
					}
				} else if (!other.annotations_.isEmpty()) {
					if (this.annotationsBuilder_.isEmpty()) {
						this.annotationsBuilder_.dispose();
						this.annotationsBuilder_ = null;
						this.annotations_ = other.annotations_;
						this.bitField0_ &= -129;
						this.annotationsBuilder_ = (Instance.alwaysUseFieldBuilders ? getAnnotationsFieldBuilder() : null);
					} else {
						this.annotationsBuilder_.addAllMessages(other.annotations_);
					}
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				if (hasRef() && !getRef().isInitialized()) {
					return false;
				}
				for (int i = 0; i < getLongAttributesCount(); i++) {
					if (!getLongAttributes(i).isInitialized()) {
						return false;
					}
				}
				for (int i = 0; i < getStringAttributesCount(); i++) {
					if (!getStringAttributes(i).isInitialized()) {
						return false;
					}
				}
				for (int i = 0; i < getDoubleAttributesCount(); i++) {
					if (!getDoubleAttributes(i).isInitialized()) {
						return false;
					}
				}
				for (int i = 0; i < getBooleanAttributesCount(); i++) {
					if (!getBooleanAttributes(i).isInitialized()) {
						return false;
					}
				}
				for (int i = 0; i < getLabelsCount(); i++) {
					if (!getLabels(i).isInitialized()) {
						return false;
					}
				}
				for (int i = 0; i < getAnnotationsCount(); i++) {
					if (!getAnnotations(i).isInitialized()) {
						return false;
					}
				}
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				Instance parsedMessage = null;
				try {
					parsedMessage = Instance.PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (Instance) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;
			private ObjectReference ref_ = ObjectReference.getDefaultInstance();
			private SingleFieldBuilder<ObjectReference, ObjectReference.Builder, ObjectReferenceOrBuilder> refBuilder_;

			public boolean hasRef() {
				return ((this.bitField0_ & 1) == 1);
			}

			public ObjectReference getRef() {
				if (this.refBuilder_ == null) {
					return this.ref_;
				}
				return this.refBuilder_.getMessage();
			}

			public Builder setRef(ObjectReference value) {
				if (this.refBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					this.ref_ = value;
					onChanged();
				} else {
					this.refBuilder_.setMessage(value);
				}
				this.bitField0_ |= 1;
				return this;
			}

			public Builder setRef(ObjectReference.Builder builderForValue) {
				if (this.refBuilder_ == null) {
					this.ref_ = builderForValue.build();
					onChanged();
				} else {
					this.refBuilder_.setMessage(builderForValue.build());
				}
				this.bitField0_ |= 1;
				return this;
			}

			public Builder mergeRef(ObjectReference value) {
				if (this.refBuilder_ == null) {
					if (((this.bitField0_ & 1) == 1) && (this.ref_ != ObjectReference.getDefaultInstance())) {
						this.ref_ = ObjectReference.newBuilder(this.ref_).mergeFrom(value).buildPartial();
					} else {
						this.ref_ = value;
					}
					onChanged();
				} else {
					this.refBuilder_.mergeFrom(value);
				}
				this.bitField0_ |= 1;
				return this;
			}

			public Builder clearRef() {
				if (this.refBuilder_ == null) {
					this.ref_ = ObjectReference.getDefaultInstance();
					onChanged();
				} else {
					this.refBuilder_.clear();
				}
				this.bitField0_ &= -2;
				return this;
			}

			public ObjectReference.Builder getRefBuilder() {
				this.bitField0_ |= 1;
				onChanged();
				return getRefFieldBuilder().getBuilder();
			}

			public ObjectReferenceOrBuilder getRefOrBuilder() {
				if (this.refBuilder_ != null) {
					return this.refBuilder_.getMessageOrBuilder();
				}
				return this.ref_;
			}

			private SingleFieldBuilder<ObjectReference, ObjectReference.Builder, ObjectReferenceOrBuilder> getRefFieldBuilder() {
				if (this.refBuilder_ == null) {
					this.refBuilder_ = new SingleFieldBuilder(this.ref_, getParentForChildren(), isClean());

					this.ref_ = null;
				}
				return this.refBuilder_;
			}

			private List<LongAttribute> longAttributes_ = Collections.emptyList();
			private RepeatedFieldBuilder<LongAttribute, LongAttribute.Builder, LongAttributeOrBuilder> longAttributesBuilder_;

			private void ensureLongAttributesIsMutable() {
				if ((this.bitField0_ & 0x2) != 2) {
					this.longAttributes_ = new ArrayList(this.longAttributes_);
					this.bitField0_ |= 2;
				}
			}

			public List<LongAttribute> getLongAttributesList() {
				if (this.longAttributesBuilder_ == null) {
					return Collections.unmodifiableList(this.longAttributes_);
				}
				return this.longAttributesBuilder_.getMessageList();
			}

			public int getLongAttributesCount() {
				if (this.longAttributesBuilder_ == null) {
					return this.longAttributes_.size();
				}
				return this.longAttributesBuilder_.getCount();
			}

			public LongAttribute getLongAttributes(int index) {
				if (this.longAttributesBuilder_ == null) {
					return this.longAttributes_.get(index);
				}
				return this.longAttributesBuilder_.getMessage(index);
			}

			public Builder setLongAttributes(int index, LongAttribute value) {
				if (this.longAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureLongAttributesIsMutable();
					this.longAttributes_.set(index, value);
					onChanged();
				} else {
					this.longAttributesBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setLongAttributes(int index, LongAttribute.Builder builderForValue) {
				if (this.longAttributesBuilder_ == null) {
					ensureLongAttributesIsMutable();
					this.longAttributes_.set(index, builderForValue.build());
					onChanged();
				} else {
					this.longAttributesBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addLongAttributes(LongAttribute value) {
				if (this.longAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureLongAttributesIsMutable();
					this.longAttributes_.add(value);
					onChanged();
				} else {
					this.longAttributesBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addLongAttributes(int index, LongAttribute value) {
				if (this.longAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureLongAttributesIsMutable();
					this.longAttributes_.add(index, value);
					onChanged();
				} else {
					this.longAttributesBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addLongAttributes(LongAttribute.Builder builderForValue) {
				if (this.longAttributesBuilder_ == null) {
					ensureLongAttributesIsMutable();
					this.longAttributes_.add(builderForValue.build());
					onChanged();
				} else {
					this.longAttributesBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addLongAttributes(int index, LongAttribute.Builder builderForValue) {
				if (this.longAttributesBuilder_ == null) {
					ensureLongAttributesIsMutable();
					this.longAttributes_.add(index, builderForValue.build());
					onChanged();
				} else {
					this.longAttributesBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllLongAttributes(Iterable<? extends LongAttribute> values) {
				if (this.longAttributesBuilder_ == null) {
					ensureLongAttributesIsMutable();
					GeneratedMessage.Builder.addAll(values, this.longAttributes_);
					onChanged();
				} else {
					this.longAttributesBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearLongAttributes() {
				if (this.longAttributesBuilder_ == null) {
					this.longAttributes_ = Collections.emptyList();
					this.bitField0_ &= -3;
					onChanged();
				} else {
					this.longAttributesBuilder_.clear();
				}
				return this;
			}

			public Builder removeLongAttributes(int index) {
				if (this.longAttributesBuilder_ == null) {
					ensureLongAttributesIsMutable();
					this.longAttributes_.remove(index);
					onChanged();
				} else {
					this.longAttributesBuilder_.remove(index);
				}
				return this;
			}

			public LongAttribute.Builder getLongAttributesBuilder(int index) {
				return getLongAttributesFieldBuilder().getBuilder(index);
			}

			public LongAttributeOrBuilder getLongAttributesOrBuilder(int index) {
				if (this.longAttributesBuilder_ == null) {
					return (LongAttributeOrBuilder) this.longAttributes_.get(index);
				}
				return this.longAttributesBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends LongAttributeOrBuilder> getLongAttributesOrBuilderList() {
				if (this.longAttributesBuilder_ != null) {
					return this.longAttributesBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(this.longAttributes_);
			}

			public LongAttribute.Builder addLongAttributesBuilder() {
				return getLongAttributesFieldBuilder().addBuilder(GenericEntity.LongAttribute.getDefaultInstance());
			}

			public LongAttribute.Builder addLongAttributesBuilder(int index) {
				return getLongAttributesFieldBuilder().addBuilder(index, GenericEntity.LongAttribute.getDefaultInstance());
			}

			public List<LongAttribute.Builder> getLongAttributesBuilderList() {
				return getLongAttributesFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilder<LongAttribute, LongAttribute.Builder, LongAttributeOrBuilder> getLongAttributesFieldBuilder() {
				if (this.longAttributesBuilder_ == null) {
					this.longAttributesBuilder_ = new RepeatedFieldBuilder(this.longAttributes_, (this.bitField0_ & 0x2) == 2,
							getParentForChildren(), isClean());

					this.longAttributes_ = null;
				}
				return this.longAttributesBuilder_;
			}

			private List<StringAttribute> stringAttributes_ = Collections.emptyList();
			private RepeatedFieldBuilder<StringAttribute, StringAttribute.Builder, StringAttributeOrBuilder> stringAttributesBuilder_;

			private void ensureStringAttributesIsMutable() {
				if ((this.bitField0_ & 0x4) != 4) {
					this.stringAttributes_ = new ArrayList(this.stringAttributes_);
					this.bitField0_ |= 4;
				}
			}

			public List<StringAttribute> getStringAttributesList() {
				if (this.stringAttributesBuilder_ == null) {
					return Collections.unmodifiableList(this.stringAttributes_);
				}
				return this.stringAttributesBuilder_.getMessageList();
			}

			public int getStringAttributesCount() {
				if (this.stringAttributesBuilder_ == null) {
					return this.stringAttributes_.size();
				}
				return this.stringAttributesBuilder_.getCount();
			}

			public StringAttribute getStringAttributes(int index) {
				if (this.stringAttributesBuilder_ == null) {
					return this.stringAttributes_.get(index);
				}
				return this.stringAttributesBuilder_.getMessage(index);
			}

			public Builder setStringAttributes(int index, StringAttribute value) {
				if (this.stringAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureStringAttributesIsMutable();
					this.stringAttributes_.set(index, value);
					onChanged();
				} else {
					this.stringAttributesBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setStringAttributes(int index, StringAttribute.Builder builderForValue) {
				if (this.stringAttributesBuilder_ == null) {
					ensureStringAttributesIsMutable();
					this.stringAttributes_.set(index, builderForValue.build());
					onChanged();
				} else {
					this.stringAttributesBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addStringAttributes(StringAttribute value) {
				if (this.stringAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureStringAttributesIsMutable();
					this.stringAttributes_.add(value);
					onChanged();
				} else {
					this.stringAttributesBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addStringAttributes(int index, StringAttribute value) {
				if (this.stringAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureStringAttributesIsMutable();
					this.stringAttributes_.add(index, value);
					onChanged();
				} else {
					this.stringAttributesBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addStringAttributes(StringAttribute.Builder builderForValue) {
				if (this.stringAttributesBuilder_ == null) {
					ensureStringAttributesIsMutable();
					this.stringAttributes_.add(builderForValue.build());
					onChanged();
				} else {
					this.stringAttributesBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addStringAttributes(int index, StringAttribute.Builder builderForValue) {
				if (this.stringAttributesBuilder_ == null) {
					ensureStringAttributesIsMutable();
					this.stringAttributes_.add(index, builderForValue.build());
					onChanged();
				} else {
					this.stringAttributesBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllStringAttributes(Iterable<? extends StringAttribute> values) {
				if (this.stringAttributesBuilder_ == null) {
					ensureStringAttributesIsMutable();
					GeneratedMessage.Builder.addAll(values, this.stringAttributes_);
					onChanged();
				} else {
					this.stringAttributesBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearStringAttributes() {
				if (this.stringAttributesBuilder_ == null) {
					this.stringAttributes_ = Collections.emptyList();
					this.bitField0_ &= -5;
					onChanged();
				} else {
					this.stringAttributesBuilder_.clear();
				}
				return this;
			}

			public Builder removeStringAttributes(int index) {
				if (this.stringAttributesBuilder_ == null) {
					ensureStringAttributesIsMutable();
					this.stringAttributes_.remove(index);
					onChanged();
				} else {
					this.stringAttributesBuilder_.remove(index);
				}
				return this;
			}

			public StringAttribute.Builder getStringAttributesBuilder(int index) {
				return getStringAttributesFieldBuilder().getBuilder(index);
			}

			public StringAttributeOrBuilder getStringAttributesOrBuilder(int index) {
				if (this.stringAttributesBuilder_ == null) {
					return (StringAttributeOrBuilder) this.stringAttributes_.get(index);
				}
				return this.stringAttributesBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends StringAttributeOrBuilder> getStringAttributesOrBuilderList() {
				if (this.stringAttributesBuilder_ != null) {
					return this.stringAttributesBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(this.stringAttributes_);
			}

			public StringAttribute.Builder addStringAttributesBuilder() {
				return getStringAttributesFieldBuilder().addBuilder(GenericEntity.StringAttribute.getDefaultInstance());
			}

			public StringAttribute.Builder addStringAttributesBuilder(int index) {
				return getStringAttributesFieldBuilder().addBuilder(index, GenericEntity.StringAttribute.getDefaultInstance());
			}

			public List<StringAttribute.Builder> getStringAttributesBuilderList() {
				return getStringAttributesFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilder<StringAttribute, StringAttribute.Builder, StringAttributeOrBuilder> getStringAttributesFieldBuilder() {
				if (this.stringAttributesBuilder_ == null) {
					this.stringAttributesBuilder_ = new RepeatedFieldBuilder(this.stringAttributes_, (this.bitField0_ & 0x4) == 4,
							getParentForChildren(), isClean());

					this.stringAttributes_ = null;
				}
				return this.stringAttributesBuilder_;
			}

			private List<DoubleAttribute> doubleAttributes_ = Collections.emptyList();
			private RepeatedFieldBuilder<DoubleAttribute, DoubleAttribute.Builder, DoubleAttributeOrBuilder> doubleAttributesBuilder_;

			private void ensureDoubleAttributesIsMutable() {
				if ((this.bitField0_ & 0x8) != 8) {
					this.doubleAttributes_ = new ArrayList(this.doubleAttributes_);
					this.bitField0_ |= 8;
				}
			}

			public List<DoubleAttribute> getDoubleAttributesList() {
				if (this.doubleAttributesBuilder_ == null) {
					return Collections.unmodifiableList(this.doubleAttributes_);
				}
				return this.doubleAttributesBuilder_.getMessageList();
			}

			public int getDoubleAttributesCount() {
				if (this.doubleAttributesBuilder_ == null) {
					return this.doubleAttributes_.size();
				}
				return this.doubleAttributesBuilder_.getCount();
			}

			public DoubleAttribute getDoubleAttributes(int index) {
				if (this.doubleAttributesBuilder_ == null) {
					return this.doubleAttributes_.get(index);
				}
				return this.doubleAttributesBuilder_.getMessage(index);
			}

			public Builder setDoubleAttributes(int index, DoubleAttribute value) {
				if (this.doubleAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureDoubleAttributesIsMutable();
					this.doubleAttributes_.set(index, value);
					onChanged();
				} else {
					this.doubleAttributesBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setDoubleAttributes(int index, DoubleAttribute.Builder builderForValue) {
				if (this.doubleAttributesBuilder_ == null) {
					ensureDoubleAttributesIsMutable();
					this.doubleAttributes_.set(index, builderForValue.build());
					onChanged();
				} else {
					this.doubleAttributesBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addDoubleAttributes(DoubleAttribute value) {
				if (this.doubleAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureDoubleAttributesIsMutable();
					this.doubleAttributes_.add(value);
					onChanged();
				} else {
					this.doubleAttributesBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addDoubleAttributes(int index, DoubleAttribute value) {
				if (this.doubleAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureDoubleAttributesIsMutable();
					this.doubleAttributes_.add(index, value);
					onChanged();
				} else {
					this.doubleAttributesBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addDoubleAttributes(DoubleAttribute.Builder builderForValue) {
				if (this.doubleAttributesBuilder_ == null) {
					ensureDoubleAttributesIsMutable();
					this.doubleAttributes_.add(builderForValue.build());
					onChanged();
				} else {
					this.doubleAttributesBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addDoubleAttributes(int index, DoubleAttribute.Builder builderForValue) {
				if (this.doubleAttributesBuilder_ == null) {
					ensureDoubleAttributesIsMutable();
					this.doubleAttributes_.add(index, builderForValue.build());
					onChanged();
				} else {
					this.doubleAttributesBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllDoubleAttributes(Iterable<? extends DoubleAttribute> values) {
				if (this.doubleAttributesBuilder_ == null) {
					ensureDoubleAttributesIsMutable();
					GeneratedMessage.Builder.addAll(values, this.doubleAttributes_);
					onChanged();
				} else {
					this.doubleAttributesBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearDoubleAttributes() {
				if (this.doubleAttributesBuilder_ == null) {
					this.doubleAttributes_ = Collections.emptyList();
					this.bitField0_ &= -9;
					onChanged();
				} else {
					this.doubleAttributesBuilder_.clear();
				}
				return this;
			}

			public Builder removeDoubleAttributes(int index) {
				if (this.doubleAttributesBuilder_ == null) {
					ensureDoubleAttributesIsMutable();
					this.doubleAttributes_.remove(index);
					onChanged();
				} else {
					this.doubleAttributesBuilder_.remove(index);
				}
				return this;
			}

			public DoubleAttribute.Builder getDoubleAttributesBuilder(int index) {
				return getDoubleAttributesFieldBuilder().getBuilder(index);
			}

			public DoubleAttributeOrBuilder getDoubleAttributesOrBuilder(int index) {
				if (this.doubleAttributesBuilder_ == null) {
					return (DoubleAttributeOrBuilder) this.doubleAttributes_.get(index);
				}
				return this.doubleAttributesBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends DoubleAttributeOrBuilder> getDoubleAttributesOrBuilderList() {
				if (this.doubleAttributesBuilder_ != null) {
					return this.doubleAttributesBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(this.doubleAttributes_);
			}

			public DoubleAttribute.Builder addDoubleAttributesBuilder() {
				return getDoubleAttributesFieldBuilder().addBuilder(GenericEntity.DoubleAttribute.getDefaultInstance());
			}

			public DoubleAttribute.Builder addDoubleAttributesBuilder(int index) {
				return getDoubleAttributesFieldBuilder().addBuilder(index, GenericEntity.DoubleAttribute.getDefaultInstance());
			}

			public List<DoubleAttribute.Builder> getDoubleAttributesBuilderList() {
				return getDoubleAttributesFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilder<DoubleAttribute, DoubleAttribute.Builder, DoubleAttributeOrBuilder> getDoubleAttributesFieldBuilder() {
				if (this.doubleAttributesBuilder_ == null) {
					this.doubleAttributesBuilder_ = new RepeatedFieldBuilder(this.doubleAttributes_, (this.bitField0_ & 0x8) == 8,
							getParentForChildren(), isClean());

					this.doubleAttributes_ = null;
				}
				return this.doubleAttributesBuilder_;
			}

			private List<BooleanAttribute> booleanAttributes_ = Collections.emptyList();
			private RepeatedFieldBuilder<BooleanAttribute, BooleanAttribute.Builder, BooleanAttributeOrBuilder> booleanAttributesBuilder_;

			private void ensureBooleanAttributesIsMutable() {
				if ((this.bitField0_ & 0x10) != 16) {
					this.booleanAttributes_ = new ArrayList(this.booleanAttributes_);
					this.bitField0_ |= 16;
				}
			}

			public List<BooleanAttribute> getBooleanAttributesList() {
				if (this.booleanAttributesBuilder_ == null) {
					return Collections.unmodifiableList(this.booleanAttributes_);
				}
				return this.booleanAttributesBuilder_.getMessageList();
			}

			public int getBooleanAttributesCount() {
				if (this.booleanAttributesBuilder_ == null) {
					return this.booleanAttributes_.size();
				}
				return this.booleanAttributesBuilder_.getCount();
			}

			public BooleanAttribute getBooleanAttributes(int index) {
				if (this.booleanAttributesBuilder_ == null) {
					return this.booleanAttributes_.get(index);
				}
				return this.booleanAttributesBuilder_.getMessage(index);
			}

			public Builder setBooleanAttributes(int index, BooleanAttribute value) {
				if (this.booleanAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureBooleanAttributesIsMutable();
					this.booleanAttributes_.set(index, value);
					onChanged();
				} else {
					this.booleanAttributesBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setBooleanAttributes(int index, BooleanAttribute.Builder builderForValue) {
				if (this.booleanAttributesBuilder_ == null) {
					ensureBooleanAttributesIsMutable();
					this.booleanAttributes_.set(index, builderForValue.build());
					onChanged();
				} else {
					this.booleanAttributesBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addBooleanAttributes(BooleanAttribute value) {
				if (this.booleanAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureBooleanAttributesIsMutable();
					this.booleanAttributes_.add(value);
					onChanged();
				} else {
					this.booleanAttributesBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addBooleanAttributes(int index, BooleanAttribute value) {
				if (this.booleanAttributesBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureBooleanAttributesIsMutable();
					this.booleanAttributes_.add(index, value);
					onChanged();
				} else {
					this.booleanAttributesBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addBooleanAttributes(BooleanAttribute.Builder builderForValue) {
				if (this.booleanAttributesBuilder_ == null) {
					ensureBooleanAttributesIsMutable();
					this.booleanAttributes_.add(builderForValue.build());
					onChanged();
				} else {
					this.booleanAttributesBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addBooleanAttributes(int index, BooleanAttribute.Builder builderForValue) {
				if (this.booleanAttributesBuilder_ == null) {
					ensureBooleanAttributesIsMutable();
					this.booleanAttributes_.add(index, builderForValue.build());
					onChanged();
				} else {
					this.booleanAttributesBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllBooleanAttributes(Iterable<? extends BooleanAttribute> values) {
				if (this.booleanAttributesBuilder_ == null) {
					ensureBooleanAttributesIsMutable();
					GeneratedMessage.Builder.addAll(values, this.booleanAttributes_);
					onChanged();
				} else {
					this.booleanAttributesBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearBooleanAttributes() {
				if (this.booleanAttributesBuilder_ == null) {
					this.booleanAttributes_ = Collections.emptyList();
					this.bitField0_ &= -17;
					onChanged();
				} else {
					this.booleanAttributesBuilder_.clear();
				}
				return this;
			}

			public Builder removeBooleanAttributes(int index) {
				if (this.booleanAttributesBuilder_ == null) {
					ensureBooleanAttributesIsMutable();
					this.booleanAttributes_.remove(index);
					onChanged();
				} else {
					this.booleanAttributesBuilder_.remove(index);
				}
				return this;
			}

			public BooleanAttribute.Builder getBooleanAttributesBuilder(int index) {
				return getBooleanAttributesFieldBuilder().getBuilder(index);
			}

			public BooleanAttributeOrBuilder getBooleanAttributesOrBuilder(int index) {
				if (this.booleanAttributesBuilder_ == null) {
					return (BooleanAttributeOrBuilder) this.booleanAttributes_.get(index);
				}
				return this.booleanAttributesBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends BooleanAttributeOrBuilder> getBooleanAttributesOrBuilderList() {
				if (this.booleanAttributesBuilder_ != null) {
					return this.booleanAttributesBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(this.booleanAttributes_);
			}

			public BooleanAttribute.Builder addBooleanAttributesBuilder() {
				return getBooleanAttributesFieldBuilder().addBuilder(GenericEntity.BooleanAttribute.getDefaultInstance());
			}

			public BooleanAttribute.Builder addBooleanAttributesBuilder(int index) {
				return getBooleanAttributesFieldBuilder().addBuilder(index, GenericEntity.BooleanAttribute.getDefaultInstance());
			}

			public List<BooleanAttribute.Builder> getBooleanAttributesBuilderList() {
				return getBooleanAttributesFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilder<BooleanAttribute, BooleanAttribute.Builder, BooleanAttributeOrBuilder> getBooleanAttributesFieldBuilder() {
				if (this.booleanAttributesBuilder_ == null) {
					this.booleanAttributesBuilder_ = new RepeatedFieldBuilder(this.booleanAttributes_, (this.bitField0_ & 0x10) == 16,
							getParentForChildren(), isClean());

					this.booleanAttributes_ = null;
				}
				return this.booleanAttributesBuilder_;
			}

			private List<Tag> labels_ = Collections.emptyList();
			private RepeatedFieldBuilder<Tag, Tag.Builder, TagOrBuilder> labelsBuilder_;

			private void ensureLabelsIsMutable() {
				if ((this.bitField0_ & 0x20) != 32) {
					this.labels_ = new ArrayList(this.labels_);
					this.bitField0_ |= 32;
				}
			}

			public List<Tag> getLabelsList() {
				if (this.labelsBuilder_ == null) {
					return Collections.unmodifiableList(this.labels_);
				}
				return this.labelsBuilder_.getMessageList();
			}

			public int getLabelsCount() {
				if (this.labelsBuilder_ == null) {
					return this.labels_.size();
				}
				return this.labelsBuilder_.getCount();
			}

			public Tag getLabels(int index) {
				if (this.labelsBuilder_ == null) {
					return this.labels_.get(index);
				}
				return this.labelsBuilder_.getMessage(index);
			}

			public Builder setLabels(int index, Tag value) {
				if (this.labelsBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureLabelsIsMutable();
					this.labels_.set(index, value);
					onChanged();
				} else {
					this.labelsBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setLabels(int index, Tag.Builder builderForValue) {
				if (this.labelsBuilder_ == null) {
					ensureLabelsIsMutable();
					this.labels_.set(index, builderForValue.build());
					onChanged();
				} else {
					this.labelsBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addLabels(Tag value) {
				if (this.labelsBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureLabelsIsMutable();
					this.labels_.add(value);
					onChanged();
				} else {
					this.labelsBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addLabels(int index, Tag value) {
				if (this.labelsBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureLabelsIsMutable();
					this.labels_.add(index, value);
					onChanged();
				} else {
					this.labelsBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addLabels(Tag.Builder builderForValue) {
				if (this.labelsBuilder_ == null) {
					ensureLabelsIsMutable();
					this.labels_.add(builderForValue.build());
					onChanged();
				} else {
					this.labelsBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addLabels(int index, Tag.Builder builderForValue) {
				if (this.labelsBuilder_ == null) {
					ensureLabelsIsMutable();
					this.labels_.add(index, builderForValue.build());
					onChanged();
				} else {
					this.labelsBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllLabels(Iterable<? extends Tag> values) {
				if (this.labelsBuilder_ == null) {
					ensureLabelsIsMutable();
					GeneratedMessage.Builder.addAll(values, this.labels_);
					onChanged();
				} else {
					this.labelsBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearLabels() {
				if (this.labelsBuilder_ == null) {
					this.labels_ = Collections.emptyList();
					this.bitField0_ &= -33;
					onChanged();
				} else {
					this.labelsBuilder_.clear();
				}
				return this;
			}

			public Builder removeLabels(int index) {
				if (this.labelsBuilder_ == null) {
					ensureLabelsIsMutable();
					this.labels_.remove(index);
					onChanged();
				} else {
					this.labelsBuilder_.remove(index);
				}
				return this;
			}

			public Tag.Builder getLabelsBuilder(int index) {
				return getLabelsFieldBuilder().getBuilder(index);
			}

			public TagOrBuilder getLabelsOrBuilder(int index) {
				if (this.labelsBuilder_ == null) {
					return (TagOrBuilder) this.labels_.get(index);
				}
				return this.labelsBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends TagOrBuilder> getLabelsOrBuilderList() {
				if (this.labelsBuilder_ != null) {
					return this.labelsBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(this.labels_);
			}

			public Tag.Builder addLabelsBuilder() {
				return getLabelsFieldBuilder().addBuilder(Tag.getDefaultInstance());
			}

			public Tag.Builder addLabelsBuilder(int index) {
				return getLabelsFieldBuilder().addBuilder(index, Tag.getDefaultInstance());
			}

			public List<Tag.Builder> getLabelsBuilderList() {
				return getLabelsFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilder<Tag, Tag.Builder, TagOrBuilder> getLabelsFieldBuilder() {
				if (this.labelsBuilder_ == null) {
					this.labelsBuilder_ = new RepeatedFieldBuilder(this.labels_, (this.bitField0_ & 0x20) == 32,
							getParentForChildren(), isClean());

					this.labels_ = null;
				}
				return this.labelsBuilder_;
			}

			private Timestamps.Instance timestamps_ = Timestamps.Instance.getDefaultInstance();
			private SingleFieldBuilder<Timestamps.Instance, Timestamps.Instance.Builder, Timestamps.InstanceOrBuilder> timestampsBuilder_;

			public boolean hasTimestamps() {
				return ((this.bitField0_ & 0x40) == 64);
			}

			public Timestamps.Instance getTimestamps() {
				if (this.timestampsBuilder_ == null) {
					return this.timestamps_;
				}
				return this.timestampsBuilder_.getMessage();
			}

			public Builder setTimestamps(Timestamps.Instance value) {
				if (this.timestampsBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					this.timestamps_ = value;
					onChanged();
				} else {
					this.timestampsBuilder_.setMessage(value);
				}
				this.bitField0_ |= 64;
				return this;
			}

			public Builder setTimestamps(Timestamps.Instance.Builder builderForValue) {
				if (this.timestampsBuilder_ == null) {
					this.timestamps_ = builderForValue.build();
					onChanged();
				} else {
					this.timestampsBuilder_.setMessage(builderForValue.build());
				}
				this.bitField0_ |= 64;
				return this;
			}

			public Builder mergeTimestamps(Timestamps.Instance value) {
				if (this.timestampsBuilder_ == null) {
					if (((this.bitField0_ & 0x40) == 64) && (this.timestamps_ != Timestamps.Instance.getDefaultInstance())) {
						this.timestamps_ = Timestamps.Instance.newBuilder(this.timestamps_).mergeFrom(value).buildPartial();
					} else {
						this.timestamps_ = value;
					}
					onChanged();
				} else {
					this.timestampsBuilder_.mergeFrom(value);
				}
				this.bitField0_ |= 64;
				return this;
			}

			public Builder clearTimestamps() {
				if (this.timestampsBuilder_ == null) {
					this.timestamps_ = Timestamps.Instance.getDefaultInstance();
					onChanged();
				} else {
					this.timestampsBuilder_.clear();
				}
				this.bitField0_ &= -65;
				return this;
			}

			public Timestamps.Instance.Builder getTimestampsBuilder() {
				this.bitField0_ |= 64;
				onChanged();
				return getTimestampsFieldBuilder().getBuilder();
			}

			public Timestamps.InstanceOrBuilder getTimestampsOrBuilder() {
				if (this.timestampsBuilder_ != null) {
					return this.timestampsBuilder_.getMessageOrBuilder();
				}
				return this.timestamps_;
			}

			private SingleFieldBuilder<Timestamps.Instance, Timestamps.Instance.Builder, Timestamps.InstanceOrBuilder> getTimestampsFieldBuilder() {
				if (this.timestampsBuilder_ == null) {
					this.timestampsBuilder_ = new SingleFieldBuilder(this.timestamps_, getParentForChildren(), isClean());

					this.timestamps_ = null;
				}
				return this.timestampsBuilder_;
			}

			private List<Tag> annotations_ = Collections.emptyList();
			private RepeatedFieldBuilder<Tag, Tag.Builder, TagOrBuilder> annotationsBuilder_;

			private void ensureAnnotationsIsMutable() {
				if ((this.bitField0_ & 0x80) != 128) {
					this.annotations_ = new ArrayList(this.annotations_);
					this.bitField0_ |= 128;
				}
			}

			public List<Tag> getAnnotationsList() {
				if (this.annotationsBuilder_ == null) {
					return Collections.unmodifiableList(this.annotations_);
				}
				return this.annotationsBuilder_.getMessageList();
			}

			public int getAnnotationsCount() {
				if (this.annotationsBuilder_ == null) {
					return this.annotations_.size();
				}
				return this.annotationsBuilder_.getCount();
			}

			public Tag getAnnotations(int index) {
				if (this.annotationsBuilder_ == null) {
					return this.annotations_.get(index);
				}
				return this.annotationsBuilder_.getMessage(index);
			}

			public Builder setAnnotations(int index, Tag value) {
				if (this.annotationsBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureAnnotationsIsMutable();
					this.annotations_.set(index, value);
					onChanged();
				} else {
					this.annotationsBuilder_.setMessage(index, value);
				}
				return this;
			}

			public Builder setAnnotations(int index, Tag.Builder builderForValue) {
				if (this.annotationsBuilder_ == null) {
					ensureAnnotationsIsMutable();
					this.annotations_.set(index, builderForValue.build());
					onChanged();
				} else {
					this.annotationsBuilder_.setMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAnnotations(Tag value) {
				if (this.annotationsBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureAnnotationsIsMutable();
					this.annotations_.add(value);
					onChanged();
				} else {
					this.annotationsBuilder_.addMessage(value);
				}
				return this;
			}

			public Builder addAnnotations(int index, Tag value) {
				if (this.annotationsBuilder_ == null) {
					if (value == null) {
						throw new NullPointerException();
					}
					ensureAnnotationsIsMutable();
					this.annotations_.add(index, value);
					onChanged();
				} else {
					this.annotationsBuilder_.addMessage(index, value);
				}
				return this;
			}

			public Builder addAnnotations(Tag.Builder builderForValue) {
				if (this.annotationsBuilder_ == null) {
					ensureAnnotationsIsMutable();
					this.annotations_.add(builderForValue.build());
					onChanged();
				} else {
					this.annotationsBuilder_.addMessage(builderForValue.build());
				}
				return this;
			}

			public Builder addAnnotations(int index, Tag.Builder builderForValue) {
				if (this.annotationsBuilder_ == null) {
					ensureAnnotationsIsMutable();
					this.annotations_.add(index, builderForValue.build());
					onChanged();
				} else {
					this.annotationsBuilder_.addMessage(index, builderForValue.build());
				}
				return this;
			}

			public Builder addAllAnnotations(Iterable<? extends Tag> values) {
				if (this.annotationsBuilder_ == null) {
					ensureAnnotationsIsMutable();
					GeneratedMessage.Builder.addAll(values, this.annotations_);
					onChanged();
				} else {
					this.annotationsBuilder_.addAllMessages(values);
				}
				return this;
			}

			public Builder clearAnnotations() {
				if (this.annotationsBuilder_ == null) {
					this.annotations_ = Collections.emptyList();
					this.bitField0_ &= -129;
					onChanged();
				} else {
					this.annotationsBuilder_.clear();
				}
				return this;
			}

			public Builder removeAnnotations(int index) {
				if (this.annotationsBuilder_ == null) {
					ensureAnnotationsIsMutable();
					this.annotations_.remove(index);
					onChanged();
				} else {
					this.annotationsBuilder_.remove(index);
				}
				return this;
			}

			public Tag.Builder getAnnotationsBuilder(int index) {
				return getAnnotationsFieldBuilder().getBuilder(index);
			}

			public TagOrBuilder getAnnotationsOrBuilder(int index) {
				if (this.annotationsBuilder_ == null) {
					return (TagOrBuilder) this.annotations_.get(index);
				}
				return this.annotationsBuilder_.getMessageOrBuilder(index);
			}

			public List<? extends TagOrBuilder> getAnnotationsOrBuilderList() {
				if (this.annotationsBuilder_ != null) {
					return this.annotationsBuilder_.getMessageOrBuilderList();
				}
				return Collections.unmodifiableList(this.annotations_);
			}

			public Tag.Builder addAnnotationsBuilder() {
				return getAnnotationsFieldBuilder().addBuilder(Tag.getDefaultInstance());
			}

			public Tag.Builder addAnnotationsBuilder(int index) {
				return getAnnotationsFieldBuilder().addBuilder(index, Tag.getDefaultInstance());
			}

			public List<Tag.Builder> getAnnotationsBuilderList() {
				return getAnnotationsFieldBuilder().getBuilderList();
			}

			private RepeatedFieldBuilder<Tag, Tag.Builder, TagOrBuilder> getAnnotationsFieldBuilder() {
				if (this.annotationsBuilder_ == null) {
					this.annotationsBuilder_ = new RepeatedFieldBuilder(this.annotations_, (this.bitField0_ & 0x80) == 128,
							getParentForChildren(), isClean());

					this.annotations_ = null;
				}
				return this.annotationsBuilder_;
			}
		}
	}

	public static final class LongAttribute extends GeneratedMessage implements GenericEntity.LongAttributeOrBuilder {
		// Use LongAttribute.newBuilder() to construct.
		private LongAttribute(GeneratedMessage.Builder<?> builder) {
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		private LongAttribute(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		private static final LongAttribute defaultInstance;

		public static LongAttribute getDefaultInstance() {
			return defaultInstance;
		}

		public LongAttribute getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		private LongAttribute(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			initFields();
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0: {
							done = true;
							break;
						}
						default: {
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
						case 10: {
							this.bitField0_ |= 1;
							this.name_ = input.readBytes();
							break;
						}
						case 16: {
							this.bitField0_ |= 2;
							this.value_ = input.readInt64();
						}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (java.io.IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
			} finally {
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptor getDescriptor() {
			return GenericEntity.internal_static_common_GenericEntity_LongAttribute_descriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return GenericEntity.internal_static_common_GenericEntity_LongAttribute_fieldAccessorTable.ensureFieldAccessorsInitialized(
					LongAttribute.class,
					LongAttribute.Builder.class);
		}

		public static Parser<LongAttribute> PARSER = new AbstractParser<LongAttribute>() {
			public GenericEntity.LongAttribute parsePartialFrom(CodedInputStream input,
																ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new LongAttribute(input, extensionRegistry);
			}
		};

		@Override
		public Parser<LongAttribute> getParserForType() {
			return PARSER;
		}

		private int bitField0_;
		public static final int NAME_FIELD_NUMBER = 1;
		private Object name_;

		public boolean hasName() {
			return ((this.bitField0_ & 1) == 1);
		}

		public String getName() {
			Object ref = this.name_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8()) {
				this.name_ = s;
			}
			return s;
		}

		public ByteString getNameBytes() {
			Object ref = this.name_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.name_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		public static final int VALUE_FIELD_NUMBER = 2;
		private long value_;

		public boolean hasValue() {
			return ((this.bitField0_ & 2) == 2);
		}

		public long getValue() {
			return this.value_;
		}

		private void initFields() {
			this.name_ = "";
			this.value_ = 0L;
		}

		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != -1) {
				return isInitialized == 1;
			}
			if (!hasName()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException {
			getSerializedSize();
			if ((this.bitField0_ & 1) == 1) {
				output.writeBytes(1, getNameBytes());
			}
			if ((this.bitField0_ & 2) == 2) {
				output.writeInt64(2, this.value_);
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 1) == 1) {
				size += CodedOutputStream.computeBytesSize(1, getNameBytes());
			}
			if ((this.bitField0_ & 2) == 2) {
				size += CodedOutputStream.computeInt64Size(2, this.value_);
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		protected Object writeReplace() throws java.io.ObjectStreamException {
			return super.writeReplace();
		}

		private static final long serialVersionUID = 0L;

		static {
			defaultInstance = new LongAttribute(true);
			defaultInstance.initFields();
		}

		public static LongAttribute parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static LongAttribute parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static LongAttribute parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static LongAttribute parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static LongAttribute parseFrom(InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static LongAttribute parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static LongAttribute parseDelimitedFrom(InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static LongAttribute parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static LongAttribute parseFrom(CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static LongAttribute parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder(LongAttribute prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static final class Builder extends GeneratedMessage.Builder<Builder> implements GenericEntity.LongAttributeOrBuilder {
			public static final Descriptor getDescriptor() {
				return GenericEntity.internal_static_common_GenericEntity_LongAttribute_descriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return GenericEntity.internal_static_common_GenericEntity_LongAttribute_fieldAccessorTable.ensureFieldAccessorsInitialized(
						LongAttribute.class,
						LongAttribute.Builder.class);
			}

			// Construct using GenericEntity.LongAttribute.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (LongAttribute.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear() {
				super.clear();
				this.name_ = "";
				this.bitField0_ &= -2;
				this.value_ = 0L;
				this.bitField0_ &= -3;
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptor getDescriptorForType() {
				return GenericEntity.internal_static_common_GenericEntity_LongAttribute_descriptor;
			}

			public LongAttribute getDefaultInstanceForType() {
				return LongAttribute.getDefaultInstance();
			}

			public LongAttribute build() {
				LongAttribute result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public LongAttribute buildPartial() {
				LongAttribute result = new LongAttribute(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1) {
					to_bitField0_ |= 1;
				}
				result.name_ = this.name_;
				if ((from_bitField0_ & 0x2) == 2) {
					to_bitField0_ |= 2;
				}
				result.value_ = this.value_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if ((other instanceof LongAttribute)) {
					return mergeFrom((LongAttribute) other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(LongAttribute other) {
				if (other == LongAttribute.getDefaultInstance()) {
					return this;
				}
				if (other.hasName()) {
					this.bitField0_ |= 1;
					this.name_ = other.name_;
					onChanged();
				}
				if (other.hasValue()) {
					setValue(other.getValue());
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				if (!hasName()) {
					return false;
				}
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				LongAttribute parsedMessage = null;
				try {
					parsedMessage = LongAttribute.PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (LongAttribute) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;
			private Object name_ = "";

			public boolean hasName() {
				return ((this.bitField0_ & 1) == 1);
			}

			public String getName() {
				Object ref = this.name_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.name_ = s;
					return s;
				}
				return (String) ref;
			}

			public ByteString getNameBytes() {
				Object ref = this.name_;
				if ((ref instanceof String)) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.name_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setName(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.name_ = value;
				onChanged();
				return this;
			}

			public Builder clearName() {
				this.bitField0_ &= -2;
				this.name_ = GenericEntity.LongAttribute.getDefaultInstance().getName();
				onChanged();
				return this;
			}

			public Builder setNameBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.name_ = value;
				onChanged();
				return this;
			}

			private long value_;

			public boolean hasValue() {
				return ((this.bitField0_ & 2) == 2);
			}

			public long getValue() {
				return this.value_;
			}

			public Builder setValue(long value) {
				this.bitField0_ |= 2;
				this.value_ = value;
				onChanged();
				return this;
			}

			public Builder clearValue() {
				this.bitField0_ &= -3;
				this.value_ = 0L;
				onChanged();
				return this;
			}
		}
	}

	public static final class StringAttribute extends GeneratedMessage implements GenericEntity.StringAttributeOrBuilder {
		// Use StringAttribute.newBuilder() to construct.
		private StringAttribute(GeneratedMessage.Builder<?> builder) {
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		private StringAttribute(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		private static final StringAttribute defaultInstance;

		public static StringAttribute getDefaultInstance() {
			return defaultInstance;
		}

		public StringAttribute getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		private StringAttribute(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			initFields();
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0: {
							done = true;
							break;
						}
						default: {
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
						case 10: {
							this.bitField0_ |= 1;
							this.name_ = input.readBytes();
							break;
						}
						case 18: {
							this.bitField0_ |= 2;
							this.value_ = input.readBytes();
						}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (java.io.IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
			} finally {
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptor getDescriptor() {
			return GenericEntity.internal_static_common_GenericEntity_StringAttribute_descriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return GenericEntity.internal_static_common_GenericEntity_StringAttribute_fieldAccessorTable.ensureFieldAccessorsInitialized(
					StringAttribute.class,
					StringAttribute.Builder.class);
		}

		public static Parser<StringAttribute> PARSER = new AbstractParser<StringAttribute>() {
			public GenericEntity.StringAttribute parsePartialFrom(CodedInputStream input,
																  ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new StringAttribute(input, extensionRegistry);
			}
		};

		@Override
		public Parser<StringAttribute> getParserForType() {
			return PARSER;
		}

		private int bitField0_;
		public static final int NAME_FIELD_NUMBER = 1;
		private Object name_;

		public boolean hasName() {
			return ((this.bitField0_ & 1) == 1);
		}

		public String getName() {
			Object ref = this.name_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8()) {
				this.name_ = s;
			}
			return s;
		}

		public ByteString getNameBytes() {
			Object ref = this.name_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.name_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		public static final int VALUE_FIELD_NUMBER = 2;
		private Object value_;

		public boolean hasValue() {
			return ((this.bitField0_ & 2) == 2);
		}

		public String getValue() {
			Object ref = this.value_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8()) {
				this.value_ = s;
			}
			return s;
		}

		public ByteString getValueBytes() {
			Object ref = this.value_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.value_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		private void initFields() {
			this.name_ = "";
			this.value_ = "";
		}

		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != -1) {
				return isInitialized == 1;
			}
			if (!hasName()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException {
			getSerializedSize();
			if ((this.bitField0_ & 1) == 1) {
				output.writeBytes(1, getNameBytes());
			}
			if ((this.bitField0_ & 2) == 2) {
				output.writeBytes(2, getValueBytes());
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 1) == 1) {
				size += CodedOutputStream.computeBytesSize(1, getNameBytes());
			}
			if ((this.bitField0_ & 2) == 2) {
				size += CodedOutputStream.computeBytesSize(2, getValueBytes());
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		protected Object writeReplace() throws java.io.ObjectStreamException {
			return super.writeReplace();
		}

		private static final long serialVersionUID = 0L;

		static {
			defaultInstance = new StringAttribute(true);
			defaultInstance.initFields();
		}

		public static StringAttribute parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static StringAttribute parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static StringAttribute parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static StringAttribute parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static StringAttribute parseFrom(InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static StringAttribute parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static StringAttribute parseDelimitedFrom(InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static StringAttribute parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static StringAttribute parseFrom(CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static StringAttribute parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder(StringAttribute prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static final class Builder extends GeneratedMessage.Builder<Builder> implements GenericEntity.StringAttributeOrBuilder {
			public static final Descriptor getDescriptor() {
				return GenericEntity.internal_static_common_GenericEntity_StringAttribute_descriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return GenericEntity.internal_static_common_GenericEntity_StringAttribute_fieldAccessorTable.ensureFieldAccessorsInitialized(
						StringAttribute.class,
						StringAttribute.Builder.class);
			}

			// Construct using GenericEntity.StringAttribute.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (StringAttribute.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear() {
				super.clear();
				this.name_ = "";
				this.bitField0_ &= -2;
				this.value_ = "";
				this.bitField0_ &= -3;
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptor getDescriptorForType() {
				return GenericEntity.internal_static_common_GenericEntity_StringAttribute_descriptor;
			}

			public StringAttribute getDefaultInstanceForType() {
				return StringAttribute.getDefaultInstance();
			}

			public StringAttribute build() {
				StringAttribute result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public StringAttribute buildPartial() {
				StringAttribute result = new StringAttribute(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1) {
					to_bitField0_ |= 1;
				}
				result.name_ = this.name_;
				if ((from_bitField0_ & 0x2) == 2) {
					to_bitField0_ |= 2;
				}
				result.value_ = this.value_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if ((other instanceof StringAttribute)) {
					return mergeFrom((StringAttribute) other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(StringAttribute other) {
				if (other == StringAttribute.getDefaultInstance()) {
					return this;
				}
				if (other.hasName()) {
					this.bitField0_ |= 1;
					this.name_ = other.name_;
					onChanged();
				}
				if (other.hasValue()) {
					this.bitField0_ |= 2;
					this.value_ = other.value_;
					onChanged();
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				if (!hasName()) {
					return false;
				}
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				StringAttribute parsedMessage = null;
				try {
					parsedMessage = StringAttribute.PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (StringAttribute) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;
			private Object name_ = "";

			public boolean hasName() {
				return ((this.bitField0_ & 1) == 1);
			}

			public String getName() {
				Object ref = this.name_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.name_ = s;
					return s;
				}
				return (String) ref;
			}

			public ByteString getNameBytes() {
				Object ref = this.name_;
				if ((ref instanceof String)) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.name_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setName(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.name_ = value;
				onChanged();
				return this;
			}

			public Builder clearName() {
				this.bitField0_ &= -2;
				this.name_ = GenericEntity.StringAttribute.getDefaultInstance().getName();
				onChanged();
				return this;
			}

			public Builder setNameBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.name_ = value;
				onChanged();
				return this;
			}

			private Object value_ = "";

			public boolean hasValue() {
				return ((this.bitField0_ & 2) == 2);
			}

			public String getValue() {
				Object ref = this.value_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.value_ = s;
					return s;
				}
				return (String) ref;
			}

			public ByteString getValueBytes() {
				Object ref = this.value_;
				if ((ref instanceof String)) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.value_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setValue(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 2;
				this.value_ = value;
				onChanged();
				return this;
			}

			public Builder clearValue() {
				this.bitField0_ &= -3;
				this.value_ = GenericEntity.StringAttribute.getDefaultInstance().getValue();
				onChanged();
				return this;
			}

			public Builder setValueBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 2;
				this.value_ = value;
				onChanged();
				return this;
			}
		}
	}

	public static final class DoubleAttribute extends GeneratedMessage implements GenericEntity.DoubleAttributeOrBuilder {
		// Use DoubleAttribute.newBuilder() to construct.
		private DoubleAttribute(GeneratedMessage.Builder<?> builder) {
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		private DoubleAttribute(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		private static final DoubleAttribute defaultInstance;

		public static DoubleAttribute getDefaultInstance() {
			return defaultInstance;
		}

		public DoubleAttribute getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		private DoubleAttribute(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			initFields();
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0: {
							done = true;
							break;
						}
						default: {
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
						case 10: {
							this.bitField0_ |= 1;
							this.name_ = input.readBytes();
							break;
						}
						case 17: {
							this.bitField0_ |= 2;
							this.value_ = input.readDouble();
						}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (java.io.IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
			} finally {
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptor getDescriptor() {
			return GenericEntity.internal_static_common_GenericEntity_DoubleAttribute_descriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return GenericEntity.internal_static_common_GenericEntity_DoubleAttribute_fieldAccessorTable.ensureFieldAccessorsInitialized(
					DoubleAttribute.class,
					DoubleAttribute.Builder.class);
		}

		public static Parser<DoubleAttribute> PARSER = new AbstractParser<DoubleAttribute>() {
			public GenericEntity.DoubleAttribute parsePartialFrom(CodedInputStream input,
																  ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new DoubleAttribute(input, extensionRegistry);
			}
		};

		@Override
		public Parser<DoubleAttribute> getParserForType() {
			return PARSER;
		}

		private int bitField0_;
		public static final int NAME_FIELD_NUMBER = 1;
		private Object name_;

		public boolean hasName() {
			return ((this.bitField0_ & 1) == 1);
		}

		public String getName() {
			Object ref = this.name_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8()) {
				this.name_ = s;
			}
			return s;
		}

		public ByteString getNameBytes() {
			Object ref = this.name_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.name_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		public static final int VALUE_FIELD_NUMBER = 2;
		private double value_;

		public boolean hasValue() {
			return ((this.bitField0_ & 2) == 2);
		}

		public double getValue() {
			return this.value_;
		}

		private void initFields() {
			this.name_ = "";
			this.value_ = 0.0D;
		}

		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != -1) {
				return isInitialized == 1;
			}
			if (!hasName()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException {
			getSerializedSize();
			if ((this.bitField0_ & 1) == 1) {
				output.writeBytes(1, getNameBytes());
			}
			if ((this.bitField0_ & 2) == 2) {
				output.writeDouble(2, this.value_);
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 1) == 1) {
				size += CodedOutputStream.computeBytesSize(1, getNameBytes());
			}
			if ((this.bitField0_ & 2) == 2) {
				size += CodedOutputStream.computeDoubleSize(2, this.value_);
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		protected Object writeReplace() throws java.io.ObjectStreamException {
			return super.writeReplace();
		}

		private static final long serialVersionUID = 0L;

		static {
			defaultInstance = new DoubleAttribute(true);
			defaultInstance.initFields();
		}

		public static DoubleAttribute parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static DoubleAttribute parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static DoubleAttribute parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static DoubleAttribute parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static DoubleAttribute parseFrom(InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static DoubleAttribute parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static DoubleAttribute parseDelimitedFrom(InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static DoubleAttribute parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static DoubleAttribute parseFrom(CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static DoubleAttribute parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder(DoubleAttribute prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static final class Builder extends GeneratedMessage.Builder<Builder> implements GenericEntity.DoubleAttributeOrBuilder {
			public static final Descriptor getDescriptor() {
				return GenericEntity.internal_static_common_GenericEntity_DoubleAttribute_descriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return GenericEntity.internal_static_common_GenericEntity_DoubleAttribute_fieldAccessorTable.ensureFieldAccessorsInitialized(
						DoubleAttribute.class,
						DoubleAttribute.Builder.class);
			}

			// Construct using GenericEntity.DoubleAttribute.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (DoubleAttribute.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear() {
				super.clear();
				this.name_ = "";
				this.bitField0_ &= -2;
				this.value_ = 0.0D;
				this.bitField0_ &= -3;
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptor getDescriptorForType() {
				return GenericEntity.internal_static_common_GenericEntity_DoubleAttribute_descriptor;
			}

			public DoubleAttribute getDefaultInstanceForType() {
				return DoubleAttribute.getDefaultInstance();
			}

			public DoubleAttribute build() {
				DoubleAttribute result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public DoubleAttribute buildPartial() {
				DoubleAttribute result = new DoubleAttribute(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1) {
					to_bitField0_ |= 1;
				}
				result.name_ = this.name_;
				if ((from_bitField0_ & 0x2) == 2) {
					to_bitField0_ |= 2;
				}
				result.value_ = this.value_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if ((other instanceof DoubleAttribute)) {
					return mergeFrom((DoubleAttribute) other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(DoubleAttribute other) {
				if (other == DoubleAttribute.getDefaultInstance()) {
					return this;
				}
				if (other.hasName()) {
					this.bitField0_ |= 1;
					this.name_ = other.name_;
					onChanged();
				}
				if (other.hasValue()) {
					setValue(other.getValue());
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				if (!hasName()) {
					return false;
				}
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				DoubleAttribute parsedMessage = null;
				try {
					parsedMessage = DoubleAttribute.PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (DoubleAttribute) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;
			private Object name_ = "";

			public boolean hasName() {
				return ((this.bitField0_ & 1) == 1);
			}

			public String getName() {
				Object ref = this.name_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.name_ = s;
					return s;
				}
				return (String) ref;
			}

			public ByteString getNameBytes() {
				Object ref = this.name_;
				if ((ref instanceof String)) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.name_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setName(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.name_ = value;
				onChanged();
				return this;
			}

			public Builder clearName() {
				this.bitField0_ &= -2;
				this.name_ = GenericEntity.DoubleAttribute.getDefaultInstance().getName();
				onChanged();
				return this;
			}

			public Builder setNameBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.name_ = value;
				onChanged();
				return this;
			}

			private double value_;

			public boolean hasValue() {
				return ((this.bitField0_ & 2) == 2);
			}

			public double getValue() {
				return this.value_;
			}

			public Builder setValue(double value) {
				this.bitField0_ |= 2;
				this.value_ = value;
				onChanged();
				return this;
			}

			public Builder clearValue() {
				this.bitField0_ &= -3;
				this.value_ = 0.0D;
				onChanged();
				return this;
			}
		}
	}

	public static final class BooleanAttribute extends GeneratedMessage implements GenericEntity.BooleanAttributeOrBuilder {
		// Use BooleanAttribute.newBuilder() to construct.
		private BooleanAttribute(GeneratedMessage.Builder<?> builder) {
			super(builder);
			this.unknownFields = builder.getUnknownFields();
		}

		private BooleanAttribute(boolean noInit) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}

		private static final BooleanAttribute defaultInstance;

		public static BooleanAttribute getDefaultInstance() {
			return defaultInstance;
		}

		public BooleanAttribute getDefaultInstanceForType() {
			return defaultInstance;
		}

		private final UnknownFieldSet unknownFields;

		public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
		}

		private BooleanAttribute(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			initFields();
			int mutable_bitField0_ = 0;
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
						case 0: {
							done = true;
							break;
						}
						default: {
							if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
								done = true;
							}
							break;
						}
						case 10: {
							this.bitField0_ |= 1;
							this.name_ = input.readBytes();
							break;
						}
						case 16: {
							this.bitField0_ |= 2;
							this.value_ = input.readBool();
						}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(this);
			} catch (java.io.IOException e) {
				throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
			} finally {
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		public static final Descriptor getDescriptor() {
			return GenericEntity.internal_static_common_GenericEntity_BooleanAttribute_descriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return GenericEntity.internal_static_common_GenericEntity_BooleanAttribute_fieldAccessorTable.ensureFieldAccessorsInitialized(
					BooleanAttribute.class,
					BooleanAttribute.Builder.class);
		}

		public static Parser<BooleanAttribute> PARSER = new AbstractParser<BooleanAttribute>() {
			public GenericEntity.BooleanAttribute parsePartialFrom(CodedInputStream input,
																   ExtensionRegistryLite extensionRegistry)
					throws InvalidProtocolBufferException {
				return new BooleanAttribute(input, extensionRegistry);
			}
		};

		@Override
		public Parser<BooleanAttribute> getParserForType() {
			return PARSER;
		}

		private int bitField0_;
		public static final int NAME_FIELD_NUMBER = 1;
		private Object name_;

		public boolean hasName() {
			return ((this.bitField0_ & 1) == 1);
		}

		public String getName() {
			Object ref = this.name_;
			if ((ref instanceof String)) {
				return (String) ref;
			}
			ByteString bs = (ByteString) ref;
			String s = bs.toStringUtf8();
			if (bs.isValidUtf8()) {
				this.name_ = s;
			}
			return s;
		}

		public ByteString getNameBytes() {
			Object ref = this.name_;
			if ((ref instanceof String)) {
				ByteString b = ByteString.copyFromUtf8((String) ref);
				this.name_ = b;
				return b;
			}
			return (ByteString) ref;
		}

		public static final int VALUE_FIELD_NUMBER = 2;
		private boolean value_;

		public boolean hasValue() {
			return ((this.bitField0_ & 2) == 2);
		}

		public boolean getValue() {
			return this.value_;
		}

		private void initFields() {
			this.name_ = "";
			this.value_ = false;
		}

		private byte memoizedIsInitialized = -1;

		public final boolean isInitialized() {
			byte isInitialized = this.memoizedIsInitialized;
			if (isInitialized != -1) {
				return isInitialized == 1;
			}
			if (!hasName()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			if (!hasValue()) {
				this.memoizedIsInitialized = 0;
				return false;
			}
			this.memoizedIsInitialized = 1;
			return true;
		}

		public void writeTo(CodedOutputStream output) throws IOException {
			getSerializedSize();
			if ((this.bitField0_ & 1) == 1) {
				output.writeBytes(1, getNameBytes());
			}
			if ((this.bitField0_ & 2) == 2) {
				output.writeBool(2, this.value_);
			}
			getUnknownFields().writeTo(output);
		}

		private int memoizedSerializedSize = -1;

		public int getSerializedSize() {
			int size = this.memoizedSerializedSize;
			if (size != -1) {
				return size;
			}
			size = 0;
			if ((this.bitField0_ & 1) == 1) {
				size += CodedOutputStream.computeBytesSize(1, getNameBytes());
			}
			if ((this.bitField0_ & 2) == 2) {
				size += CodedOutputStream.computeBoolSize(2, this.value_);
			}
			size += getUnknownFields().getSerializedSize();
			this.memoizedSerializedSize = size;
			return size;
		}

		protected Object writeReplace() throws java.io.ObjectStreamException {
			return super.writeReplace();
		}

		private static final long serialVersionUID = 0L;

		static {
			defaultInstance = new BooleanAttribute(true);
			defaultInstance.initFields();
		}

		public static BooleanAttribute parseFrom(ByteString data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static BooleanAttribute parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static BooleanAttribute parseFrom(byte[] data) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data);
		}

		public static BooleanAttribute parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
			return PARSER.parseFrom(data, extensionRegistry);
		}

		public static BooleanAttribute parseFrom(InputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static BooleanAttribute parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static BooleanAttribute parseDelimitedFrom(InputStream input) throws IOException {
			return PARSER.parseDelimitedFrom(input);
		}

		public static BooleanAttribute parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseDelimitedFrom(input, extensionRegistry);
		}

		public static BooleanAttribute parseFrom(CodedInputStream input) throws IOException {
			return PARSER.parseFrom(input);
		}

		public static BooleanAttribute parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			return PARSER.parseFrom(input, extensionRegistry);
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder(BooleanAttribute prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static final class Builder extends GeneratedMessage.Builder<Builder> implements GenericEntity.BooleanAttributeOrBuilder {
			public static final Descriptor getDescriptor() {
				return GenericEntity.internal_static_common_GenericEntity_BooleanAttribute_descriptor;
			}

			protected FieldAccessorTable internalGetFieldAccessorTable() {
				return GenericEntity.internal_static_common_GenericEntity_BooleanAttribute_fieldAccessorTable.ensureFieldAccessorsInitialized(
						BooleanAttribute.class,
						BooleanAttribute.Builder.class);
			}

			// Construct using GenericEntity.BooleanAttribute.newBuilder()
			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (BooleanAttribute.alwaysUseFieldBuilders) {
				}
			}

			private static Builder create() {
				return new Builder();
			}

			public Builder clear() {
				super.clear();
				this.name_ = "";
				this.bitField0_ &= -2;
				this.value_ = false;
				this.bitField0_ &= -3;
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(buildPartial());
			}

			public Descriptor getDescriptorForType() {
				return GenericEntity.internal_static_common_GenericEntity_BooleanAttribute_descriptor;
			}

			public BooleanAttribute getDefaultInstanceForType() {
				return BooleanAttribute.getDefaultInstance();
			}

			public BooleanAttribute build() {
				BooleanAttribute result = buildPartial();
				if (!result.isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return result;
			}

			public BooleanAttribute buildPartial() {
				BooleanAttribute result = new BooleanAttribute(this);
				int from_bitField0_ = this.bitField0_;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 0x1) == 1) {
					to_bitField0_ |= 1;
				}
				result.name_ = this.name_;
				if ((from_bitField0_ & 0x2) == 2) {
					to_bitField0_ |= 2;
				}
				result.value_ = this.value_;
				result.bitField0_ = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if ((other instanceof BooleanAttribute)) {
					return mergeFrom((BooleanAttribute) other);
				}
				super.mergeFrom(other);
				return this;
			}

			public Builder mergeFrom(BooleanAttribute other) {
				if (other == BooleanAttribute.getDefaultInstance()) {
					return this;
				}
				if (other.hasName()) {
					this.bitField0_ |= 1;
					this.name_ = other.name_;
					onChanged();
				}
				if (other.hasValue()) {
					setValue(other.getValue());
				}
				mergeUnknownFields(other.getUnknownFields());
				return this;
			}

			public final boolean isInitialized() {
				if (!hasName()) {
					return false;
				}
				if (!hasValue()) {
					return false;
				}
				return true;
			}

			public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
				BooleanAttribute parsedMessage = null;
				try {
					parsedMessage = BooleanAttribute.PARSER.parsePartialFrom(input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (BooleanAttribute) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null) {
						mergeFrom(parsedMessage);
					}
				}
				return this;
			}

			private int bitField0_;
			private Object name_ = "";

			public boolean hasName() {
				return ((this.bitField0_ & 1) == 1);
			}

			public String getName() {
				Object ref = this.name_;
				if (!(ref instanceof String)) {
					String s = ((ByteString) ref).toStringUtf8();
					this.name_ = s;
					return s;
				}
				return (String) ref;
			}

			public ByteString getNameBytes() {
				Object ref = this.name_;
				if ((ref instanceof String)) {
					ByteString b = ByteString.copyFromUtf8((String) ref);
					this.name_ = b;
					return b;
				}
				return (ByteString) ref;
			}

			public Builder setName(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.name_ = value;
				onChanged();
				return this;
			}

			public Builder clearName() {
				this.bitField0_ &= -2;
				this.name_ = GenericEntity.BooleanAttribute.getDefaultInstance().getName();
				onChanged();
				return this;
			}

			public Builder setNameBytes(ByteString value) {
				if (value == null) {
					throw new NullPointerException();
				}
				this.bitField0_ |= 1;
				this.name_ = value;
				onChanged();
				return this;
			}

			private boolean value_;

			public boolean hasValue() {
				return ((this.bitField0_ & 2) == 2);
			}

			public boolean getValue() {
				return this.value_;
			}

			public Builder setValue(boolean value) {
				this.bitField0_ |= 2;
				this.value_ = value;
				onChanged();
				return this;
			}

			public Builder clearValue() {
				this.bitField0_ &= -3;
				this.value_ = false;
				onChanged();
				return this;
			}
		}
	}

	private static Descriptors.FileDescriptor descriptor;

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	private static Descriptor internal_static_common_GenericEntity_Instance_descriptor;
	private static FieldAccessorTable internal_static_common_GenericEntity_Instance_fieldAccessorTable;
	private static Descriptor internal_static_common_GenericEntity_LongAttribute_descriptor;
	private static FieldAccessorTable internal_static_common_GenericEntity_LongAttribute_fieldAccessorTable;
	private static Descriptor internal_static_common_GenericEntity_StringAttribute_descriptor;
	private static FieldAccessorTable internal_static_common_GenericEntity_StringAttribute_fieldAccessorTable;
	private static Descriptor internal_static_common_GenericEntity_DoubleAttribute_descriptor;
	private static FieldAccessorTable internal_static_common_GenericEntity_DoubleAttribute_fieldAccessorTable;
	private static Descriptor internal_static_common_GenericEntity_BooleanAttribute_descriptor;
	private static FieldAccessorTable internal_static_common_GenericEntity_BooleanAttribute_fieldAccessorTable;

	static {
		String[] descriptorData = {
				"\n\u0013GenericEntity.proto\u0012\u0014common.GenericEntity\u001a\u0015platform-common.proto\u001a\u0010Timestamps.proto\"\u00b1\u0003\n\bInstance\u0012)\n\u0003ref\u0018\u0001 \u0001(\u000b2\u001c.CommonModel.ObjectReference\u0012;\n\u000elongAttributes\u0018\u0002 \u0003(\u000b2#.common.GenericEntity.LongAttribute\u0012?\n\u0010stringAttributes\u0018\u0003 \u0003(\u000b2%.common.GenericEntity.StringAttribute\u0012?\n\u0010doubleAttributes\u0018\u0004 \u0003(\u000b2%.common.GenericEntity.DoubleAttribute\u0012A\n\u0011booleanAttributes\u0018\u0005 \u0003(\u000b2&.common.GenericEntity.BooleanAttribute\u0012 ",
				"\n\u0006labels\u0018\u0006 \u0003(\u000b2\u0010.CommonModel.Tag\u0012/\n\ntimestamps\u0018\u0007 \u0001(\u000b2\u001b.common.Timestamps.Instance\u0012%\n\u000bannotations\u0018\b \u0003(\u000b2\u0010.CommonModel.Tag\",\n\rLongAttribute\u0012\f\n\u0004name\u0018\u0001 \u0002(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\u0003\".\n\u000fStringAttribute\u0012\f\n\u0004name\u0018\u0001 \u0002(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\t\".\n\u000fDoubleAttribute\u0012\f\n\u0004name\u0018\u0001 \u0002(\t\u0012\r\n\u0005value\u0018\u0002 \u0001(\u0001\"/\n\u0010BooleanAttribute\u0012\f\n\u0004name\u0018\u0001 \u0002(\t\u0012\r\n\u0005value\u0018\u0002 \u0002(\bB.\n,com.appdynamics.platform.services.common.dto"
		};

		Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
				GenericEntity.descriptor = root;
				GenericEntity.internal_static_common_GenericEntity_Instance_descriptor = getDescriptor().getMessageTypes().get(0);
				GenericEntity.internal_static_common_GenericEntity_Instance_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(GenericEntity.internal_static_common_GenericEntity_Instance_descriptor, new String[]{"Ref", "LongAttributes", "StringAttributes", "DoubleAttributes", "BooleanAttributes", "Labels", "Timestamps", "Annotations"});

				GenericEntity.internal_static_common_GenericEntity_LongAttribute_descriptor = getDescriptor().getMessageTypes().get(1);
				GenericEntity.internal_static_common_GenericEntity_LongAttribute_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(GenericEntity.internal_static_common_GenericEntity_LongAttribute_descriptor, new String[]{"Name", "Value"});

				GenericEntity.internal_static_common_GenericEntity_StringAttribute_descriptor = getDescriptor().getMessageTypes().get(2);
				GenericEntity.internal_static_common_GenericEntity_StringAttribute_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(GenericEntity.internal_static_common_GenericEntity_StringAttribute_descriptor, new String[]{"Name", "Value"});

				GenericEntity.internal_static_common_GenericEntity_DoubleAttribute_descriptor = getDescriptor().getMessageTypes().get(3);
				GenericEntity.internal_static_common_GenericEntity_DoubleAttribute_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(GenericEntity.internal_static_common_GenericEntity_DoubleAttribute_descriptor, new String[]{"Name", "Value"});

				GenericEntity.internal_static_common_GenericEntity_BooleanAttribute_descriptor = getDescriptor().getMessageTypes().get(4);
				GenericEntity.internal_static_common_GenericEntity_BooleanAttribute_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(GenericEntity.internal_static_common_GenericEntity_BooleanAttribute_descriptor, new String[]{"Name", "Value"});

				return null;
			}
		};
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{
				CommonModel.getDescriptor(),
				Timestamps.getDescriptor()}, assigner);
	}

	public static abstract interface InstanceOrBuilder extends MessageOrBuilder {
		public abstract boolean hasRef();

		public abstract ObjectReference getRef();

		public abstract ObjectReferenceOrBuilder getRefOrBuilder();

		public abstract List<LongAttribute> getLongAttributesList();

		public abstract LongAttribute getLongAttributes(int paramInt);

		public abstract int getLongAttributesCount();

		public abstract List<? extends LongAttributeOrBuilder> getLongAttributesOrBuilderList();

		public abstract LongAttributeOrBuilder getLongAttributesOrBuilder(int paramInt);

		public abstract List<StringAttribute> getStringAttributesList();

		public abstract StringAttribute getStringAttributes(int paramInt);

		public abstract int getStringAttributesCount();

		public abstract List<? extends StringAttributeOrBuilder> getStringAttributesOrBuilderList();

		public abstract StringAttributeOrBuilder getStringAttributesOrBuilder(int paramInt);

		public abstract List<DoubleAttribute> getDoubleAttributesList();

		public abstract DoubleAttribute getDoubleAttributes(int paramInt);

		public abstract int getDoubleAttributesCount();

		public abstract List<? extends DoubleAttributeOrBuilder> getDoubleAttributesOrBuilderList();

		public abstract DoubleAttributeOrBuilder getDoubleAttributesOrBuilder(int paramInt);

		public abstract List<BooleanAttribute> getBooleanAttributesList();

		public abstract BooleanAttribute getBooleanAttributes(int paramInt);

		public abstract int getBooleanAttributesCount();

		public abstract List<? extends BooleanAttributeOrBuilder> getBooleanAttributesOrBuilderList();

		public abstract BooleanAttributeOrBuilder getBooleanAttributesOrBuilder(int paramInt);

		public abstract List<Tag> getLabelsList();

		public abstract Tag getLabels(int paramInt);

		public abstract int getLabelsCount();

		public abstract List<? extends TagOrBuilder> getLabelsOrBuilderList();

		public abstract TagOrBuilder getLabelsOrBuilder(int paramInt);

		public abstract boolean hasTimestamps();

		public abstract Timestamps.Instance getTimestamps();

		public abstract Timestamps.InstanceOrBuilder getTimestampsOrBuilder();

		public abstract List<Tag> getAnnotationsList();

		public abstract Tag getAnnotations(int paramInt);

		public abstract int getAnnotationsCount();

		public abstract List<? extends TagOrBuilder> getAnnotationsOrBuilderList();

		public abstract TagOrBuilder getAnnotationsOrBuilder(int paramInt);
	}

	public static abstract interface LongAttributeOrBuilder extends MessageOrBuilder {
		public abstract boolean hasName();

		public abstract String getName();

		public abstract ByteString getNameBytes();

		public abstract boolean hasValue();

		public abstract long getValue();
	}

	public static abstract interface StringAttributeOrBuilder extends MessageOrBuilder {
		public abstract boolean hasName();

		public abstract String getName();

		public abstract ByteString getNameBytes();

		public abstract boolean hasValue();

		public abstract String getValue();

		public abstract ByteString getValueBytes();
	}

	public static abstract interface DoubleAttributeOrBuilder extends MessageOrBuilder {
		public abstract boolean hasName();

		public abstract String getName();

		public abstract ByteString getNameBytes();

		public abstract boolean hasValue();

		public abstract double getValue();
	}

	public static abstract interface BooleanAttributeOrBuilder extends MessageOrBuilder {
		public abstract boolean hasName();

		public abstract String getName();

		public abstract ByteString getNameBytes();

		public abstract boolean hasValue();

		public abstract boolean getValue();
	}
}
