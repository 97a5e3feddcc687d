/*
 * Empty class with no fields or methods.
 */
package com.ralsalia.endusertest.model;

public class BaseModel {
}
