package com.brinorix.util;

public class StringUtils
{
	/**
	 * Returns a padding string of a specified length.
	 * 
	 * Example :
	 * 		getPadding(2) -> "  " (2 spaces)
	 * 
	 * @param depth
	 * 		The desired length of the padding
	 * 
	 * @return
	 * 		A padding string
	 */
	public static String getPadding(final int depth)
	{
		// Zero needs its own branch because String.format rejects "%0s".
		return depth == 0 ? "" : String.format("%" + depth +"s", " ");
	}
}
