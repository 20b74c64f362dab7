/*
 * Fetches text content by url, keeps a copy in the app's files folder, and serves that copy while
 * it is fresh. load downloads when the copy is missing or older than the retention period, running
 * the download on a single background thread and waiting for it. It writes the bytes over the
 * file, then reads the file back, unzipping it when asked. Any failure to produce text ends as
 * NO_NETWORK, which callers compare against to show the no-network page.
 */
package com.cyrilio.commonlibrary.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipInputStream;

/**
 * Downloads content files and caches them in the app's files folder under the given name.
 */
public class FileUtils {
    public static final String NO_NETWORK = "Oops! Try Again after connecting to Internet";
    // Android refuses network work on the main thread, where the pages are built
    private static final ExecutorService DOWNLOADER = Executors.newSingleThreadExecutor();

    /**
     * Returns the file's text: the cached copy while it is younger than retentionDays, else a
     * fresh download (an older copy when the download fails), else NO_NETWORK.
     */
    public static String checkAndUpdateFile(String url, String fileName, int retentionDays, Context context) {
        return load(url, fileName, retentionDays, context, false);
    }

    /**
     * As checkAndUpdateFile; a ".zip" url gives the text of the first file the archive holds.
     */
    public static String checkAndUpdateZipFile(String url, String fileName, int retentionDays, Context context) {
        // For example, "a/b.zip" is unzipped and "a/b.json" is read as it is.
        return load(url, fileName, retentionDays, context, url.endsWith(".zip"));
    }

    private static String load(String url, String fileName, int retentionDays, Context context, boolean zip) {
        File file = new File(context.getFilesDir(), fileName);
        try {
            // For a missing file lastModified is 0, so the exists check below decides that case.
            long age = System.currentTimeMillis() - file.lastModified();
            // With retentionDays 7, a copy 8 days old is downloaded again and one 3 days old is
            // served as it is.
            if (!file.exists() || age > retentionDays * DateUtils.DAY_IN_MILLIS) {
                if (GlobalUtils.isNetworkAvailable(context)) {
                    // get() blocks the calling thread until the download ends. A failed download
                    // comes back as an exception that is caught below, so the old copy is left
                    // unchanged.
                    byte[] data = DOWNLOADER.submit(() -> download(url)).get();
                    // Creates any folders named in fileName.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(data);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the network check, download or write is logged, and the old copy, if
            // any, is used.
            LoggerUtils.logException(e);
        }
        // Offline or failed, with no copy on disk.
        if (!file.exists()) {
            return NO_NETWORK;
        }
        try {
            // The text is decoded as UTF-8.
            return zip ? unzip(file) : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LoggerUtils.logException(e);
            return NO_NETWORK;
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 15 seconds, and each read up to 30 seconds.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any status other than 200 throws, so a redirect or error response is never written
            // over the cached copy.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            return readAll(connection.getInputStream());
        } finally {
            // Runs after success and after failure alike.
            connection.disconnect();
        }
    }

    private static String unzip(File file) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(file.toPath()))) {
            // An archive with no entries throws, which load turns into NO_NETWORK.
            if (zip.getNextEntry() == null) {
                throw new IOException(file + " holds no file");
            }
            // On a ZipInputStream, reading stops at the end of the current entry, so only the
            // first file's bytes are returned.
            return new String(readAll(zip), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
