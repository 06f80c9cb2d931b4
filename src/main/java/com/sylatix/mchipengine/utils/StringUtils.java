package com.sylatix.mchipengine.utils;

/**
 * This utility contains static methods to handle strings.
 *
 */
public enum StringUtils {
    ;

    /**
     * Concatenates the string representations of all the elements in an {@link Iterable} to one string, using the provided
     * delimiter followed by a space between each element.
     *
     * @param elements  The elements to concatenate
     * @param delimiter The delimiter to place between each element
     * @return The concatenation of the string representation of each element in the iterable
     */
    public static String join(Iterable<?> elements, CharSequence delimiter) {
        StringBuilder sb = new StringBuilder();

        if (elements != null) {
            boolean isFirst = true;

            for (Object object : elements) {
                if (!isFirst) {
                    // The delimiter is always followed by a space, so "a" and "b" joined with ","
                    // give "a, b".
                    sb.append(delimiter);
                    sb.append(" ");
                }

                // A null element adds no text but still gets its separator.
                if (object != null) {
                    sb.append(object.toString());
                }

                isFirst = false;
            }
        } else {
            // A null iterable gives the text "null", while an empty one gives "".
            sb.append("null");
        }

        return sb.toString();
    }
}
