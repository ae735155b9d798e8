/*
 * Stand-in for react-native-code-push's update manager (com.microsoft.codepush.react), written from
 * its callers in com.calneno.react.center. It keeps downloaded packages in
 * <documents>/CodePush/<packageHash>/ (each with its metadata in app.json) and records the current
 * and previous package hashes in <documents>/CodePush/codepush.json.
 */
package com.microsoft.codepush.react;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CodePushUpdateManager {

    public static final String STATUS_FILE = "codepush.json";
    public static final String PACKAGE_FILE = "app.json";
    public static final String CURRENT_PACKAGE_KEY = "currentPackage";
    public static final String PREVIOUS_PACKAGE_KEY = "previousPackage";
    public static final String BUNDLE_PATH_KEY = "bundlePath";

    private final String documentsDirectory;

    public CodePushUpdateManager(String documentsDirectory) {
        this.documentsDirectory = documentsDirectory;
    }

    public String getCodePushPath() {
        return new File(documentsDirectory, "CodePush").getAbsolutePath();
    }

    public String getPackageFolderPath(String packageHash) {
        return new File(getCodePushPath(), packageHash).getAbsolutePath();
    }

    public JSONObject getCurrentPackageInfo() {
        JSONObject info = readJson(new File(getCodePushPath(), STATUS_FILE));
        return info == null ? new JSONObject() : info;
    }

    public void updateCurrentPackageInfo(JSONObject packageInfo) throws IOException {
        writeJson(new File(getCodePushPath(), STATUS_FILE), packageInfo);
    }

    public String getCurrentPackageHash() {
        return getCurrentPackageInfo().optString(CURRENT_PACKAGE_KEY, null);
    }

    public String getPreviousPackageHash() {
        return getCurrentPackageInfo().optString(PREVIOUS_PACKAGE_KEY, null);
    }

    public JSONObject getCurrentPackage() {
        String hash = getCurrentPackageHash();
        return hash == null ? null : getPackage(hash);
    }

    public JSONObject getPackage(String packageHash) {
        if (TextUtils.isEmpty(packageHash)) {
            return null;
        }
        return readJson(new File(getPackageFolderPath(packageHash), PACKAGE_FILE));
    }

    /** The current package's bundle file, or null when no current package holds one. */
    public String getCurrentPackageBundlePath(String bundleFileName) {
        JSONObject currentPackage = getCurrentPackage();
        if (currentPackage == null) {
            return null;
        }
        String relativePath = currentPackage.optString(BUNDLE_PATH_KEY, new File(bundleFileName).getName());
        File bundle = new File(getPackageFolderPath(currentPackage.optString("packageHash")), relativePath);
        return bundle.exists() ? bundle.getAbsolutePath() : null;
    }

    /**
     * Downloads the package at "downloadUrl" into its hash folder: a zip is extracted, anything
     * else is stored as the bundle file itself. When expectedEntryHash is given, the SHA-256 of the
     * bundle file must match it, else the folder is removed and an IOException thrown.
     */
    public void downloadPackage(JSONObject updatePackage, String expectedBundleFileName,
                                DownloadProgressCallback progressCallback, String expectedEntryHash) throws IOException {
        String packageHash = updatePackage.optString("packageHash", null);
        String downloadUrl = updatePackage.optString("downloadUrl", null);
        if (TextUtils.isEmpty(packageHash) || TextUtils.isEmpty(downloadUrl)) {
            throw new IOException("packageHash and downloadUrl are required");
        }
        File folder = new File(getPackageFolderPath(packageHash));
        FileUtils.deleteFileOrFolderSilently(folder);
        if (!folder.mkdirs()) {
            throw new IOException("Could not create " + folder.getAbsolutePath());
        }
        File download = new File(folder, "download.tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
        try {
            long total = connection.getContentLength();
            long received = 0;
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(download)) {
                byte[] buffer = new byte[16 * 1024];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    received += length;
                    if (progressCallback != null) {
                        progressCallback.call(new DownloadProgress(total, received));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }

        String fileName = new File(TextUtils.isEmpty(expectedBundleFileName) ? "index.android.bundle" : expectedBundleFileName).getName();
        if (isZip(download)) {
            FileUtils.unzipFile(download, folder);
            download.delete();
        } else if (!download.renameTo(new File(folder, fileName))) {
            throw new IOException("Could not store the bundle of " + packageHash);
        }
        File bundle = findFile(folder, fileName);
        if (bundle == null) {
            FileUtils.deleteFileOrFolderSilently(folder);
            throw new IOException("The package " + packageHash + " holds no " + fileName);
        }
        if (!TextUtils.isEmpty(expectedEntryHash) && !expectedEntryHash.equalsIgnoreCase(sha256(bundle))) {
            FileUtils.deleteFileOrFolderSilently(folder);
            throw new IOException("The bundle of " + packageHash + " does not match its entry hash");
        }
        String relativePath = bundle.getAbsolutePath().substring(folder.getAbsolutePath().length() + 1);
        CodePushUtils.setJSONValueForKey(updatePackage, BUNDLE_PATH_KEY, relativePath);
        writeJson(new File(folder, PACKAGE_FILE), updatePackage);
    }

    /** Makes the package current and the old current one previous (deleted instead when removePendingUpdate). */
    public void installPackage(JSONObject updatePackage, boolean removePendingUpdate) throws IOException {
        String packageHash = updatePackage.optString("packageHash", null);
        JSONObject info = getCurrentPackageInfo();
        String currentHash = info.optString(CURRENT_PACKAGE_KEY, null);
        if (TextUtils.equals(packageHash, currentHash)) {
            return;
        }
        if (removePendingUpdate) {
            if (currentHash != null) {
                FileUtils.deleteDirectoryAtPath(getPackageFolderPath(currentHash));
            }
        } else {
            String previousHash = info.optString(PREVIOUS_PACKAGE_KEY, null);
            if (previousHash != null && !TextUtils.equals(previousHash, packageHash)) {
                FileUtils.deleteDirectoryAtPath(getPackageFolderPath(previousHash));
            }
            CodePushUtils.setJSONValueForKey(info, PREVIOUS_PACKAGE_KEY, currentHash == null ? JSONObject.NULL : currentHash);
        }
        CodePushUtils.setJSONValueForKey(info, CURRENT_PACKAGE_KEY, packageHash);
        updateCurrentPackageInfo(info);
    }

    /** Deletes the current package and makes the previous one current again. */
    public void rollbackPackage() throws IOException {
        JSONObject info = getCurrentPackageInfo();
        String currentHash = info.optString(CURRENT_PACKAGE_KEY, null);
        if (currentHash != null) {
            FileUtils.deleteDirectoryAtPath(getPackageFolderPath(currentHash));
        }
        String previousHash = info.optString(PREVIOUS_PACKAGE_KEY, null);
        CodePushUtils.setJSONValueForKey(info, CURRENT_PACKAGE_KEY, previousHash == null ? JSONObject.NULL : previousHash);
        info.remove(PREVIOUS_PACKAGE_KEY);
        updateCurrentPackageInfo(info);
    }

    public void clearUpdates() {
        FileUtils.deleteDirectoryAtPath(getCodePushPath());
    }

    private static boolean isZip(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.read() == 'P' && in.read() == 'K';
        }
    }

    private static File findFile(File folder, String name) {
        File[] children = folder.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isFile() && child.getName().equals(name)) {
                return child;
            }
        }
        for (File child : children) {
            if (child.isDirectory()) {
                File found = findFile(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String sha256(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[16 * 1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject readJson(File file) {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            FileUtils.copyStream(in, out);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    private static void writeJson(File file, JSONObject json) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Could not create " + parent.getAbsolutePath());
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
