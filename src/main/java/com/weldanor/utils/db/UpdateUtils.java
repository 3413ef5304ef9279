package com.weldanor.utils.db;

import android.content.Context;

import com.weldanor.utils.AppSeries;
import com.weldanor.utils.R;
import com.weldanor.utils.db.embeded.DbFileOperations;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class UpdateUtils {

    /**
     * Application variants built on this library. A variant is picked by package name; only
     * variants with a known package name can be picked.
     */
    public enum Application {
        DRUG_BASE_POLFARMEX,
        DRUG_BASE_OLAZAX,
        RIBOO,
        DRUG_BASE_APTEKARZ,
        DRUG_BASE_POLPHARMA,
        DRUG_BASE_DRARALIA,
        DRUG_BASE_LEAFLETS,
        CENY_LEKOW,
        SENIOR,
        CECHA_BOBASA,
        WEZ_DAWKE,
        SZCZEPIENIA,
        ICD10(null, AppSeries.DR_WIDGET, null, false),
        MED_CALC("com.draralia.drwidget_calcmed", AppSeries.DR_WIDGET, "calcmed", false),
        INTERACT,
        INTERACT_APTEKARZ,
        GABINET(null, AppSeries.DR_WIDGET, null, false),
        DR_WIDGET_DAWKI("com.draralia.drwidget_dawki", AppSeries.DR_WIDGET, "dawki", true);

        /**
         * Returned by fromContext for a null context or a package name no variant claims, so
         * callers never get null.
         */
        private static final Application DEFAULT = DR_WIDGET_DAWKI;

        private final String packageName;
        private final AppSeries appSeries;
        private final String appForLinks;
        private final boolean hasDb;

        Application() {
            this(null, null, null, false);
        }

        Application(String packageName, AppSeries appSeries, String appForLinks, boolean hasDb) {
            this.packageName = packageName;
            this.appSeries = appSeries;
            this.appForLinks = appForLinks;
            this.hasDb = hasDb;
        }

        /**
         * Never returns null: an unknown package name, or a null context, gives DR_WIDGET_DAWKI.
         */
        public static Application fromContext(Context context) {
            final String contextPackageName = context != null ? context.getPackageName() : null;
            if (contextPackageName != null) {
                for (Application application : values()) {
                    if (contextPackageName.equals(application.packageName)) {
                        return application;
                    }
                }
            }
            return DEFAULT;
        }

        /**
         * The update server address with the app's query, e.g.
         * "http://127.0.0.1:8765/?app=dawki". The first line of the answer is the database version.
         */
        public static String getCheckDbVersionUrl(Context context) {
            return context.getString(R.string.update_server_url)
                    .concat("?app=")
                    .concat(fromContext(context).getAppForLinks());
        }

        /**
         * Null for variants without a database, so DataBase opens nothing.
         */
        public DbFileOperations.DbPath getDbFilePath(Context context) {
            return hasDb ? new DbFileOperations.DbPath(context) : null;
        }

        /**
         * Both entries have no url, so they go to getCheckDbVersionUrl with "&amp;key=value" added
         * per parameter. The check entry carries the RefundInfoParams; its answer is "version#refund
         * list date". The update entry carries db=deviceDbVersion followed by app, the order
         * DataBase.upgrade relies on; its answer is the zipped database. Null for variants without
         * a database.
         */
        public DbFileOperations.UpdateData getUpdateServerData(int deviceDbVersion) {
            if (!hasDb) {
                return null;
            }
            Map<String, String> updateParams = new LinkedHashMap<>();
            updateParams.put("db", String.valueOf(deviceDbVersion));
            updateParams.put("app", getAppForLinks());

            DbFileOperations.UpdateData updateData = new DbFileOperations.UpdateData();
            updateData.setCheck(new DbFileOperations.RequestEntry(null, new RefundInfoParams()));
            updateData.setUpdate(new DbFileOperations.RequestEntry(null, updateParams));
            return updateData;
        }

        public boolean isQuietUpdate() {
            return false;
        }

        public boolean allowCriticalUpdate() {
            return false;
        }

        public boolean hasDb() {
            return hasDb;
        }

        /**
         * Null when the series is not known.
         */
        public AppSeries getAppSeries() {
            return appSeries;
        }

        /**
         * The app's id in links and server queries. Variants without a set id use their lower-case
         * constant name.
         */
        public String getAppForLinks() {
            return appForLinks != null ? appForLinks : name().toLowerCase(Locale.US);
        }
    }
}
