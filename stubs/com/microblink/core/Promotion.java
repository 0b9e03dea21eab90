/* Stand-in for the vendor's core SDK: a promotion with its reward and the products that qualify. */
package com.microblink.core;

import java.math.BigDecimal;
import java.util.List;

public final class Promotion {
    private String slug;
    private BigDecimal reward;
    private List<List<String>> qualifications;

    public Promotion(String slug, BigDecimal reward, List<List<String>> qualifications) {
        this.slug = slug;
        this.reward = reward;
        this.qualifications = qualifications;
    }

    public String slug() {
        return slug;
    }

    public BigDecimal reward() {
        return reward;
    }

    public List<List<String>> qualifications() {
        return qualifications;
    }
}
