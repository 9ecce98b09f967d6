/**
 * Treats parameters across this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.e1c.g5rt.backgroundjob.standalone.internal;

import com.e1c.annotations.ParametersAreNonnullByDefault;
