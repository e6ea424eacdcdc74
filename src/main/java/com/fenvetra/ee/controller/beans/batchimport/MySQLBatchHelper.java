/*
 * Turns entities and join data into MySQL LOAD DATA LOCAL INFILE batches. Each public generate
 * method builds the statement text from JPA annotations, serializes rows into ByteBuffers borrowed
 * from a ByteBufferPool, and returns the buffers with the SQL in a MySQLBatchWrapper. Column names
 * come from reflection: getFieldMapForClass maps each column to its Field,
 * generateFieldMapForClass caches that map per class, and embedded objects are walked
 * breadth-first for their columns and values. For entity data the SQL is built before any row is
 * written, which fills the cache that writeIntoByteBuffer reads. Buffers stay borrowed until
 * reclaimByteBuffers returns them.
 */
package com.fenvetra.ee.controller.beans.batchimport;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.CollectionTableDataHolder;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.batchimport.mapper.ByteBufferPool;
import com.fenvetra.ee.controller.beans.util.ReflectionUtility;
import com.fenvetra.ee.controller.entity.AEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

public class MySQLBatchHelper 
{
	private static final Logger logger = Logger.getLogger(MySQLBatchHelper.class.getName());
	
	/**
	 * Column-to-Field maps per entity class, filled only by generateFieldMapForClass and never
	 * evicted; maps for embedded types are not stored here but are rebuilt on each lookup.
	 */
	private Map<Class,Map<String,Field>> classToFieldMap = new HashMap<Class,Map<String,Field>>();
	
	private MySqlBufferWriter mySqlBufferWriter = new MySqlBufferWriter();
	
	/**
	 * Source of every row buffer; if the pool returns absent, allocateNewByteBuffer throws.
	 */
	private IObjectPool bufferPool = new ByteBufferPool();
	
	/**
	 * Statements are queryPArt1 + table + queryPArt2 + "(columns)". With IGNORE, the server skips
	 * rows that duplicate an existing unique key, and the field and line terminators tell it how
	 * to split the buffered bytes into values and rows.
	 */
	public static final String queryPArt1 = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' IGNORE INTO TABLE  ";
	public static final String queryPArt2 = " FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   ";
	
	/**
	 * Requires a non-empty list; null or empty gives absent. All rows are mapped with one class:
	 * entityClassToUse when present, otherwise the first entity's runtime class. The index
	 * advances only after a full record is written, so an overflow retries the same entity in the
	 * next buffer, and the wrapper keeps the buffers in fill order together with the entity list.
	 */
	public <T extends AEntity> Optional<MySQLBatchWrapper> generateMySqlBatchWrapperForEntityData(List<T> entityList, Optional entityClassToUse) throws Exception
	{
		if(entityList == null || entityList.size() == 0)
		{
			return Optional.absent();
		}
		List<ByteBuffer> buffers = new ArrayList<ByteBuffer>();
		ByteBuffer currentBuffer = allocateNewByteBuffer(buffers,0,null);
		int currentPos = currentBuffer.position();
		Class entityClass = (entityClassToUse.isPresent()) ? (Class)entityClassToUse.get() :  entityList.get(0).getClass();
		// This call must run before the loop, because it fills classToFieldMap for entityClass and
		// writeIntoByteBuffer reads that map before it refreshes the columns.
		String sql = generateSQLForEntity(entityClass);
		
		int index = 0;
		while( index < entityList.size())
		{
			try
			{
				AEntity iEntityByteBufferWriter = (AEntity)entityList.get(index);
				writeIntoByteBuffer(iEntityByteBufferWriter,currentBuffer,Optional.of(entityClass));
				currentPos = currentBuffer.position();
				index++;
			}
			catch(BufferOverflowException e)
			{
				// rewind the partial record and retry it in a fresh buffer
				currentBuffer = allocateNewByteBuffer(buffers,currentPos,currentBuffer);
				currentPos = currentBuffer.position();
			}
		}
		logger.log(Level.INFO,"Adding "+entityList.size() + " entities of type " + entityClass.getSimpleName() + " to MySql Wrapper for bulk insert");
		return Optional.of(new MySQLBatchWrapper(sql,buffers,entityList));
	}
	
	/**
	 * Before switching, the full buffer's position is moved back to currentPos, the end of its
	 * last complete record, which cuts off the half-written record. The new pooled buffer is
	 * appended to buffers to keep fill order; with a null currentBuffer, the method only borrows
	 * and appends the first buffer.
	 */
	private ByteBuffer allocateNewByteBuffer (List<ByteBuffer> buffers, int currentPos, ByteBuffer currentBuffer) throws Exception
	{
		if(currentBuffer != null)
		{
			currentBuffer.position(currentPos);
		}
		Optional<ByteBuffer> buffer = bufferPool.getPooledObject();
		if(!buffer.isPresent())
		{ 
			throw new Exception("Not Able to Allocate ByteBuffer for Batch Import");
		}
		currentBuffer = buffer.get();
		buffers.add(buffers.size(),currentBuffer);
		return currentBuffer;
	}

	public String generateMappingTableSQL(Field field) throws Exception
	{
		if(!field.isAnnotationPresent(JoinTable.class))
		{
			throw new Exception("Fields does not represent Mapping between Entities");
		}
		JoinTable joinTableAnnotation = field.getAnnotation(JoinTable.class);
		String tableName =  joinTableAnnotation.name().trim();
		JoinColumn[] joinColumns = joinTableAnnotation.joinColumns();
		String column1 = joinColumns[0].name();
		JoinColumn[] inverseJoinColumns = joinTableAnnotation.inverseJoinColumns();
		String column2 = inverseJoinColumns[0].name();
		return queryPArt1+tableName + queryPArt2 + "("+column1+","+column2+")";
	}
	
	public String generateCollectionTableSQL(Field field) throws Exception
	{
		if( ! field.isAnnotationPresent(CollectionTable.class))
		{
			throw new Exception("Fields does not represent Mapping between Entities");
		}
		StringBuilder queryString = new StringBuilder();
		
		CollectionTable collectionTableAnnotation = field.getAnnotation(CollectionTable.class);
		String tableName =  collectionTableAnnotation.name().trim();
		queryString.append(queryPArt1).append(tableName).append(queryPArt2).append("(");
		JoinColumn[] joinColumns = collectionTableAnnotation.joinColumns();
		
		for( int index = 0 ; index < joinColumns.length ; index ++)
		{
			String columnName = joinColumns[index].name();
			queryString.append(columnName).append(",");
		}
		if(field.isAnnotationPresent(MapKeyColumn.class))
		{
			MapKeyColumn mapKeyColumn = field.getAnnotation(MapKeyColumn.class);
			String columnName = mapKeyColumn.name().trim();
			queryString.append(columnName).append(",");
		}
		if(field.isAnnotationPresent(Column.class))
		{
			Column column = field.getAnnotation(Column.class);
			String columnName = column.name().trim();
			queryString.append(columnName).append(")");
		}
		else
		{
			queryString.append(field.getName()).append(")");
		}
		
		return queryString.toString();
	}
	
	public <T extends AEntity> String generateSQLForEntity(Class entityClass) throws Exception
	{
		Collection<String> columns  = getColumnForEntityTable(entityClass);
		
		StringBuffer columnString = new StringBuffer();
		for(String column: columns)
		{
			if(columnString.length() > 0)
			{
				columnString.append(",");
			}
			columnString.append(column);
		}
		
		Table tableAnnotation = (Table)entityClass.getAnnotation(Table.class);
		String table = tableAnnotation.name();
		
		return queryPArt1+table + queryPArt2 + "("+columnString.toString()+")";
	}
	
	@SuppressWarnings("rawtypes")
	public Collection<String> getColumnForEntityTable(Class entityClass) throws Exception
	{
		generateFieldMapForClass(entityClass);
		Map<String,Field> map = classToFieldMap.get(entityClass);
		Set<String> columns = new HashSet<String>();
		for(String columnName :  map.keySet())
		{
			columns.add(columnName);
		}
		Set<String> embeddedEntitiesColumn = getColumnNamesForEmbeddedEntities(entityClass);
		columns.addAll(embeddedEntitiesColumn);
		return columns;
	}
	
	private Set<String> getColumnNamesForEmbeddedEntities(Class cls) throws NoSuchFieldException
	{
		
		Queue<Field> embeddedFieldsQueue = new LinkedList<Field>(ReflectionUtility.getFieldsWithGivenAnnotation(cls, Embedded.class, true));
		 
		Set<String> columns = new HashSet<String>();
		while(!embeddedFieldsQueue.isEmpty())
		{
			Field embeddedField = embeddedFieldsQueue.remove();
			if(embeddedField.isAnnotationPresent(AttributeOverrides.class))
			{
				Map<String,String> fieldNameColumnMap = getOverridedAttributeColumnNames(embeddedField);
				columns.addAll(fieldNameColumnMap.keySet());
				for(Map.Entry<String,Field> entry : getFieldMapForClass(embeddedField.getType()).entrySet())
				{
					// The override map's values are field names, so this check keeps only the
					// columns whose field is not overridden.
					if(!fieldNameColumnMap.containsValue(entry.getValue().getName()))
					{
						columns.add(entry.getKey());
					}
				}
				embeddedFieldsQueue.addAll(ReflectionUtility.getFieldsWithGivenAnnotation(embeddedField.getType(),Embedded.class,false));
			}
			else
			{
				Map<String,Field> fieldMap = getFieldMapForClass(embeddedField.getType());
				if(fieldMap != null && fieldMap.size() > 0)
				{
					columns.addAll(fieldMap.keySet());
				}
				List<Field> innerEmbeddedFields = ReflectionUtility.getFieldsWithGivenAnnotation(embeddedField.getType(),Embedded.class,false);
				embeddedFieldsQueue.addAll(innerEmbeddedFields);
			}
		}
		return columns;
	}
	
	/**
	 * @return map from overridden column name to the embedded field name
	 */
	private Map<String,String> getOverridedAttributeColumnNames(Field embeddedField)
	{
		// Keys are column names, so if two overrides name the same column, only the last field
		// name is kept.
		Map<String,String> fieldNameColumnMap = new HashMap<String, String>();
		AttributeOverrides attributeOverrides = embeddedField.getAnnotation(AttributeOverrides.class);
		AttributeOverride[] attributeOverrideArray = attributeOverrides.value();
		for(AttributeOverride attributeOverride : attributeOverrideArray)
		{
			String columnName = attributeOverride.column().name();
			String fieldName = attributeOverride.name();
			fieldNameColumnMap.put(columnName, fieldName);
		}
		
		return fieldNameColumnMap;
	}
	
	/**
	 * Writes one record. For each column it writes a direct field's value; for a field typed as
	 * another AEntity, the referenced entity's id value; otherwise the value found in an embedded
	 * object, or null when none is found. It relies on classToFieldMap already holding
	 * entityClass, because map is read before getColumnForEntityTable refreshes the cache.
	 */
	private void writeIntoByteBuffer(Object entity, ByteBuffer buffer, Optional entityClassToUse) throws Exception
	{
		Class entityClass = (entityClassToUse.isPresent()) ? (Class)entityClassToUse.get() :  entity.getClass();
		Map<String,Field> map = classToFieldMap.get(entityClass);
		Collection<String> columns  = getColumnForEntityTable(entityClass);
		Object value = null;
		
		for(String column : columns)
		{
			Field field = map.get(column);
			if(field != null)
			{
				value = ReflectionUtility.getFieldValue(field, entity);
				if(value != null && AEntity.class.isAssignableFrom(field.getType()))
				{
					Field idField = ReflectionUtility.getFieldByName(field.getType(), "id");
					value  = ReflectionUtility.getFieldValue(idField, value);
				}
			}
			else
			{
				value = readValueFromEmbeddedEntity(entity,column);
			}
			mySqlBufferWriter.putDataIntoBuffer(buffer, value);
		}
		mySqlBufferWriter.putRecordDelimiterIntoBuffer(buffer);
	}
	
	/**
	 * Searches the embedded objects of the entity breadth-first for the given column.
	 */
	@SuppressWarnings("unchecked")
	private Object  readValueFromEmbeddedEntity(Object entity, String column) throws Exception
	{
		// Each queue entry pairs an object with the @Embedded fields of its type, starting with
		// the entity itself. For each field, the override columns are checked first, then the
		// embedded type's own column map. On a miss, the embedded object and its nested @Embedded
		// fields are enqueued, so shallower matches win, and null is returned when no level has
		// the column.
		List<Field> embeddedFields = ReflectionUtility.getFieldsWithGivenAnnotation(entity.getClass(), Embedded.class, true);
		
		class EntityEmbeddedFieldPair
		{
			Object entity;
			List<Field> fields;
		}
		
		EntityEmbeddedFieldPair pair = new EntityEmbeddedFieldPair();
		pair.entity = entity;
		pair.fields = embeddedFields;
		
		Queue<EntityEmbeddedFieldPair> embeddedFieldsQueue = new LinkedList<EntityEmbeddedFieldPair>();
		embeddedFieldsQueue.add(pair);
		 
		while(!embeddedFieldsQueue.isEmpty())
		{
			EntityEmbeddedFieldPair embeddedFieldPair =  embeddedFieldsQueue.remove();
			for(Field embeddedField : embeddedFieldPair.fields )
			{
				if(embeddedField.isAnnotationPresent(AttributeOverrides.class))
				{
					Map<String,String> fieldToColumnNameMap = getOverridedAttributeColumnNames(embeddedField);
					if(fieldToColumnNameMap.containsKey(column))
					{
						String fieldName = fieldToColumnNameMap.get(column);
						Object embeddedObject = ReflectionUtility.getFieldValue(embeddedField,embeddedFieldPair.entity);
						Field field = ReflectionUtility.getFieldByName(embeddedField.getType(), fieldName);
						return ReflectionUtility.getFieldValue(field,embeddedObject);
					}
				}
				Map<String,Field> fieldMap = getFieldMapForClass(embeddedField.getType());
				if(fieldMap.containsKey(column))
				{
					Field field = fieldMap.get(column);
					Object embeddedObject = ReflectionUtility.getFieldValue(embeddedField,embeddedFieldPair.entity);
					return ReflectionUtility.getFieldValue(field,embeddedObject);
				}
				embeddedFields = ReflectionUtility.getFieldsWithGivenAnnotation(embeddedField.getType(),Embedded.class,false);
				pair = new EntityEmbeddedFieldPair();
				Object newEntity = ReflectionUtility.getFieldValue(embeddedField, embeddedFieldPair.entity);
				pair.entity = newEntity;
				pair.fields = embeddedFields;
				embeddedFieldsQueue.add(pair);
			}
		}
		
		return null;
	}
	
	private void generateFieldMapForClass(Class cls) throws Exception
	{

		// Only the first map built for a class is kept; later calls return without rebuilding it.
		if(classToFieldMap.containsKey(cls))
		{
			return;
		}
		
		Map<String,Field> map = getFieldMapForClass(cls);
		
		classToFieldMap.put(cls, map);
	}
	
	private Map<String,Field> getFieldMapForClass(Class cls) throws NoSuchFieldException
	{
		Map<String,Field> map = new HashMap<String,Field>();
		
		if(cls == null)
		{
			return null;
		}
		
		List<Field> fieldArray;
		// With @PrimaryKeyJoinColumn, the named column must also be a field declared directly on
		// the superclass, otherwise NoSuchFieldException is thrown. That field is mapped by hand,
		// and getDeclaredFields is then called with false instead of true.
		if(cls.isAnnotationPresent(PrimaryKeyJoinColumn.class))
		{
			PrimaryKeyJoinColumn primaryKeyJoinColumn = (PrimaryKeyJoinColumn)cls.getAnnotation(PrimaryKeyJoinColumn.class);
			String columnName = primaryKeyJoinColumn.name();
			Class superClass =  cls.getSuperclass();
			map.put(columnName, superClass.getDeclaredField(columnName));
			fieldArray = ReflectionUtility.getDeclaredFields(cls,false,false);
		}
		else
		{
			fieldArray = ReflectionUtility.getDeclaredFields(cls,true,false);
		}
		
		for(Field field : fieldArray)
		{
			if(!isDBColumnField(field))
			{
				continue;
			}
			
			if(field.isAnnotationPresent(JoinColumn.class))
			{
				map.put(field.getAnnotation(JoinColumn.class).name().trim(),field);
			}
			else if(field.isAnnotationPresent(Column.class))
			{
				String columnName = field.getAnnotation(Column.class).name().trim();
				if("".equals(columnName.trim()))
				{
					columnName = field.getName();
				}
				map.put(columnName,field);
			}
			else
			{
				map.put(field.getName().trim(),field);
			}
		}
		return map;
	}
	
	/**
	 * Writes one record per (key, value) pair, key first; for example, {7: [21, 22]} yields
	 * records 7,21 and 7,22. Keys whose list is null are skipped, an empty map gives absent, and
	 * the wrapper keeps no entity list.
	 */
	public Optional<MySQLBatchWrapper> generateMySqlBatchWrapperForMappingTableData(Map<Long,List<Long>> idMappings, String sql) throws Exception
	{
		if(idMappings.size() == 0)
		{
			return Optional.absent();
		}
		List<ByteBuffer> buffers = new ArrayList<ByteBuffer>();
		ByteBuffer currentBuffer = allocateNewByteBuffer(buffers,0,null);
		int currentPos = currentBuffer.position();
		List<Long> mapKeys = new ArrayList<Long>(idMappings.keySet());
		for( int index = 0 ; index <  mapKeys.size() ; index ++ )
		{
			int innerIndex = 0;
			Long key = mapKeys.get(index);
			List<Long> values = idMappings.get(key);
			if (values == null)
				continue;
			while( innerIndex < values.size() )
			{
				Long value  = values.get(innerIndex);
				try
				{
					mySqlBufferWriter.putDataIntoBuffer(currentBuffer, key);
					mySqlBufferWriter.putDataIntoBuffer(currentBuffer, value);
					mySqlBufferWriter.putRecordDelimiterIntoBuffer(currentBuffer);
					currentPos = currentBuffer.position();
					innerIndex ++;
				}
				catch(BufferOverflowException e)
				{
					currentBuffer = allocateNewByteBuffer(buffers,currentPos,currentBuffer);
					currentPos = currentBuffer.position();
				}
			}
		}
		return Optional.of(new MySQLBatchWrapper(sql,buffers,null));
	}
	
	/**
	 * Each holder becomes one record whose values are written in list order, so they must follow
	 * the column order of the given query. An overflow rewinds the buffer and rewrites the whole
	 * holder.
	 */
	public Optional<MySQLBatchWrapper> generateMySqlBatchWrapperForCollectionTableData(List<CollectionTableDataHolder> dataValues, String mySqlQuery) throws Exception
	{
		if(dataValues == null || dataValues.size() == 0)
		{
			return Optional.absent();
		}
		List<ByteBuffer> buffers = new ArrayList<ByteBuffer>();
		ByteBuffer currentBuffer = allocateNewByteBuffer(buffers,0,null);
		int currentPos = currentBuffer.position();
		
		int dataIndex = 0;
		while(dataIndex < dataValues.size())
		{
			try
			{
				CollectionTableDataHolder collectionTableDataHolder = dataValues.get(dataIndex);
				List<Object> collectionTableDataValues = collectionTableDataHolder.getObjectList();
				for( int index = 0 ; index < collectionTableDataValues.size() ; index ++)
				{
					mySqlBufferWriter.putDataIntoBuffer(currentBuffer, collectionTableDataValues.get(index));
				}
				mySqlBufferWriter.putRecordDelimiterIntoBuffer(currentBuffer);
				currentPos = currentBuffer.position();
				dataIndex++;
			}
			catch(BufferOverflowException e)
			{
				currentBuffer =  allocateNewByteBuffer(buffers,currentPos,currentBuffer);
				currentPos = currentBuffer.position();
			}
		}
		return Optional.of(new MySQLBatchWrapper(mySqlQuery,buffers,null));
	}
	
	@SuppressWarnings("rawtypes")
	public void reclaimByteBuffers(Collection<MySQLBatchWrapper> mySQLBatchWrappers)
	{
		for(MySQLBatchWrapper wrapper : mySQLBatchWrappers)
		{
			List<ByteBuffer> buffes = wrapper.getByteBuffers();
			bufferPool.releasePooledObjects(Optional.of(buffes));
		}
	}
	
	/**
	 * This method will determine whether Field type represent entityDb column or not.
	 * @param field
	 * @return true if field represent column otherwise false.
	 */
	private boolean isDBColumnField(Field field)
	{
		// Embedded fields are excluded because getColumnNamesForEmbeddedEntities supplies their
		// columns. JoinTable and CollectionTable fields get their own statements from
		// generateMappingTableSQL and generateCollectionTableSQL.
		if(field.isAnnotationPresent(Transient.class)
				|| field.isAnnotationPresent(OneToMany.class)
				|| field.isAnnotationPresent(ManyToMany.class) 
				|| Modifier.isTransient(field.getModifiers())
				|| field.isAnnotationPresent(JoinTable.class)
				|| field.isAnnotationPresent(Embedded.class) 
				|| field.isAnnotationPresent(CollectionTable.class) )
		{
			return false;
		}
		return true;
	}
}
