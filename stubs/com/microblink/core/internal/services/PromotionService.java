/* Stand-in for the vendor's core SDK: the promotions service. */
package com.microblink.core.internal.services;

import java.util.Map;

public interface PromotionService {
    Promotions promotions(String receiptId, PromotionQuery query);

    String debug(int code, Map<String, String> fields, Promotions promotions, String id, long duration);
}
