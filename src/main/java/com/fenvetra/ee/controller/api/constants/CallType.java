package com.fenvetra.ee.controller.api.constants;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The type of call graph node.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum CallType
{
 // java
    SERVLET, // servlets
    SERVLET_FILTER,
    EJB,
    POJO, // normal java classes
    SPRING_BEAN,
    SPRING_CONTROLLER,
    SPRING_MVC_DISPATCHER,
    STRUTS_ACTION,

    // jms
    JMS_MESSAGE_LISTENER,

    // webservice
    WEB_SERVICE,

    // ruby
    JRUBY,

    // thrift
    THRIFT,

    // net
    ASPDOTNET,
    POCO,
    WCF,

    // cold fusion
    COLD_FUSION_SCRIPT,
    COLD_FUSION_FUNCTION,

    // jdbc objects
    DB_CONNECTION,
    STATEMENT,
    RESULT_SET,
    JDBC_DATASOURCE,
    INITIAL_CONTEXT,

    // jms objects
    MESSAGE,
    CONNECTION_FACTORY,
    MESSAGE_PRODUCER,
    TOPIC_PUBLISHER,
    QUEUE_SENDER,

    // php
    PHP_HTTP,
    PHP_INTERNAL,
    POPO,
    SYMFONY,
    DRUPAL,
    ZEND,
    CAKEPHP,
    WORDPRESS,
    CODEIGNITER,
    FUELPHP,

    //javascript
    JS,

    //python
    PY,

    //ruby
    RUBY,

    /**
     * Catch-all for nodes that match none of the specific types above. JRUBY and RUBY are separate
     * constants and never compare equal.
     */
    UNDEFINED
}
