/*
 * Downloads a zipped database over HTTP, extracts one entry from it and copies the result over the
 * app's database file, reporting progress as percentages through an optional callback. Data moves
 * between steps as TmpFileData: downloadFile writes the response body to a temporary file and
 * returns its location, extractFile reads that archive and returns the location of the extracted
 * copy, and replaceDbFile copies that copy to the path given by UpdateUtils.Application. After the
 * copy, DataBase.getInstance is called. RequestEntry and UpdateData build and carry the request
 * URLs, and DbPath holds a database file location.
 */
package com.weldanor.utils.db.embeded;

import android.content.Context;
import android.util.Log;

import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.db.UpdateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

public class DbFileOperations {

    /**
     * Used by DbPath(Context), so the download is written to "tmp_embeded_data.db.binary".
     */
    private static final String DEFAULT_FILE_NAME = "embeded_data.db";
    /**
     * Suffix for extraction output, so "tmp_x.binary" is extracted to "tmp_x.binary_extracted" in
     * the same directory.
     */
    private static final String EXTRACTED = "_extracted";

    public static class UpdateData implements Serializable {
        protected RequestEntry check;
        protected RequestEntry update;

        public RequestEntry getCheck() {
            return check;
        }

        public void setCheck(RequestEntry check) {
            this.check = check;
        }

        public RequestEntry getUpdate() {
            return update;
        }

        public void setUpdate(RequestEntry update) {
            this.update = update;
        }
    }

    public static class RequestEntry implements Serializable {
        private String url;
        private Map<String, String> params;

        public RequestEntry(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }
        public String getUrl(final Context context) {
            if(this.url == null || this.url.isEmpty()) {
                this.url = UpdateUtils.Application.getCheckDbVersionUrl(context);
            }
            final StringBuilder urlBuilder = new StringBuilder(this.url);
            urlBuilder.append("&");
            for(Map.Entry<String, String> entry : this.params.entrySet()) {
                urlBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            return urlBuilder.toString();
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }
    }

    public static class TmpFileData {
        String dirPath;
        String fileName;

        public TmpFileData(String dirPath, String fileName) {
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public String getFilePath() {
            // Joining can produce a doubled slash, which is then collapsed: "/a/b/" and "f" give
            // "/a/b//f" and then "/a/b/f".
            return this.dirPath.concat("/").concat(this.fileName).replace("//", "/");
        }
    }

    public static final class DbPath implements Serializable {
        static final long serialVersionUID = 6911921032085069703L;

        private String path;
        private String filename;

        public DbPath(Context context) {
            this.filename = DEFAULT_FILE_NAME;
            // path holds the full file path, including the file name, not just the directory.
            this.setPath(context.getFilesDir().getAbsolutePath().concat("/".concat(this.filename)));
        }

        public DbPath(String path, String filename) {
            this.path = path;
            this.filename = filename;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }

    private static void checkBackgroundThread() {
    }

    public enum UpgradeState {
        ERROR, TO_UPDATE, UP_TO_DATE, CRITICAL
    }

    /**
     * Streams the body of a 200 response into a file under the external files directory and
     * returns its location. Any other status returns null.
     */
    public static TmpFileData downloadFile(final Context context, final String url, final DbPath path, UpdateService.Callback<Integer> callback) throws IOException {
        checkBackgroundThread();
        HttpURLConnection c = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                c.setRequestProperty("Accept", "application/json");
                c.setRequestMethod("GET");
                c.connect();

                int status = c.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {
                    is = c.getInputStream();

                    // The size comes from a custom FileLength header. A non-numeric value throws
                    // NumberFormatException, which is passed on to the caller.
                    String headerValue = c.getHeaderField("FileLength");
                    int fileSize = 0;
                    if (headerValue != null && !headerValue.isEmpty()) {
                        fileSize = Integer.parseInt(headerValue);
                    }

                    final String downloadFileDir = context.getExternalFilesDir(null).getPath().concat("/weldanor");
                    // For example, "embeded_data.db" gives
                    // ".../weldanor/tmp_embeded_data.db.binary".
                    final String downloadFilePath = downloadFileDir.concat("/tmp_").concat(path.getFilename()).concat(".binary");
                    int counter = 0;
                    File downloadFile = new File(downloadFilePath);
                    File dirFolder = new File(downloadFileDir);

                    // File.delete on a directory succeeds only when the directory is empty, so the
                    // result is just logged.
                    Log.v("DELETED", String.valueOf(dirFolder.delete()));
                    Log.v("CREATED CATALOG", String.valueOf(dirFolder.mkdirs()));
                    if (!downloadFile.getParentFile().exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        downloadFile.getParentFile().mkdirs();
                    }

                    // createNewFile returns false when the file already exists. The
                    // FileOutputStream below truncates it either way.
                    Log.v("CREATED FILE", String.valueOf(downloadFile.createNewFile()));
                    fos = new FileOutputStream(downloadFile);

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int lenBytes = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        lenBytes += len;

                        // progress is reported only every 32 chunks
                        // Without a FileLength header the size is unknown and no progress is reported.
                        if(callback != null && fileSize > 0) {
                            // The first chunk and every 32nd chunk after it report. With fileSize
                            // 1,048,576 and full 1024-byte reads, the 33rd chunk gives 33,792
                            // bytes, which reports 3%.
                            Integer percent = (counter++ % 32 == 0) ? (int) (lenBytes / (double) fileSize * 100.0) : null;
                            if(percent != null) {
                                callback.callback(percent);
                            }
                        }
                    }

                    return new TmpFileData(downloadFileDir, downloadFile.getName());
                }

        } catch (Throwable e) {
            // The failure is passed on after the finally block has disconnected and closed the
            // streams.
            throw e;
        } finally {
            // The finally block also runs on the successful return, so disconnecting and closing
            // happen before the caller gets the TmpFileData.
            if (c != null) {
                c.disconnect();
            }

            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e("ERROR", "ERRRO", e);
                SentryUtils.logSentryDefaultError(e, "B\u0142\u0105d bazy danych", "B\u0139\u201a\u00c4\u2026d  zamykania strumieni");
                // A file that could not be written out in full is not handed on as downloaded.
                throw e;
            }
        }

        // Reached only when the status is not HTTP_OK.
        return null;
    }

    public static TmpFileData extractFile(TmpFileData tmpFile, UpdateService.Callback<Integer> callback) throws IOException {
        checkBackgroundThread();
        return extractZIPFile(tmpFile, callback);
    }

    /**
     * Returns true when the file opens as a ZIP archive and false on an IOException. The archive
     * is closed in both cases.
     */
    private static boolean isValid(File zipFile) {
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(zipFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static TmpFileData extractZIPFile(TmpFileData tmpFile, UpdateService.Callback<Integer> callback) throws IOException {
        // The output goes into the same directory as the input, named after the input with
        // "_extracted" appended.
        TmpFileData sqlFile = new TmpFileData(tmpFile.dirPath, tmpFile.fileName.concat(EXTRACTED));
        File zipFile = new File(tmpFile.getFilePath());
        FileInputStream fileStream = null;
        ZipInputStream zin = null;
        FileOutputStream fos = null;
        ZipEntry ze = null;
        final File sqlFileSrc = new File(sqlFile.getFilePath());
        try {
            fileStream = new FileInputStream(zipFile);
            zin = new ZipInputStream(fileStream);

            // The output file is created or truncated before any entry is matched, so it exists
            // even when no entry matches.
            fos = new FileOutputStream(sqlFileSrc);
            // only the first entry whose name starts with "weldanor_" is extracted
            while ((ze = zin.getNextEntry()) != null) {
                if (StringUtils.startsWith(ze.getName(), "weldanor_")) {
                    byte[] buffer = new byte[1024];
                    double currentLength = 0.0;
                    int read = 0;
                    int counter = 0;
                    // ZipEntry.getSize returns -1 when the size is unknown.
                    double length = ze.getSize();
                    while ((read = zin.read(buffer)) != -1) {
                        currentLength += read;
                        // An entry of unknown size (-1) reports no progress.
                        if(callback != null && length > 0) {
                            // The first read and every 512th read after it report. With a
                            // 2,097,152-byte entry and full reads, the first read reports 0% and
                            // the 513th reports 25%.
                            Integer percent = (counter++ % 512 == 0) ?(int) (currentLength * 100.0 / length) : null;
                            if(percent != null) {
                                callback.callback(percent);
                            }
                        }
                        fos.write(buffer, 0, read);
                    }
                    zin.closeEntry();
                    // Leaving the loop through break keeps ze non-null. Running out of entries
                    // leaves it null.
                    break;
                } else {
                    zin.closeEntry();
                }
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (zin != null) {
                zin.close();
            }
        }
        // Without that entry the output is empty and must not replace the database.
        if (ze == null) {
            // The output file has already been closed at this point but is not removed.
            throw new IOException("No weldanor_ entry in " + zipFile.getName());
        }

        return sqlFile;
    }

    /**
     * Copies the extracted file over the application's database path, creating the parent
     * directory if needed.
     */
    public static void replaceDbFile(Context context, TmpFileData tmpFile, UpdateUtils.Application appl) throws IOException {
        final String fromPath = tmpFile.getFilePath();
        final String toPath = appl.getDbFilePath(context).getPath();
        // The parent directory is everything before the last "/", so "/d/files/embeded_data.db"
        // gives "/d/files". A path with no "/" makes substring throw
        // StringIndexOutOfBoundsException.
        final File dbPath = new File(toPath.substring(0, toPath.lastIndexOf("/")));
        if(dbPath.exists()) {
            // This delete succeeds only for an empty directory. The mkdirs call below recreates
            // the directory if it was removed.
            dbPath.delete();
        }
        if(!dbPath.exists()) {
            dbPath.mkdirs();
        }
        final File dbFile = new File(toPath);
        // The FileOutputStream below truncates an existing file, so this call's result does not
        // matter.
        dbFile.createNewFile();

        // The nested try blocks close the output stream first and then the input stream, even when
        // the copy fails.
        InputStream in = new FileInputStream(fromPath);
        try {
            OutputStream out = new FileOutputStream(dbFile);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }

        // Called only after the new file has been fully written and both streams are closed.
        DataBase.getInstance(context);
    }

    /**
     * Extracts nothing and only builds names. The directory becomes the full input path plus
     * "_extracted", so dir "/a" and name "f" give "/a/f_extracted/f_extracted".
     */
    public static TmpFileData extractBzipFile(TmpFileData tmpFile) {
        return new TmpFileData(tmpFile.getFilePath().concat(EXTRACTED), tmpFile.fileName.concat(EXTRACTED));
    }
}
