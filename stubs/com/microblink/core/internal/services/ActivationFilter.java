/* Stand-in for the vendor's core SDK: keeps the activations whose slug is asked for, or all of them. */
package com.microblink.core.internal.services;

import com.microblink.core.Activation;
import com.microblink.core.internal.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public final class ActivationFilter {
    private final List<String> slugs;

    public ActivationFilter(List<String> slugs) {
        this.slugs = slugs;
    }

    public List<Activation> filter(List<Activation> activations) {
        if (CollectionUtils.isNullOrEmpty(slugs)) {
            return activations;
        }
        List<Activation> kept = new ArrayList<>();
        for (Activation activation : activations) {
            if (slugs.contains(activation.slug())) {
                kept.add(activation);
            }
        }
        return kept;
    }
}
