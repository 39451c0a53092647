/*
 * Stand-in for the imaging library's exception (the library is not available); thrown by the
 * Tif6 and PdfUtils stand-ins when a page cannot be had.
 */
package com.newgen.niplj.generic;

public class NGIMException extends Exception
{
	public NGIMException(String message)
	{
		super(message);
	}
}
