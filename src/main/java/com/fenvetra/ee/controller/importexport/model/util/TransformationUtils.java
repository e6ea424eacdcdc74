/*
 * Copies arrays element by element through a TransformationFunction, and supplies paired
 * converters between import/export template types and API value types. transform either reuses or
 * enlarges the destination array and then applies the function to each source element in index
 * order. The nested classes are the functions passed to it, each with an Inverse going the other
 * way. Only the HTTP match criteria converter holds state: a manager fetched from the Guice
 * injector that turns a media type name into a media type object, while its inverse reads the name
 * back off that object.
 */
package com.fenvetra.ee.controller.importexport.model.util;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.EmailAddressNamePair;
import com.fenvetra.ee.controller.api.dto.EventTypeCountPair;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionMediaType;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionResponseMatchCriteria;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.action.IAlertActionPlanManager;
import com.fenvetra.ee.controller.importexport.model.actiontemplate.EventTypeCountPairTemplate;
import com.fenvetra.ee.controller.importexport.model.actiontemplate.HttpRequestActionResponseMatchCriteriaTemplate;

import java.lang.reflect.Array;

public class TransformationUtils {

    /**
     * Callers must use the returned array, because it is not always the dest that was passed in.
     */
    public static <F, T> T[] transform(F[] source, T[] dest, TransformationFunction<F, T> f)
            throws Exception {

        // A dest at least as long as source is written in place: with a dest of 5 and a source of
        // 3, the first 3 slots are overwritten and the last 2 keep their old values. A shorter
        // dest, even an empty one, is replaced by a new array of dest's runtime component type
        // sized to source. A null source or dest throws NullPointerException here or in the loop.
        if (dest.length < source.length) {
            dest = (T[]) Array.newInstance(dest.getClass().getComponentType(), source.length);
        }
        for (int i=0; i< source.length; i++) {
            // An exception from f stops the loop and propagates, so earlier slots stay filled and
            // later ones are left untouched.
            dest[i] = f.apply(source[i]);
        }
        return dest;
    }

    /**
     * Builds a new NameValuePair with the same name and value; the Inverse below does exactly the
     * same copy.
     */
    public static class NameValuePairTransformer implements TransformationFunction<NameValuePair, NameValuePair> {
        @Override
        public NameValuePair apply(NameValuePair from) {
            return new NameValuePair(from.getName(), from.getValue());
        }
    }

    public static class NameValuePairTransformerInverse implements TransformationFunction<NameValuePair, NameValuePair> {
        @Override
        public NameValuePair apply(NameValuePair from) {
            return new NameValuePair(from.getName(), from.getValue());
        }
    }

    /**
     * Passes the pair's value first and its name second to the EmailAddressNamePair constructor;
     * the inverse puts the name back as name and the email address as value.
     */
    public static class EmailAddressNamePairTransformer implements TransformationFunction<NameValuePair, EmailAddressNamePair> {
        @Override
        public EmailAddressNamePair apply(NameValuePair from) {
            return new EmailAddressNamePair(from.getValue(), from.getName());
        }
    }

    public static class EmailAddressNamePairTransformerInverse implements TransformationFunction<EmailAddressNamePair, NameValuePair> {
        @Override
        public NameValuePair apply(EmailAddressNamePair from) {
            return new NameValuePair(from.getName(), from.getEmailAddress());
        }
    }

    /**
     * Copies event type and count from the template to the API pair; the inverse copies the same
     * two values back.
     */
    public static class EventTypeCountTransformer implements TransformationFunction<EventTypeCountPairTemplate, EventTypeCountPair> {
        @Override
        public EventTypeCountPair apply(EventTypeCountPairTemplate from) {
            return new EventTypeCountPair(from.getEventType(), from.getCount());
        }
    }

    public static class EventTypeCountTransformerInverse implements TransformationFunction<EventTypeCountPair, EventTypeCountPairTemplate> {
        @Override
        public EventTypeCountPairTemplate apply(EventTypeCountPair from) {
            return new EventTypeCountPairTemplate(from.getEventType(), from.getCount());
        }
    }


    public static class HttpRequestActionResponseMatchCriteriaTransformer implements TransformationFunction<HttpRequestActionResponseMatchCriteriaTemplate, HttpRequestActionResponseMatchCriteria> {

        /**
         * Fetched from the Guice injector each time a transformer is constructed, so the injector
         * must already be set up by then.
         */
        IAlertActionPlanManager alertActionPlanManager = GuiceEJBInjectorHolder.getInjector().getInstance(IAlertActionPlanManager.class);

        @Override
        public HttpRequestActionResponseMatchCriteria apply(HttpRequestActionResponseMatchCriteriaTemplate from)
                throws Exception {

            try {
                String mediaType = from.getHttpRequestActionMediaType();
                HttpRequestActionMediaType httpRequestActionMediaType = null;
                // A null media type name skips the lookup and yields criteria with a null media
                // type. A name the manager rejects with ServerException is rethrown as a plain
                // Exception whose message includes that name.
                if (null != mediaType) {
                    httpRequestActionMediaType = alertActionPlanManager.getHttpRequestActionMediaTypeByName(from.getHttpRequestActionMediaType());
                }
                return new HttpRequestActionResponseMatchCriteria(from.getStatusCode(), from.isRequireContent(), httpRequestActionMediaType);
            } catch (ServerException se) {
                throw new Exception("Invalid content type:" + from.getHttpRequestActionMediaType(), se);
            }

        }
    }



    public static class HttpRequestActionResponseMatchCriteriaTransformerInverse implements TransformationFunction<HttpRequestActionResponseMatchCriteria, HttpRequestActionResponseMatchCriteriaTemplate> {

        @Override
        public HttpRequestActionResponseMatchCriteriaTemplate apply(HttpRequestActionResponseMatchCriteria input) {
            HttpRequestActionMediaType httpRequestActionMediaType = input.getContentType();
            // A missing content type maps to a null name, which the forward converter maps back to
            // a null media type.
            String mediaTypeName = null != httpRequestActionMediaType ? httpRequestActionMediaType.getName() : null;
            return new HttpRequestActionResponseMatchCriteriaTemplate(input.getStatusCode(), input.isRequireContent(), mediaTypeName);
        }
    }

}
