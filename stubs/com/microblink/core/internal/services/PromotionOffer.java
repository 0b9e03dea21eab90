/*
 * Stand-in for the vendor's core SDK: one offer of the promotions service. promotions.json lists
 * them with their slug, reward and the product numbers that qualify; an answer's offers carry the
 * qualifying products.
 */
package com.microblink.core.internal.services;

import java.math.BigDecimal;
import java.util.List;

public final class PromotionOffer {
    public String slug;
    public BigDecimal reward;
    public List<String> productNumbers;
    public List<List<String>> qualifications;
}
