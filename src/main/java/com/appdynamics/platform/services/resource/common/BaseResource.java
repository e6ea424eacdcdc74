/*
 * Base class for resources that gives subclasses the entity store, the request-context service and
 * JSON conversion through one Jackson mapper set up in the constructor. The rest is static helpers
 * that map between entity-store references and short summaries and the protobuf CommonModel object
 * references and summaries, copying id, type, account id and sometimes name. The only instance
 * state is the two protected services and the mapper. The list helpers keep input order, and most
 * of them return an immutable empty list for null input but a new ArrayList otherwise, so callers
 * must not assume the result can be modified.
 */
package com.appdynamics.platform.services.resource.common;

import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.dto.ObjectReference;
import com.appdynamics.platform.services.entitystore.EntityStore;
import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithEntityRef;
import com.appdynamics.platform.services.entitystore.mappers.EntityRelMappingWithShortSummary;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entity.EntityShortSummary;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.hubspot.jackson.datatype.protobuf.ProtobufModule;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseResource {
    /**
     * Protected and non-final so subclasses can reach the store directly.
     */
    protected EntityStore entityStore;
    protected RequestContextSessionService requestContextService;
    /**
     * Built once per instance and afterwards only used to read and write JSON.
     */
    private final ObjectMapper objectMapper;

    protected BaseResource(EntityStore entityStore,
                           RequestContextSessionService requestContextService) {
        this.entityStore = entityStore;
        this.requestContextService = requestContextService;

        objectMapper = new ObjectMapper();
        // Registering the protobuf module lets Jackson write and read generated protobuf messages
        // such as CommonModel.ObjectReference.
        objectMapper.registerModule(new ProtobufModule());

    }

    /**
     * Serializes into an in-memory StringWriter; any Jackson IOException is passed to the caller.
     */
    protected String serializeToJson(Object object) throws IOException {
        Writer writer = new StringWriter();
        objectMapper.writeValue(writer, object);
        return writer.toString();
    }

    /**
     * Throws IOException when the text is not valid JSON or cannot be mapped onto valueType.
     */
    protected <T> T deserializeFromJson(String jsonString, Class<T> valueType) throws IOException {
        return objectMapper.readValue(jsonString, valueType);
    }

    protected <T> List<T> deserializeListFromJson(String jsonString, Class<T> valueType) throws IOException {
        // Reading into a raw List leaves each element in Jackson's default form: JSON objects
        // become Maps, and strings and numbers stay plain values.
        List<?> objectList = objectMapper.readValue(jsonString, List.class);
        List<T> resultList = new ArrayList<>(objectList.size());
        for (Object object : objectList) {
            // Only JSON objects are converted, and any other element is skipped without error. For
            // example, [{"id":"a"}, 5, null] yields a one-element list.
            if (object instanceof Map) {
                // convertValue maps the Map onto valueType with the same mapper, so the protobuf
                // module also applies here.
                T result = objectMapper.convertValue(object, valueType);
                resultList.add(result);
            }
        }
        return resultList;
    }

    /**
     * Returns the id strings in input order, or an immutable empty list for null.
     */
    protected static List<String> constructIdListFromEntityList(List<? extends Entity<?, ?>> entityList) {
        if  (entityList == null) {
            return Collections.emptyList();
        }
        List<String> returnList = new ArrayList<>(entityList.size());

        for (Entity<?, ?> entity : entityList) {
            returnList.add(entity.getId().getIdString());
        }
        return returnList;
    }

    /**
     * Same as the entity version, but it reads ids from entity references.
     */
    protected static List<String> constructIdListFromEntityRefList(List<? extends EntityReference<?>> entityRefList) {
        if  (entityRefList == null) {
            return Collections.emptyList();
        }
        List<String> returnList = new ArrayList<>(entityRefList.size());

        for (EntityReference<?> entityRef : entityRefList) {
            returnList.add(entityRef.getId().getIdString());
        }
        return returnList;
    }

    /**
     * Collects the protobuf reference ids in input order; null input gives an immutable empty
     * list.
     */
    protected static List<String> constructIdListFromObjectRefList(List<CommonModel.ObjectReference> objectRefList) {
        if  (objectRefList == null) {
            return Collections.emptyList();
        }
        List<String> returnList = new ArrayList<>(objectRefList.size());

        for (CommonModel.ObjectReference objectRef : objectRefList) {
            returnList.add(objectRef.getId());
        }
        return returnList;
    }

    /**
     * The id is always wrapped as a UuidEntityId and the type as a NameEntityId, even though the
     * result is typed with plain EntityId.
     */
    public static EntityReference<EntityId> convertObjectRefToEntityRef(CommonModel.ObjectReference objectRef) {
        return new EntityReference<>(new UuidEntityId(objectRef.getId()),
                new NameEntityId(objectRef.getType()),
                new UuidEntityId(objectRef.getAccountId()));
    }

    /**
     * Same mapping as the protobuf overload, but for the Java DTO ObjectReference.
     */
    public static EntityReference<EntityId> convertObjectRefToEntityRef(ObjectReference objectRef) {
        return new EntityReference<>(new UuidEntityId(objectRef.getId()),
                new NameEntityId(objectRef.getType()),
                new UuidEntityId(objectRef.getAccountId()));
    }

    /**
     * Same fields as convertObjectRefToEntityRef, but the result is typed
     * EntityReference<UuidEntityId> for callers that need the narrower id type.
     */
    public static EntityReference<UuidEntityId> convertObjectRefToEntityRefWithUuid(CommonModel.ObjectReference objectRef) {
        return new EntityReference<>(new UuidEntityId(objectRef.getId()),
                new NameEntityId(objectRef.getType()),
                new UuidEntityId(objectRef.getAccountId()));
    }

    /**
     * The value comes from the request-context service, so it reflects whichever request is
     * current when called.
     */
    protected String getCurrentAccountId() {
        return requestContextService.getCurrentAccountId();
    }


    /**
     * A null list gives an immutable empty list, while an empty list gives a new mutable
     * ArrayList.
     */
    protected static List<EntityReference<EntityId>> convertObjectRefToEntityRef(List<CommonModel.ObjectReference> objectRefList) {
        if (objectRefList == null) {
            return Collections.emptyList();
        }
        List<EntityReference<EntityId>> entityRefList = new ArrayList<>(objectRefList.size());
        for (CommonModel.ObjectReference objectRef : objectRefList) {
            entityRefList.add(convertObjectRefToEntityRef(objectRef));
        }
        return entityRefList;
    }

    protected static List<EntityReference<UuidEntityId>> convertObjectRefToEntityRefWithUuid(List<CommonModel.ObjectReference> objectRefList) {
        if (objectRefList == null) {
            return Collections.emptyList();
        }
        List<EntityReference<UuidEntityId>> entityRefList = new ArrayList<>(objectRefList.size());
        for (CommonModel.ObjectReference objectRef : objectRefList) {
            entityRefList.add(convertObjectRefToEntityRefWithUuid(objectRef));
        }
        return entityRefList;
    }


    /**
     * The account id comes from the argument, not from entityRef, so every result carries the
     * caller's account even if the reference has another.
     */
    protected static CommonModel.ObjectReference convertEntityRefToObjectRef(EntityReference<?> entityRef, String accountId) {
        return CommonModel.ObjectReference.newBuilder()
                .setType(entityRef.getTypeId().getIdString())
                .setId(entityRef.getId().getIdString())
                .setAccountId(accountId)
                .build();
    }


    /**
     * Unlike the overload above, the account id is read from the reference itself.
     */
    protected static CommonModel.ObjectReference convertEntityRefToObjectRef(EntityReference<?> entityRef) {
        return CommonModel.ObjectReference.newBuilder()
                .setType(entityRef.getTypeId().getIdString())
                .setId(entityRef.getId().getIdString())
                .setAccountId(entityRef.getAccountId().getIdString())
                .build();
    }

    /**
     * A null array or an empty argument list gives an empty array; otherwise the ids are returned
     * in argument order.
     */
    protected static String[] getIdsFromRef(CommonModel.ObjectReference ... refs) {
        if (refs == null || refs.length < 1) {
            return new String[0];
        }
        List<String> ids = new LinkedList<>();
        for (CommonModel.ObjectReference ref: refs) {
            ids.add(ref.getId());
        }
        return ids.toArray(new String[ids.size()]);
    }

    /**
     * Null or empty input gives an immutable empty list; otherwise a new LinkedList of ids in
     * input order.
     */
    protected static List<String> getIdsFromObjectSS(List<CommonModel.ObjectShortSummary> objectShortSummaries) {
        if (objectShortSummaries == null || objectShortSummaries.size() < 1) {
            return Collections.emptyList();
        }
        List<String> ids = new LinkedList<>();
        for (CommonModel.ObjectShortSummary objectShortSummary: objectShortSummaries) {
            ids.add(objectShortSummary.getId());
        }
        return ids;
    }

    /**
     * The parameter type is exactly List<EntityReference<?>>, so Java generics do not accept a
     * List<EntityReference<EntityId>> here without a cast. The same accountId is stamped on every
     * element.
     */
    protected static List<CommonModel.ObjectReference> convertEntityRefToObjectRef(List<EntityReference<?>> entityRefList, String accountId) {
        if (entityRefList == null || entityRefList.isEmpty()) {
            return Collections.emptyList();
        }
        List<CommonModel.ObjectReference>  objectRefList = new ArrayList<>(entityRefList.size());
        for (EntityReference<?> entityRef : entityRefList) {
            objectRefList.add(convertEntityRefToObjectRef(entityRef, accountId));
        }
        return objectRefList;
    }




    /**
     * The id and name come from the entity summary, while the type and account id come from the
     * arguments.
     */
    protected static CommonModel.ObjectShortSummary convertEntitySSToObjectSS(EntityShortSummary entityShortSummary, String type, String accountId) {
        CommonModel.ObjectShortSummary.Builder objectSummary = CommonModel.ObjectShortSummary.newBuilder();
        objectSummary.setType(type);
        objectSummary.setId(entityShortSummary.getId());
        objectSummary.setName(entityShortSummary.getName());
        objectSummary.setAccountId(accountId);
        return objectSummary.build();
    }

    /**
     * Groups right-hand summaries by the left-hand entity id string. ArrayListMultimap keeps
     * duplicates and insertion order per key, so mappings A→s1, A→s2, B→s3 give A=[s1,s2] and
     * B=[s3].
     */
    protected static ListMultimap<String, EntityShortSummary> constructERMapWithEntityShortSummary(List<EntityRelMappingWithShortSummary> entityRelMappingWithShortSummaries) {
        ListMultimap<String, EntityShortSummary> map = ArrayListMultimap.create();
        for (EntityRelMappingWithShortSummary entityRelMapping: entityRelMappingWithShortSummaries) {
            map.put(entityRelMapping.getLhsEntityId().getIdString(), entityRelMapping.getRhsEntityShortSummary());
        }
        return map;
    }

    /**
     * Same grouping as the short-summary version, but it keeps right-hand entity references.
     */
    protected static ListMultimap<String, EntityReference<?>> constructERMapWithEntityRef(List<EntityRelMappingWithEntityRef> entityRefMappings) {
        ListMultimap<String, EntityReference<?>> map = ArrayListMultimap.create();
        for (EntityRelMappingWithEntityRef entityRelMapping: entityRefMappings) {
            map.put(entityRelMapping.getLhsEntityId().getIdString(), entityRelMapping.getRhsEntityRef());
        }
        return map;
    }


    /**
     * Output order follows the collection's iteration order, and the same type and accountId are
     * applied to each element.
     */
    protected static List<CommonModel.ObjectShortSummary> convertEntitySSToObjectSS(Collection<EntityShortSummary> entityShortSummaryList, String type, String accountId) {
        List<CommonModel.ObjectShortSummary> objectShortSummaryList = new ArrayList<>(entityShortSummaryList.size());
        for (EntityShortSummary entityShortSummary : entityShortSummaryList) {
            objectShortSummaryList.add(convertEntitySSToObjectSS(entityShortSummary, type, accountId));
        }
        return objectShortSummaryList;
    }

    /**
     * Null or empty input gives an immutable empty list; each element is converted by the
     * single-summary overload below.
     */
    protected static List<CommonModel.ObjectReference> convertObjectSSToObjectRef(Collection<CommonModel.ObjectShortSummary> objectShortSummaryList) {
        if (objectShortSummaryList == null || objectShortSummaryList.size() == 0) {
            return Collections.emptyList();
        }
        List<CommonModel.ObjectReference> objectRefList = new ArrayList<>(objectShortSummaryList.size());
        for (CommonModel.ObjectShortSummary objectShortSummary : objectShortSummaryList) {
            objectRefList.add(convertObjectSSToObjectRef(objectShortSummary));
        }
        return objectRefList;
    }

    /**
     * The summary's name is dropped; only account id, type and id are copied.
     */
    protected static CommonModel.ObjectReference convertObjectSSToObjectRef(CommonModel.ObjectShortSummary objectShortSummary) {
        CommonModel.ObjectReference.Builder objectRef = CommonModel.ObjectReference.newBuilder();
        objectRef.setAccountId(objectShortSummary.getAccountId());
        objectRef.setType(objectShortSummary.getType());
        objectRef.setId(objectShortSummary.getId());
        return objectRef.build();
    }


    /**
     * Copies only account id, type and id from the full summary, and is public unlike most sibling
     * helpers.
     */
    public static CommonModel.ObjectReference convertObjectSummaryToObjectRef(CommonModel.ObjectSummary objectSummary) {
        CommonModel.ObjectReference.Builder objectRef = CommonModel.ObjectReference.newBuilder();
        objectRef.setAccountId(objectSummary.getAccountId());
        objectRef.setType(objectSummary.getType());
        objectRef.setId(objectSummary.getId());
        return objectRef.build();
    }

    /**
     * Keeps the name along with the three reference fields.
     */
    protected static CommonModel.ObjectShortSummary convertObjectSummaryToObjectSS(CommonModel.ObjectSummary objectSummary) {
        CommonModel.ObjectShortSummary.Builder objectSS = CommonModel.ObjectShortSummary.newBuilder();
        objectSS.setName(objectSummary.getName());
        objectSS.setAccountId(objectSummary.getAccountId());
        objectSS.setType(objectSummary.getType());
        objectSS.setId(objectSummary.getId());
        return objectSS.build();
    }

    /**
     * The default is used only for null. Boolean.parseBoolean returns true only for "true" in any
     * letter case, so "TRUE" gives true, while "yes" gives false even when defaultValue is true.
     */
    protected boolean getBooleanProperty(String property, boolean defaultValue) {
        if (property == null) {
            return defaultValue;
        }
        try {
            boolean value = Boolean.parseBoolean(property);
            return value;
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Copies id, type and account id from the Java DTO into a new protobuf message, the reverse
     * direction of the ObjectReference overload of convertObjectRefToEntityRef.
     */
    protected CommonModel.ObjectReference convertJavaDTOToProto(ObjectReference objectRef) {
        return CommonModel.ObjectReference.newBuilder()
                .setId(objectRef.getId())
                .setType(objectRef.getType())
                .setAccountId(objectRef.getAccountId())
                .build();
    }
}
