// Stands in for Luke Deighton's WheelView library, com.lukedeighton.wheelview.utils.MaterialColor
// (not served by any registry); written from ProductDetailFragment's call. Picks a random colour
// among the app's colour resources whose name matches the pattern (e.g. "\\D*_500$").
package com.lukedeighton.wheelview.utils;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MaterialColor {

    private static final Random random = new Random();

    public static Map.Entry<String, Integer> random(Context context, String regex) {
        List<Map.Entry<String, Integer>> matches = new ArrayList<Map.Entry<String, Integer>>();
        try {
            for (Field field : Class.forName(context.getPackageName() + ".R$color").getFields()) {
                if (field.getName().matches(regex)) {
                    int color = context.getResources().getColor(field.getInt(null));
                    matches.add(new AbstractMap.SimpleEntry<String, Integer>(field.getName(), color));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("No colour resources in " + context.getPackageName(), e);
        }
        return matches.get(random.nextInt(matches.size()));
    }
}
