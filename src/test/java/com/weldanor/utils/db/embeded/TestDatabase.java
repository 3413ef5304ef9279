package com.weldanor.utils.db.embeded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weldanor.utils.db.UpdateUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Builds the stand-in server's database (server.py make) and puts it at the app's path; resets the
 * DB / DataBase singletons, which outlive a test.
 */
public final class TestDatabase {
    private static final Map<Integer, File> BUILT = new HashMap<>();

    public static File path(Context context) {
        return new File(UpdateUtils.Application.fromContext(context).getDbFilePath(context).getPath());
    }

    /** version null keeps data.sql's data_version. */
    public static void install(Context context, Integer version) throws Exception {
        reset();
        File built = BUILT.get(version);
        if (built == null) {
            built = File.createTempFile("weldanor", ".db");
            built.deleteOnExit();
            make(built, version);
            BUILT.put(version, built);
        }
        Files.copy(built.toPath(), path(context).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Writes a database like the server's (schema.sql + data.sql); version null keeps data.sql's. */
    public static void make(File out, Number version) throws Exception {
        out.getAbsoluteFile().getParentFile().mkdirs();
        ProcessBuilder make = new ProcessBuilder("python3", "stubs/update-server/server.py", "make",
                out.getAbsolutePath());
        if (version != null) {
            make.command().addAll(Arrays.asList("--version", version.toString()));
        }
        Process p = make.inheritIO().start();
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    /** Changes a cfg value in the installed file before the app opens it. */
    public static void setCfg(Context context, String key, String value) {
        execSQL(path(context), "UPDATE cfg SET val=? WHERE key=?", value, key);
    }

    /** Runs one statement on a database file that the app does not hold open. */
    public static void execSQL(File file, String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }

    public static void reset() throws Exception {
        Field base = DataBase.class.getDeclaredField("instance");
        base.setAccessible(true);
        DataBase open = (DataBase) base.get(null);
        if (open != null && open.getDb() != null) {
            open.getDb().close();
        }
        base.set(null, null);
        Field db = DB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        DB.reloadAdverts();
    }
}
