/*
 * Holds one node of the log tree. The parent link and the children list let the browser walk both
 * up and down, and the directory flag tells folders from files. The setters link nothing by
 * themselves: whoever builds the tree must set a child's parent and also add the child to that
 * parent's subList.
 */
package com.ralsalia.endusertest.model;

import java.util.List;

/**
 * A node of the log file tree shown by the log browser: a directory (with its children) or a
 * file (with its size).
 */
public class FileInfo {

    /**
     * A public field read directly, unlike the other properties; true for folders.
     */
    public boolean directory;

    /** Last modified time of a directory. */
    public long dicTime;

    private String path;

    private String name;

    /** Display path, e.g. "Phone/mtklog/mdlog". */
    private String showName;

    private long size;

    private int comStatus;

    private FileInfo parent;

    private List<FileInfo> subList;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getComStatus() {
        return comStatus;
    }

    public void setComStatus(int comStatus) {
        this.comStatus = comStatus;
    }

    public FileInfo getParent() {
        return parent;
    }

    public void setParent(FileInfo parent) {
        this.parent = parent;
    }

    public List<FileInfo> getSubList() {
        return subList;
    }

    public void setSubList(List<FileInfo> subList) {
        this.subList = subList;
    }
}
