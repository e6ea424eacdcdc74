/*
 * Wraps a generated protobuf builder for GenericEntity.Instance and acts as a Message builder of
 * its own, so callers can assemble an entity through chained calls and then build it. Every read
 * and write goes to the one delegate builder held in the final field, and the wrapper keeps no
 * other state, so what it reports always matches what the delegate holds. Most methods forward a
 * single call and return this for chaining. A group near the end adds shortcuts that build
 * attribute and label messages from a name and a value, and that set single fields of the nested
 * ref and timestamps sub-messages. Setters may be called in any order before build or
 * buildPartial.
 */
package com.appdynamics.platform.services.common.dto;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Extending AbstractMessage.Builder lets this class go wherever a protobuf Message.Builder is
 * expected. Implementing the InstanceOrBuilder view lets readers query it the way they would query
 * a built message.
 */
public class GenericEntityBuilder extends AbstractMessage.Builder<GenericEntityBuilder> implements GenericEntity.InstanceOrBuilder {
    /**
     * Assigned once in a constructor and never replaced. When it comes from newInstance(Builder),
     * it is the caller's own object, so changes made through either reference show up in both.
     */
    private final GenericEntity.Instance.Builder delegate;

    /**
     * Starts from an empty delegate, with no ref, no timestamps, and empty attribute, label and
     * annotation lists.
     */
    private GenericEntityBuilder() {
        this.delegate = GenericEntity.Instance.newBuilder();
    }

    /**
     * Copies the prototype's fields into a new delegate. Later edits change only this builder,
     * because built protobuf messages are immutable.
     */
    private GenericEntityBuilder(GenericEntity.Instance prototype) {
        this.delegate = GenericEntity.Instance.newBuilder(prototype);
    }

    /**
     * Stores the given builder itself, without copying it.
     */
    private GenericEntityBuilder(GenericEntity.Instance.Builder builderImpl) {
        this.delegate = builderImpl;
    }

    /**
     * The factory methods stand in for the private constructors, and each overload calls the
     * constructor with the matching parameter.
     */
    public static GenericEntityBuilder newInstance() {
        return new GenericEntityBuilder();
    }

    public static GenericEntityBuilder newInstance(GenericEntity.Instance prototype) {
        return new GenericEntityBuilder(prototype);
    }

    /**
     * Nothing is copied here, so building from this wrapper and building from builderImpl yield
     * the same fields.
     */
    public static GenericEntityBuilder newInstance(GenericEntity.Instance.Builder builderImpl) {
        return new GenericEntityBuilder(builderImpl);
    }

    private GenericEntity.Instance.Builder getDelegate() {
        return this.delegate;
    }

    /**
     * Being static, this can be called without an instance. It returns the same descriptor that
     * getDescriptorForType obtains through the delegate.
     */
    public static Descriptors.Descriptor getDescriptor() {
        return GenericEntity.Instance.Builder.getDescriptor();
    }

    /**
     * Returns the delegate's reflection accessor table, which generic protobuf code uses to read
     * and write fields by descriptor.
     */
    public GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return this.getDelegate().internalGetFieldAccessorTable();
    }

    /**
     * Resets every field of the delegate, including ref, timestamps, labels and annotations,
     * unlike clearAttributes.
     */
    public GenericEntityBuilder clear() {
        this.getDelegate().clear();
        return this;
    }

    public Descriptors.Descriptor getDescriptorForType() {
        return this.getDelegate().getDescriptorForType();
    }

    /**
     * Returns the shared empty Instance for the type, not the current contents of this builder.
     */
    public GenericEntity.Instance getDefaultInstanceForType() {
        return this.getDelegate().getDefaultInstanceForType();
    }

    /**
     * Throws UninitializedMessageException when isInitialized is false. Each successful call
     * returns a new immutable snapshot of the current fields.
     */
    public GenericEntity.Instance build() {
        return this.getDelegate().build();
    }

    /**
     * Skips the initialization check that build performs, so it can return a message with required
     * fields still unset.
     */
    public GenericEntity.Instance buildPartial() {
        return this.getDelegate().buildPartial();
    }

    /**
     * Follows the standard protobuf merge: singular fields set in that overwrite ours, repeated
     * fields are appended after ours, and sub-messages such as ref are merged field by field.
     */
    public GenericEntityBuilder mergeFrom(Message that) {
        this.getDelegate().mergeFrom(that);
        return this;
    }

    /**
     * This typed overload is chosen at compile time when the argument's static type is Instance.
     */
    public GenericEntityBuilder mergeFrom(GenericEntity.Instance other) {
        this.getDelegate().mergeFrom(other);
        return this;
    }

    /**
     * Parses wire-format bytes from input and merges them the way mergeFrom(Message) does, using
     * the given registry to resolve extensions.
     */
    public GenericEntityBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        this.getDelegate().mergeFrom(input, extensionRegistry);
        return this;
    }

    /**
     * Becomes true once ref is set, including after setVersion, setId, setAccountId or setType,
     * since those shortcuts go through getRefBuilder.
     */
    public boolean hasRef() {
        return this.getDelegate().hasRef();
    }

    @Override
    public CommonModel.ObjectReference getRef() {
        // When hasRef is false, this returns the default ObjectReference, not null.
        return this.getDelegate().getRef();
    }

    public GenericEntityBuilder setRef(CommonModel.ObjectReference value) {
        this.getDelegate().setRef(value);
        return this;
    }

    /**
     * Builds the given builder once now, so later edits to builderForValue do not reach this
     * entity.
     */
    public GenericEntityBuilder setRef(CommonModel.ObjectReference.Builder builderForValue) {
        this.getDelegate().setRef(builderForValue);
        return this;
    }

    /**
     * Merges value into an existing ref field by field. When no ref is set, the result matches
     * setRef(value).
     */
    public GenericEntityBuilder mergeRef(CommonModel.ObjectReference value) {
        this.getDelegate().mergeRef(value);
        return this;
    }

    /**
     * Afterwards hasRef is false and getRef returns the default instance again.
     */
    public GenericEntityBuilder clearRef() {
        this.getDelegate().clearRef();
        return this;
    }

    /**
     * Obtaining this builder marks ref as present. Edits made through it are seen by later build
     * calls on this builder.
     */
    public CommonModel.ObjectReference.Builder getRefBuilder() {
        return this.getDelegate().getRefBuilder();
    }

    @Override
    public CommonModel.ObjectReferenceOrBuilder getRefOrBuilder() {
        return this.getDelegate().getRefOrBuilder();
    }

    /**
     * The long-attribute methods below forward to the delegate's repeated field. Index arguments
     * must lie in 0..count-1, or in 0..count when inserting, otherwise the delegate's list throws
     * IndexOutOfBoundsException.
     */
    public List<GenericEntity.LongAttribute> getLongAttributesList() {
        return this.getDelegate().getLongAttributesList();
    }

    public int getLongAttributesCount() {
        return this.getDelegate().getLongAttributesCount();
    }

    @Override
    public GenericEntity.LongAttribute getLongAttributes(int index) {
        return this.getDelegate().getLongAttributes(index);
    }

    /**
     * Replaces the entry at index in place; the list length stays the same.
     */
    public GenericEntityBuilder setLongAttributes(int index, GenericEntity.LongAttribute value) {
        this.getDelegate().setLongAttributes(index, value);
        return this;
    }

    public GenericEntityBuilder setLongAttributes(int index, GenericEntity.LongAttribute.Builder builderForValue) {
        this.getDelegate().setLongAttributes(index, builderForValue);
        return this;
    }

    /**
     * Appends at the end. The same name may appear more than once, because nothing checks for
     * duplicates.
     */
    public GenericEntityBuilder addLongAttributes(GenericEntity.LongAttribute value) {
        this.getDelegate().addLongAttributes(value);
        return this;
    }

    /**
     * Inserts before the current entry at index and shifts later entries up one. For example,
     * adding at index 0 to a list of two entries moves them to positions 1 and 2.
     */
    public GenericEntityBuilder addLongAttributes(int index, GenericEntity.LongAttribute value) {
        this.getDelegate().addLongAttributes(index, value);
        return this;
    }

    public GenericEntityBuilder addLongAttributes(GenericEntity.LongAttribute.Builder builderForValue) {
        this.getDelegate().addLongAttributes(builderForValue);
        return this;
    }

    public GenericEntityBuilder addLongAttributes(int index, GenericEntity.LongAttribute.Builder builderForValue) {
        this.getDelegate().addLongAttributes(index, builderForValue);
        return this;
    }

    /**
     * Appends the values in iteration order after the existing entries.
     */
    public GenericEntityBuilder addAllLongAttributes(Iterable<? extends GenericEntity.LongAttribute> values) {
        this.getDelegate().addAllLongAttributes(values);
        return this;
    }

    /**
     * Empties only the long list; the other attribute kinds and ref are left as they are.
     */
    public GenericEntityBuilder clearLongAttributes() {
        this.getDelegate().clearLongAttributes();
        return this;
    }

    /**
     * Later entries shift down by one, so any index a caller held past this point now refers to
     * the next entry.
     */
    public GenericEntityBuilder removeLongAttributes(int index) {
        this.getDelegate().removeLongAttributes(index);
        return this;
    }

    /**
     * The returned builder edits that element in place inside the delegate.
     */
    public GenericEntity.LongAttribute.Builder getLongAttributesBuilder(int index) {
        return this.getDelegate().getLongAttributesBuilder(index);
    }

    public GenericEntity.LongAttributeOrBuilder getLongAttributesOrBuilder(int index) {
        return this.getDelegate().getLongAttributesOrBuilder(index);
    }

    public List<? extends GenericEntity.LongAttributeOrBuilder> getLongAttributesOrBuilderList() {
        return this.getDelegate().getLongAttributesOrBuilderList();
    }

    /**
     * Appends an empty element and returns its builder, which the caller fills in before building.
     */
    public GenericEntity.LongAttribute.Builder addLongAttributesBuilder() {
        return this.getDelegate().addLongAttributesBuilder();
    }

    public GenericEntity.LongAttribute.Builder addLongAttributesBuilder(int index) {
        return this.getDelegate().addLongAttributesBuilder(index);
    }

    public List<GenericEntity.LongAttribute.Builder> getLongAttributesBuilderList() {
        return this.getDelegate().getLongAttributesBuilderList();
    }

    /**
     * The string-attribute methods mirror the long ones above and follow the same index rules.
     */
    public List<GenericEntity.StringAttribute> getStringAttributesList() {
        return this.getDelegate().getStringAttributesList();
    }

    public int getStringAttributesCount() {
        return this.getDelegate().getStringAttributesCount();
    }

    @Override
    public GenericEntity.StringAttribute getStringAttributes(int index) {
        return this.getDelegate().getStringAttributes(index);
    }

    public GenericEntityBuilder setStringAttributes(int index, GenericEntity.StringAttribute value) {
        this.getDelegate().setStringAttributes(index, value);
        return this;
    }

    public GenericEntityBuilder setStringAttributes(int index, GenericEntity.StringAttribute.Builder builderForValue) {
        this.getDelegate().setStringAttributes(index, builderForValue);
        return this;
    }

    /**
     * Appends without deduplication, as with long attributes.
     */
    public GenericEntityBuilder addStringAttributes(GenericEntity.StringAttribute value) {
        this.getDelegate().addStringAttributes(value);
        return this;
    }

    public GenericEntityBuilder addStringAttributes(int index, GenericEntity.StringAttribute value) {
        this.getDelegate().addStringAttributes(index, value);
        return this;
    }

    public GenericEntityBuilder addStringAttributes(GenericEntity.StringAttribute.Builder builderForValue) {
        this.getDelegate().addStringAttributes(builderForValue);
        return this;
    }

    public GenericEntityBuilder addStringAttributes(int index, GenericEntity.StringAttribute.Builder builderForValue) {
        this.getDelegate().addStringAttributes(index, builderForValue);
        return this;
    }

    public GenericEntityBuilder addAllStringAttributes(Iterable<? extends GenericEntity.StringAttribute> values) {
        this.getDelegate().addAllStringAttributes(values);
        return this;
    }

    /**
     * Empties only the string list.
     */
    public GenericEntityBuilder clearStringAttributes() {
        this.getDelegate().clearStringAttributes();
        return this;
    }

    public GenericEntityBuilder removeStringAttributes(int index) {
        this.getDelegate().removeStringAttributes(index);
        return this;
    }

    public GenericEntity.StringAttribute.Builder getStringAttributesBuilder(int index) {
        return this.getDelegate().getStringAttributesBuilder(index);
    }

    public GenericEntity.StringAttributeOrBuilder getStringAttributesOrBuilder(int index) {
        return this.getDelegate().getStringAttributesOrBuilder(index);
    }

    public List<? extends GenericEntity.StringAttributeOrBuilder> getStringAttributesOrBuilderList() {
        return this.getDelegate().getStringAttributesOrBuilderList();
    }

    public GenericEntity.StringAttribute.Builder addStringAttributesBuilder() {
        return this.getDelegate().addStringAttributesBuilder();
    }

    public GenericEntity.StringAttribute.Builder addStringAttributesBuilder(int index) {
        return this.getDelegate().addStringAttributesBuilder(index);
    }

    public List<GenericEntity.StringAttribute.Builder> getStringAttributesBuilderList() {
        return this.getDelegate().getStringAttributesBuilderList();
    }

    /**
     * Empties only the boolean list; clearAttributes also does this as one of its four steps.
     */
    public GenericEntityBuilder clearBooleanAttributes() {
        this.getDelegate().clearBooleanAttributes();
        return this;
    }

    /**
     * Returns void, so it cannot sit in the middle of a chain. addAttribute(String, boolean) calls
     * it and then returns this.
     */
    public void addBooleanAttributes(GenericEntity.BooleanAttribute value) {
        this.getDelegate().addBooleanAttributes(value);
    }

    /**
     * The double-attribute methods follow the same index rules as the long ones.
     */
    public List<GenericEntity.DoubleAttribute> getDoubleAttributesList() {
        return this.getDelegate().getDoubleAttributesList();
    }

    public int getDoubleAttributesCount() {
        return this.getDelegate().getDoubleAttributesCount();
    }

    @Override
    public GenericEntity.DoubleAttribute getDoubleAttributes(int index) {
        return this.getDelegate().getDoubleAttributes(index);
    }

    public GenericEntityBuilder setDoubleAttributes(int index, GenericEntity.DoubleAttribute value) {
        this.getDelegate().setDoubleAttributes(index, value);
        return this;
    }

    public GenericEntityBuilder setDoubleAttributes(int index, GenericEntity.DoubleAttribute.Builder builderForValue) {
        this.getDelegate().setDoubleAttributes(index, builderForValue);
        return this;
    }

    /**
     * Appends without deduplication.
     */
    public GenericEntityBuilder addDoubleAttributes(GenericEntity.DoubleAttribute value) {
        this.getDelegate().addDoubleAttributes(value);
        return this;
    }

    public GenericEntityBuilder addDoubleAttributes(int index, GenericEntity.DoubleAttribute value) {
        this.getDelegate().addDoubleAttributes(index, value);
        return this;
    }

    public GenericEntityBuilder addDoubleAttributes(GenericEntity.DoubleAttribute.Builder builderForValue) {
        this.getDelegate().addDoubleAttributes(builderForValue);
        return this;
    }

    public GenericEntityBuilder addDoubleAttributes(int index, GenericEntity.DoubleAttribute.Builder builderForValue) {
        this.getDelegate().addDoubleAttributes(index, builderForValue);
        return this;
    }

    public GenericEntityBuilder addAllDoubleAttributes(Iterable<? extends GenericEntity.DoubleAttribute> values) {
        this.getDelegate().addAllDoubleAttributes(values);
        return this;
    }

    /**
     * Empties only the double list.
     */
    public GenericEntityBuilder clearDoubleAttributes() {
        this.getDelegate().clearDoubleAttributes();
        return this;
    }

    public GenericEntityBuilder removeDoubleAttributes(int index) {
        this.getDelegate().removeDoubleAttributes(index);
        return this;
    }

    public GenericEntity.DoubleAttribute.Builder getDoubleAttributesBuilder(int index) {
        return this.getDelegate().getDoubleAttributesBuilder(index);
    }

    public GenericEntity.DoubleAttributeOrBuilder getDoubleAttributesOrBuilder(int index) {
        return this.getDelegate().getDoubleAttributesOrBuilder(index);
    }

    /**
     * These boolean read methods return entries added through addBooleanAttributes, a merge, or a
     * prototype.
     */
    public List<GenericEntity.BooleanAttribute> getBooleanAttributesList() {
        return this.getDelegate().getBooleanAttributesList();
    }

    public GenericEntity.BooleanAttribute getBooleanAttributes(int index) {
        return this.getDelegate().getBooleanAttributes(index);
    }

    public int getBooleanAttributesCount() {
        return this.getDelegate().getBooleanAttributesCount();
    }

    public List<? extends GenericEntity.BooleanAttributeOrBuilder> getBooleanAttributesOrBuilderList() {
        return this.getDelegate().getBooleanAttributesOrBuilderList();
    }

    public GenericEntity.BooleanAttributeOrBuilder getBooleanAttributesOrBuilder(int index) {
        return this.getDelegate().getBooleanAttributesOrBuilder(index);
    }

    public List<? extends GenericEntity.DoubleAttributeOrBuilder> getDoubleAttributesOrBuilderList() {
        return this.getDelegate().getDoubleAttributesOrBuilderList();
    }

    public GenericEntity.DoubleAttribute.Builder addDoubleAttributesBuilder() {
        return this.getDelegate().addDoubleAttributesBuilder();
    }

    public GenericEntity.DoubleAttribute.Builder addDoubleAttributesBuilder(int index) {
        return this.getDelegate().addDoubleAttributesBuilder(index);
    }

    public List<GenericEntity.DoubleAttribute.Builder> getDoubleAttributesBuilderList() {
        return this.getDelegate().getDoubleAttributesBuilderList();
    }

    /**
     * Labels are Tag messages; addLabel builds one from a name and a value.
     */
    @Override
    public List<CommonModel.Tag> getLabelsList() {
        return this.getDelegate().getLabelsList();
    }

    public int getLabelsCount() {
        return this.getDelegate().getLabelsCount();
    }

    @Override
    public CommonModel.Tag getLabels(int index) {
        return this.getDelegate().getLabels(index);
    }

    public GenericEntityBuilder setLabels(int index, CommonModel.Tag value) {
        this.getDelegate().setLabels(index, value);
        return this;
    }

    public GenericEntityBuilder setLabels(int index, CommonModel.Tag.Builder builderForValue) {
        this.getDelegate().setLabels(index, builderForValue);
        return this;
    }

    /**
     * Appends a Tag to labels; annotations are a separate list that this method does not touch.
     */
    public GenericEntityBuilder addLabels(CommonModel.Tag value) {
        this.getDelegate().addLabels(value);
        return this;
    }

    public GenericEntityBuilder addLabels(int index, CommonModel.Tag value) {
        this.getDelegate().addLabels(index, value);
        return this;
    }

    public GenericEntityBuilder addLabels(CommonModel.Tag.Builder builderForValue) {
        this.getDelegate().addLabels(builderForValue);
        return this;
    }

    public GenericEntityBuilder addLabels(int index, CommonModel.Tag.Builder builderForValue) {
        this.getDelegate().addLabels(index, builderForValue);
        return this;
    }

    public GenericEntityBuilder addAllLabels(Iterable<? extends CommonModel.Tag> values) {
        this.getDelegate().addAllLabels(values);
        return this;
    }

    /**
     * Removes all labels but keeps annotations, even though both lists hold Tag messages.
     */
    public GenericEntityBuilder clearLabels() {
        this.getDelegate().clearLabels();
        return this;
    }

    public GenericEntityBuilder removeLabels(int index) {
        this.getDelegate().removeLabels(index);
        return this;
    }

    public CommonModel.Tag.Builder getLabelsBuilder(int index) {
        return this.getDelegate().getLabelsBuilder(index);
    }

    @Override
    public CommonModel.TagOrBuilder getLabelsOrBuilder(int index) {
        return this.getDelegate().getLabelsOrBuilder(index);
    }

    @Override
    public List<? extends CommonModel.TagOrBuilder> getLabelsOrBuilderList() {
        return this.getDelegate().getLabelsOrBuilderList();
    }

    public CommonModel.Tag.Builder addLabelsBuilder() {
        return this.getDelegate().addLabelsBuilder();
    }

    public CommonModel.Tag.Builder addLabelsBuilder(int index) {
        return this.getDelegate().addLabelsBuilder(index);
    }

    public List<CommonModel.Tag.Builder> getLabelsBuilderList() {
        return this.getDelegate().getLabelsBuilderList();
    }

    /**
     * Becomes true once timestamps is set, including after any of the setCreatedTimestamp,
     * setUpdatedTimestamp or setDeletedTimestamp shortcuts.
     */
    public boolean hasTimestamps() {
        return this.getDelegate().hasTimestamps();
    }

    @Override
    public Timestamps.Instance getTimestamps() {
        return this.getDelegate().getTimestamps();
    }

    /**
     * Replaces the whole timestamps message, discarding any values set earlier through the
     * timestamp shortcuts.
     */
    public GenericEntityBuilder setTimestamps(Timestamps.Instance value) {
        this.getDelegate().setTimestamps(value);
        return this;
    }

    public GenericEntityBuilder setTimestamps(Timestamps.Instance.Builder builderForValue) {
        this.getDelegate().setTimestamps(builderForValue);
        return this;
    }

    /**
     * Merges the fields set in value into the existing timestamps instead of replacing the
     * message.
     */
    public GenericEntityBuilder mergeTimestamps(Timestamps.Instance value) {
        this.getDelegate().mergeTimestamps(value);
        return this;
    }

    public GenericEntityBuilder clearTimestamps() {
        this.getDelegate().clearTimestamps();
        return this;
    }

    /**
     * Obtaining this builder marks timestamps as present, which is how the timestamp shortcuts
     * create the message on first use.
     */
    public Timestamps.Instance.Builder getTimestampsBuilder() {
        return this.getDelegate().getTimestampsBuilder();
    }

    @Override
    public Timestamps.InstanceOrBuilder getTimestampsOrBuilder() {
        return this.getDelegate().getTimestampsOrBuilder();
    }

    /**
     * Narrows the return type of the base builder's clone, so no cast is needed.
     */
    public GenericEntityBuilder clone() {
        // copy the delegate so the clone does not share state with this builder
        return new GenericEntityBuilder(this.delegate.clone());
    }

    /**
     * Returns only the fields that are set, so a repeated field appears only when it is non-empty.
     */
    public Map<Descriptors.FieldDescriptor, Object> getAllFields() {
        return this.getDelegate().getAllFields();
    }

    public Message.Builder newBuilderForField(Descriptors.FieldDescriptor field) {
        return this.getDelegate().newBuilderForField(field);
    }

    public Message.Builder getFieldBuilder(Descriptors.FieldDescriptor field) {
        return this.getDelegate().getFieldBuilder(field);
    }

    /**
     * The descriptor-based methods below forward to the delegate. A field descriptor that belongs
     * to another message type makes the delegate throw IllegalArgumentException.
     */
    public boolean hasField(Descriptors.FieldDescriptor field) {
        return this.getDelegate().hasField(field);
    }

    public Object getField(Descriptors.FieldDescriptor field) {
        return this.getDelegate().getField(field);
    }

    /**
     * value must match the field's Java type; for example, a repeated field takes a List.
     */
    public GenericEntityBuilder setField(Descriptors.FieldDescriptor field, Object value) {
        this.getDelegate().setField(field, value);
        return this;
    }

    public GenericEntityBuilder clearField(Descriptors.FieldDescriptor field) {
        this.getDelegate().clearField(field);
        return this;
    }

    public int getRepeatedFieldCount(Descriptors.FieldDescriptor field) {
        return this.getDelegate().getRepeatedFieldCount(field);
    }

    public Object getRepeatedField(Descriptors.FieldDescriptor field, int index) {
        return this.getDelegate().getRepeatedField(field, index);
    }

    /**
     * index follows the same range rule as the typed setters above.
     */
    public GenericEntityBuilder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
        this.getDelegate().setRepeatedField(field, index, value);
        return this;
    }

    /**
     * Appends to a repeated field by descriptor, which is one way to add annotations, since this
     * class has no typed add method for them.
     */
    public GenericEntityBuilder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
        this.getDelegate().addRepeatedField(field, value);
        return this;
    }

    /**
     * Replaces every unknown field; mergeUnknownFields combines the new ones with those already
     * held.
     */
    public GenericEntityBuilder setUnknownFields(UnknownFieldSet unknownFields) {
        this.getDelegate().setUnknownFields(unknownFields);
        return this;
    }

    public GenericEntityBuilder mergeUnknownFields(UnknownFieldSet unknownFields) {
        this.getDelegate().mergeUnknownFields(unknownFields);
        return this;
    }

    /**
     * Returns false when a required field is missing, in which case build throws.
     */
    public boolean isInitialized() {
        return this.getDelegate().isInitialized();
    }

    /**
     * Lists the missing required fields; getInitializationErrorString joins them into one string.
     */
    public List<String> findInitializationErrors() {
        return this.getDelegate().findInitializationErrors();
    }

    public String getInitializationErrorString() {
        return this.getDelegate().getInitializationErrorString();
    }

    /**
     * Uses the registry-less variant, so any extensions in the input are kept as unknown fields.
     */
    public GenericEntityBuilder mergeFrom(CodedInputStream input) throws IOException {
        this.getDelegate().mergeFrom(input);
        return this;
    }

    /**
     * Renders the delegate's current fields in protobuf text format, not the fields of any built
     * message.
     */
    public String toString() {
        return this.getDelegate().toString();
    }

    /**
     * A static helper taken from AbstractMessage.Builder that creates the exception build reports
     * for an uninitialized message.
     */
    public static UninitializedMessageException newUninitializedMessageException(Message message) {
        return AbstractMessage.Builder.newUninitializedMessageException(message);
    }

    /**
     * The ByteString and byte-array overloads parse and merge the same way as the CodedInputStream
     * version. Malformed data throws InvalidProtocolBufferException.
     */
    public GenericEntityBuilder mergeFrom(ByteString data) throws InvalidProtocolBufferException {
        this.getDelegate().mergeFrom(data);
        return this;
    }

    public GenericEntityBuilder mergeFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this.getDelegate().mergeFrom(data, extensionRegistry);
        return this;
    }

    public GenericEntityBuilder mergeFrom(byte[] data) throws InvalidProtocolBufferException {
        this.getDelegate().mergeFrom(data);
        return this;
    }

    /**
     * Reads exactly len bytes starting at data[off]. For example, off 4 and len 10 parse data[4]
     * through data[13].
     */
    public GenericEntityBuilder mergeFrom(byte[] data, int off, int len) throws InvalidProtocolBufferException {
        this.getDelegate().mergeFrom(data, off, len);
        return this;
    }

    public GenericEntityBuilder mergeFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this.getDelegate().mergeFrom(data, extensionRegistry);
        return this;
    }

    public GenericEntityBuilder mergeFrom(byte[] data, int off, int len, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this.getDelegate().mergeFrom(data, off, len, extensionRegistry);
        return this;
    }

    /**
     * Reads the stream to its end as one message. To read several messages from one stream, use
     * mergeDelimitedFrom.
     */
    public GenericEntityBuilder mergeFrom(InputStream input) throws IOException {
        this.getDelegate().mergeFrom(input);
        return this;
    }

    public GenericEntityBuilder mergeFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        this.getDelegate().mergeFrom(input, extensionRegistry);
        return this;
    }

    /**
     * Reads a varint length prefix and then that many bytes. Returns false with no change when the
     * stream is already at its end.
     */
    public boolean mergeDelimitedFrom(InputStream input) throws IOException {
        return this.getDelegate().mergeDelimitedFrom(input);
    }

    public boolean mergeDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return this.getDelegate().mergeDelimitedFrom(input, extensionRegistry);
    }

    /**
     * The MessageLite counterpart of the helper above, taken from AbstractMessageLite.Builder.
     */
    public static UninitializedMessageException newUninitializedMessageException(MessageLite message) {
        return AbstractMessageLite.Builder.newUninitializedMessageException(message);
    }

    /**
     * A static helper that appends values to list through the protobuf base builder.
     */
    public static <T> void addAll(Iterable<T> values, Collection<? super T> list) {
        AbstractMessageLite.Builder.addAll(values, list);
    }

    /**
     * Holds fields that were read from wire data but are not defined by this message type.
     */
    public UnknownFieldSet getUnknownFields() {
        return this.getDelegate().getUnknownFields();
    }

    /**
     * Builds a DoubleAttribute from the name and value and appends it, so the call
     * addAttribute("cpu", 0.5) adds one entry with those two fields. The overload is chosen by the
     * static type of the argument: 5L picks long, an int such as 5 also widens to long, and 5.0
     * picks double.
     */
    public GenericEntityBuilder addAttribute(String name, double value) {
        this.addDoubleAttributes(GenericEntity.DoubleAttribute.newBuilder().setName(name).setValue(value).build());
        return this;
    }

    /**
     * Appends a LongAttribute; calling it twice with the same name leaves two entries.
     */
    public GenericEntityBuilder addAttribute(String name, long value) {
        this.addLongAttributes(GenericEntity.LongAttribute.newBuilder().setName(name).setValue(value).build());
        return this;
    }

    /**
     * Appends a StringAttribute built from the name and value.
     */
    public GenericEntityBuilder addAttribute(String name, String value) {
        this.addStringAttributes(GenericEntity.StringAttribute.newBuilder().setName(name).setValue(value).build());
        return this;
    }

    /**
     * Appends a BooleanAttribute through addBooleanAttributes and then returns this, so the chain
     * can continue.
     */
    public GenericEntityBuilder addAttribute(String name, boolean value) {
        this.addBooleanAttributes(GenericEntity.BooleanAttribute.newBuilder().setName(name).setValue(value).build());
        return this;
    }

    /**
     * Adds a Tag to labels, not to annotations.
     */
    public GenericEntityBuilder addLabel(String name, String value) {
        this.addLabels(CommonModel.Tag.newBuilder().setName(name).setValue(value).build());
        return this;
    }

    /**
     * Sets one field inside ref and creates ref if it is absent. A later setRef or clearRef
     * discards it. For example, setId("e1").setType("host") leaves ref with that id and that type,
     * and its other fields at their defaults.
     */
    public GenericEntityBuilder setVersion(long version) {
        this.delegate.getRefBuilder().setVersion(version);
        return this;
    }

    /**
     * Same pattern as setVersion: the value goes into ref's id.
     */
    public GenericEntityBuilder setId(String id) {
        this.delegate.getRefBuilder().setId(id);
        return this;
    }

    /**
     * Same pattern: the value goes into ref's account id.
     */
    public GenericEntityBuilder setAccountId(String accountId) {
        this.delegate.getRefBuilder().setAccountId(accountId);
        return this;
    }

    /**
     * Same pattern: the value goes into ref's type.
     */
    public GenericEntityBuilder setType(String type) {
        this.delegate.getRefBuilder().setType(type);
        return this;
    }

    /**
     * Creates timestamps if it is absent and sets created. A later setTimestamps or
     * clearTimestamps discards this value.
     */
    public GenericEntityBuilder setCreatedTimestamp(long createdTimestamp) {
        this.delegate.getTimestampsBuilder().setCreated(createdTimestamp);
        return this;
    }

    /**
     * Same pattern as setCreatedTimestamp, for the updated field.
     */
    public GenericEntityBuilder setUpdatedTimestamp(long updatedTimestamp) {
        this.delegate.getTimestampsBuilder().setUpdated(updatedTimestamp);
        return this;
    }

    /**
     * Same pattern as setCreatedTimestamp, for the deleted field.
     */
    public GenericEntityBuilder setDeletedTimestamp(long deletedTimestamp) {
        this.delegate.getTimestampsBuilder().setDeleted(deletedTimestamp);
        return this;
    }

    /**
     * Clears the double, string, long and boolean attribute lists. Ref, timestamps, labels and
     * annotations are kept.
     */
    public GenericEntityBuilder clearAttributes() {
        // Works on the delegate directly. The order does not matter, because each clear touches
        // only its own list.
        this.delegate.clearDoubleAttributes();
        this.delegate.clearStringAttributes();
        this.delegate.clearLongAttributes();
        this.delegate.clearBooleanAttributes();
        return this;
    }

    /**
     * This class offers only read methods for annotations. They can still be filled through a
     * prototype, mergeFrom, or setField and addRepeatedField.
     */
    @Override
    public List<CommonModel.Tag> getAnnotationsList() {
        return delegate.getAnnotationsList();
    }

    @Override
    public CommonModel.Tag getAnnotations(int index) {
        // Follows the same index range rule as the other repeated fields.
        return delegate.getAnnotations(index);
    }

    @Override
    public int getAnnotationsCount() {
        return delegate.getAnnotationsCount();
    }

    @Override
    public List<? extends CommonModel.TagOrBuilder> getAnnotationsOrBuilderList() {
        return delegate.getAnnotationsOrBuilderList();
    }

    @Override
    public CommonModel.TagOrBuilder getAnnotationsOrBuilder(int index) {
        return delegate.getAnnotationsOrBuilder(index);
    }
}
