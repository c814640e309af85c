package com.ralbevio.photogallery.activities;

import com.ralbevio.photogallery.pojos.Image;
import com.ralbevio.photogallery.pojos.SubImage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A server folder that a test fills, with the storage and remote config stand-ins pointed at it.
 */
public final class TestServer {

    private final File mRoot;

    TestServer(File root) {
        mRoot = root;
        // FirebaseApp.getServerFolder() reads this property, so every later fetch in the JVM uses
        // this folder until another TestServer replaces it.
        System.setProperty("firebase.server", root.getPath());
    }

    void refreshDate(String date) throws IOException {
        write("remote_config.xml", "<defaultsMap><entry><key>refresh_date</key><value>" + date + "</value></entry></defaultsMap>");
    }

    /**
     * The picture list, each entry made by entry().
     */
    void json(String... entries) throws IOException {
        write("main/image_json.json", "{\"parentDir\":[" + String.join(",", entries) + "]}");
    }

    static String entry(String date, String name, String fileName) {
        // Every entry holds exactly one photo, named after the picture with " 1" appended, with
        // fixed file names p.png and t.png.
        return "{\"imageUploadDate\":\"" + date + "\",\"name\":\"" + name + "\",\"fileName\":\"" + fileName
                + "\",\"subImages\":[{\"name\":\"" + name + " 1\",\"size\":\"1 KB\",\"fileName\":\"p.png\",\"thumbFileName\":\"t.png\"}]}";
    }

    File write(String path, String content) throws IOException {
        File file = new File(mRoot, path);
        // Creates the nested folders of the path first; the file is returned so that a test can
        // delete it and leave those folders behind.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static Image image(String date, String name, String fileName, SubImage... subImages) {
        Image image = new Image();
        image.setImageUploadDateOnServer(date);
        image.setName(name);
        image.setFileNameOnServer(fileName);
        for (SubImage subImage : subImages) {
            image.getSubImages().add(subImage);
        }
        return image;
    }

    public static SubImage subImage(String name, String fileName, String thumbFileName) {
        SubImage subImage = new SubImage();
        subImage.setName(name);
        subImage.setSize("1 KB");
        subImage.setFileNameOnServer(fileName);
        subImage.setThumbFileNameOnServer(thumbFileName);
        return subImage;
    }
}
