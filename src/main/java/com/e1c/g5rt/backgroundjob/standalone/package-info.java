@ParametersAreNonnullByDefault
package com.e1c.g5rt.backgroundjob.standalone;

import com.e1c.annotations.ParametersAreNonnullByDefault;
