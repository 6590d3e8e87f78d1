/*
 * Maps each starting-point column type to the label shown for it; the labels are filled once in a
 * static block and read through getDisplayName.
 */
package com.brinorix.nuggetsfinder.models;

import java.util.EnumMap;

public class StartingPoints
{
	public enum Type
	{
		stpType,
		stpShortName,
		stpFullName,
		stpViolatingRule,
	}
	
	private static EnumMap<Type, String> displayNames = new EnumMap<>(Type.class);
	static
	{
		displayNames.put(Type.stpType, "Type");
		displayNames.put(Type.stpShortName, "Short Name");
		displayNames.put(Type.stpFullName, "Full Name");
		displayNames.put(Type.stpViolatingRule, "Violating Rule");
	}
	
	public static String getDisplayName(final Type type)
	{
		return displayNames.get(type);
	}
}
