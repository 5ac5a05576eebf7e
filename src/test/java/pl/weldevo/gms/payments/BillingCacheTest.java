/*
 * Robolectric tests for the Room billing cache, LocalBillingDb. They check its table set, that
 * rows survive closing and reopening the same database file, and how SkuDetailsDao stores,
 * replaces and lists SKU rows. The database is built to run queries synchronously on the calling
 * thread, so DAO calls return at once. The main looper must still be idled before LiveData
 * observers receive a new list.
 */
package pl.weldevo.gms.payments;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.android.billingclient.api.SkuDetails;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.weldevo.coreapi.payments.model.WeldevoSkuDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingCacheTest {

    @Test
    public void createsBothTablesValidatesThemAndKeepsRowsWhenOpenedAgain() throws JSONException {
        LocalBillingDb db = open("billing.db");
        db.getSkuDetailsDao().insertOrUpdate(sku("no_ads", 4990000L), true);
        // sqlite_master lists every table in the file; room_master_table is Room's own table,
        // which holds the schema identity checked when the file is opened again.
        try (Cursor tables = db.query("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new Object[]{"table"})) {
            List<String> names = new ArrayList<>();
            while (tables.moveToNext()) {
                names.add(tables.getString(0));
            }
            // containsAll rather than equality, since SQLite and Android can add tables of their
            // own to the file.
            assertTrue(names.containsAll(List.of("WeldevoSkuDetails", "purchase_table", "room_master_table")));
        }
        db.close();

        // The same name opens the same file, so the row inserted before close must still be there.
        LocalBillingDb again = open("billing.db");
        assertEquals(Long.valueOf(4990000L), again.getSkuDetailsDao().getBySku("no_ads").getPriceAmountMicros());
        again.clearAllTables();
        assertNull(again.getSkuDetailsDao().getBySku("no_ads"));
        again.close();
    }

    @Test
    public void insertOrUpdateStoresReplacesAndGetAllFollows() throws JSONException {
        LocalBillingDb db = open("billing.db");
        SkuDetailsDao dao = db.getSkuDetailsDao();
        List<List<WeldevoSkuDetails>> seen = new ArrayList<>();
        LiveData<List<WeldevoSkuDetails>> all = dao.getAll();
        // Records every list the LiveData emits; the last entry is the current table content.
        all.observeForever(seen::add);
        idle();
        assertTrue(seen.get(seen.size() - 1).isEmpty());

        SkuDetails noAds = sku("no_ads", 4990000L);
        // The second argument is stored as the row's no-ads flag: false here, true after the
        // replace below.
        dao.insertOrUpdate(noAds, false);
        WeldevoSkuDetails row = dao.getBySku("no_ads");
        assertEquals("inapp", row.getType());
        assertFalse(row.isNoAds());
        assertEquals("4,99 zł", row.getPrice());
        assertEquals(Long.valueOf(4990000L), row.getPriceAmountMicros());
        assertEquals("PLN", row.getPriceCurrencyCode());
        assertEquals("No ads", row.getTitle());
        assertEquals("Removes the ads", row.getDescription());
        assertEquals(noAds.getOriginalJson(), row.getOriginalJson());

        // The same SKU replaces the existing row instead of adding one, which is why getAll later
        // holds only two rows.
        dao.insertOrUpdate(sku("no_ads", 2990000L), true);
        row = dao.getBySku("no_ads");
        assertTrue(row.isNoAds());
        assertEquals(Long.valueOf(2990000L), row.getPriceAmountMicros());
        assertNull(dao.getBySku("unknown"));

        dao.insert(new WeldevoSkuDetails("premium", "subs", false, null, null, null, null, null, null));
        // The price column keeps null instead of turning into 0.
        assertNull(dao.getBySku("premium").getPriceAmountMicros());
        idle();
        List<WeldevoSkuDetails> rows = seen.get(seen.size() - 1);
        assertEquals(2, rows.size());
        // The test expects no_ads to be listed before premium.
        assertEquals("no_ads", rows.get(0).getSku());
        assertEquals("premium", rows.get(1).getSku());
        db.close();
    }

    private static LocalBillingDb open(String name) {
        // allowMainThreadQueries permits queries on the test thread, and the direct executor runs
        // LiveData's queries inline.
        return Room.databaseBuilder(RuntimeEnvironment.getApplication(), LocalBillingDb.class, name)
                .allowMainThreadQueries()
                .setQueryExecutor(Runnable::run)
                .build();
    }

    /**
     * Only the product id and the price in micros vary; every other field is fixed, so assertions
     * can name them directly.
     */
    private static SkuDetails sku(String sku, long priceAmountMicros) throws JSONException {
        return new SkuDetails(new JSONObject()
                .put("productId", sku)
                .put("type", "inapp")
                .put("price", "4,99 zł")
                .put("price_amount_micros", priceAmountMicros)
                .put("price_currency_code", "PLN")
                .put("title", "No ads")
                .put("description", "Removes the ads")
                .toString());
    }

    private static void idle() {
        // Runs the main-looper tasks due within 100 ms, which delivers pending LiveData updates.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
