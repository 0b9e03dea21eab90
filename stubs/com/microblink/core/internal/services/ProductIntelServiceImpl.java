/*
 * Stand-in for the vendor's product-intelligence service: it matches each search's product number
 * against products.json, a list of ProductIntelProduct in the stand-ins' data folder.
 */
package com.microblink.core.internal.services;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.reflect.TypeToken;
import com.microblink.logcat.LogcatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public final class ProductIntelServiceImpl implements ProductIntelService {
    private final String key;

    public ProductIntelServiceImpl(Context context, String key) {
        this.key = key;
    }

    @Override
    public Task<ProductIntelLookupResults> search(Executor executor, List<LookupSearch> searches, int bannerId,
            String merchantName, String countryCode, boolean withPossibleMatches, boolean debug) {
        return Tasks.call(executor, () -> {
            LogcatManager.event().debug(() -> "product intel search of " + searches.size() + " lines for banner "
                    + bannerId + " in " + countryCode + " with key " + key);
            List<ProductIntelProduct> known = StandInData.read("products.json",
                    new TypeToken<List<ProductIntelProduct>>() { }.getType());
            if (known == null) {
                known = Collections.emptyList();
            }
            List<ProductIntelResult> results = new ArrayList<>();
            for (LookupSearch search : searches) {
                List<ProductIntelProduct> matches = new ArrayList<>();
                for (ProductIntelProduct product : known) {
                    if (product.productNumber() != null && product.productNumber().equals(search.productNumber())) {
                        matches.add(product);
                    }
                }
                if (matches.isEmpty()) {
                    continue;
                }
                results.add(new ProductIntelResult(search.line(), matches.get(0),
                        withPossibleMatches ? matches : null, matches.get(0).sensitive()));
            }
            return new ProductIntelLookupResults(new ProductIntelResults(results));
        });
    }
}
