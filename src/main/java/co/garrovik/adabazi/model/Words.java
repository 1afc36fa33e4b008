/*
 * Serializable holder pairing an integer id with a pic string.
 */
package co.garrovik.adabazi.model;

import java.io.Serializable;

public class Words implements Serializable
{
	public int id;
	public String pic;
	
	public Words()
	{
		
	}
}
