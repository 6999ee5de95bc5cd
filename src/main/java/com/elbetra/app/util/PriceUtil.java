package com.elbetra.app.util;

import java.math.BigDecimal;

public class PriceUtil {
    /**
     * Exact product of a count and a unit price: the price is taken by its decimal text, so
     * 3 × 0.1 is 0.3, not 0.30000000000000004.
     */
    public static double multiply(int num, double price) {
        // valueOf takes the shortest decimal text of price, so 3 × 29.9 gives 89.7.
        return BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(num)).doubleValue();
    }
}
