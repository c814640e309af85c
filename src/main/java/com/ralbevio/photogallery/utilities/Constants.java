/*
 * Shared string keys, paths and formats used across the gallery. Utility reads Paths to build
 * folders and file names under external storage. Extras holds the keys for intent extras, and
 * DateFormats gives the pattern for refresh dates.
 */
package com.ralbevio.photogallery.utilities;

/**
 * Common constants.
 */
public interface Constants {

    String APP_ID = "APP_ID_PLACEHOLDER";

    interface FirebaseConfig{
        /**
         * Key under which a refresh date is read, expected in REFRESH_DATE_FORMAT.
         */
        String REFRESH_DATE = "refresh_date";
    }

    interface DateFormats{
        /**
         * MMM is the locale's short month name, so the text depends on the parsing locale.
         */
        String REFRESH_DATE_FORMAT = "dd/MMM/yyyy";
    }

    /**
     * Fallback refresh date written in REFRESH_DATE_FORMAT, so it parses with the same pattern.
     */
    String DEFAULT_PRE_REFRESH_DATE = "01/Jan/1969";

    /**
     * The equals sign carries a space on each side.
     */
    String EQUAL_TO = " = ";

    String SINGLE_QUOTE = "'";

    interface Paths {

        String PATH_SEPARATOR = "/";

        /**
         * Content authority that Utility.getUri passes to FileProvider.
         */
        String AUTHORITY = "com.example.onlinegallery.fileprovider";

        /**
         * Leading slash and dot; Utility appends this to the external storage root.
         */
        String EXTERNAL_ONLINE_GALLERY_PATH = "/.nirankariphotogallery";

        String SERVER_PARENT_DIRECTORY_PATH = "parentDir/";

        String JSON_FOLDER = "json";

        String IMAGES_FOLDER = "images";

        /**
         * Prefix for new JSON file names; Utility adds the current time in milliseconds.
         */
        String JSON_FILE = "JSON_";

        /**
         * Prefix for new image file names; Utility adds the name, an underscore, a timestamp and
         * the extension.
         */
        String IMAGES_FILE = "IMG_";

        String SERVER_SUB_IMAGES_DIR = "sub_images/";

        String SERVER_JSON_FILE_PATH = "main/image_json.json";
    }

    interface ImageFormats{
        String JPG = ".jpg";
    }

    // For Intent extras
    interface Extras {

        String IMAGE_URL_INTENT_EXTRA = "image_url";
        String IMAGE_ID_INTENT_EXTRA = "image_id";
        String IMAGE_NAME_INTENT_EXTRA = "image_name";

    }

}
