/*
 * Holds one private status string; it has no accessors, so code outside this class cannot read or
 * set it.
 */
package com.ralsalia.endusertest.model;

public class Response  {
	
	private String status;

}
