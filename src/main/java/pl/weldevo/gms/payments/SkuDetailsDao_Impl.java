/*
 * Reads and writes WeldevoSkuDetails rows through Room on the database passed to the constructor.
 * insert writes one row through a reusable INSERT OR REPLACE adapter inside a transaction.
 * getBySku runs a one-off query and maps at most one row, and getAll returns LiveData whose query
 * reruns when the table changes. insertOrUpdate wraps the interface's default logic in a
 * transaction. Reads map each row back to a WeldevoSkuDetails by column name, so the physical
 * column order of the table does not matter.
 */
package pl.weldevo.gms.payments;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import pl.weldevo.coreapi.payments.model.WeldevoSkuDetails;

/**
 * Room DAO for WeldevoSkuDetails rows. The INSERT column list, the bind positions and the
 * constructor arguments all follow the same nine-column order.
 */
public final class SkuDetailsDao_Impl implements SkuDetailsDao {
    /**
     * Shared by the insertion adapter, the one-off queries and the LiveData query, so all of them
     * act on the same database and its invalidation tracker.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused for every insert, so its prepared statement is not
     * rebuilt per call.
     */
    private final EntityInsertionAdapter<WeldevoSkuDetails> __insertionAdapterOfWeldevoSkuDetails;

    public SkuDetailsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWeldevoSkuDetails = new EntityInsertionAdapter<WeldevoSkuDetails>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE lets sku, the primary key, decide identity: inserting a row whose sku
                // already exists replaces the old row in full, including columns that are now
                // null.
                return "INSERT OR REPLACE INTO `WeldevoSkuDetails` (`sku`,`type`,`isNoAds`,`price`,`priceAmountMicros`,`priceCurrencyCode`,`title`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WeldevoSkuDetails value) {
                // Each nullable field is bound as SQL NULL when absent because bindString does not
                // accept null; a null sku would then be rejected by the NOT NULL key column.
                if (value.getSku() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSku());
                }
                if (value.getType() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getType());
                }
                final int _tmp;
                // The boolean is stored as 1 or 0 because SQLite has no boolean type; reads treat
                // any non-zero value as true.
                _tmp = value.isNoAds() ? 1 : 0;
                stmt.bindLong(3, _tmp);
                if (value.getPrice() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPrice());
                }
                // The micros amount is a boxed Long, so null stays distinct from 0 and is bound as
                // NULL.
                if (value.getPriceAmountMicros() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getPriceAmountMicros());
                }
                if (value.getPriceCurrencyCode() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPriceCurrencyCode());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDescription());
                }
                if (value.getOriginalJson() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getOriginalJson());
                }
            }
        };
        // Update statement for the isNoAds flag; created but not kept.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE WeldevoSkuDetails SET isNoAds = ? WHERE sku = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(WeldevoSkuDetails sku) {
        // The begin/end pair makes the insert atomic; endTransaction in finally rolls it back
        // unless setTransactionSuccessful was reached.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfWeldevoSkuDetails.insert(sku);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public WeldevoSkuDetails getBySku(String sku) {
        final String _sql = "SELECT * FROM WeldevoSkuDetails WHERE sku = ?";
        // acquire borrows a pooled query object sized for one argument; release in the finally
        // block returns it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null sku is bound as NULL, and because sku = NULL is never true in SQL, the method
        // then returns null.
        if (sku == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sku);
        }
        this.__db.assertNotSuspendingTransaction();
        // The false and null arguments mean the cursor is not copied into memory first and no
        // cancellation signal is used.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are looked up by name, and a missing one throws, so the SELECT * result must
            // keep all nine columns.
            final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfIsNoAds = CursorUtil.getColumnIndexOrThrow(_cursor, "isNoAds");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfPriceAmountMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "priceAmountMicros");
            final int _cursorIndexOfPriceCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "priceCurrencyCode");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
            final WeldevoSkuDetails _result;
            // Only the first row is read; sku is the primary key, so there is at most one. With no
            // row, the result is null.
            if (_cursor.moveToFirst()) {
                final String _tmpSku;
                _tmpSku = _cursor.getString(_cursorIndexOfSku);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final boolean _tmpIsNoAds;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsNoAds);
                _tmpIsNoAds = _tmp != 0;
                final String _tmpPrice;
                _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                final Long _tmpPriceAmountMicros;
                // getLong cannot return null, so this NULL check keeps a missing amount as null
                // instead of turning it into 0.
                if (_cursor.isNull(_cursorIndexOfPriceAmountMicros)) {
                    _tmpPriceAmountMicros = null;
                } else {
                    _tmpPriceAmountMicros = _cursor.getLong(_cursorIndexOfPriceAmountMicros);
                }
                final String _tmpPriceCurrencyCode;
                _tmpPriceCurrencyCode = _cursor.getString(_cursorIndexOfPriceCurrencyCode);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final String _tmpOriginalJson;
                _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
                _result = new WeldevoSkuDetails(_tmpSku,_tmpType,_tmpIsNoAds,_tmpPrice,_tmpPriceAmountMicros,_tmpPriceCurrencyCode,_tmpTitle,_tmpDescription,_tmpOriginalJson);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query object returned to the pool even when mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<WeldevoSkuDetails>> getAll() {
        final String _sql = "SELECT * FROM WeldevoSkuDetails";
        // Unlike getBySku, this query has no arguments, so the same object can run again each time
        // the data changes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The LiveData reruns the query whenever WeldevoSkuDetails changes, so the statement must
        // outlive each call.
        return this.__db.getInvalidationTracker().createLiveData(new String[]{
                "WeldevoSkuDetails"}, false, new Callable<List<WeldevoSkuDetails>>() {
            @Override
            public List<WeldevoSkuDetails> call() throws Exception {
                // Runs when the LiveData becomes active and again after each change to the table,
                // not on the caller's thread.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfIsNoAds = CursorUtil.getColumnIndexOrThrow(_cursor, "isNoAds");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfPriceAmountMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "priceAmountMicros");
                    final int _cursorIndexOfPriceCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, "priceCurrencyCode");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfOriginalJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originalJson");
                    // The list is presized from the row count; an empty table yields an empty
                    // list, never null.
                    final List<WeldevoSkuDetails> _result = new ArrayList<WeldevoSkuDetails>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final WeldevoSkuDetails _item;
                        final String _tmpSku;
                        _tmpSku = _cursor.getString(_cursorIndexOfSku);
                        final String _tmpType;
                        _tmpType = _cursor.getString(_cursorIndexOfType);
                        final boolean _tmpIsNoAds;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsNoAds);
                        _tmpIsNoAds = _tmp != 0;
                        final String _tmpPrice;
                        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
                        final Long _tmpPriceAmountMicros;
                        if (_cursor.isNull(_cursorIndexOfPriceAmountMicros)) {
                            _tmpPriceAmountMicros = null;
                        } else {
                            _tmpPriceAmountMicros = _cursor.getLong(_cursorIndexOfPriceAmountMicros);
                        }
                        final String _tmpPriceCurrencyCode;
                        _tmpPriceCurrencyCode = _cursor.getString(_cursorIndexOfPriceCurrencyCode);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        final String _tmpOriginalJson;
                        _tmpOriginalJson = _cursor.getString(_cursorIndexOfOriginalJson);
                        _item = new WeldevoSkuDetails(_tmpSku,_tmpType,_tmpIsNoAds,_tmpPrice,_tmpPriceAmountMicros,_tmpPriceCurrencyCode,_tmpTitle,_tmpDescription,_tmpOriginalJson);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The query object goes back to the pool only when this callable is garbage collected,
            // because it stays in use for as long as the LiveData may rerun.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public SkuDetails insertOrUpdate(SkuDetails skuDetails, boolean isNoAds) {
        // The default logic and any reads and writes it makes through this database share one
        // transaction, so they commit or roll back together.
        this.__db.beginTransaction();
        try {
            SkuDetailsDao.DefaultImpls.insertOrUpdate(SkuDetailsDao_Impl.this, skuDetails, isNoAds);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
        // Returns the same reference it was given, whatever the default logic did with it.
        return skuDetails;
    }
}
