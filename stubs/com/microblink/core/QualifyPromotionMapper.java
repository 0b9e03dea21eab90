/* Stand-in for the vendor's core SDK: turns the promotions service's qualified offers into Promotions. */
package com.microblink.core;

import com.microblink.core.internal.services.PromotionOffer;

import java.util.ArrayList;
import java.util.List;

public final class QualifyPromotionMapper {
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
