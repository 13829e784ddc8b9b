/*
 * Returns the largest value in a list; an empty list throws NoSuchElementException.
 */
package com.bravitia.csb.utils;

import java.util.Collections;
import java.util.List;

public class ListUtils {

    public static double maxValue(List<Double> list) {
        return Collections.max(list);
    }
}
