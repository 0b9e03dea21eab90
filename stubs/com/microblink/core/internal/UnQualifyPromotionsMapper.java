/* Stand-in for the vendor's core SDK: turns the promotions service's unqualified offers into Promotions. */
package com.microblink.core.internal;

import com.microblink.core.Promotion;
import com.microblink.core.QualifyPromotionMapper;
import com.microblink.core.internal.services.PromotionOffer;

import java.util.List;

public final class UnQualifyPromotionsMapper {
    public List<Promotion> transform(List<PromotionOffer> offers) {
        // an unqualified offer maps the same way; its qualifications are empty
        return new QualifyPromotionMapper().transform(offers);
    }
}
