/* Stand-in for the vendor's core SDK: the promotions service's answer for one receipt. */
package com.microblink.core.internal.services;

import java.util.List;
import java.util.Map;

/**
 * Holds the answer's values as passed, without copies or null checks.
 */
public final class Promotions {
    private final int code;
    private final Map<String, String> fields;
    private final String id;
    private final long duration;
    private final List<PromotionOffer> qualified;
    private final List<PromotionOffer> unqualified;

    public Promotions(int code, Map<String, String> fields, String id, long duration,
            List<PromotionOffer> qualified, List<PromotionOffer> unqualified) {
        this.code = code;
        this.fields = fields;
        this.id = id;
        this.duration = duration;
        this.qualified = qualified;
        this.unqualified = unqualified;
    }

    public int code() { return code; }
    public Map<String, String> fields() { return fields; }
    public String id() { return id; }
    public long duration() { return duration; }
    public List<PromotionOffer> qualified() { return qualified; }
    public List<PromotionOffer> unqualified() { return unqualified; }
}
