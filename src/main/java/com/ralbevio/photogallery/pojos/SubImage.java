/*
 * Describes one child image belonging to a parent record through parentId. It carries both sides
 * of each file: the local full-size and thumbnail paths, and the matching names on the server. A
 * display size kept as text and a flag saying whether deletion is allowed complete the record. All
 * fields are mutable and start at Java defaults (0, null, false) until set.
 */
package com.ralbevio.photogallery.pojos;

public class SubImage {

    /**
     * Id of the owning parent image; 0 means not set yet.
     */
    private long parentId;

    private String name;

    private String localUrl;

    private String localThumbUrl;

    private String size;

    private boolean isDeleteEnable;

    private String fileNameOnServer;

    private String thumbFileNameOnServer;

    private long id;

    /**
     * Only id, parentId, name and localUrl appear; the server names, size and delete flag are left
     * out.
     */
    @Override
    public String toString() {
        return "Image[id:" + id + ", parentId:" + parentId
                + ", name:" + name + ", localUrl:" + localUrl
                + "]";
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalThumbUrl() {
        return localThumbUrl;
    }

    public void setLocalThumbUrl(String localThumbUrl) {
        this.localThumbUrl = localThumbUrl;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileNameOnServer() {
        return fileNameOnServer;
    }

    public void setFileNameOnServer(String fileNameOnServer) {
        this.fileNameOnServer = fileNameOnServer;
    }

    public String getThumbFileNameOnServer() {
        return thumbFileNameOnServer;
    }

    public void setThumbFileNameOnServer(String thumbFileNameOnServer) {
        this.thumbFileNameOnServer = thumbFileNameOnServer;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isDeleteEnable() {
        return isDeleteEnable;
    }

    public void setDeleteEnable(boolean deleteEnable) {
        isDeleteEnable = deleteEnable;
    }
}
