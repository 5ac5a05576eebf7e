/*
 * Reads and writes WeldevoSkuDetails rows, and turns a billing library SkuDetails into such a row
 * through insertOrUpdate.
 */
package pl.weldevo.gms.payments;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import pl.weldevo.coreapi.payments.model.WeldevoSkuDetails;

/**
 * DAO of the WeldevoSkuDetails table.
 */
public interface SkuDetailsDao {

    void insert(WeldevoSkuDetails sku);

    WeldevoSkuDetails getBySku(String sku);

    LiveData<List<WeldevoSkuDetails>> getAll();

    SkuDetails insertOrUpdate(SkuDetails skuDetails, boolean isNoAds);

    /**
     * Holds insertOrUpdate's body as a static method that takes the DAO as its first argument, so
     * an implementation can forward its own insertOrUpdate here.
     */
    final class DefaultImpls {

        /**
         * Stores the SKU's fields with the flag; a row of the same sku is replaced.
         */
        public static SkuDetails insertOrUpdate(SkuDetailsDao dao, SkuDetails skuDetails, boolean isNoAds) {
            dao.insert(new WeldevoSkuDetails(skuDetails.getSku(), skuDetails.getType(), isNoAds,
                    skuDetails.getPrice(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(),
                    skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getOriginalJson()));
            // Returns the argument itself, not the stored row.
            return skuDetails;
        }
    }
}
