/*
 * Wraps a job's base object for display: toString gives the object's full name on one line and the
 * object's own string form below it.
 */
package com.brinorix.nuggetsfinder.jobs;

import com.brinorix.nuggetsfinder.models.CastObjectFx;

public class ObjectTree {
	
	private CastObjectFx baseObject;
	
	public ObjectTree(CastObjectFx baseObject) {
		this.baseObject = baseObject;
	}
	
	@Override
	public String toString() {
		return String.format("%s\n%s", baseObject.getObjectFullName(), baseObject);
	}
}
