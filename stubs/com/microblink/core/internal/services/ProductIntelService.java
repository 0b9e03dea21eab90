/* Stand-in for the vendor's core SDK: the product-intelligence service. */
package com.microblink.core.internal.services;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.Executor;

public interface ProductIntelService {
    Task<ProductIntelLookupResults> search(Executor executor, List<LookupSearch> searches, int bannerId,
            String merchantName, String countryCode, boolean withPossibleMatches, boolean debug);
}
