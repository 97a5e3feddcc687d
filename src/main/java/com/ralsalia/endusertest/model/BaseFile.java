/*
 * Plain holder pairing a parent File with a list of Files.
 */
package com.ralsalia.endusertest.model;

import java.io.File;
import java.util.List;

public class BaseFile {
	
	public List<File> list;
	
	public File parent;
}
