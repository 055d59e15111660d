package com.fr.general;

public class ComparatorUtils {

    /**
     * Null-safe; two numbers are equal when their values are, whatever their boxed types.
     */
    public static boolean equals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            // Both must agree: 1 and 1.5 match as longs, while 2^53 and 2^53+1 can match as
            // doubles.
            return x.longValue() == y.longValue() && x.doubleValue() == y.doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
