// Stand-in for an annotation of the host runtime, which can't be had.
package com.e1c.g5.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks an interface of localized messages.
 */
@Target(ElementType.TYPE)
public @interface Localizable {
}
