/* Stand-in for the vendor's core SDK: what a receipt's promotions are asked with. */
package com.microblink.core.internal.services;

import com.microblink.core.Activation;
import com.microblink.core.DateTime;
import com.microblink.core.Product;
import com.microblink.core.StringType;

import java.util.Date;
import java.util.List;

public final class PromotionQuery {
    final DateTime receiptDate;
    final String merchantName;
    final int bannerId;
    final String storeState;
    final String storeZip;
    final float total;
    final Float subtotal;
    final List<Product> products;
    final boolean debug;
    final Boolean returnUnqualified;
    final StringType channel;
    List<String> slugs;
    String clientUserId;
    String license;
    Date submissionDate;
    List<Activation> pvpActivations;

    public PromotionQuery(DateTime receiptDate, String merchantName, int bannerId, String storeState, String storeZip,
            float total, Float subtotal, List<Product> products, boolean debug, Boolean returnUnqualified,
            StringType channel) {
        this.receiptDate = receiptDate;
        this.merchantName = merchantName;
        this.bannerId = bannerId;
        this.storeState = storeState;
        this.storeZip = storeZip;
        this.total = total;
        this.subtotal = subtotal;
        this.products = products;
        this.debug = debug;
        this.returnUnqualified = returnUnqualified;
        this.channel = channel;
    }

    public PromotionQuery slugs(List<String> value) { slugs = value; return this; }
    public PromotionQuery clientUserId(String value) { clientUserId = value; return this; }
    public PromotionQuery license(String value) { license = value; return this; }
    public PromotionQuery submissionDate(Date value) { submissionDate = value; return this; }
    public PromotionQuery pvpActivations(List<Activation> value) { pvpActivations = value; return this; }
}
