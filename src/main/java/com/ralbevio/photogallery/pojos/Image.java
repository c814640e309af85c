/*
 * Holds one gallery entry: a row id, the display name, the file name and upload date on the
 * server, the path of its downloaded copy and its sub-images. Accessors do no checks. The sync
 * tests read localUrl as null for an entry that has not been downloaded yet.
 */
package com.ralbevio.photogallery.pojos;

import java.util.ArrayList;
import java.util.List;

public class Image {

    /**
     * Database row id. The sync tests expect it to stay the same for an entry that the server list
     * leaves unchanged.
     */
    private long id;

    private String name;

    /**
     * Names on the server are kept apart from the local path below.
     */
    private String fileNameOnServer;

    /**
     * Kept as the text it was given; nothing in this class parses it.
     */
    private String imageUploadDateOnServer;

    private String localUrl;

    /**
     * Never null: readJsonFile adds to the list that getSubImages returns.
     */
    private List<SubImage> subImages = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileNameOnServer() {
        return fileNameOnServer;
    }

    public void setFileNameOnServer(String fileNameOnServer) {
        this.fileNameOnServer = fileNameOnServer;
    }

    public String getImageUploadDateOnServer() {
        return imageUploadDateOnServer;
    }

    public void setImageUploadDateOnServer(String imageUploadDateOnServer) {
        this.imageUploadDateOnServer = imageUploadDateOnServer;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public List<SubImage> getSubImages() {
        return subImages;
    }

    /**
     * This replaces the list itself, so the never-null rule on the field holds only while callers
     * pass a list.
     */
    public void setSubImages(List<SubImage> subImages) {
        this.subImages = subImages;
    }
}
