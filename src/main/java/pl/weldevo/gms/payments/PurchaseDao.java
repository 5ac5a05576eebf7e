package pl.weldevo.gms.payments;

/**
 * DAO of purchase_table.
 */
public interface PurchaseDao {
}
