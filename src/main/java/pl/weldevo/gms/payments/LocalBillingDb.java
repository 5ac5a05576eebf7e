/*
 * Room database exposing two DAOs: one for purchases, one for stored SKU details.
 */
package pl.weldevo.gms.payments;

import androidx.room.RoomDatabase;

/**
 * Local cache of billing data. Room builds it as LocalBillingDb_Impl.
 */
public abstract class LocalBillingDb extends RoomDatabase {

    public abstract PurchaseDao getPurchaseDao();

    public abstract SkuDetailsDao getSkuDetailsDao();
}
