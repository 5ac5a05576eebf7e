/*
 * Concrete PurchaseDao; its constructor takes the Room database instance.
 */
package pl.weldevo.gms.payments;

import androidx.room.RoomDatabase;

public final class PurchaseDao_Impl implements PurchaseDao {

    public PurchaseDao_Impl(RoomDatabase __db) {
    }
}
