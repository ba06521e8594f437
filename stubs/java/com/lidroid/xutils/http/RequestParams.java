// Stand-in for xUtils (com.lidroid.xutils): the file fields of a multipart/form-data upload.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addBodyParameter(String key, File file) {
        files.put(key, file);
    }

    /** The file fields in the order they were added. */
    public Map<String, File> getFileParams() {
        return files;
    }
}
