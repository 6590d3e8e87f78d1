package com.brinorix.db.dao;

import com.brinorix.nuggetsfinder.models.CastObjectFx;

import java.sql.Connection;

/**
 * Adds an object's link neighbours to it. Each neighbour is built only from its id and the in-loop
 * flag.
 */
public interface CtvLinks {

    /**
     * Get Caller Objects and add them to the provided object, including in loop attribute
     *
     * @param c
     *            A {@link Connection} object
     * @param object
     *            A {@link CastObjectFx} object
     */
    void getCallerObjects(Connection c, CastObjectFx object);

    /**
     * Get Called Objects and add them to the provided object, including in loop attribute
     *
     * @param c
     *            A {@link Connection} object
     * @param object
     *            A {@link CastObjectFx} object
     */
    void getCalledObjects(Connection c, CastObjectFx object);

}
