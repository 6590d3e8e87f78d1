package com.brinorix.db.dao;

import com.brinorix.nuggetsfinder.models.CastObjectFx;

import java.sql.Connection;
import java.util.List;

/**
 * Lookups on cdt_objects through a connection the caller supplies and owns.
 */
public interface CdtObjects {
    /**
     * Retrieves the object id for the provided object
     *
     * @param c
     *            connection
     * @param objectFullName
     *            object fullname
     * @return the object id, or null if not found
     */
    public Integer         getObjectId(Connection c, String objectFullName);

    /**
     * Fills object details
     *
     * @param c
     *            A {@link Connection} object
     * @param castObject
     *            A {@link CastObjectFx} object
     */
    public void            fillObjectDetail(Connection c, CastObjectFx castObject);

    public List<CastObjectFx> getObjectsByType(Connection c, String objectType);

    /**
     * shortName is matched with SQL LIKE, so % and _ act as wildcards.
     */
    public List<CastObjectFx> getObjectsByName(Connection c, String shortName);

    /**
     * fullName is matched with SQL LIKE, so % and _ act as wildcards.
     */
    public List<CastObjectFx> getObjectsByFullName(Connection c, String fullName);

    public List<String>       getObjectTypes(Connection c);

}
