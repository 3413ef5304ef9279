/*
 * Reads the drug database through DB and DataBase after TestDatabase.install has put a known file
 * at the app's path. setUp installs it and gets the DB instance; tearDown resets it. The tests
 * cover versions and dates, drug and version lookups with their prices, units, indications, price
 * labels, positioned companies, cfg flags and the choice of small adverts by user type. One test
 * deletes the file and expects every read to give its empty answer: null, an empty list or cursor,
 * an empty string, false or NOT_IN_DB. describe turns prices and banners into short strings so
 * lists can be compared.
 */
package com.weldanor.utils.db.embeded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.AlertType;
import com.weldanor.utils.R;
import com.weldanor.utils.db.model.Banner;
import com.weldanor.utils.db.model.DrugVersion;
import com.weldanor.utils.db.model.Price;
import com.weldanor.utils.db.model.Prices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The reads of DB and DataBase on the stand-in server's database at the app's path. */
@RunWith(RobolectricTestRunner.class)
public class DBTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private DB db;

    @Before
    public void setUp() throws Exception {
        // Installed with null as the second argument; the version test below installs again with
        // explicit values.
        TestDatabase.install(ctx, null);
        db = DB.getInstance(ctx);
    }

    @After
    public void tearDown() throws Exception {
        // Undoes the install after each test, so no test sees another's changes, such as the
        // UPDATE in the drug test.
        TestDatabase.reset();
    }

    @Test
    public void versionDatesExtraTextAndTheOpenLimit() throws Exception {
        DataBase base = DataBase.getInstance(ctx);
        // The version is a Unix time in seconds. getVersionAsString gives its date in the default
        // zone, so the expected string is computed, not fixed.
        assertEquals(1700000000, base.getVersion());
        assertEquals(LocalDate.ofInstant(Instant.ofEpochSecond(1700000000L), ZoneId.systemDefault()).toString(),
                base.getVersionAsString());
        assertEquals("2023-11-01", base.getRefundDate());
        assertEquals("Dane testowe serwera zastępczego", base.getExtraText());
        // DB gives the same values as strings.
        assertEquals("1700000000", db.getVersion(ctx));
        assertEquals("2023-11-01", db.getRefundDate(ctx));

        // Installed with versions on each side of a limit. At 1424426074 DataBase leaves the file
        // closed; one second later it opens it, so 1424426075 is the lowest version accepted.
        TestDatabase.install(ctx, 1424426074);
        assertFalse(DataBase.isOpen(DataBase.getInstance(ctx)));
        TestDatabase.install(ctx, 1424426075);
        assertTrue(DataBase.isOpen(DataBase.getInstance(ctx)));
    }

    @Test
    public void drugAndVersionWithItsDrugIndicationAndEachPriceOnce() {
        assertEquals("Polpharma S.A.", db.findDrug(ctx, 1).getCompany());

        DrugVersion version = db.findDrugVersion(ctx, 101);
        assertEquals("Dolorex", version.getDrug().getName());
        assertEquals("Dolorex 500 mg", version.getVersionName());
        assertEquals("Refundowany we wskazaniach", version.getIndName());
        // "-1" ids give the localized texts, the "X" variant is skipped, each price appears once
        assertEquals(Arrays.asList(
                ctx.getString(R.string.oneHundredPercent) + " 9.99 " + ctx.getString(R.string.noRefundation)
                        + " / " + ctx.getString(R.string.refundationInAllCauses) + " / " + ctx.getString(R.string.noCauses),
                "R 3.2 Ryczałt / Nadciśnienie tętnicze / " + ctx.getString(R.string.noCauses),
                "50% 5.0 Odpłatność 50% / Niewydolność serca / Po zawale mięśnia sercowego"),
                describe(version.getPrices()));
        // two 30% variants merge by name, their scopes joined
        assertEquals(Arrays.asList("30% 12.5 Odpłatność 30% / Nadciśnienie tętnicze\nNiewydolność serca / Po zawale mięśnia sercowego"),
                describe(db.findDrugVersion(ctx, 102).getPrices()));
        // a field count that is not a multiple of four gives no prices
        assertTrue(db.findDrugVersion(ctx, 103).getPrices().isEmpty());
        // no such version, and a version without prices
        assertNull(db.findDrugVersion(ctx, 999));
        // A prices column cleared to NULL must also give an empty list, not null.
        TestDatabase.execSQL(TestDatabase.path(ctx), "UPDATE v SET prices=NULL WHERE vid=?", 103);
        assertTrue(db.findDrugVersion(ctx, 103).getPrices().isEmpty());
    }

    @Test
    public void cheapestIsTheLowestFullPrice() {
        Prices prices = new Prices(ctx, Arrays.asList(new Price("50%", 1.0), new Price("100%", 30.0), new Price("100%", 20.0)));
        // Only 100% prices count. The 50% price of 1.0 is lower but ignored, and of 30.0 and 20.0
        // the lower wins.
        assertEquals(20.0, prices.getCheapest().getValue(), 0);
    }

    @Test
    public void versionByEan() {
        assertEquals(Integer.valueOf(101), db.findDrugVersionByEan(ctx, "5901234567890").getVid());
        // Both a null EAN and an unknown EAN give null rather than an exception.
        assertNull(db.findDrugVersionByEan(ctx, null));
        assertNull(db.findDrugVersionByEan(ctx, "5900000000000"));
    }

    @Test
    public void unitsByName() {
        List<String> units = new ArrayList<>();
        // Column 1 holds the unit name; rows come sorted by it.
        try (Cursor cursor = db.getUnitList(ctx)) {
            while (cursor.moveToNext()) {
                units.add(cursor.getString(1));
            }
        }
        assertEquals(Arrays.asList("g", "j.m.", "mg", "ml"), units);
    }

    @Test
    public void indicationsWithoutEmptyNamesWithDescriptionsAndColours() {
        List<String> indications = new ArrayList<>();
        // In each map, indicID holds the indication's colour resource. An empty name leaves the
        // indication out, and a missing description becomes the noDescr text.
        for (HashMap<String, String> indication : db.loadIndications(ctx)) {
            indications.add(indication.get("indicID") + " " + indication.get("indicName") + " / " + indication.get("indicDescr"));
        }
        assertEquals(Arrays.asList(
                R.color.indic_color_10 + " Refundowany we wskazaniach / Lek refundowany we wskazaniach rejestracyjnych",
                R.color.indic_color_17 + " Wskazania pozarejestracyjne / " + ctx.getString(R.string.noDescr),
                R.color.indic_color_19 + " Pełnopłatny / Lek bez refundacji"), indications);
    }

    @Test
    public void priceDescriptions() {
        // A label with no entry gives an empty string, not null.
        assertEquals("Odpłatność 30%", DB.getPriceDescriptionForLabel("30%"));
        assertEquals("", DB.getPriceDescriptionForLabel("70%"));
        Map<String, String> all = DB.getAllPriceDescriptions();
        // The file describes five labels in all.
        assertEquals(5, all.size());
        assertEquals("Ryczałt", all.get("R"));
    }

    @Test
    public void specialGidsCompaniesPrescriptionsAddressAndFlags() {
        // this app takes the built-in companies (Polpharma, Polfa Warszawa, Medana), not the cfg ones
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(db.getSpecialGids(ctx)));
        List<String> names = new ArrayList<>();
        for (PrivilegedCompaniesObject company : db.getPrivilegedCompaniesFromDb(ctx)) {
            names.add(company.getName());
        }
        // cfg names come back in their stored order, keeping the % wildcards used in the LIKE
        // match.
        assertEquals(Arrays.asList("%Medana%", "%Inna Firma%"), names);
        assertEquals("https://example.org/recepty", db.getPathForPrescriptionsSite(ctx));
        // Both come from cfg; this file gives false and NOT_IN_DB.
        assertFalse(db.shouldShowAdMob(ctx));
        assertEquals(AlertType.NOT_IN_DB, db.getAlertTypeFromDb(ctx));
    }

    @Test
    public void withoutTheFileEveryReadGivesItsEmptyAnswer() throws Exception {
        // Reset first, so the database is closed before its file goes; the delete must succeed for
        // the checks below to mean anything.
        TestDatabase.reset();
        assertTrue(TestDatabase.path(ctx).delete());
        // Fetched after the delete, when there is no file to open.
        DB none = DB.getInstance(ctx);
        DataBase base = DataBase.getInstance(ctx);

        assertFalse(DataBase.isOpen(base));
        // DataBase reports -1 when it has no version.
        assertEquals(-1, base.getVersion());
        assertNull(base.getRefundDate());
        assertNull(base.getExtraText());
        assertNull(none.getVersion(ctx));
        assertNull(none.getRefundDate(ctx));
        assertNull(none.findDrug(ctx, 1));
        assertNull(none.findDrugVersion(ctx, 101));
        assertNull(none.findDrugVersionByEan(ctx, "5901234567890"));
        assertEquals(0, none.getUnitList(ctx).getCount());
        assertTrue(none.loadIndications(ctx).isEmpty());
        // The static price descriptions are empty too when there is no file.
        assertEquals("", DB.getPriceDescriptionForLabel("30%"));
        assertTrue(DB.getAllPriceDescriptions().isEmpty());
        assertTrue(none.getSpecialGids(ctx).isEmpty());
        assertTrue(none.getPrivilegedCompaniesFromDb(ctx).isEmpty());
        assertEquals("", none.getPathForPrescriptionsSite(ctx));
        assertFalse(none.shouldShowAdMob(ctx));
        assertEquals(AlertType.NOT_IN_DB, none.getAlertTypeFromDb(ctx));
        assertNull(none.getSmallAdvert(ctx));
        assertNull(none.getBigAdvert(ctx));
    }

    @Test
    public void smallAdvertsByTheStoredUserTypeAfterReload() {
        // no user type: a url banner, a gid banner and an image-only banner
        db.getSmallAdvert(ctx);
        // DB.images holds the loaded banners, each described as gid and url; a gid of -1 marks a
        // banner without one.
        assertEquals(Arrays.asList("-1 https://example.org/reklama", "1 ", "-1 "), describe(DB.images));

        // a doctor's banner 4 has a url and a gid: only a gid banner; kept until reloadAdverts
        userType("1");
        db.getSmallAdvert(ctx);
        assertEquals(3, DB.images.size());
        DB.reloadAdverts();
        // After the reload, a doctor gets a single banner, so getSmallAdvert returns that one,
        // with gid 2.
        assertEquals(Integer.valueOf(2), db.getSmallAdvert(ctx).getGid());
        assertEquals(Arrays.asList("2 "), describe(DB.images));

        userType("2");
        // For user type "2", a reload leaves only the image-only banner.
        DB.reloadAdverts();
        db.getSmallAdvert(ctx);
        assertEquals(Arrays.asList("-1 "), describe(DB.images));
    }

    private void userType(String type) {
        // DB reads the user type from this key in the default preferences; commit writes it before
        // the next read.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("userType", type).commit();
    }

    private static List<String> describe(List<?> items) {
        List<String> result = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Price) {
                Price p = (Price) item;
                // Label, value, text, scope name and description, joined in the order the expected
                // lists use.
                result.add(p.getPriceLabel() + " " + p.getValue() + " " + p.getPriceText() + " / " + p.getdName() + " / " + p.getxDescr());
            } else {
                Banner b = (Banner) item;
                // Every banner in this file must decode to an image 8 pixels wide.
                assertEquals(8, b.getBanner().getWidth());
                result.add(b.getGid() + " " + b.getOurl());
            }
        }
        return result;
    }
}
