/* Stand-in for the vendor's core SDK: makes Products of product-intel matches. */
package com.microblink.core.internal;

import com.microblink.core.Product;
import com.microblink.core.StringType;
import com.microblink.core.internal.services.ProductIntelProduct;

import java.util.ArrayList;
import java.util.List;

public final class ProductIntelProductMapper {
    public List<Product> transform(List<ProductIntelProduct> matches) {
        List<Product> products = new ArrayList<>();
        for (ProductIntelProduct match : matches) {
            products.add(Product.newBuilder()
                    .productNumber(new StringType(match.productNumber()))
                    .productName(match.productName())
                    .brand(match.brand())
                    .category(match.category())
                    .size(match.size())
                    .upc(match.upc())
                    .imageUrl(match.imageUrl())
                    .sensitive(match.sensitive())
                    .build());
        }
        return products;
    }
}
