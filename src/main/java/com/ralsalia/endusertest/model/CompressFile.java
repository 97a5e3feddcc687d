/*
 * Tree node for a compression or copy job: a file, its child nodes, a destination path and size
 * fields. A new node starts as a directory that needs an available-size check.
 */
package com.ralsalia.endusertest.model;

import java.io.File;
import java.util.List;

public class CompressFile {

    public boolean isDirectory = true;

    public File file;

    public List<CompressFile> subList;

    public String destPath;

    public boolean needCheckAvlSize = true;

    public long avlSize;
    public long copySize;
}
