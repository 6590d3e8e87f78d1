/*
 * Declares creation of a named view from a list of objects, reporting the outcome as a boolean.
 */
package com.brinorix.db.dao;

import com.brinorix.nuggetsfinder.models.CastObjectFx;

import java.sql.Connection;
import java.util.List;

public interface EnlightenDao {
    boolean newView(Connection c, String viewName, List<CastObjectFx> objects);
}
