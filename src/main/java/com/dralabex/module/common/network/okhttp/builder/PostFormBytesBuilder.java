/*
 * Collects form parameters and files held as byte arrays; build then passes them, with the URL,
 * tag, headers and id, to PostFormBytesRequest to create the call.
 */
package com.dralabex.module.common.network.okhttp.builder;

import com.dralabex.module.common.network.okhttp.request.PostFormBytesRequest;
import com.zhy.http.okhttp.builder.HasParamsable;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostFormBytesBuilder extends OkHttpRequestBuilder<PostFormBytesBuilder> implements HasParamsable {
    /**
     * Duplicates are kept, so adding the same name and filename twice leaves two entries.
     */
    public List<FileInput> files = new ArrayList<>();

    public PostFormBytesBuilder addFile(String name, String filename, byte[] file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        return new PostFormBytesRequest(url, tag, params, headers, files, id).build();
    }

    @Override
    public PostFormBytesBuilder params(Map<String, String> params) {
        // Replaces any parameters added so far, and later addParams calls write into the map
        // passed in here.
        this.params = params;
        return this;
    }

    @Override
    public PostFormBytesBuilder addParams(String key, String val) {
        if (this.params == null) {
            // LinkedHashMap keeps the parameters in the order they were added.
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }

    public PostFormBytesBuilder addFiles(String key, Map<String, byte[]> files) {
        // Each map entry becomes a FileInput under the same form key, with the map key as the
        // filename; for example, a.jpg and b.jpg under "img" add two "img" entries.
        for (String filename : files.keySet()) {
            this.files.add(new FileInput(key, filename, files.get(filename)));
        }
        return this;
    }

    public static class FileInput {
        public String key;
        public byte[] file;
        public String filename;

        public FileInput(String name, String filename, byte[] file) {
            this.key = name;
            this.filename = filename;
            this.file = file;
        }

        @Override
        public String toString() {
            // Concatenating the byte array prints its type and identity hash, not its contents.
            return "FileInput{" +
                    "key='" + key + '\'' +
                    ", filename='" + filename + '\'' +
                    ", file=" + file +
                    '}';
        }
    }

}
