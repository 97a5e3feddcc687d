/*
 * Declares a class with no fields or methods beyond the default constructor.
 */
package com.ralsalia.endusertest.utils;

public class HttpManager {
}
