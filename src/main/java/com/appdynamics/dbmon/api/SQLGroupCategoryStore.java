/*
 * Declares the JSON REST contract for linking SQL groups to category names: creating links,
 * reading them by group, query hash code or config, and deleting them. The class-level annotations
 * make every method read and write JSON. Each method's HTTP verb and relative path form its route
 * under /dbmon/sqlgroupcategory.
 */
package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.SQLGroupCategory;
import com.appdynamics.dbmon.api.dtos.SQLGroupDetail;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/sqlgroupcategory")
public interface SQLGroupCategoryStore {

    @POST
    long create(SQLGroupCategory sqlGroupCategory);

    @GET
    @Path("forgroup/{id}")
    List<SQLGroupCategory> getByGroup(@PathParam("id") long groupId);

    @GET
    @Path("forqueryhashcode/{queryHashCode}")
    List<SQLGroupCategory> getByQueryHashCode(@PathParam("queryHashCode") String queryHashCode);

    /**
     * Uses POST rather than GET so the list of hash codes can travel as the JSON request body.
     */
    @POST
    @Path("/queryhashcodes")
    List<SQLGroupCategory> getByQueryHashCodes(List<String> queryHashCodes);

    @GET
    @Path("all/{configId}")
    List<SQLGroupCategory> getAll(@PathParam("configId") long configId);

    @GET
    @Path("categoriesforgroup/{id}")
    List<String> getCategoriesByGroup(@PathParam("id") long groupId);

    @GET
    @Path("allcategories/{configId}")
    List<SQLGroupDetail> getGroupDetailByConfig(@PathParam("configId") long configId);

    /**
     * This delete takes the whole category object in a POST body, while deleteByGroupAndCategory
     * identifies the link only through path segments.
     */
    @POST
    @Path("delete")
    boolean delete(SQLGroupCategory sqlGroupCategory);

    @DELETE
    @Path("deletecategory/{groupId}/{categoryName}")
    boolean deleteByGroupAndCategory(@PathParam("groupId") long groupId, @PathParam("categoryName") String categoryName);
}
