/*
 * Reads JPA mapping annotations by reflection to build one cached metadata node per entity class,
 * recording its table name, its key column expression and links to related entity nodes. A caller
 * asks for a class; the builder creates and caches that class's node, then recursively builds
 * nodes for an @Inheritance superclass, for the targets of annotated relation fields, and for
 * links hard-coded for a few classes. Element collections get standalone leaf nodes instead. Nodes
 * go into the shared cache before their links are read, and the public method blocks until a
 * node's finished flag is set.
 */
package com.appdynamics.entity.impl;

import com.appdynamics.entity.api.ClassGraphBuilder;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.entity.AActivityParametersEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ActivityEntity;
import com.fenvetra.ee.controller.entity.ActivitySnapshotEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.DefaultActivityParametersEntity;
import com.fenvetra.ee.controller.entity.DefaultActivitySnapshotParametersEntity;
import com.fenvetra.ee.controller.entity.FileContentEntity;
import com.fenvetra.ee.controller.entity.MachineDescriptorEntity;
import com.fenvetra.ee.controller.entity.WorkflowActionActivityParametersEntity;
import com.fenvetra.ee.controller.entity.WorkflowEntity;
import com.fenvetra.ee.controller.entity.WorkflowSnapshotEntity;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.EmbeddedId;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Inheritance;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances can be shared across threads: all state lives in the concurrent cache, and each node's
 * own monitor is used to signal when it is complete.
 */
class ClassGraphBuilderImpl implements ClassGraphBuilder {

	private static final Logger log = LoggerFactory.getLogger(ClassGraphBuilderImpl.class);

	/**
	 * Cache keyed by entity class. An entry can be present while its links are still being read,
	 * so only the public method guarantees a finished node.
	 */
	private final Map<Class<?>, ClassGraph> classVsNode = new ConcurrentHashMap<>();



	/**
	 * Recursive building calls the internal method, which does not wait, so a cycle such as A
	 * linking to B linking back to A hands back A's unfinished node instead of blocking forever.
	 */
	@Override
	public ClassGraph getOrBuildClassGraph(Class<?> entityClass) {
		ClassGraph classGraph = getOrBuildClassGraphInternal(entityClass);
		synchronized (classGraph) {
			// The loop returns at once for finished nodes and rechecks after each wakeup, because
			// wait can return without a notify.
			while (!classGraph.isFinishedBuildingClassGraph()) {
				try {
					classGraph.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException("Exception while waiting to finish the class graph for "
							+ classGraph.getClazz().getSimpleName(), e);
				}
			}
		}
		return classGraph;
	}

	private ClassGraph getOrBuildClassGraphInternal(Class<?> entityClass) {
		// Rejected before any locking or caching, so no node is ever stored for such a class.
		Annotation mappedAnnotation = entityClass.getAnnotation(MappedSuperclass.class);
		if (mappedAnnotation != null) {
			throw new RuntimeException("Cannot build class graph for mapped class " + entityClass.getSimpleName());
		}

		ClassGraph classGraph;
		// Locking on the Class object makes the check and insert atomic per class, so two threads
		// asking for the same class get the same node. Link reading runs outside this lock, which
		// is why other threads can see unfinished nodes.
		synchronized (entityClass) {
			//Simple case, we have already created this node
			classGraph = classVsNode.get(entityClass);
			if(classGraph != null)
				return classGraph;

			classGraph = createBasicClassGraph(entityClass);
			// Inserted before relations are read, so a recursive call that reaches this class
			// again through a bidirectional or cyclic mapping finds this node and stops.
			classVsNode.put(entityClass,classGraph);
		}

		//check super class inheritance
		Class<?> superClass = entityClass.getSuperclass();
		// Only a superclass carrying @Inheritance becomes a parent node; the two nodes are then
		// linked in both directions.
		Annotation inheritanceAnnotation = superClass.getAnnotation(Inheritance.class);
		if (inheritanceAnnotation != null) {
			ClassGraph superClassGraph = getOrBuildClassGraphInternal(superClass);
			classGraph.setInheritedSuperClassGraph(superClassGraph);
			superClassGraph.addSubClassGraph(classGraph);
		}

		//fill in relation info
		for (RelationalFieldLink link : (getMappedSuperClassRelationFieldLinks(entityClass))) {
			// Hard-coded links are added before the annotated fields are scanned.
			classGraph.addLink(link);
		}



		// Only fields declared on this class are scanned; relations declared higher up reach this
		// node only through the parent node or the hard-coded links.
		List<Field> nonSyntheticFields = getDeclaredFields(entityClass);
		for (Field field : nonSyntheticFields) {
			// The checks run in order and each match ends the field's handling, so a field
			// carrying several of these annotations is read only by the first. Fields with other
			// annotations add no link.
			if (field.getAnnotation(OneToOne.class) != null) {
				readOneToOneRelationalLink(classGraph, field);
				continue;
			}

			if (field.getAnnotation(OneToMany.class) != null) {
				readOneToManyRelationalLink(classGraph, field);
				continue;
			}

			if (field.getAnnotation(ElementCollection.class) != null) {
				readElementCollectionRelationalLink(classGraph, field);
				continue;
			}

			if (field.getAnnotation(ManyToMany.class) != null) {
				readManyToManyRelationalLink(classGraph, field);
			}
		}

        // Set and notified under the same monitor the waiters hold, so a waiter cannot read the
        // flag as false, miss the notify and sleep forever.
        synchronized (classGraph) {
            classGraph.setFinishedBuildingClassGraph();
            classGraph.notifyAll();
        }


		return classGraph;
	}

	@VisibleForTesting
	ClassGraph createBasicClassGraph(Class<?> entityClass) {
		ClassGraph classGraph = new ClassGraph();
		classGraph.setClazz(entityClass);

		if (log.isDebugEnabled()) {
			log.debug("JPA entity class: " + entityClass);
		}

		Table tableAnnotation = entityClass.getAnnotation(Table.class);
		if (tableAnnotation != null) {
			if (log.isDebugEnabled()) {
				log.debug("Table name: " + tableAnnotation.name());
			}
			String schema = tableAnnotation.schema();
			if (schema.equals("")) {
				classGraph.setTableName(tableAnnotation.name());
			} else {
				classGraph.setTableName(schema + "." + tableAnnotation.name());
			}
		}

		// Subclasses of AEntity get "id" without any field lookup; other classes try a composite
		// @IdClass (searched up the hierarchy) and then an @Id or @EmbeddedId field.
		if (AEntity.class.isAssignableFrom(entityClass)) {
			classGraph.setKeyColumn("id");
		} else {
			IdClass idClassAnnotation = findClassAnnotation(IdClass.class, entityClass);
			if (idClassAnnotation != null) {
				classGraph.setKeyColumn(
						getIdClassColumnNames(entityClass, idClassAnnotation.value()));
			} else {
				classGraph.setKeyColumn(getKeyColumnName(entityClass));
			}
		}

		return classGraph;
	}

	private static String getIdClassColumnNames(Class<?> entityClass, Class<? extends Serializable> idClass) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("(");
		List<Field> idFields = getDeclaredFields(idClass).stream()
				.filter(value -> !Modifier.isStatic(value.getModifiers()))
				.collect(Collectors.toList());
		if (idFields.size() > 0) {
			String idFieldName = idFields.get(0).getName();
			// The column comes from the entity's field of the same name, searched up its
			// hierarchy; a missing field throws.
			Field entityField = getDeclaredField(entityClass, idFieldName);
			String columnName = getColumnName(entityField);
			buffer.append(columnName);
		}

		for (int ii = 1; ii < idFields.size(); ii++) {
			buffer.append(",");
			String idFieldName = idFields.get(ii).getName();
			Field entityField = getDeclaredField(entityClass, idFieldName);
			String columnName = getColumnName(entityField);
			buffer.append(columnName);
		}
		buffer.append(")");
		return buffer.toString();
	}

	private String getKeyColumnName(Class<?> entityClass) {
		String keyColumnName = null;

		Class<?> currClass = entityClass;
		classLoop:
		while (currClass != null) {
			List<Field> fields = getDeclaredFields(currClass);

			for (Field classField : fields) {
				if (classField.isAnnotationPresent(Id.class)) {
					keyColumnName = getColumnName(classField);
					break classLoop;
				}

				if (classField.isAnnotationPresent(EmbeddedId.class)) {
					keyColumnName = getEmbeddedIdColumnNames(classField);
					break classLoop;
				}
			}
			currClass = currClass.getSuperclass();
		}

		if (keyColumnName == null) {
			throw new RuntimeException("Could not determine key column name for " + entityClass.getSimpleName());
		}

		return keyColumnName;
	}

	/**
	 * Same "(a,b)" shape as the id-class case, but columns come straight from the embeddable
	 * type's own declared fields, with no matching against the entity and no superclass search.
	 */
	private String getEmbeddedIdColumnNames(Field embeddedIdfield) {
		Class<?> embeddedIdClass = embeddedIdfield.getType();
		StringBuilder buffer = new StringBuilder();
		buffer.append("(");
		List<Field> embeddedIdFields = getDeclaredFields(embeddedIdClass).stream()
				.filter(value -> !Modifier.isStatic(value.getModifiers()))
				.collect(Collectors.toList());
		if (embeddedIdFields.size() > 0) {
			Field embeddedIdField = embeddedIdFields.get(0);
			String columnName = getColumnName(embeddedIdField);
			buffer.append(columnName);
		}

		for (int ii = 1; ii < embeddedIdFields.size(); ii++) {
			buffer.append(",");
			Field embeddedIdField = embeddedIdFields.get(ii);
			String columnName = getColumnName(embeddedIdField);
			buffer.append(columnName);
		}
		buffer.append(")");
		return buffer.toString();
	}

	private static String getColumnName(Field classField) {
		String columnName;
		if (classField.isAnnotationPresent(Column.class) && !classField.getAnnotation(Column.class).name().isEmpty()) {
			Column columnAnnotation = classField.getAnnotation(Column.class);
			columnName = columnAnnotation.name();
		} else if (classField.isAnnotationPresent(JoinColumn.class)) {
			JoinColumn joinColumnAnnotation = classField.getAnnotation(JoinColumn.class);
			columnName = joinColumnAnnotation.name();
		} else {
			StringBuilder buffer = new StringBuilder();
			for (char c : classField.getName().toCharArray()) {
				if (Character.isUpperCase(c)) {
					buffer.append('_').append(Character.toLowerCase(c));
				} else {
					buffer.append(c);
				}
			}
			columnName = buffer.toString();
		}
		return columnName;
	}

	/**
	 * Searches the class before its superclasses, so a subclass field shadowing one of the same
	 * name is the one returned.
	 */
	private static Field getDeclaredField(Class<?> entityClass, String fieldName) {
		Field declaredField = null;

		Class<?> currClass = entityClass;
		classLoop:
		while (currClass != null) {
			List<Field> fields = getDeclaredFields(currClass);
			for (Field classField : fields) {
				if (fieldName.equals(classField.getName())) {
					declaredField = classField;
					break classLoop;
				}
			}
			currClass = currClass.getSuperclass();
		}
		if (declaredField == null) {
			throw new RuntimeException("Could not find field: " + entityClass.getSimpleName() + "." + fieldName);
		}
		return declaredField;
	}


	/**
	 * Adds links for a fixed set of classes. The three parameter entity classes get a one-to-one
	 * machineDescriptor link with deep removal and a many-to-many applicationComponents link,
	 * whose join table comes from the field declared on AActivityParametersEntity. The two
	 * workflow classes get a one-to-many activities link flagged both to delete children first and
	 * to remove deeply. Any other class gets an empty list. Targets are built through the internal
	 * method and may still be unfinished.
	 */
	private Collection<RelationalFieldLink> getMappedSuperClassRelationFieldLinks(Class<?> entityClass) {
		Collection<RelationalFieldLink> fields = new LinkedList<>();
		RelationalFieldLink fieldLink;
		if (entityClass == DefaultActivityParametersEntity.class ||
				entityClass == DefaultActivitySnapshotParametersEntity.class ||
				entityClass == WorkflowActionActivityParametersEntity.class) {
			fieldLink = new RelationalFieldLink();
			fieldLink.setOneToOne();
			fieldLink.setFieldName("machineDescriptor");
			fieldLink.setRemoveDeep(true);
			fieldLink.setFieldClassGraph(getOrBuildClassGraphInternal(MachineDescriptorEntity.class));
			fields.add(fieldLink);
			fieldLink = new RelationalFieldLink();
			fieldLink.setManyToMany();
			fieldLink.setFieldName("applicationComponents");
			// getDeclaredField throws a checked exception when the field is absent, so it is
			// rethrown unchecked.
			try {
				fieldLink.setMappingJoinTable(this.readJoinTableForRelationalField(AActivityParametersEntity.class.getDeclaredField("applicationComponents")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			fieldLink.setFieldClassGraph(getOrBuildClassGraphInternal(ApplicationComponentEntity.class));
			fields.add(fieldLink);
		} else if (entityClass == WorkflowEntity.class) {
			fieldLink = new RelationalFieldLink();
			fieldLink.setOneToMany();
			fieldLink.setFieldName("activities");
			fieldLink.setDeleteFieldEntitiesFirst(true);
			fieldLink.setRemoveDeep(true);
			fieldLink.setFieldClassGraph(getOrBuildClassGraphInternal(ActivityEntity.class));
			fields.add(fieldLink);
		} else if (entityClass == WorkflowSnapshotEntity.class) {
			fieldLink = new RelationalFieldLink();
			fieldLink.setOneToMany();
			fieldLink.setFieldName("activities");
			fieldLink.setDeleteFieldEntitiesFirst(true);
			fieldLink.setRemoveDeep(true);
			fieldLink.setFieldClassGraph(getOrBuildClassGraphInternal(ActivitySnapshotEntity.class));
			fields.add(fieldLink);
		}
		return fields;
	}

	/**
	 * A field whose declared type is not parameterized, such as a raw List, is skipped and adds no
	 * link.
	 */
	private void readOneToManyRelationalLink(ClassGraph classGraph, Field field) {
		OneToMany oneToManyAnnotation = field.getAnnotation(OneToMany.class);
		JoinColumn joinColumn = field.getAnnotation(JoinColumn.class);
		if (oneToManyAnnotation == null) {
			return;
		}

		Type type = field.getGenericType();

		if (type instanceof ParameterizedType) {
			Class<?> fieldClass;
			RelationalFieldLink link = new RelationalFieldLink();
			link.setOneToMany();
			link.setFieldName(field.getName());
			// Example: mappedBy="workflow" sets the flag, as does @JoinColumn(name="parent_id"); a
			// mapping with only a @JoinTable leaves it false.
			link.setDeleteFieldEntitiesFirst(!StringUtils.isBlank(oneToManyAnnotation.mappedBy()) ||
					(joinColumn != null && !StringUtils.isBlank(joinColumn.name())));
			link.setMappedByString(oneToManyAnnotation.mappedBy());
			link.setRemoveDeep(isCascadeRemove(oneToManyAnnotation.cascade()));
			// Null when the field has no @JoinTable.
			link.setMappingJoinTable(readJoinTableForRelationalField(field));

			if (Collection.class.isAssignableFrom(field.getType())) {
				// Collections use their element type and maps their value type; for Map<String,
				// ActivityEntity> the target is ActivityEntity. The cast throws if that type
				// argument is a wildcard or a type variable.
				fieldClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
			} else if (Map.class.isAssignableFrom(field.getType())) {
				fieldClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[1];
			} else {
				throw new IllegalArgumentException(field.getDeclaringClass()
						.getSimpleName() + "." + field.getName() + ": @OneToMany relation must be of type Map or Collection");
			}

			ClassGraph fieldClassNode = getOrBuildClassGraphInternal(fieldClass);
			link.setFieldClassGraph(fieldClassNode);

			classGraph.addLink(link);
		}
	}

	/**
	 * The target node is a fresh leaf, marked finished at once and never cached, so value types
	 * such as String get no table or key.
	 */
	private void readElementCollectionRelationalLink(ClassGraph classGraph, Field field) {
		ElementCollection elementCollectionAnnotation = field.getAnnotation(ElementCollection.class);
		CollectionTable tableAnnotation = field.getAnnotation(CollectionTable.class);
		if (elementCollectionAnnotation == null) {
			return;
		}

		Type type = field.getGenericType();

		if (type instanceof ParameterizedType) {
			Class<?> fieldClass;
			RelationalFieldLink link = new RelationalFieldLink();
			link.setElementCollection();
			link.setFieldName(field.getName());

			if (Collection.class.isAssignableFrom(field.getType())) {
				fieldClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
			} else if (Map.class.isAssignableFrom(field.getType())) {
				fieldClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[1];
			} else {
				throw new IllegalArgumentException(field.getDeclaringClass()
						.getSimpleName() + "." + field.getName() + ": @ElementCollection relation must be of type Map or Collection");
			}

			ClassGraph fieldClassGraph = new ClassGraph();
			fieldClassGraph.setClazz(fieldClass);
			fieldClassGraph.setFinishedBuildingClassGraph();
			link.setFieldClassGraph(fieldClassGraph);

			String tableName;
			if (tableAnnotation == null || tableAnnotation.name().isEmpty()) {
				// Example: field tags on class Workflow with no table name gives "Workflow_tags",
				// and the default parent column below gives "Workflow_id".
				tableName = classGraph.getClazz().getSimpleName() + "_" + field.getName();
			} else {
				tableName = tableAnnotation.name();
			}
			String parentObjectColumnId;
			// Only the first join column's name is tested for emptiness; when it is set, all join
			// columns are combined.
			if (tableAnnotation == null || tableAnnotation.joinColumns().length == 0 || tableAnnotation.joinColumns()[0].name().isEmpty()) {
				parentObjectColumnId = classGraph.getClazz().getSimpleName() + "_id";
			} else {
				parentObjectColumnId = getJoinColumnId(tableAnnotation.joinColumns());
			}
			link.setMappingJoinTable(new MappingJoinTable(tableName, parentObjectColumnId));

			classGraph.addLink(link);
		}
	}

	/**
	 * True as soon as ALL or REMOVE appears; an empty cascade array gives false.
	 */
	private boolean isCascadeRemove(CascadeType[] cascade) {
		boolean removeChildElements = false;
		for (CascadeType cascadeType : cascade) {
			if (cascadeType == CascadeType.ALL || cascadeType == CascadeType.REMOVE) {
				removeChildElements = true;
				break;
			}
		}
		return removeChildElements;
	}

	/**
	 * No cascade is read, so the link's deep-removal flag keeps its default. The link is added to
	 * the owner before the target node is resolved.
	 */
	private void readManyToManyRelationalLink(ClassGraph classGraph, Field field) {
		ManyToMany manyToManyAnnotation = field.getAnnotation(ManyToMany.class);

		if (manyToManyAnnotation == null) {
			return;
		}

		Type type = field.getGenericType();

		if (type instanceof ParameterizedType) {
			RelationalFieldLink link = new RelationalFieldLink();
			link.setManyToMany();
			link.setFieldName(field.getName());
			link.setMappedByString(manyToManyAnnotation.mappedBy());
			link.setMappingJoinTable(readJoinTableForRelationalField(field));

			classGraph.addLink(link);

			// Always type argument 0, the element type of a collection.
			Class<?> fieldClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];

			// link in the node
			ClassGraph fieldClassNode = getOrBuildClassGraphInternal(fieldClass);
			link.setFieldClassGraph(fieldClassNode);
		}
	}

	/**
	 * Only targets assignable to AEntity, or whose class name equals FileContentEntity's, get a
	 * link; any other one-to-one field is ignored.
	 */
	private void readOneToOneRelationalLink(ClassGraph classGraph, Field field) {
		Class<?> fieldClass = field.getType();

		if (!AEntity.class.isAssignableFrom(fieldClass) && !fieldClass.getName().equals(FileContentEntity.class.getCanonicalName())) {
			return;
		}

		OneToOne annotation = field.getAnnotation(OneToOne.class);

		RelationalFieldLink link = new RelationalFieldLink();
		link.setOneToOne();
		link.setFieldName(field.getName());
		link.setRemoveDeep(isCascadeRemove(annotation.cascade()));
		link.setMappingJoinTable(readJoinTableForRelationalField(field));

		classGraph.addLink(link);

		// link in the node
		ClassGraph fieldClassNode = getOrBuildClassGraphInternal(fieldClass);
		link.setFieldClassGraph(fieldClassNode);
	}

	private MappingJoinTable readJoinTableForRelationalField(Field field) {
		JoinTable joinTableAnnotation = field.getAnnotation(JoinTable.class);
		if (joinTableAnnotation == null) {
			return null;
		}

		String parentObjectColumnId = getJoinColumnId(joinTableAnnotation.joinColumns());

		return new MappingJoinTable(joinTableAnnotation.name(), parentObjectColumnId);
	}

	/**
	 * One join column gives its bare name; several give "(a,b)", matching the composite key format
	 * used elsewhere here.
	 */
	private String getJoinColumnId(JoinColumn[] joinColumns) {
		String joinColumnId;
		if (joinColumns.length == 1) {
			joinColumnId = joinColumns[0].name();
		} else {
			StringBuilder buffer = new StringBuilder();
			buffer.append("(");
			buffer.append(joinColumns[0].name());
			for (int ii = 1; ii < joinColumns.length; ii++) {
				buffer.append(",");
				buffer.append(joinColumns[ii].name());
			}
			buffer.append(")");
			joinColumnId = buffer.toString();
		}
		return joinColumnId;
	}

	/*
	 * Looks for the provided annotation on the provided class including
	 * inherited annotations from super classes.
	 */
	private static <T extends Annotation> T findClassAnnotation(Class<T> annotationClass, Class<?> clazz) {
		// The first annotated class walking upward is used, so a subclass annotation overrides a
		// superclass's.
		Class<?> currClass = clazz;
		while (currClass != null) {
			if (currClass.isAnnotationPresent(annotationClass)) {
				return annotationClass.cast(currClass.getAnnotation(annotationClass));
			}

			currClass = currClass.getSuperclass();
		}
		return null;
	}

	/**
	 * Own fields only, not inherited ones; synthetic fields are dropped so they are never taken as
	 * relations or id parts. Callers that need superclass fields walk the hierarchy themselves.
	 */
	private static <T>  List<Field> getDeclaredFields(Class<T> clazz) {
		return Arrays.stream(clazz.getDeclaredFields())
				.filter(value -> !value.isSynthetic())
				.collect(Collectors.toList());
	}
}
