/*
 * The constructor fetches the message class's parser once, through its static parser() method, so
 * each deserialize call only parses.
 */
package com.appdynamics.dis.serde;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

import java.lang.reflect.InvocationTargetException;

/**
 * Kafka deserializer reading a protobuf message of the given class; null stays null.
 */
public class Protobuf3Deserializer<T extends MessageLite> implements Deserializer<T> {

    private final Parser<T> parser;

    @SuppressWarnings("unchecked")
    public Protobuf3Deserializer(Class<T> messageClass) {
        try {
            // invoke gets null as its target because parser() is static. A class without that
            // method fails here, at construction, with IllegalArgumentException rather than on the
            // first record.
            this.parser = (Parser<T>) messageClass.getMethod("parser").invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Not a protobuf message class: " + messageClass.getName(), e);
        }
    }

    @Override
    public T deserialize(String topic, byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return parser.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            // Malformed bytes surface as Kafka's SerializationException, with the topic named in
            // the message.
            throw new SerializationException("Cannot read message from topic " + topic, e);
        }
    }
}
