/*
 * Converts between EnumSet values and int bit masks, where bit i stands for the constant with
 * ordinal i.
 */
package org.garrivel.android.tvlab.framework.utils;

import java.util.EnumSet;

public class EnumSetCodec {

    /*
     * Encodes an enum set as an int bit mask, one bit per ordinal.
     */

    public static <E extends Enum<E>> int encode(EnumSet<E> s) {
        int result = 0;
        for (E e : s)
            result |= 1 << e.ordinal();
        return result;
    }

    public static <E extends Enum<E>> EnumSet<E> decode(int n, Class<E> elementType) {
        try {
            // values() is invoked through reflection so that one method serves any enum type.
            Object[] es = (Object[]) elementType.getMethod("values").invoke(null);
            EnumSet<E> result = EnumSet.noneOf(elementType);
            // Each pass takes the index of the lowest set bit as the ordinal and clears that bit:
            // 5 yields ordinal 0, then ordinal 2, and then n is 0. An input of 0 gives an empty
            // set. A bit with no matching constant makes es[c] throw, and that surfaces wrapped in
            // a RuntimeException.
            while (n != 0) {
                int c = Integer.numberOfTrailingZeros(n);
                n ^= Integer.lowestOneBit(n);
                result.add((E) es[c]);
            }
            return result;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
