/* Stand-in for the vendor's core SDK: turns the promotions service's unqualified offers into Promotions. */
package com.microblink.core.internal;

import com.microblink.core.Promotion;
import com.microblink.core.internal.services.PromotionOffer;

import java.util.ArrayList;
import java.util.List;

public final class UnQualifyPromotionsMapper {
    public List<Promotion> transform(List<PromotionOffer> offers) {
        List<Promotion> promotions = new ArrayList<>();
        if (offers != null) {
            for (PromotionOffer offer : offers) {
                promotions.add(new Promotion(offer.slug, offer.reward, offer.qualifications));
            }
        }
        return promotions;
    }
}
