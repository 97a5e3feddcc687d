/*
 * Public-field holder for a category: name, code, log prefix, int resource values, and
 * sub-category code and name arrays with a chosen sub index and sub code.
 */
package com.ralsalia.endusertest.model;

public class CategoryModel {

	public String name;
	public int code;
	public String logPrefix;
	public int icon;
	public int itemBG;
	public int bg;
	public int[] subCategoryCodes;
	public String[] subCategoryNames;
	public int subIndex;
	public int subCode;
}
