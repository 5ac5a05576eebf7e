/*
 * Immutable value holding one product's store details plus the app's no-ads flag; every field is
 * set once in the constructor and read through getters.
 */
package pl.weldevo.coreapi.payments.model;

/**
 * One row of the WeldevoSkuDetails table: a product's store details and whether it removes ads.
 */
public class WeldevoSkuDetails {
    private final String sku;
    private final String type;
    /**
     * Comes from the caller, not from the store details; SkuDetailsDao.DefaultImpls passes it in.
     */
    private final boolean isNoAds;
    private final String price;
    /**
     * Price in millionths of the currency unit, so 1990000 means 1.99; it is boxed, so it can be
     * null.
     */
    private final Long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;
    /**
     * The store's raw JSON for the product, kept beside the parsed fields.
     */
    private final String originalJson;

    public WeldevoSkuDetails(String sku, String type, boolean isNoAds, String price, Long priceAmountMicros,
                             String priceCurrencyCode, String title, String description, String originalJson) {
        this.sku = sku;
        this.type = type;
        this.isNoAds = isNoAds;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
        this.originalJson = originalJson;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public boolean isNoAds() {
        return isNoAds;
    }

    public String getPrice() {
        return price;
    }

    public Long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
