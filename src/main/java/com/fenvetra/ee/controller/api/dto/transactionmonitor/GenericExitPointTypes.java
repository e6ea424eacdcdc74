/*
 * Declares string constants naming exit point types, each value being the display text for that
 * type. Seven constants carry a @GenericExitPointType annotation recording a delegate class name,
 * whether the call is synchronous, and a supported version string; the other six are bare names
 * with no extra data.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.TypeScriptConstantClass;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.util.javaspecific.annotations.GenericExitPointType;

/**
 * Constants for out-of-the-box Generic types.
 */
@TypeScriptConstantClass
@UiCodeGen
@TSCodeGen(exclude = true)
public class GenericExitPointTypes {

	/**
	 * This constant, the other two that follow and the Couchbase one carry no annotation, so they
	 * provide only their display string.
	 */
	public static final String AMAZON_SQS = "Amazon SQS";

	public static final String AMAZON_S3 = "Amazon S3";

	public static final String AMAZON_SNS = "Amazon SNS";

	public static final String COUCH_BASE = "Couchbase";

	/**
	 * The delegate is named by its fully qualified class name as a plain string, so the compiler
	 * does not catch a renamed or moved delegate class.
	 */
	@GenericExitPointType(
			delegateClassName = "com.fenvetra.ee.agent.appagent.services.transactionmonitor.mongodb.MongoDBExitPointDelegate",
			isSynchronous = true,
			supportedVersion = "4.2.0.0")
	public static final String MONGO_DB = "Mongo DB";

	/**
	 * No annotation here, so this type has no delegate class, synchronous flag or version
	 * attached.
	 */
	public static final String SERVICE_FABRIC = "Azure Service Fabric";

	@GenericExitPointType(
			delegateClassName = "com.fenvetra.ee.agent.appagent.services.transactionmonitor.binary.remoting.cql.CQLExitPointDelegate",
			isSynchronous = true,
			supportedVersion = "4.2.0.0")
	public static final String CASSANDRA = "Cassandra CQL";

	@GenericExitPointType(
			delegateClassName = "com.fenvetra.ee.agent.appagent.services.transactionmonitor.amazon.AWSExitPointDelegate",
			isSynchronous = true,
			supportedVersion = "4.2.0.0")
	public static final String AMAZON_WEB_SERVICES = "Amazon Web Services";

	/**
	 * Unlike the others, its value is the same as its constant name, and it carries no annotation.
	 */
	public final static String MODULE = "MODULE";

	@GenericExitPointType(
			delegateClassName = "com.fenvetra.ee.agent.appagent.services.transactionmonitor.jolt.JoltExitPointDelegate",
			isSynchronous = true,
			supportedVersion = "4.2.0.0")
	public static final String JOLT = "Jolt";

	/**
	 * One of two entries marked isSynchronous = false; the Axon entry is the other.
	 */
	@GenericExitPointType(
			delegateClassName = "com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.KafkaExitPointDelegate",
			isSynchronous = false,
			supportedVersion = "4.3.0.0")
	public static final String KAFKA = "Kafka";

	@GenericExitPointType(
			delegateClassName = "com.fenvetra.ee.agent.appagent.services.transactionmonitor.vertx.message.VertxMessageExitPointDelegate",
			isSynchronous = true,
			supportedVersion = "4.4.0.0")
	public static final String VERTX_MESSAGE = "Vertx-Msg";

	/**
	 * Its supportedVersion string is the highest in the class; the earlier entries go up step by
	 * step from the value shared by the first four annotated constants.
	 */
	@GenericExitPointType(
			delegateClassName = "com.fenvetra.ee.agent.appagent.services.transactionmonitor.axon.AxonExitPointDelegate",
			isSynchronous = false,
			supportedVersion = "4.5.0.0")
	public static final String AXON = "Axon";

}
