/*
 * Draws adapter configs at random, in proportion to their weights and without replacement, from
 * the list last passed to load.
 */
package com.appbrain.mediation;

import com.appbrain.mediationproto.AdapterConfig;
import com.appbrain.mediationproto.ConfigList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeightedPicker {
    private final List<WeightedItem> items = new ArrayList<WeightedItem>();

    public final AdapterConfig pick() {
        if (items.isEmpty()) {
            return null;
        }
        float totalWeight = 0;
        Iterator<WeightedItem> iter = items.iterator();
        while (iter.hasNext()) {
            totalWeight += iter.next().weight;
        }
        // Weights 1, 3 and 6 total 10; a draw of 2.5 leaves 1.5 after the first item and goes
        // negative at the second, so the weight-3 config is returned and removed.
        float rand = (float) (Math.random() * totalWeight);
        iter = items.iterator();
        while (iter.hasNext()) {
            WeightedItem weightedItem = iter.next();
            if ((rand -= weightedItem.weight) < 0) {
                items.remove(weightedItem);
                return weightedItem.config;
            }
        }
        // Reached only when rand stays non-negative after every item, as when float rounding
        // leaves a remainder or all weights are zero; the last item is then taken.
        return items.remove(items.size() - 1).config;
    }

    public final void load(ConfigList configList) {
        // Replaces any items left from an earlier load; a null list just empties the picker.
        items.clear();
        if (configList != null) {
            for (int i = 0; i < configList.size(); i++) {
                items.add(new WeightedItem(configList.getConfig(i), configList.getWeight(i)));
            }
        }
    }

    private static final class WeightedItem {
        private final AdapterConfig config;
        private final float weight;

        WeightedItem(AdapterConfig config, float weight) {
            this.config = config;
            this.weight = weight;
        }
    }
}
