/*
 * Flattens scan results into an ordered map of bracketed form keys such as products[0][upc], ready
 * to post as a URL-encoded form. Each product adds its identifiers, descriptive text, prices and
 * earlier values, and most keys appear only when a value is present. Each qualified promotion adds
 * its slug, reward and qualification lists. The promotions given at construction are matched by
 * slug against the qualified ones. A match adds the earlier reward when the two rewards differ, or
 * a from_correction flag when the earlier promotion has no reward. Any exception stops the
 * mapping, and the keys gathered so far are returned.
 */
package com.microblink.earnings.submission;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.core.FloatType;
import com.microblink.core.Product;
import com.microblink.core.Promotion;
import com.microblink.core.ScanResults;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.PricingUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.logcat.LogcatManager;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ReceiptFormMapper {
    /**
     * Earlier promotions, used only for the slug comparison; a null or empty list skips it.
     */
    @Nullable
    public final List<Promotion> promotions;

    public ReceiptFormMapper(@Nullable final List<Promotion> promotions) {
        this.promotions = promotions;
    }

    @NonNull
    public Map<String, String> toFormMap(@NonNull final ScanResults scanResults) {
        // Insertion order is kept, so fields are posted as added: receipt id, then products, then
        // promotions.
        final Map<String, String> m = new LinkedHashMap<>();

        try {
            String value = null;
            // value serves as scratch for each optional field; it is assigned inside the test and
            // read in the body.
            if (!StringUtils.isNullOrEmpty(value = scanResults.blinkReceiptId())) {
                m.put(
                        "blink_receipt_id",
                        value
                );
            }
            final List<Product> products = scanResults.products();
            if (!CollectionUtils.isNullOrEmpty(products)) {
                // x is the product's list position and becomes the bracket index, so all keys of
                // one product share products[x].
                for (int x = 0; x < products.size(); x++) {
                    final Product product = products.get(x);
                    // The id field is set to the literal text "null" for every product.
                    m.put(this.productField(x, "id"), "null");
                    if (!StringUtils.isNullOrEmpty(value = TypeValueUtils.value(product.productNumber()))) {
                        m.put(this.productField(x, "receipt_product_number"), value);
                    }
                    if (!StringUtils.isNullOrEmpty(value = TypeValueUtils.value(product.description()))) {
                        m.put(this.productField(x, "e_receipt_short_description"), value);
                    }
                    // quantity is written for every product with no presence check.
                    m.put(
                            this.productField(x, "quantity"),
                            String.valueOf(TypeValueUtils.value(product.quantity()))
                    );
                    if (!StringUtils.isNullOrEmpty(value = TypeValueUtils.value(product.unitOfMeasure()))) {
                        m.put(this.productField(x, "unit_of_measure"), value);
                    }

                    // unit_quantity takes the same quantity value as the quantity key, not a
                    // separate unit amount.
                    m.put(
                            this.productField(x, "unit_quantity"),
                            String.valueOf(TypeValueUtils.value(product.quantity()))
                    );
                    if (!StringUtils.isNullOrEmpty(value = product.brand())){
                        m.put(this.productField(x, "brand"), value);
                    }

                    if (!StringUtils.isNullOrEmpty(value = product.productName())) {
                        m.put(this.productField(x, "product_name"), value);
                    }

                    if (!StringUtils.isNullOrEmpty(value = product.category())) {
                        m.put(this.productField(x, "category"), value);
                    }

                    if (!StringUtils.isNullOrEmpty(value = product.size())) {
                        m.put(this.productField(x, "size"), value);
                    }

                    if (!StringUtils.isNullOrEmpty(value = product.upc())) {
                        m.put(this.productField(x, "upc"), value);
                    }

                    if (!StringUtils.isNullOrEmpty(value = product.competitorRewardsGroup())) {
                        m.put(this.productField(x, "fetch_competitor_rewards_group"), value);
                    }

                    if (!StringUtils.isNullOrEmpty(value = product.rewardsGroup())) {
                        m.put(this.productField(x, "fetch_rewards_group"), value);
                    }

                    // purchased_price is written whenever a total price object exists, and
                    // regular_price whenever the full price is not exactly -1, the value that
                    // marks it absent.
                    FloatType totalPrice = null;
                    float fullPrice = -1.0f;
                    if ((totalPrice = product.totalPrice()) != null) {
                        m.put(
                                this.productField(x, "purchased_price"),
                                String.valueOf(TypeValueUtils.value(totalPrice))
                        );
                    }

                    if ((fullPrice = product.fullPrice()) != -1.0f) {
                        m.put(
                                this.productField(x, "regular_price"),
                                String.valueOf(fullPrice)
                        );
                        
                    }

                    // discounted is "true" when the full price exceeds the paid price by more than
                    // 0.001: full 3.99 with paid 2.99 gives "true", while 2.99 for both gives
                    // "false". It is written only when both prices pass PricingUtils.valid.
                    if (PricingUtils.valid(totalPrice) && PricingUtils.valid(product.fullPrice())) {
                        try {
                            m.put(
                                    this.productField(x, "discounted"),
                                    String.valueOf((fullPrice - TypeValueUtils.value(totalPrice)) > 0.001)
                            );
                        } catch (final Exception e) {
                            LogcatManager.event().exception(() -> e);
                        }
                    }

                    float unitPrice = -1.0f;
                    // unit_price is written only when PricingUtils.valid accepts it; the -1 start
                    // value is overwritten by the lookup.
                    if (PricingUtils.valid(unitPrice = TypeValueUtils.value(product.unitPrice()))) {
                        m.put(this.productField(x, "unit_price"), String.valueOf(unitPrice));
                    }

                    float originalUnitPrice = -1.0f;
                    // The original unit price goes under old_purchased_price when it is zero or
                    // more; a negative value such as -1 is skipped.
                    if ((originalUnitPrice = TypeValueUtils.value(product.originalUnitPrice())) >= 0) {
                        m.put(this.productField(x, "old_purchased_price"), String.valueOf(originalUnitPrice));
                    }

                    float originalQuantity = -1.0f;
                    // The same zero-or-more test applies to the original quantity, written as
                    // old_unit_quantity.
                    if ((originalQuantity = TypeValueUtils.value(product.originalQuantity())) >= 0) {
                        m.put(this.productField(x, "old_unit_quantity"), String.valueOf(originalQuantity));
                        
                    }
                    
                    if (!StringUtils.isNullOrEmpty(value = product.originalBrand())){
                        m.put(this.productField(x, "old_brand"), value);
                    }
                    
                    if (!StringUtils.isNullOrEmpty(value = product.originalProductName())) {
                        m.put(this.productField(x, "old_product_name"), value);
                    }

                    if (!StringUtils.isNullOrEmpty(value = product.originalImageUrl())) {
                        m.put(this.productField(x, "old_image_url"), value);
                    }

                    if (!StringUtils.isNullOrEmpty(value = product.originalUpc())){
                        m.put(this.productField(x, "old_upc"), value);
                    }

                    // user_added is written for every product as "true" or "false" from
                    // modified().
                    m.put(this.productField(x, "user_added"), String.valueOf(product.modified()));
                }
            }
            /* Qualified Promotions */
            final List<Promotion> qualified = scanResults.qualified();
            // With no qualified promotions, the map holds only the receipt and product fields.
            if (CollectionUtils.isNullOrEmpty(qualified)) return m;
            // x counts list positions, including the null entries skipped below, so [A, null, B]
            // produces keys for indexes 0 and 2.
            for (int x = 0; x < qualified.size(); x++) {
                Promotion current = qualified.get(x);
                if (current == null) {
                    continue;
                }
                // The correction comparison runs only for a promotion with a non-empty slug.
                if (!StringUtils.isNullOrEmpty(value = current.slug())) {
                    m.put(this.promotionField(x, "slug"), value);
                    if (!CollectionUtils.isNullOrEmpty(this.promotions)) {
                        for (Promotion existing : this.promotions) {
                            // Slugs are compared ignoring case; every earlier promotion that
                            // matches is checked, and when several match, the last one's value
                            // stays under the shared key.
                            if (value.equalsIgnoreCase(existing.slug())) {
                                try {
                                    final BigDecimal correctionReward = existing.reward();
                                    final BigDecimal currentReward = current.reward();
                                    if (correctionReward != null) {
                                        // An earlier reward of 5.00 against a current 4.50 differs
                                        // by 0.5, so old_total_reward_value becomes "5.0"; a null
                                        // current reward writes nothing.
                                        if (currentReward != null && Math.abs(correctionReward.floatValue() - currentReward.floatValue()) > 0.001) {
                                            m.put(
                                                    this.promotionField(x, "old_total_reward_value"),
                                                    String.valueOf(correctionReward.floatValue())
                                            );
                                        }
                                    } else {
                                        // A matched earlier promotion with no reward marks this
                                        // one with from_correction "true".
                                        m.put(this.promotionField(x, "from_correction"), String.valueOf(true));
                                    }
                                } catch (final Exception e) {
                                    LogcatManager.event().exception(() -> e);
                                }
                            }
                        }
                    }
                }
                try {
                    // total_reward_value is written whether or not a slug exists, as a float
                    // string: a reward of 2.50 becomes "2.5".
                    BigDecimal reward = current.reward();
                    if (reward != null) {
                        m.put(this.promotionField(x, "total_reward_value"), String.valueOf(reward.floatValue()));
                    }
                } catch (final Exception e) {
                    LogcatManager.event().exception(() -> e);
                }
                final List<List<String>> qualifications = current.qualifications();
                if (!CollectionUtils.isNullOrEmpty(qualifications)) {
                    // Each qualification list is joined with commas, so ["a","b"] at y = 1 goes
                    // under qualified_promotions[x][qualifications][1] as "a,b". Empty lists are
                    // skipped, which leaves gaps in y.
                    for (int y = 0; y < qualifications.size(); y++) {
                        final List<String> qualification = qualifications.get(y);
                        if (CollectionUtils.isNullOrEmpty(qualification)) continue;
                        m.put(
                                String.format(
                                  Locale.US,
                                        this.promotionField(x, "qualifications") + "[%d]",
                                        y
                                ),
                                TextUtils.join(",", qualification)
                        );
                    }
                }
            }
        } catch (final Exception e) {
            // An exception ends mapping early, and the keys added before it are still returned.
            LogcatManager.event().exception(() -> e);
        }

        return m;
    }

    @NonNull
    public String productField(final int index, @Nullable final String field) {
        // Index 2 with "upc" gives "products[2][upc]", and a null or empty field gives
        // "products[2][]". Locale.US keeps the digits ASCII.
        return String.format(
                Locale.US,
                "products[%d][%s]",
                index,
                StringUtils.isNullOrEmpty(field) ? "" : field
        );
    }

    @NonNull
    public String promotionField(final int index, @Nullable final String field) {
        // Index 1 with "slug" gives "qualified_promotions[1][slug]", and a null or empty field
        // leaves the second brackets empty.
        return String.format(
                Locale.US,
                "qualified_promotions[%d][%s]",
                index,
                StringUtils.isNullOrEmpty(field) ? "" : field
        );
    }
}
