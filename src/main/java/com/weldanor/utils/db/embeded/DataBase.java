/*
 * Keeps one shared SQLiteDatabase opened from the application's database file, reads single values
 * from its cfg table, and replaces that file when a server reports a newer one. getInstance builds
 * a new instance whenever the stored one fails isOpen. isOpen needs an open handle and a
 * data_version of at least MIN_DB_VER. upgrade calls updateExists, which compares the server's
 * version number, and for some apps its refund date, with the local ones. On TO_UPDATE or CRITICAL
 * it downloads, extracts and swaps the file through DbFileOperations, reporting progress from 0 to
 * 100, and its HTTP calls block the calling thread.
 */
package com.weldanor.utils.db.embeded;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.HttpUtils;
import com.weldanor.utils.R;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.SqlUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.EmptyCursor;
import com.weldanor.utils.db.UpdateUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DataBase {

    private static final String DB_VERSION_TAG = "DB_VERSION";
    private static final String DB_ERROR = "DB ERROR";
    private static final String SELECT = "SELECT";

    /**
     * Shared instance, replaced by getInstance and cleared by refreshInstance so that the next
     * getInstance call builds a new one.
     */
    private static DataBase instance;
    /**
     * Lowest data_version that isOpen accepts. The -1 that getVersion gives for a missing value
     * and the 0 it gives on error both fall below it.
     */
    private static final long MIN_DB_VER = 1424426075L;

    /**
     * With a null context and no usable instance this only logs, returning the stored instance,
     * which may be null or one that failed isOpen.
     */
    public synchronized static DataBase getInstance(final Context context) {
        if (instance == null || !isOpen(instance)) {
            if (context != null)
                instance = new DataBase(context);
            else {
                Log.e(DB_ERROR, "Connection to db closed.");
                SentryUtils.logSentryDefaultError(
                        "Zamkni\ufffdta baza",
                        "Błąd bazy danych",
                        "Nieudane po\ufffd\ufffdczenie z baz\ufffd danych");
            }
        }
        return instance;
    }

    private SQLiteDatabase db = null;
    private UpdateUtils.Application app;

    private DataBase(Context context) {
        // app must be set before open, which takes the file path from it.
        app = UpdateUtils.Application.fromContext(context);

        open(context);
    }

    public static boolean isOpen(DataBase dataBase) {
        // Each call runs a query through getVersion, so this is more than a flag check.
        return !(dataBase == null || dataBase.db == null || !dataBase.db.isOpen()) && dataBase.getVersion() >= MIN_DB_VER;
    }

    public void refreshInstance() {
        instance = null;
    }

    /**
     * Server answer for the version check. The static instance is shared: every successful parse
     * overwrites and returns that same object.
     */
    private static class VersionInfo {
        private static VersionInfo instance = new VersionInfo();

        int versionNumber = 0;
        String refundDate = null;

        static VersionInfo instance(int version, String refundDate) {
            instance.versionNumber = version;
            instance.refundDate = refundDate;
            return instance;
        }
    }

    /**
     * Reads the first response line as "<number>#<refund date>", so "42#x" gives versionNumber 42
     * and refundDate "x". A line without "#", or with a non-numeric first part, returns the shared
     * instance with whatever values it last held.
     */
    private static VersionInfo checkVersionNumber(Context context, String url) throws NumberFormatException {
        HttpURLConnection connection = null;
        try {
            Log.d("DB_VERS_URL", url);
            URL serverVersionUrl = new URL(url);

			connection = (HttpURLConnection) serverVersionUrl.openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");
            // Only connecting is limited, to 10 seconds; no read timeout is set here.
            connection.setConnectTimeout(10000);
			connection.connect();

            int responseCode = connection.getResponseCode();
			Log.d("DB VERS", connection.getResponseCode() + ": " + connection.getResponseMessage());

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), HttpUtils.UTF_8));
                // An empty body gives a null line, the split below then throws, and the generic
                // catch leads to the fresh result at the end.
                String responseStr = reader.readLine();
				reader.close();

				String[] parts = responseStr.split("#");
                VersionInfo versionInfo = VersionInfo.instance;

                if (parts.length > 1) {
                    try {
                        versionInfo = VersionInfo.instance(Integer.parseInt(parts[0]), parts[1]);
                    } catch (NumberFormatException e) {
                        Log.e(DataBase.class.getName(), context.getString(R.string.errorParsingVersionNo), e);
                    }
                }

                return versionInfo;
			}

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // The toast is shown only when the context is an Activity, and runOnUiThread lets it
            // be shown from whatever thread this runs on.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(() -> {
                    Toast.makeText(context, context.getString(R.string.netConnectTimeout), Toast.LENGTH_SHORT).show();
                });
            }
        } catch (Exception e) {
			e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
		}
        // Any non-200 response or error returns a fresh object, zero and null, so no earlier
        // answer stands in for this one.
        return new VersionInfo();
	}

    /**
     * @return 0 - błąd, w przeciwnym razie wersja bazy
     */
    private static int checkDbVersionNumber(Context context, String versionUrl) throws NumberFormatException {
        // The body must be one line holding an integer. "123" returns 123, while "12a", an empty
        // body, a non-200 code or any exception all end at return 0.
        HttpURLConnection connection = null;
        String responseStr = null;
        try {

			connection = (HttpURLConnection) new URL(versionUrl).openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
			connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), HttpUtils.UTF_8));
                responseStr = reader.readLine();
                reader.close();

                try {
                    // A null line also lands in the NumberFormatException catch, since parsing
                    // null throws that exception.
                    return Integer.valueOf(responseStr);
                } catch (NumberFormatException e) {
                    Log.e(DB_VERSION_TAG, context.getString(R.string.badDbVersion), e);

                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("url", versionUrl);
                    extra.put("sVersion", responseStr);
                    SentryUtils.logSentryHttpError(e, "Błąd bazy danych", context.getString(R.string.badDbVersion), extra);

                }
            } else {
                Log.d("DB_ERROR", responseCode + ": " + connection.getResponseMessage());
            }


        } catch (Exception e) {
            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                Log.d("CHCK_DB_ERROR", e.getMessage());
            } else {
                e.printStackTrace();
            }
		} finally {
            if (connection != null) {
                connection.disconnect();
            }
		}

        return 0;
	}

    /**
     * Closes the handle when the collector finalizes this object, so the timing depends on garbage
     * collection.
     */
    @Override
    protected void finalize() throws Throwable {
        if (db != null && db.isOpen()) {
			db.close();
		}
		super.finalize();
	}

    /**
     * A missing or empty path sets db to null. An exception while opening is logged and leaves db
     * as it was, and queries then return EmptyCursor.
     */
    private void open(Context context) {
		String dbPath = null;

        try {
            DbFileOperations.DbPath path = app.getDbFilePath(context);

            if (path != null && path.getPath() != null && !path.getPath().isEmpty()) {
                dbPath = path.getPath();
                Log.d("DB_PATH", dbPath);

                db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                db.disableWriteAheadLogging();
            } else {
                db = null;
            }
		} catch (Throwable e) {
            Log.w(DataBase.class.getName(), String.format("Database open error %s", dbPath), e);

            HashMap<String, String> extra = new HashMap<>();
            extra.put("path", dbPath);
            SentryUtils.logSentryHttpError(e, "Błąd bazy danych", "Błąd otwierania bazy danych", extra);
		}
	}

    String executeQueryForString(Object query) {

        // The cursor is closed in finally on every path, including the exception below.
        Cursor cursor = executeQuery(query);

        try {
            // Throws only when the result has more than one row and more than one column; three
            // rows of one column return the first row's value.
            if ((cursor.getCount() > 1) && (cursor.getColumnCount() > 1)) {
                throw new IllegalArgumentException();
            } else if (cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * query.toString() is the SQL text. A null or closed handle, a closed result or a failed query
     * all give EmptyCursor, with the failure logged. A real cursor has to be closed by the caller.
     */
    public Cursor executeQuery(Object query) {
        if (this.db == null) {
            return EmptyCursor.instance();
        } else if (db.isOpen()) {
            try {
                Cursor cursor = db.rawQuery(query.toString(), null);
                if (!cursor.isClosed()) {
                    return cursor;
                } else {
                    return EmptyCursor.instance();
                }
            } catch (Exception e) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("query", query.toString());
                SentryUtils.logSentryDefaultError(e, "Błąd bazy danych", "Błąd zapytania", extra);
            }
        }

        return EmptyCursor.instance();
    }

    public int getVersion() {
        // MAX over no matching rows yields one NULL row, so a missing key gives -1. A value "1700"
        // gives 1700, and a non-numeric value is caught and gives 0.
        String query = "SELECT MAX(val) FROM cfg WHERE key='data_version'";
        String value = null;
        try {
            value = executeQueryForString(query);
            return value != null ? Integer.parseInt(value) : -1;
        } catch (Throwable e) {
            Log.w(DataBase.class.getName(), "Version number error", e);

            HashMap<String, String> extra = new HashMap<>();
            extra.put(SELECT, query);
            extra.put("query", value);

            SentryUtils.logSentryDefaultError(e, "Błąd bazy danych", "Błąd wersji bazy", extra);
            return 0;
        }
    }

    public String getVersionAsString() {
        // The version is read as seconds since the epoch and multiplied by 1000 for Date, then
        // formatted in the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(getVersion() * 1000L));
    }

    public String getRefundDate() {
        // Returns null when the cfg table is absent, the key has no value, or the query fails.
        if (SqlUtils.isTableExists(this.db, "cfg")) {
            final String query = "SELECT MAX(val) FROM cfg WHERE key='list_date'";
            try {
                return executeQueryForString(query);
            } catch (Throwable e) {
                Log.w(DataBase.class.getName(), "Version number error", e);

                HashMap<String, String> extra = new HashMap<>();
                extra.put(SELECT, query);

                SentryUtils.logSentryDefaultError(e, "Błąd bazy danych", "Błąd pobierania daty refundacji", extra);
                return null;
            }
        } else {
            return null;
        }
    }

    public String getExtraText() {
        if (SqlUtils.isTableExists(this.db, "cfg")) {
            final String query = "SELECT MAX(val) FROM cfg WHERE key='extra_text'";
            try {
                return executeQueryForString(query);
            } catch (Throwable e) {
                Log.w(DataBase.class.getName(), "Version number error", e);

                HashMap<String, String> extra = new HashMap<>();
                extra.put(SELECT, query);

                SentryUtils.logSentryDefaultError(e, "Błąd bazy danych", "Błąd pobierania tekstu", extra);
                return null;
            }
        } else {
            return null;
        }
    }

    final DbFileOperations.UpgradeState updateExists(Context context, DbFileOperations.RequestEntry check) {
        VersionInfo versionInfo;
        // The refund date is fetched and compared only for the app variants that
        // shouldCheckRefundListDate accepts.
        boolean checkRefundListDate = shouldCheckRefundListDate(context);
        try {
            // Without the refund check a fresh VersionInfo is used, so refundDate stays null.
            versionInfo = checkRefundListDate ? checkVersionNumber(context, check.getUrl(context)) : new VersionInfo();
            // This separate request always overwrites the version parsed by checkVersionNumber,
            // and it returns 0 on failure.
            versionInfo.versionNumber = checkDbVersionNumber(context, UpdateUtils.Application.getCheckDbVersionUrl(context));
        } catch (Exception e) {
            // Any exception from either request or from building a URL ends the check as ERROR.
            HashMap<String, String> extra = new HashMap<>();
            extra.put("url", check.getUrl(context));
            SentryUtils.logSentryHttpError(e, "Błąd aktualizacji", "Błąd sprawdzania obecności aktualizacji", extra);
            return DbFileOperations.UpgradeState.ERROR;
        }
		int deviceDbVersion = getVersion();
        String deviceRefundDate = checkRefundListDate ? getRefundDate() : null;
        // A missing local date is replaced by a fixed string, so a null server date still differs
        // from it below.
        if (checkRefundListDate && deviceRefundDate == null) {
            deviceRefundDate = "1970-01-01";
        }

        Log.d("DEVICE_DB_VERSION", String.valueOf(deviceDbVersion));
        Log.d("SERVER_DB_VERSION", String.valueOf(versionInfo.versionNumber));

        if (checkRefundListDate) {
            Log.d("DEVICE_REFUND", deviceRefundDate);

            if (versionInfo.refundDate != null && !versionInfo.refundDate.isEmpty()) {
                Log.d("SERVER_REFUND", versionInfo.refundDate);
            }
            // A blank local value skips this check. Otherwise any difference gives CRITICAL,
            // including a null server date from a failed fetch, whatever the version numbers are.
            if (StringUtils.isNotBlank(deviceRefundDate) && !StringUtils.equals(versionInfo.refundDate, deviceRefundDate)) {
                return DbFileOperations.UpgradeState.CRITICAL;
            }
        }

		// Only a strictly greater server number counts, so a server 0 from a failed request
		// against a device 5 gives UP_TO_DATE.
		if (versionInfo.versionNumber > deviceDbVersion) {
			return DbFileOperations.UpgradeState.TO_UPDATE;
		} else {
			return DbFileOperations.UpgradeState.UP_TO_DATE;
        }
    }

    private boolean shouldCheckRefundListDate(Context context) {
        // True when any one of twelve AppUtils app checks matches.
        return AppUtils.isDrugBasePolpharma(context)
                || AppUtils.isDrugBaseDraralia(context)
                || AppUtils.isDrugBaseAptekarz(context)
                || AppUtils.isDrugBasePolfarmex(context)
                || AppUtils.isCenyLekow(context)
                || AppUtils.isICD10(context)
                || AppUtils.isCalcMed(context)
                || AppUtils.isInterakcjeAptekarz(context)
                || AppUtils.isInterakcje(context)
                || AppUtils.isSenior(context)
                || AppUtils.isDrugBaseLeaflets(context)
                || AppUtils.isDrugBaseOlaZax(context);
    }

    /**
     * Check update and upgrade db file if exists
     *
     * @return upgrade state
     */
    final DbFileOperations.UpgradeState upgrade(Context context, DbFileOperations.UpdateData updateData,
            UpdateService.Callback<Integer> progressCallback) {
        // A null updateData skips all checks and reports TO_UPDATE.
        if (updateData != null) {
            DbFileOperations.UpgradeState result = updateExists(context, updateData.check);
            if (result == DbFileOperations.UpgradeState.TO_UPDATE || result == DbFileOperations.UpgradeState.CRITICAL) {
                String url = null;
                try {
                    url = updateData.update.getUrl(context);
                    // Rewrites the db parameter with the version fetched again here. "&db=-1&app"
                    // becomes "&db=42&app" when the call returns 42, and "&db=0&app" when it
                    // fails. Without the pattern the URL stays unchanged.
                    int dbVersion = checkDbVersionNumber(context, UpdateUtils.Application.getCheckDbVersionUrl(context));
                    url = url.replaceFirst("&db=-*[0-9]*&app", String.format(Utils.PL, "&db=%d&app", dbVersion));

                    upgradeFile(context, url, progressCallback);
                    // TO_UPDATE and CRITICAL both come out as TO_UPDATE, also when upgradeFile
                    // returned early without a downloaded file.
                    return DbFileOperations.UpgradeState.TO_UPDATE;
                } catch (IOException e) {
                    // Only IOException is caught here; other exceptions from downloading or
                    // extracting reach the caller.
                    Log.e(DataBase.class.getName(), e.getMessage(), e);

                    HashMap<String, String> extra = new HashMap<>();
                    if (url != null) {
                        extra.put("url", url);
                    }
                    extra.put("upgradeState", result.name());
                    SentryUtils.logSentryHttpError(e, "Błąd aktualizacji", "Błąd sprawdzania obecności aktualizacji", extra);

                    return DbFileOperations.UpgradeState.ERROR;
                }
            }
            return result;
        }

        return DbFileOperations.UpgradeState.TO_UPDATE;
    }

    private void upgradeFile(Context context, String url, UpdateService.Callback<Integer> progressCallback) throws IOException {
		// Download progress is scaled into 0 to 80, so 50 becomes 40 and 100 becomes 80.
		UpdateService.Callback<Integer> downloadCallback = (progress) -> {
            if (progressCallback != null) {
                progressCallback.callback((int) (progress / 1.25));
            }
        };
		// Extraction progress fills 80 to 100, so 50 becomes 90.
		UpdateService.Callback<Integer> unzippingCallback = (progress) -> {
            if (progressCallback != null) {
                progressCallback.callback((int) (progress / 5.0) + 80);
            }
        };
		
		DbFileOperations.DbPath path = app.getDbFilePath(context);
		Log.d("DB_PATH", path.getPath());
		
		DbFileOperations.TmpFileData tmpFile = DbFileOperations.downloadFile(context, url, path, downloadCallback);
		// With no downloaded file the method returns without replacing the database or reporting
		// 100.
		if (tmpFile == null) {
            Log.d("FILE_NOT_EXISTS", context.getString(R.string.DbFileNotExists));
			return;
		}

        // The download is extracted first, and the result then replaces the database file for this
        // app.
        DbFileOperations.replaceDbFile(context, DbFileOperations.extractFile(tmpFile, unzippingCallback), app);

        if (progressCallback != null) {
            progressCallback.callback(100);
        }
	}

    public SQLiteDatabase getDb() {
        // Raw handle, null when open found no path.
        return db;
    }

    public boolean hasDb() {
        return app.hasDb();
    }
}
