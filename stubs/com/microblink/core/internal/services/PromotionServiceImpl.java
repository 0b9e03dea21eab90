/*
 * Stand-in for the vendor's promotions service: it qualifies the offers of promotions.json, in the
 * stand-ins' data folder, against the query's products. Without that file there are no offers and
 * the answer is null.
 */
package com.microblink.core.internal.services;

import com.google.gson.reflect.TypeToken;
import com.microblink.core.Product;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.TypeValueUtils;
import com.microblink.logcat.LogcatManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each offer whose slug passes the query's slug filter gets its qualifications rebuilt as product
 * index and product number pairs for the products whose number it lists; offers with a pair are
 * qualified, the rest are kept only when returnUnqualified is true, and any answer it returns has
 * code 200 and a random id.
 */
public final class PromotionServiceImpl implements PromotionService {

    @Override
    public Promotions promotions(String receiptId, PromotionQuery query) {
        long start = System.currentTimeMillis();
        List<PromotionOffer> offers;
        try {
            offers = StandInData.read("promotions.json", new TypeToken<List<PromotionOffer>>() { }.getType());
        } catch (Exception e) {
            LogcatManager.event().exception(() -> e);
            return null;
        }
        if (offers == null) {
            return null;
        }
        List<PromotionOffer> qualified = new ArrayList<>();
        List<PromotionOffer> unqualified = new ArrayList<>();
        List<Product> products = query.products == null ? new ArrayList<>() : query.products;
        for (PromotionOffer offer : offers) {
            if (!CollectionUtils.isNullOrEmpty(query.slugs) && !query.slugs.contains(offer.slug)) {
                continue;
            }
            offer.qualifications = new ArrayList<>();
            for (int i = 0; i < products.size(); i++) {
                String number = products.get(i) == null ? null : TypeValueUtils.value(products.get(i).productNumber());
                if (number != null && offer.productNumbers != null && offer.productNumbers.contains(number)) {
                    offer.qualifications.add(Arrays.asList(String.valueOf(i), number));
                }
            }
            if (!offer.qualifications.isEmpty()) {
                qualified.add(offer);
            } else if (Boolean.TRUE.equals(query.returnUnqualified)) {
                unqualified.add(offer);
            }
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("blink_receipt_id", receiptId);
        fields.put("client_user_id", query.clientUserId);
        fields.put("license", query.license);
        fields.put("merchant_name", query.merchantName);
        fields.put("banner_id", String.valueOf(query.bannerId));
        fields.put("slugs", String.valueOf(query.slugs));
        fields.put("activations", String.valueOf(query.pvpActivations == null ? 0 : query.pvpActivations.size()));
        return new Promotions(200, fields, UUID.randomUUID().toString(),
                System.currentTimeMillis() - start, qualified, unqualified);
    }

    @Override
    public String debug(int code, Map<String, String> fields, Promotions promotions, String id, long duration) {
        return "promotions " + id + ": code " + code + " in " + duration + " ms, fields " + fields
                + ", qualified " + slugs(promotions.qualified()) + ", unqualified " + slugs(promotions.unqualified());
    }

    private static List<String> slugs(List<PromotionOffer> offers) {
        List<String> slugs = new ArrayList<>();
        for (PromotionOffer offer : offers) {
            slugs.add(offer.slug);
        }
        return slugs;
    }
}
