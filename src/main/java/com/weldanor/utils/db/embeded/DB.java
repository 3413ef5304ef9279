/*
 * Reads a bundled SQLite drug database through DataBase and turns its rows into model objects,
 * price lists, configuration flags and advert banners. Static helpers fill an object from the
 * current cursor row by matching declared field names to column names through reflection, and
 * expand the pipe-separated price string into Price entries by looking up the xs, d and x tables.
 * Instance queries go through execute, which hands back EmptyCursor.instance() instead of throwing
 * when the database is missing, closed or the query fails. Small adverts are cached in the static
 * images list until reloadAdverts clears it, and special gids are cached per instance after the
 * first lookup.
 */
package com.weldanor.utils.db.embeded;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.weldanor.utils.AlertType;
import com.weldanor.utils.AppUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.R;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.SharedPreferencesUtils;
import com.weldanor.utils.SqlUtils;
import com.weldanor.utils.UserType;
import com.weldanor.utils.db.EmptyCursor;
import com.weldanor.utils.db.model.Banner;
import com.weldanor.utils.db.model.Drug;
import com.weldanor.utils.db.model.DrugVersion;
import com.weldanor.utils.db.model.Entity;
import com.weldanor.utils.db.model.Price;
import com.weldanor.utils.db.model.Prices;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Declared abstract, so getInstance builds the shared object as an empty anonymous subclass; other
 * subclasses reach the protected constructor directly.
 */
public abstract class DB {
	@SuppressWarnings("unused")
	public final static String TAG = DB.class.getName();

	/**
	 * A weak reference, so the long-lived singleton does not by itself keep the Context it was
	 * created with from being garbage collected.
	 */
	protected WeakReference<Context> contextWeak;
	protected DataBase db;
	/**
	 * Null means not computed yet; getSpecialGids fills it once and nothing in this class resets
	 * it, so later calls get the same set.
	 */
	private Set<Integer> gids = null;
	
	protected DB(Context context) {
		this.contextWeak = new WeakReference<>(context);
		this.db = DataBase.getInstance(context);
	}
		
	private static DB instance = null;
	/**
	 * Lazily creates one shared instance; only the context of the first call is used, and the
	 * context argument of later calls is ignored.
	 */
	public static DB getInstance(Context context) {
		if (instance == null)
			instance = new DB(context) {};
		return instance;
	}
	
	/**
	 * Reads the row the cursor already points at, so callers must move it first (for example
	 * moveToFirst). Only fields declared on the given class are visited, not inherited ones, and
	 * only the wrapper types Integer, Double, Float, Long, Boolean and String are mapped, so a
	 * primitive int field matches no branch and is skipped. Example: a field gid of type Integer
	 * and a column gid holding 12 yields Integer 12; a Boolean field is true only when the stored
	 * int is exactly 1.
	 */
	public static Object parseFromCursor(Cursor rowData, Class<?> type) {
		// After moveToFirst on an empty result the cursor reports isAfterLast, so a lookup that
		// matched no row ends here with null rather than an object full of defaults.
		if(rowData.isAfterLast()) {
			Log.w(TAG, String.format("Cursor out of range:%s",rowData));
			return null;
		}
		
		Object object = null;
		try {
			object = createInstance(type);
		} catch (Exception e) {
			Log.e(TAG, "Create object error.", e);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("row", rowData.toString());
			// The row description goes along with the exception to SentryUtils, and the whole
			// parse gives up with null.
			SentryUtils.logSentryDefaultError(e, "Błąd bazy danych", "Błąd pobierania danych z kursora", params);
			return null;
		}
		for (Field field : type.getDeclaredFields()) {
			String name = field.getName();
			Class<?> cls = field.getType();
			int index = rowData.getColumnIndex(name);
			boolean isEntityClass = Entity.class.isAssignableFrom(cls);
			// Index -1 means the query has no column with the field's name; entity-typed fields
			// are let through anyway because they are filled from other columns of the same row.
			if (index == -1 && !isEntityClass) {
				Log.v(TAG, String.format("Column %s not found!!!", name ));
				continue;
			}
			Object value = null;
			if(isEntityClass) {
				if(Entity.Special.class.isAssignableFrom(cls)) {
					value = parseSpecialFromCursor(rowData, index, cls);
				} else {
					// Recursion uses the same cursor and row, so a nested entity is filled from
					// columns of the outer query; this is why findDrugVersion selects the g
					// columns alongside the v columns.
					value = parseFromCursor(rowData, cls);
				}
			} else if(String.class.equals(cls)) { // string
				value = rowData.getString(index); 
			} else if(Integer.class.equals(cls)) { // Integer
				value = Integer.valueOf(rowData.getInt(index));
			} else if(Double.class.equals(cls)) { // Double
				value = Double.valueOf(rowData.getDouble(index));
			} else if(Float.class.equals(cls)) { // Float
				value = Float.valueOf(rowData.getFloat(index));
			} else if(Long.class.equals(cls)) { //Date
				value = Long.valueOf(rowData.getLong(index));
			} else if(Boolean.class.equals(cls)) { // Boolean
				value = Boolean.valueOf(rowData.getInt(index) == 1);
			} else {
				Log.v(TAG,String.format("Column %s type %s not defined!!!", name, cls));
				continue;
			}
			// Accessibility is switched on only for the write so private fields can be set; a
			// failed write is reported and the loop goes on with the next field.
			field.setAccessible(true);
			try {
				field.set(object, value);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "Parsing object error.", e);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("row", rowData.toString());
				SentryUtils.logSentryDefaultError(e, "Błąd bazy danych", "Błąd pobierania danych z kursora", params);
			}
			field.setAccessible(false);
		}
		return object;
	}

	/**
	 * The index may be -1, because parseFromCursor lets entity fields through even when no column
	 * carries their name; parseSpecial receives that -1 unchanged.
	 */
	public static Object parseSpecialFromCursor(Cursor c, int index, Class<?> cls) {
		Entity.Special object;
		try {
			object = (Entity.Special) createInstance(cls);
		} catch (Exception e) {
			Log.e(TAG, "Create object error.", e);
			return null;
		}
		if (object != null) object.parseSpecial(c, index);
		return object;
	}

	private static String sqlValue(String value) {
		// Whole integers such as "42" or "-1" go into the SQL bare; anything else, such as "4a",
		// is quoted and escaped as a string literal. A null value throws NullPointerException from
		// matches.
		return value.matches("-?\\d+") ? value : DatabaseUtils.sqlEscapeString(value);
	}

	/**
	 * Takes the first declared constructor with no parameters, made accessible so private ones
	 * work too; returns null when the class has none, and exceptions from newInstance propagate to
	 * the caller.
	 */
	private static Object createInstance(Class<?> cls) throws Exception {
		Object result = null;
		Constructor<?> cns[] = cls.getDeclaredConstructors();
		for(Constructor<?> ctr : cns) {
			if (ctr.getParameterTypes().length == 0) {
				ctr.setAccessible(true);
				result = ctr.newInstance();
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the descr of the first xs row whose name matches the symbol with LIKE, or an empty
	 * string when nothing matches. No wildcards are added, but a symbol containing % or _ still
	 * acts as a pattern; a null symbol is formatted as the text null.
	 */
	public static String getPriceDescriptionForLabel(String priceSymbol) {
		String priceDescription = "";
		DataBase db =  DataBase.getInstance(null);
		// single quotes are doubled so the symbol stays inside the SQL literal
		String escapedSymbol = priceSymbol != null ? priceSymbol.replace("'", "''") : null;
		String query = String.format("SELECT xs.descr FROM xs where name like '%s'", escapedSymbol);
		Log.d("PRICE_FOR_LABEL", query);
		Cursor cursor = db.executeQuery(query);

		if (cursor.getCount() <= 0) {
			cursor.close();
			return priceDescription;
		}

		try {
			cursor.moveToFirst();
			priceDescription = cursor.getString(0);
		} finally {
			cursor.close();
		}

		return priceDescription;
	}

	/**
	 * Maps xs.name to xs.descr over all rows in id order; when two rows share a name, the later
	 * row's description overwrites the earlier one. No rows gives an empty map.
	 */
	public static HashMap<String, String> getAllPriceDescriptions() {
		HashMap<String, String> descriptions = new HashMap<>();

		DataBase db =  DataBase.getInstance(null);

		Log.d("PRICE_DESCR", "SELECT xs.id, xs.name, xs.descr FROM xs ORDER BY xs.id");
		Cursor cursor = db.executeQuery("SELECT xs.id, xs.name, xs.descr FROM xs ORDER BY xs.id");

		if (cursor.getCount() <= 0) {
			return descriptions;
		}

		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String xs_name = cursor.getString(1);
				String xs_descr = cursor.getString(2);
				descriptions.put(xs_name, xs_descr);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return descriptions;
	}

	/**
	 * pricesStr holds groups of four pipe-separated fields: id_xs, res_simple, id_d and id_x. For
	 * example, "3|12.50|-1|-1|5|X|2|7" gives two variants, and the second is skipped because its
	 * res_simple is "X". An id of "-1" selects a localized text instead of a query. A null
	 * string gives no prices.
	 */
	public static List<Price> parsePrices(Context context, String pricesStr){
		// A HashMap keeps no insertion order, so xsList records each xs name the first time it
		// appears and the result is rebuilt in that order.
		Map<String, Price> pricesMap = new HashMap<>();

		List<String> xsList = new ArrayList<>();
		String [] prices = pricesStr != null ? pricesStr.split("\\|") : new String[0];
		// An empty string also ends here, because splitting it yields one empty element; a null
		// string gives zero fields and falls through to an empty loop.
		if ((prices.length % 4) != 0) {
			return new ArrayList<>();
		}

		DataBase db =  DataBase.getInstance(null);

		// Each variant takes four consecutive fields, so 8 fields give 2 variants, read at offsets
		// 0 to 3 and 4 to 7.
		int priceVariant = prices.length / 4;
		for (int i = 0; i < priceVariant; i++) {
			String id_xs = prices[4*i];
			String res_simple = prices[4*i+1];
			String id_d = prices[4*i+2];
			String id_x = prices[4*i+3];
			String xs_name;
			if ("X".equals(res_simple)) {
				continue;
			}

			String xs_descr;
			String d_name;
			String x_descr;

			if (id_xs.equals("-1")) {
				xs_name = context.getString(R.string.oneHundredPercent);
				xs_descr = context.getString(R.string.noRefundation);
			} else {
				// sqlValue keeps a numeric id bare, so the query reads WHERE id = 3 for an id_xs
				// of "3".
				String query = String.format("SELECT name, descr FROM xs WHERE id = %s", sqlValue(id_xs));
				Log.d("PRICES XS", query);

				Cursor cursor = db.executeQuery(query);

				try {
					cursor.moveToFirst();
					xs_name = cursor.getString(0);
					xs_descr = cursor.getString(1);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			if (id_d.equals("-1")) {
				d_name = context.getString(R.string.refundationInAllCauses);
			} else {
				String query = String.format("SELECT name FROM d WHERE id = %s", sqlValue(id_d));
				Log.d("PRICES D", query);
				d_name = db.executeQueryForString(query);
			}

			if (id_x.equals("-1")) {
				x_descr = context.getString(R.string.noCauses);
			} else {
				String query = String.format("SELECT descr FROM x WHERE id = %s", sqlValue(id_x));
				Log.d("PRICES X", query);
				x_descr = db.executeQueryForString(query);
			}

			// Variants that resolve to the same xs name are merged: only the later d_name is
			// passed to appendDName, while its res_simple and x_descr are dropped. For example
			// "3|12.50|4|-1|3|9.00|5|-1" yields one Price carrying 12.50 and both d names.
			if (pricesMap.containsKey(xs_name)) {
				Price price = pricesMap.get(xs_name);
				if (price != null) {
					price.appendDName(d_name);
				}
			} else {
				xsList.add(xs_name);
				pricesMap.put(xs_name, new Price(xs_name, xs_descr, res_simple, d_name, x_descr));
			}
		}

		// Rebuilds the list in first-seen order from the map, one Price per distinct xs name.
		List<Price> priceList = new ArrayList<>(xsList.size());
		for (String xs_name : xsList) {
			priceList.add(pricesMap.get(xs_name));
		}
		return priceList;
	}
	
	@Deprecated
	public static SQLiteDatabase getSource() {
        DataBase data = DataBase.getInstance(null);
		if(data != null)
			return data.getDb();
		return null;
    }

	/**
	 * Returns null when table g does not exist or no row has the given gid; the gid is converted
	 * with toString, so a null gid throws NullPointerException.
	 */
	public final Drug findDrug(Context context, Object gid) {

		if (SqlUtils.isTableExists(db, "g")) {
			Drug drug;
			String query = "SELECT g.gid, g.name, g.company, g.inn, g.atc, g.ix, g.iiid"
					+ " FROM g"
					+ " WHERE gid=".concat(sqlValue(gid.toString()));
			Log.d("DRUG", query);
			Cursor cursor = execute(context, query);
			cursor.moveToFirst();
			drug = (Drug) DB.parseFromCursor(cursor, Drug.class);
			cursor.close();
			return drug;

		} else {
			return null;
		}
	}
	

	/**
	 * Reads at most the first row of the cfg key show_admod, spelled as the database stores it.
	 * Only "true" or "1", ignoring case and surrounding spaces, give true; a missing table or row
	 * gives false.
	 */
	public final boolean shouldShowAdMob(Context context) {
		String queryString = "select val from cfg where key='show_admod'";
		Log.d("AD MOB", queryString);
		if (SqlUtils.isTableExists(db, "cfg")) {
			Cursor cursor = execute(context, queryString);
			cursor.moveToFirst();

			String result = "";
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					result = cursor.getString(0);
					Log.d("SHOULD_SHOW_ADMOB", result);
					break;
				}
			} finally {
				cursor.close();
			}
			return result.trim().toLowerCase().equals("true") || result.trim().toLowerCase().equals("1");

		} else {
			return false;
		}
	}


	/**
	 * Returns NOT_IN_DB when the cfg table is missing or has no alert_type row; otherwise the
	 * first value is converted by AlertType.getAlertTypeFromString.
	 */
	public final AlertType getAlertTypeFromDb (Context context) {
		if (SqlUtils.isTableExists(db, "cfg")) {
			String query = "select val from cfg where key = 'alert_type'";
			Log.d("ALERT_TYPE", query);
			Cursor cursor = execute(context, query);
			cursor.moveToFirst();

            AlertType alertType = AlertType.NOT_IN_DB;
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String alert = cursor.getString(0);
                    alertType = AlertType.getAlertTypeFromString(alert);
                    break;
                }
			} finally {
				cursor.close();
			}

			return alertType;
		} else {
			return AlertType.NOT_IN_DB;
		}
	}
	/**
	 * The plain join of g, v and xp means a version without matching g and xp rows produces no
	 * row, and then null.
	 */
	public final DrugVersion findDrugVersion(Context context, Object vid) {

		String query = "SELECT g.gid, g.name, g.company, g.inn, g.atc, g.ix, g.iiid,"
				+ " v.vid, v.kind, v.dose,v.box, v.pid, v.iid, v.gifs, v.prices, v.warns, v.cdid, v.rid, v.kind_group,"
				+ " xp.name AS indName, xp.descr AS indDescr, v.name as versionName"
				+ " FROM g, v, xp WHERE g.gid=v.gid AND v.pid=xp.id AND v.vid="
				.concat(sqlValue(vid.toString()));

		Log.d("DRUG_VERSION", query);
		Cursor cursor = execute(context, query);

		// The prices column is read before parseFromCursor, and the same moveToFirst positions the
		// cursor for both reads. With no matching row, prices is null, parsePrices returns an
		// empty list and parseFromCursor returns null, so the built Prices is dropped.
		int pricesIndex = cursor.getColumnIndex("prices");
		String prices = cursor.moveToFirst() ? cursor.getString(pricesIndex) : null;

		Prices drugPrices = new Prices(context, parsePrices(context, prices));

		DrugVersion drugVersion = (DrugVersion) DB.parseFromCursor(cursor, DrugVersion.class);
		cursor.close();

		if(drugVersion != null) {
			// The Prices object built from the raw string replaces whatever the reflective parse
			// put into the version.
			drugVersion.setPrices(drugPrices);
		}

		return drugVersion;
	}
	
	/**
	 * Looks up the first vid whose ve.ekd equals the given code and loads it through
	 * findDrugVersion; a null code, a blank vid or no match gives null.
	 */
	public final DrugVersion findDrugVersionByEan(Context context, Object ean) {
		if (ean == null) {
			return null;
		}

		// single quotes are doubled so the code stays inside the SQL literal
		String query = "SELECT ve.vid FROM ve WHERE ve.ekd='"
				.concat(ean.toString().replace("'", "''")).concat("'");
		Log.d("DRUG_VERSION_EAN", query);
		String versionID = executeForString(context, query);
		if (StringUtils.isNotBlank(versionID)) {
			return findDrugVersion(context, versionID);
		}
	
		return null;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public final Cursor getUnitList(Context context) {
		String query = "SELECT id, name FROM unit ORDER BY name";
		Log.d("UNIT_LIST" , query);
		return execute(context, query);
	}

	/**
	 * Builds one map per xp row, in id order, with the keys indicID, indicName and indicDescr;
	 * indicID holds the colour that GraphicUtils.getIndicatorColor returns for the row id, written
	 * as a string. Rows with an empty name are skipped, and an empty description is replaced with
	 * the noDescr string resource.
	 */
	public ArrayList<HashMap<String, String>> loadIndications(Context context) {
		Log.i("INDICATIONS", "loadIndicationsFromDB");
		String tag = "INDICATIONS";
		ArrayList<HashMap<String, String>> indications = new ArrayList<>();
		String query = "SELECT status.id, status.name, status.descr FROM xp as status ORDER BY status.id";
		Log.d(tag, query);
		Cursor cursor = execute(context, query);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int indicatorID = cursor.getInt(0);
				String indicatorName = cursor.getString(1);
				String indicatorDescr = cursor.getString(2);

				if (indicatorName.isEmpty() ) {
					// The cursor has to be advanced before continue, or the loop would read the
					// same row forever.
					cursor.moveToNext();
					continue;
				}

				if (indicatorDescr.isEmpty()) {
					indicatorDescr = context.getString(R.string.noDescr);
				}

				HashMap<String, String> indication = new HashMap<>();
				indication.put("indicID", String.valueOf(GraphicUtils
						.getIndicatorColor(indicatorID)));
				indication.put("indicName", indicatorName);
				indication.put("indicDescr", indicatorDescr);
				indications.add(indication);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return indications;
	}

	/**
	 * Wykonuje zapytanie do bazy danych i zwraca pierwszy wiersz jako String.
	 * 
	 * @param context
	 *            - kontekst
	 * @param query
	 *            - zapytanie do bazy danych
	 * @return pierwszy wiersz jako String
	 */
	public String executeForString(Context context, Object query) {
		// Returns the first column of the first row, or null when the result is empty; because
		// execute already turns failures into an empty cursor, a failed query also yields null.
		Cursor cursor = execute(context, query);
		String result = null;
		try {
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} finally {
			if (cursor!= null) {
				cursor.close();
			}
		}
		return result;
	}

	public Cursor execute(Context context, Object query) {
		// The held DataBase must exist and be open before anything runs; otherwise an empty cursor
		// is returned without a query being made.
		if (db == null || db.getDb() == null || !db.getDb().isOpen()) {
			return EmptyCursor.instance();
		}
		DataBase dbInstance = DataBase.getInstance(context);
		Cursor res = null;
		if (dbInstance != null) {
			try {
				// Any Throwable from the query, including a null result that fails at isClosed, is
				// logged, sent to SentryUtils together with the query text, and replaced by an
				// empty cursor, so this method hands back a cursor instead of an exception.
				res = dbInstance.executeQuery(query);
				if (res.isClosed()) {
					res = EmptyCursor.instance();
				}
			} catch (Throwable e) {
				Log.e(TAG, "Błąd zapytania", e);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("query", query.toString());
				SentryUtils.logSentryDefaultError(e, "Błąd bazy danych", "Błąd zapytania", params);
				res = EmptyCursor.instance();
			}
		} else {
			res = EmptyCursor.instance();
		}
		return res;
	}

	/**
	 * Pobiera wersję aktualnej bazy danych.
	 * 
	 * @param context
	 *            - kontekst
	 * @return wersja bazy danych
	 */
	public String getVersion(Context context) {
		String version = null;
		String query = "SELECT MAX(val) FROM cfg WHERE key='data_version'";
		Log.d("GET_VERSION", query);
		if (SqlUtils.isTableExists(db, "cfg")) {
			version = executeForString(context, query);
		}
		return version;
	}

	/**
	 * No table check here; if cfg is missing, the failing query becomes an empty cursor in execute
	 * and the result is null.
	 */
	public String getRefundDate(Context context) {
		String query = "SELECT val FROM cfg WHERE key='list_date'";
		Log.d("REFUND_DATE", query);
		return executeForString(context, query);
	}

	/**
	 * One Random is shared by every banner choice in the class.
	 */
	private static Random random = new Random();
	/**
	 * Static, so all instances share one small-advert cache; loadSmallAdverts fills it and
	 * reloadAdverts empties it.
	 */
	protected static ArrayList<Banner> images = new ArrayList<>();

	/**
	 * Each user type has its own xkey, and each key is queried three ways (linked to a gid, linked
	 * to a URL, image only), each query picking one random row. Only doctors also get gif
	 * candidates. If no gif candidate exists, the static ones are used; if no static one exists,
	 * the gifs are used; otherwise nextInt(2) returning 0 picks the static set and 1 the gif set.
	 */
	public Banner getBigAdvert(Context context) {
		Banner bannerGidBig, bannerUrlBig, bannerImageBig;
		Banner gifGidBig = null, gifUrlBig = null, gifImageBig = null;
		boolean isGif = false;

		switch (SharedPreferencesUtils.getUserType(context)){
			case DOCTOR:
				bannerGidBig = createBigAdvertWithGid(context, "doctor_big_banner", false);
				bannerUrlBig = createBigAdvertWithUrl(context, "doctor_big_banner", false);
				bannerImageBig = createBigAdvertWithOnlyImage(context, "doctor_big_banner", false);

				gifGidBig = createBigAdvertWithGid(context, "doctor_big_gif", true);
				gifUrlBig = createBigAdvertWithUrl(context, "doctor_big_gif", true);
				gifImageBig = createBigAdvertWithOnlyImage(context, "doctor_big_gif", true);

				isGif = true;
				break;
			case PATIENT:
				bannerGidBig = createBigAdvertWithGid(context, "patient_big_banner", false);
				bannerUrlBig = createBigAdvertWithUrl(context, "patient_big_banner", false);
				bannerImageBig = createBigAdvertWithOnlyImage(context, "patient_big_banner", false);
				break;
			default:
				bannerGidBig = createBigAdvertWithGid(context, "big_banner", false);
				bannerUrlBig = createBigAdvertWithUrl(context, "big_banner", false);
				bannerImageBig = createBigAdvertWithOnlyImage(context, "big_banner", false);
				break;
		}

		if (isGif) {
			Log.d("GIF_ADVERT", "enabled");

			if (gifGidBig == null && gifUrlBig == null && gifImageBig == null ) {
				Log.d("GIF_ADVERT", "no gif");
				// If the static candidates are also all null, getRandomBanner returns the null
				// image banner, so the caller gets null.
				return getRandomBanner(bannerGidBig, bannerUrlBig, bannerImageBig, "big_banner");
			}

			if (bannerGidBig == null && bannerUrlBig == null && bannerImageBig == null) {
				Log.d("GIF_ADVERT", "only gif");
				return getRandomBanner(gifGidBig, gifUrlBig, gifImageBig, "big_banner");
			}

			Log.d("GIF_ADVERT", "gif i no gif");
			boolean showGif = random.nextInt(2) == 0;
			return showGif ? getRandomBanner(bannerGidBig, bannerUrlBig, bannerImageBig, "big_banner")
							   : getRandomBanner(gifGidBig, gifUrlBig, gifImageBig, "big_banner");
		} else {
			return getRandomBanner(bannerGidBig, bannerUrlBig, bannerImageBig, "big_banner");
		}
	}

	private static  String ADVERT_ERROR_TAG = "ADVERT_ERROR";
	private static String BIG_ADVERT_TAG = "BIG_ADVERT";

	/**
	 * When at most one banner is non-null, the early checks return it directly; the first check
	 * returns imageBanner even when it is null. Otherwise at least two are non-null and the loop
	 * redraws until it hits one. Example: gid null with URL and image set, so draw 0 retries and
	 * draws 1 and 2 each win with probability one half.
	 */
	private Banner getRandomBanner(Banner gidBanner, Banner urlBanner, Banner imageBanner, String xkey) {
		if (gidBanner == null && urlBanner == null) {
			Log.d(BIG_ADVERT_TAG, xkey);
			return imageBanner;
		}

		if (gidBanner == null && imageBanner == null) {
			Log.d(BIG_ADVERT_TAG, String.format("ourl %s", urlBanner.getOurl()));
			return  urlBanner;
		}

		if (urlBanner == null && imageBanner == null) {
			Log.d(BIG_ADVERT_TAG, String.format("gid %d", gidBanner.getGid()));
			return  gidBanner;
		}

		while (true) {
			int draw = random.nextInt(3);

			if (draw == 0 && gidBanner != null) {
				Log.d(BIG_ADVERT_TAG, String.format("gid %d", gidBanner.getGid()));
				return  gidBanner;
			}

			if (draw == 1 && urlBanner != null) {
				Log.d(BIG_ADVERT_TAG, String.format("ourl %s", urlBanner.getOurl()));
				return urlBanner;
			}

			if (draw == 2 && imageBanner != null) {
				Log.d(BIG_ADVERT_TAG, xkey);
				return imageBanner;
			}
		}
	}

	/**
	 * Selects o rows with no URL link and no gid link. Column 0 (xvalue) is decoded as a bitmap
	 * for static banners and used as gif HTML for gifs; any exception, including a blob too large
	 * for the cursor, gives null.
	 */
	private Banner createBigAdvertWithOnlyImage(Context context, String xkey, boolean isGif){
		String query = String
			.format("SELECT o.xvalue, o.id FROM o LEFT JOIN o_url on (o.id=o_url.oid) LEFT JOIN gb on (o.id=gb.oid) WHERE xkey='%s' and url is null and gid is null",
					 xkey);
		Log.d(BIG_ADVERT_TAG, query);

		try {
			// createBannerFromCursor closes this cursor in its finally block, so only the empty
			// case closes it here.
			Cursor cursor = execute(context, query);

			if (cursor.getCount() <= 0) {
				cursor.close();
				return null;
			}

			if (isGif) {
				return createBannerFromCursor(cursor, 0, -1, -1, 0, isGif);
			}

			return createBannerFromCursor(cursor, 0, -1, -1, -1, isGif);
		} catch (Exception e){
			Log.d(ADVERT_ERROR_TAG, "Duża reklama jest za duża!!! Nie wyświetlę jej!");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Column 0 is the URL and column 1 is xvalue, which becomes the bitmap for static banners or
	 * the gif HTML for gifs.
	 */
	private Banner createBigAdvertWithUrl(Context context, String xkey, boolean isGif){
		String query = String
			.format("SELECT o_url.url, o.xvalue FROM o, o_url WHERE o.id=o_url.oid AND xkey='%s'", xkey);
		Log.d("BIG_ADVERT_WITH_URL", query);

		try {
			Cursor cursor = execute(context, query);

			if (cursor.getCount() <= 0) {
				cursor.close();
				return null;
			}

			if (isGif) {
				return createBannerFromCursor(cursor, -1, 0, -1, 1, isGif);
			}
			return createBannerFromCursor(cursor, 1, 0, -1, -1, isGif);
		} catch (Exception e){
			Log.d(ADVERT_ERROR_TAG, "Duża reklama jest za duża!!! Nie wyświetlę jej!");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Column 0 is the gid and column 1 is xvalue, used as the bitmap or the gif HTML as in
	 * createBigAdvertWithUrl.
	 */
	private Banner createBigAdvertWithGid(Context context, String xkey, boolean isGif){
		String query = String
			.format("SELECT gb.gid, o.xvalue FROM o, gb WHERE o.id=gb.oid AND xkey='%s'", xkey);
		Log.d("BIG_ADVERT_WITH_GID", query);

		try {
			Cursor cursor = execute(context, query);

			if (cursor.getCount() <= 0) {
				cursor.close();
				return null;
			}

			if (isGif) {
				return createBannerFromCursor(cursor, -1, -1, 0, 1, isGif);
			}
			return createBannerFromCursor(cursor, 1, -1, 0, -1, isGif);
		} catch (Exception e){
			Log.d(ADVERT_ERROR_TAG, "Duża reklama jest za duża!!! Nie wyświetlę jej!");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * An index of -1 means the value is not read and keeps its default (empty URL, gid -1, empty
	 * gif HTML). One row is chosen at random. Example: createBigAdvertWithUrl passes (1, 0, -1,
	 * -1) for a static banner, giving the bitmap from xvalue, the URL from column 0, gid -1 and
	 * empty HTML. Errors are reported and give null, and the cursor is always closed.
	 */
	private Banner createBannerFromCursor(Cursor cursor, int bitmapIndex, int urlIndex, int gidIndex, int gifIndex , boolean isGif) {
		Banner result = null;
		String url = "";
		try {
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToPosition(random.nextInt(count));

				Bitmap bitmap = null;

				// For gifs the bitmap is never decoded, even when a bitmap index is passed, since
				// xvalue then holds HTML.
				if (!isGif && bitmapIndex != -1 && bitmapIndex < cursor.getColumnCount()) {
					bitmap = createBitmapFromString(cursor.getString(bitmapIndex));
				}

				if (urlIndex != -1) {
					url = cursor.getString(urlIndex);
				}

				int gid = -1;
				if (gidIndex != -1) {
					gid = cursor.getInt(gidIndex);
				}

				String gifHtml = "";
				if (gifIndex != -1) {
					gifHtml = cursor.getString(gifIndex);
				}

				result = createBanner(bitmap, url, gid, gifHtml, isGif);
			}
		} catch (Exception e) {
			Log.e(ADVERT_ERROR_TAG, "Blad pobierania duzej reklamy", e);
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("url", url);
			params.put("isGif", String.valueOf(isGif));
			params.put("bitmapColumn", String.valueOf(bitmapIndex));
			params.put("urlColumn", String.valueOf(urlIndex));
			params.put("gidColumn", String.valueOf(gidIndex));
			params.put("htmlColumn", String.valueOf(gifIndex));

			SentryUtils.logSentryDefaultError(e, "Reklamy", "Błąd pobierania dużej reklamy", params);
		} finally {
			cursor.close();
		}

		return result;
	}

	private Banner createBanner(Bitmap bitmap, String url, int gid, String gifHtml, boolean isGif) {
		Banner banner  = new Banner();
		banner.setGid(gid);
		banner.setBitmap(bitmap);
		banner.setOurl(url);
		banner.setGif(isGif);
		banner.setGifHtml(gifHtml);

		return banner;
	}

	/**
	 * xvalue is Base64 text; Base64.decode throws IllegalArgumentException on malformed input, and
	 * BitmapFactory returns null when the bytes are not a decodable image.
	 */
	private Bitmap createBitmapFromString(String image) {
		byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0,
			decodedString.length);
	}

	/**
	 * Synchronized so that loading and picking on one instance do not interleave. The cache is
	 * loaded only when empty, and a banner is then picked uniformly at random; when loading finds
	 * nothing, every call queries the database again and returns null.
	 */
	public synchronized Banner getSmallAdvert(Context context) {

		if (images.isEmpty()) {
			loadSmallAdverts(context);
		}
			
		if (!images.isEmpty()) { 
			int r = random.nextInt(images.size());
			Banner b = images.get(r);

			if (b.getGid() != null) {
				Log.d("ADVERT", String.format("gid %d", b.getGid()));
			}

			if (b.getOurl() != null) {
				Log.d("ADVERT", String.format("ourl %s", b.getOurl()));
			}

			Log.d("ADVERT", "banner ");
			return b;

		} else {
			return null;
		}
	}
	
	/**
	 * Emptying the cache makes the next getSmallAdvert call reload from the database, which picks
	 * up a changed user type.
	 */
	public static void reloadAdverts() {
		images.clear();
	}
	
	/**
	 * Clears the cache first, then adds URL adverts, gid adverts and image-only adverts for the
	 * xkey that matches the user type.
	 */
	private void loadSmallAdverts(Context context) {
		images.clear();

		UserType userType = SharedPreferencesUtils.getUserType(context);
		Log.d("USER_TYPE_NAME", userType.name());

		switch (userType){
			case DOCTOR:
				createAdvertsWithUrl(context, "doctor_banner");
				createAdvertsWithGid(context, "doctor_banner");
				createAdvertsWithOnlyImage(context, "doctor_banner");
				break;
			case PATIENT:
				createAdvertsWithUrl(context, "patient_banner");
				createAdvertsWithGid(context, "patient_banner");
				createAdvertsWithOnlyImage(context, "patient_banner");
				break;
			default:
				createAdvertsWithUrl(context, "banner");
				createAdvertsWithGid(context, "banner");
				createAdvertsWithOnlyImage(context, "banner");
				break;
		}
	}
	
	private void createAdvertsWithOnlyImage(Context context, String xkeyType){
		String select = String
			.format("SELECT o.xvalue FROM o LEFT JOIN o_url on (o.id=o_url.oid) LEFT JOIN gb on (o.id=gb.oid) WHERE xkey='%s' and url is null and gid is null",
					 xkeyType);
		Log.d("ADVERT_URL", select);

		if (SqlUtils.isTableExists(db, "o")) {
			// try-with-resources closes the cursor; an exception stops the remaining rows, but
			// banners already added stay in the cache.
			try (Cursor cursor = execute(context, select)) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String image = cursor.getString(0);
					addDecodedOnlyImageAdvertToImages(image);
					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(ADVERT_ERROR_TAG, "loadAdvertsWithOnlyImage ", e);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("select", select);
				params.put("xkeyType", xkeyType);
				SentryUtils.logSentryDefaultError(e, "Reklamy", "Błąd tworzenia reklamy z samym obrazkiem", params);
			}
		}
	}

	private void addDecodedOnlyImageAdvertToImages(String image) {
		try {
			byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
			Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0,
				decodedString.length);
			images.add(new Banner(bm));
		} catch (SQLiteBlobTooBigException e) {
			//nie wczytuje zbyt duzych obrazkow
			e.printStackTrace();
		}
	}

	/**
	 * Only o rows linked through gb are read, and each becomes a Banner carrying its gid and
	 * decoded bitmap.
	 */
	private void createAdvertsWithGid(Context context, String xkeyType){
		String select = String
			.format("SELECT gb.gid, o.xvalue FROM o, gb WHERE o.id=gb.oid AND xkey='%s'",
					 xkeyType);
		Log.d("ADVERT_URL_WITH_GID", select);

		if (!SqlUtils.isTableExists(db, "o")) {
			return;
		}

		try (Cursor cursor = execute(context, select)) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				addDecodedGidAdvertToImages(cursor.getInt(0), cursor.getString(1));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(ADVERT_ERROR_TAG, "loadAdvertsWithGid", e);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("select", select);
			params.put("xkeyType", xkeyType);
			SentryUtils.logSentryDefaultError(e, "Reklamy", "Błąd tworzenia reklamy z gidem", params);
		}
	}

	private void addDecodedGidAdvertToImages(int gid, String image) {
		byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
		Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0,
				decodedString.length);
		images.add(new Banner(gid, bm));
	}

	private void createAdvertsWithUrl(Context context, String xkeyType){
		// Checks through sqlite_master that the o_url table exists, because the advert query below
		// joins it; without it no URL adverts are loaded.
		String queryString = "SELECT name FROM sqlite_master WHERE type='table' AND name='o_url'";
		Log.d("URL_TABLE", queryString);

		Cursor cursorCheckTable = execute(context, queryString);
		String select;
		try {
			if (cursorCheckTable.getCount() <= 0) {
				// Returning from inside the try still runs the finally block, so the check cursor
				// is closed on this path too.
				return;
			}
			cursorCheckTable.close();
			select = String.format("SELECT o.xvalue, o_url.url" +
					" FROM o_url, o" +
					" WHERE o.id=o_url.oid AND o_url.oid NOT IN (SELECT oid FROM gb) AND xkey = '%s'",
					xkeyType);
			Log.d("ADVERT_WITH_URL", select);

			try (Cursor cur = execute(context, select)) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					addDecodedUrlAdvertToImages(cur.getString(0), cur.getString(1));
					cur.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(ADVERT_ERROR_TAG, "loadAdvertsWithUrl", e);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("select", select);
				params.put("xkey", xkeyType);
				SentryUtils.logSentryDefaultError(e, "Reklamy", "Błąd wczytywania reklamy z urlem", params);
			}
		} finally {
			if (cursorCheckTable != null) {
				cursorCheckTable.close();
			}
		}
	}

	private void addDecodedUrlAdvertToImages(String image, String ourl) {
		byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
		Bitmap bm = BitmapFactory.decodeByteArray(decodedString, 0,
				decodedString.length);
		// URL adverts get gid -1, since they are not linked to a drug.
		images.add(new Banner(-1, bm, ourl));
	}

	/**
	 * The result is computed once and cached, even when empty or when the query fails, so the same
	 * set comes back for the life of the instance. The company list depends on which app variant
	 * AppUtils reports. Each entry becomes one OR term: gids and name give (gid in (...) and
	 * company like ...), gids alone give (gid in (...)), a name alone gives company like ....
	 * Example: a name abc and then gids 1 and 2 yield select gid from g where  company like 'abc'
	 * or  (gid in (1, 2)).
	 */
	public Collection<Integer> getSpecialGids(Context context) {
		if (gids != null) {
			return gids;
		}

		gids = new HashSet<>();

		ArrayList<PrivilegedCompaniesObject> privilegedCompaniesObjects;

		if (AppUtils.isDrugBasePolfarmex(context) || AppUtils.isDrugBaseOlaZax(context)) {
			privilegedCompaniesObjects = getPrivilegedCompaniesForPolfarmex();
		} else if (AppUtils.isDrugBaseDraralia(context) || AppUtils.isCenyLekow(context) || AppUtils.isSenior(context)
				|| AppUtils.isDrugBaseAptekarz(context) || AppUtils.isInterakcjeAptekarz(context)
				|| AppUtils.isDrugBaseLeaflets(context)) {
			privilegedCompaniesObjects = getPrivilegedCompaniesFromDb(context);
		} else {
			privilegedCompaniesObjects = getDefaultPrivilegedCompanies();
		}

		if (privilegedCompaniesObjects == null || privilegedCompaniesObjects.isEmpty()) {
			return gids;
		}


		String query = "select gid from g where ";

		for (PrivilegedCompaniesObject privilegedCompany : privilegedCompaniesObjects) {
			// Only the first term follows "where " directly; every later term is joined with " or
			// ".
			if (!query.endsWith("where ")) {
				query = query.concat(" or ");
			}

			if (privilegedCompany.getPrivilegedGids() == null || privilegedCompany.getName() == null) {
				if (privilegedCompany.getPrivilegedGids() != null) {
					query = query.concat(String.format(" (gid in (%s))", TextUtils.join(", ", privilegedCompany.getPrivilegedGids())));
				} else {
					query = query.concat(String.format(" company like %s", DatabaseUtils.sqlEscapeString(privilegedCompany.getName())));
				}
			} else {
				query = query.concat(String.format(" (gid in (%s)", TextUtils.join(", ", privilegedCompany.getPrivilegedGids())))
						.concat(String.format(" and company like %s) ", DatabaseUtils.sqlEscapeString(privilegedCompany.getName())));
			}
		}

		Log.d("POSITIONING", query);

		Cursor cur = execute(context, query);
		try {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				int gid = cur.getInt(0);
				gids.add(gid);
				cur.moveToNext();
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return gids;
	}

	/**
	 * Three fixed entries taken from the PrivilegedCompanies enum.
	 */
	private ArrayList<PrivilegedCompaniesObject> getDefaultPrivilegedCompanies() {
		ArrayList<PrivilegedCompaniesObject> defaultPrivilegedCompaniesObjects = new ArrayList<>();

		defaultPrivilegedCompaniesObjects.add(PrivilegedCompanies.POLPHARMA.getCompany());
		defaultPrivilegedCompaniesObjects.add(PrivilegedCompanies.POLFA_WARSZAWA.getCompany());
		defaultPrivilegedCompaniesObjects.add(PrivilegedCompanies.MEDANA.getCompany());

		return defaultPrivilegedCompaniesObjects;
	}

	/**
	 * Three fixed entries taken from the PrivilegedCompanies enum, used for two app variants.
	 */
	private ArrayList<PrivilegedCompaniesObject> getPrivilegedCompaniesForPolfarmex() {
		ArrayList<PrivilegedCompaniesObject> privilegedCompaniesObjectList = new ArrayList<>();
		privilegedCompaniesObjectList.add(PrivilegedCompanies.POLFARMEX_FIRST_GROUP.getCompany());
		privilegedCompaniesObjectList.add(PrivilegedCompanies.POLFARMEX_SECOND_GROUP.getCompany());
		privilegedCompaniesObjectList.add(PrivilegedCompanies.POLFARMEX_THIRD_GROUP.getCompany());
		return privilegedCompaniesObjectList;
	}

	/**
	 * If several rows match, the last positioning_company row wins. The value is split on pipes,
	 * one object per part, so "a|b" gives two entries and a value without a pipe gives one; Java's
	 * split drops trailing empty parts, so "a|b|" also gives two. No row or an empty value gives
	 * an empty list.
	 */
	public ArrayList<PrivilegedCompaniesObject> getPrivilegedCompaniesFromDb(Context context) {
		ArrayList<PrivilegedCompaniesObject> privilegedCompaniesObjectList = new ArrayList<>();

		String query = "SELECT val FROM cfg WHERE key='positioning_company'";
		Log.d("PRIVILEGED_COMPANIES", query);

		String privilegedCompanies = "";

		try {
			Cursor cur = execute(context, query);

			try {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					privilegedCompanies = cur.getString(0);
					cur.moveToNext();
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("PRIV_COMPANIES_ERROR", String.valueOf(e));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("select", query);
			params.put("companies", privilegedCompanies);
			SentryUtils.logSentryDefaultError(e, "Błąd bazy danych", "Błąd pobierania pozycjonowanych firm", params);
		}

		if (privilegedCompanies.contains("|")) {
			String [] companiesArray = privilegedCompanies.split("\\|");
			ArrayList<String> companiesList = new ArrayList<>(Arrays.asList(companiesArray));
			for (String company : companiesList) {
				privilegedCompaniesObjectList.add(new PrivilegedCompaniesObject(company));
			}
		} else if (!privilegedCompanies.isEmpty()) {
			privilegedCompaniesObjectList.add(new PrivilegedCompaniesObject(privilegedCompanies));
		}

		return  privilegedCompaniesObjectList;
	}

	/**
	 * If several rows match, the last recipe_url value is returned; no row or a failure gives an
	 * empty string.
	 */
	public String getPathForPrescriptionsSite(Context context) {
		String query = "SELECT val FROM cfg WHERE key='recipe_url'";
		Log.d("PRESCRIPTIONS", query);

		String prescription_path = "";

		try {
			Cursor cur = execute(context, query);

			try {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					prescription_path = cur.getString(0);
					cur.moveToNext();
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("PRESCRIPTION", String.valueOf(e), e);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("select", query);
			params.put("path", prescription_path);
			SentryUtils.logSentryDefaultError(e, "Błąd bazy danych", "Błąd pobierania ścieżki recept", params);
		}

		return prescription_path;

	}


	/**
	 * Only calls refreshInstance on the held DataBase; the singleton and its db field stay as they
	 * are.
	 */
	public void close() {
		db.refreshInstance();
	}

	/**
	 * The DataBase captured when this instance was constructed.
	 */
	public DataBase getDb() {
		return this.db;
	}

}
