/*
 * Turns scan results into a flat string map whose keys mimic nested form fields, such as
 * products[0][brand] and qualified_promotions[1][slug]. toFlatMap writes the blink receipt id,
 * then one block of keys per product, then one per qualified promotion, and the LinkedHashMap
 * keeps that insertion order. The promotions given to the constructor serve as a reference list:
 * each qualified promotion is matched to it by slug to record a previous reward value or a
 * correction flag. Values are always strings, and most optional fields are written only when
 * present.
 */
package com.microblink.earnings.mapping;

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

public final class ScanResultsFlattener {

    @Nullable
    public final List<Promotion> promotions;

    public ScanResultsFlattener(@Nullable List<Promotion> promotions) {
        this.promotions = promotions;
    }

    @NonNull
    public LinkedHashMap<String, String> toFlatMap(@NonNull ScanResults scanResults) {
        final LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            final String blinkReceiptId = scanResults.blinkReceiptId();
            if (!StringUtils.isNullOrEmpty(blinkReceiptId)) {
                map.put("blink_receipt_id", blinkReceiptId);
            }

            final List<Product> products = scanResults.products();
            if (!CollectionUtils.isNullOrEmpty(products)) {
                for (int i = 0; i < products.size(); ++i) {
                    final Product product = products.get(i);

                    // The id key is always present and holds the literal text null, not a missing
                    // entry.
                    map.put(productKey(i, "id"), "null");

                    final String productNumber = TypeValueUtils.value(product.productNumber());
                    if (!StringUtils.isNullOrEmpty(productNumber)) {
                        map.put(productKey(i, "receipt_product_number"), productNumber);
                    }

                    final String description = TypeValueUtils.value(product.description());
                    if (!StringUtils.isNullOrEmpty(description)) {
                        map.put(productKey(i, "e_receipt_short_description"), description);
                    }

                    // Quantity and unit quantity are written for every product even when unset,
                    // unlike the string fields, which are skipped when null or empty.
                    final float quantity = TypeValueUtils.value(product.quantity());
                    map.put(productKey(i, "quantity"), String.valueOf(quantity));

                    final String unitOfMeasure = TypeValueUtils.value(product.unitOfMeasure());
                    if (!StringUtils.isNullOrEmpty(unitOfMeasure)) {
                        map.put(productKey(i, "unit_of_measure"), unitOfMeasure);
                    }

                    map.put(productKey(i, "unit_quantity"), String.valueOf(TypeValueUtils.value(product.quantity())));

                    final String brand = product.brand();
                    if (!StringUtils.isNullOrEmpty(brand)) {
                        map.put(productKey(i, "brand"), brand);
                    }

                    final String productName = product.productName();
                    if (!StringUtils.isNullOrEmpty(productName)) {
                        map.put(productKey(i, "product_name"), productName);
                    }

                    final String category = product.category();
                    if (!StringUtils.isNullOrEmpty(category)) {
                        map.put(productKey(i, "category"), category);
                    }

                    final String size = product.size();
                    if (!StringUtils.isNullOrEmpty(size)) {
                        map.put(productKey(i, "size"), size);
                    }

                    final String upc = product.upc();
                    if (!StringUtils.isNullOrEmpty(upc)) {
                        map.put(productKey(i, "upc"), upc);
                    }

                    final String competitorRewardsGroup = product.competitorRewardsGroup();
                    if (!StringUtils.isNullOrEmpty(competitorRewardsGroup)) {
                        map.put(productKey(i, "fetch_competitor_rewards_group"), competitorRewardsGroup);
                    }

                    final String rewardsGroup = product.rewardsGroup();
                    if (!StringUtils.isNullOrEmpty(rewardsGroup)) {
                        map.put(productKey(i, "fetch_rewards_group"), rewardsGroup);
                    }

                    final FloatType purchasePrice = product.totalPrice();
                    // Only a non-null totalPrice is written, as its float value in string form.
                    if (purchasePrice != null) {
                        map.put(productKey(i, "purchased_price"), String.valueOf(TypeValueUtils.value(purchasePrice)));
                    }

                    final float regularPrice = product.fullPrice();
                    // fullPrice uses -1 to mean no regular price, so only that exact value is
                    // skipped; other negative values are still written.
                    if (regularPrice != -1f) {
                        map.put(productKey(i, "regular_price"), String.valueOf(regularPrice));
                    }

                    // discounted is decided only when PricingUtils accepts both prices; a regular
                    // price of 5.0 and a purchase price of 4.5 leave 0.5, above the 0.001
                    // tolerance, giving true, while equal prices give false.
                    if (PricingUtils.valid(purchasePrice) && PricingUtils.valid(product.fullPrice())) {
                        try {
                            float discount = (regularPrice - TypeValueUtils.value(purchasePrice));
                            final boolean discounted = discount > 0.001;
                            map.put(productKey(i, "discounted"), String.valueOf(discounted));
                        } catch (Exception e) {
                            LogcatManager.event().exception(() -> {
                                return e;
                            });
                        }
                    }

                    final float unitPrice = TypeValueUtils.value(product.unitPrice());
                    if (PricingUtils.valid(unitPrice)) {
                        map.put(productKey(i, "unit_price"), String.valueOf(unitPrice));
                    }

                    final float originalUnitPrice = TypeValueUtils.value(product.originalUnitPrice());
                    // Unlike regular_price, any negative original value counts as absent, while
                    // zero is still written.
                    if (originalUnitPrice >= 0f) {
                        map.put(productKey(i, "old_purchased_price"), String.valueOf(originalUnitPrice));
                    }

                    final float originalQuantity = TypeValueUtils.value(product.originalQuantity());
                    if (originalQuantity >= 0f) {
                        map.put(productKey(i, "old_unit_quantity"), String.valueOf(originalQuantity));
                    }

                    final String originalBrand = product.originalBrand();
                    if (!StringUtils.isNullOrEmpty(originalBrand)) {
                        map.put(productKey(i, "old_brand"), originalBrand);
                    }

                    final String originalProductName = product.originalProductName();
                    if (!StringUtils.isNullOrEmpty(originalProductName)) {
                        map.put(productKey(i, "old_product_name"), originalProductName);
                    }

                    final String originalImageUrl = product.originalImageUrl();
                    if (!StringUtils.isNullOrEmpty(originalImageUrl)) {
                        map.put(productKey(i, "old_image_url"), originalImageUrl);
                    }

                    final String originalUpc = product.originalUpc();
                    if (!StringUtils.isNullOrEmpty(originalUpc)) {
                        map.put(productKey(i, "old_upc"), originalUpc);
                    }

                    // user_added is always written, as true or false from the product's modified
                    // flag.
                    map.put(productKey(i, "user_added"), String.valueOf(product.modified()));
                }
            }

            final List<Promotion> qualified = scanResults.qualified();
            // With no qualified promotions, the product keys are the whole result.
            if (CollectionUtils.isNullOrEmpty(qualified)) {
                return map;
            }

            for (int i = 0; i < qualified.size(); ++i) {
                final Promotion promotion = qualified.get(i);
                // A null promotion is skipped but keeps its index, so keys can show gaps such as
                // [0] followed by [2].
                if (promotion == null) {
                    continue;
                }

                final String slug = promotion.slug();
                if (!StringUtils.isNullOrEmpty(slug)) {
                    map.put(promotionKey(i, "slug"), slug);

                    if (!CollectionUtils.isNullOrEmpty(promotions)) {
                        // Slugs match case-insensitively and every reference promotion is checked,
                        // so with duplicate slugs the last match sets each key.
                        for (Promotion existingPromotion : promotions) {
                            if (slug.equalsIgnoreCase(existingPromotion.slug())) {
                                try {
                                    final BigDecimal oldReward = existingPromotion.reward();
                                    final BigDecimal newReward = promotion.reward();
                                    // A matching reference promotion without a reward marks this
                                    // one as from_correction; with both rewards present only a
                                    // change above 0.001 is kept, e.g. old 2.0 against new 1.5
                                    // stores old_total_reward_value 2.0. A null new reward against
                                    // a non-null old one writes nothing.
                                    if (oldReward != null) {
                                        if (newReward != null) {
                                            final float diff = Math.abs(oldReward.floatValue() - newReward.floatValue());
                                            if (diff > 0.001) {
                                                map.put(promotionKey(i, "old_total_reward_value"), String.valueOf(oldReward.floatValue()));
                                            }
                                        }
                                    } else {
                                        map.put(promotionKey(i, "from_correction"), String.valueOf(true));
                                    }
                                } catch (Exception e) {
                                    LogcatManager.event().exception(() -> {
                                        return e;
                                    });
                                }
                            }
                        }
                    }
                }

                try {
                    // The current reward is written for every non-null promotion, whether or not
                    // it has a slug or a match.
                    BigDecimal reward = promotion.reward();
                    if (reward != null) {
                        map.put(promotionKey(i, "total_reward_value"), String.valueOf(reward.floatValue()));
                    }
                } catch (Exception e) {
                    LogcatManager.event().exception(() -> {
                        return e;
                    });
                }

                List<List<String>> qualifications = promotion.qualifications();
                if (!CollectionUtils.isNullOrEmpty(qualifications)) {
                    for (int j = 0; j < qualifications.size(); ++j) {
                        List<String> qualification = qualifications.get(j);
                        if (!CollectionUtils.isNullOrEmpty(qualification)) {
                            // Each non-empty inner list becomes one key, with its entries joined
                            // by commas; entries a and b in inner list 1 of promotion 0 give
                            // qualified_promotions[0][qualifications][1] = a,b. Empty inner lists
                            // are skipped but keep their index.
                            map.put(String.format(Locale.US, promotionKey(i, "qualifications") + "[%d]", j), TextUtils.join(",", qualification));
                        }
                    }
                }
            }
        } catch (Exception e) {
            //noinspection CodeBlock2Expr
            LogcatManager.event().exception(() -> {
                return e;
            });
        }
        return map;
    }

    public static String productKey(final int index, final String value) {
        // A null or empty field name gives an empty bracket, as in products[3][]; Locale.US keeps
        // the index digits ASCII whatever the device locale.
        return String.format(Locale.US, "products[%d][%s]", index, StringUtils.isNullOrEmpty(value) ? "" : value);
    }

    public static String promotionKey(final int index, final String value) {
        // Same format as productKey under the qualified_promotions prefix; index 2 with slug gives
        // qualified_promotions[2][slug].
        return String.format(Locale.US, "qualified_promotions[%d][%s]", index, StringUtils.isNullOrEmpty(value) ? "" : value);
    }
}
