/*
 * Room database with two tables, WeldevoSkuDetails and purchase_table, at schema version 2.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, opens and validates those
 * tables, and passes it to the configured SQLite open-helper factory. createInvalidationTracker
 * registers the same two tables, so observers such as LiveData queries learn of writes. The DAO
 * getters create each DAO on first use and then return the same instance, and clearAllTables
 * empties both tables.
 */
package pl.weldevo.gms.payments;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LocalBillingDb_Impl extends LocalBillingDb {
    /**
     * Volatile, so the unsynchronized first check in a getter sees a DAO assigned by another
     * thread only once it is fully built.
     */
    private volatile SkuDetailsDao skuDetailsDao;
    private volatile PurchaseDao purchaseDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because no table has a shadow table and no view is declared, so only
        // the two named tables are observed.
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WeldevoSkuDetails","purchase_table");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The integer is the schema version; opening a file with a different stored version goes
        // through Room's migration handling.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The column types and NOT NULL markers here must agree with the TableInfo built
                // in onValidateSchema, or validation after a migration fails.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `WeldevoSkuDetails` (`sku` TEXT NOT NULL, `type` TEXT, `isNoAds` INTEGER NOT NULL, `price` TEXT, `priceAmountMicros` INTEGER, `priceCurrencyCode` TEXT, `title` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity string written here is the first string passed to RoomOpenHelper
                // below; on open, the stored value is compared with it.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3f5c30d0466c520750fbcb661eb068d1')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two entity tables are dropped; room_master_table stays, and registered
                // callbacks are told about the destructive migration after the drop.
                _db.execSQL("DROP TABLE IF EXISTS `WeldevoSkuDetails`");
                _db.execSQL("DROP TABLE IF EXISTS `purchase_table`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference and the invalidation tracker are set up before user
                // callbacks run, so a callback that queries or observes sees a ready database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Runs after a migration to remove FTS sync triggers through DBUtil; this schema
                // declares no FTS tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsWeldevoSkuDetails = new HashMap<String, TableInfo.Column>(9);
                // Column arguments are name, SQL type, not-null, primary-key position (0 when not
                // part of the key) and default value; sku is the only key column, and it and
                // isNoAds are the only non-null ones.
                _columnsWeldevoSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, 1));
                _columnsWeldevoSkuDetails.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                _columnsWeldevoSkuDetails.put("isNoAds", new TableInfo.Column("isNoAds", "INTEGER", true, 0, null, 1));
                _columnsWeldevoSkuDetails.put("price", new TableInfo.Column("price", "TEXT", false, 0, null, 1));
                _columnsWeldevoSkuDetails.put("priceAmountMicros", new TableInfo.Column("priceAmountMicros", "INTEGER", false, 0, null, 1));
                _columnsWeldevoSkuDetails.put("priceCurrencyCode", new TableInfo.Column("priceCurrencyCode", "TEXT", false, 0, null, 1));
                _columnsWeldevoSkuDetails.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsWeldevoSkuDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsWeldevoSkuDetails.put("originalJson", new TableInfo.Column("originalJson", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWeldevoSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWeldevoSkuDetails = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWeldevoSkuDetails = new TableInfo("WeldevoSkuDetails", _columnsWeldevoSkuDetails, _foreignKeysWeldevoSkuDetails, _indicesWeldevoSkuDetails);
                // The actual schema is read from the open database; any difference in columns,
                // keys or indices fails validation with a message showing both sides, and the
                // second table is then not checked.
                final TableInfo _existingWeldevoSkuDetails = TableInfo.read(_db, "WeldevoSkuDetails");
                if (!_infoWeldevoSkuDetails.equals(_existingWeldevoSkuDetails)) {
                    return new RoomOpenHelper.ValidationResult(false, "WeldevoSkuDetails(pl.weldevo.coreapi.payments.model." +
                            "WeldevoSkuDetails).\n"
                            + " Expected:\n" + _infoWeldevoSkuDetails + "\n"
                            + " Found:\n" + _existingWeldevoSkuDetails);
                }
                final HashMap<String, TableInfo.Column> _columnsPurchaseTable = new HashMap<String, TableInfo.Column>(2);
                _columnsPurchaseTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPurchaseTable.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPurchaseTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPurchaseTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPurchaseTable = new TableInfo("purchase_table", _columnsPurchaseTable, _foreignKeysPurchaseTable, _indicesPurchaseTable);
                final TableInfo _existingPurchaseTable = TableInfo.read(_db, "purchase_table");
                if (!_infoPurchaseTable.equals(_existingPurchaseTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "purchase_table(pl.weldevo.gms.payments.CachedPurchase).\n"
                            + " Expected:\n" + _infoPurchaseTable + "\n"
                            + " Found:\n" + _existingPurchaseTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3f5c30d0466c520750fbcb661eb068d1", "91f7d87c260b723a235961f469621fe8");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name)
                .callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        // The factory comes from the configuration, so the database name and the callback are the
        // only settings this method supplies.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Deleting and vacuuming block on disk work, so calling this on the main thread throws.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes run in one transaction, so a failure between them leaves neither table
            // half cleared.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `WeldevoSkuDetails`");
            _db.execSQL("DELETE FROM `purchase_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This sits in the finally block, so it runs even if a delete failed; a full WAL
            // checkpoint writes pending changes into the main file before VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so when the caller already held an outer
            // transaction, the file is not shrunk.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PurchaseDao getPurchaseDao() {
        // Double-checked: the fast path avoids locking once the DAO exists, and the second check
        // under the lock stops two threads from each creating one.
        if (purchaseDao != null) {
            return purchaseDao;
        } else {
            synchronized(this) {
                if(purchaseDao == null) {
                    purchaseDao = new PurchaseDao_Impl(this);
                }
                return purchaseDao;
            }
        }
    }

    @Override
    public SkuDetailsDao getSkuDetailsDao() {
        // Same once-only creation as getPurchaseDao, using the same lock on this database object.
        if (skuDetailsDao != null) {
            return skuDetailsDao;
        } else {
            synchronized(this) {
                if(skuDetailsDao == null) {
                    skuDetailsDao = new SkuDetailsDao_Impl(this);
                }
                return skuDetailsDao;
            }
        }
    }
}
