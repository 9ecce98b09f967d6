// Stand-in for an annotation of the host runtime, which can't be had.
package com.e1c.annotations;

/**
 * Parameters in the annotated package are never null unless marked otherwise.
 */
public @interface ParametersAreNonnullByDefault {
}
