package com.brinorix.db.dao;

import java.sql.Connection;

/**
 * Reads a numeric ObjInf value for an object, looked up by the property's description.
 */
public interface ObjectProperties {

	/*
	 * Returns a property value (ObjInf) for a certain object.
	 */
	Integer getPropertyForObject(Connection c, Integer objectId, String propertyName);	
}
