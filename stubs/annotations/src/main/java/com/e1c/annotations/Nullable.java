// Stand-in for an annotation of the host runtime, which can't be had.
package com.e1c.annotations;

/**
 * The annotated element may be null.
 */
public @interface Nullable {
}
