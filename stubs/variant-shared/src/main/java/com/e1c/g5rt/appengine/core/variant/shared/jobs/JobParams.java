// Stand-in for a class of the host runtime, which can't be had.
package com.e1c.g5rt.appengine.core.variant.shared.jobs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The arguments of a job's method.
 */
public final class JobParams {

    private final List<Object> args;

    public JobParams(Object... args) {
        this.args = Collections.unmodifiableList(Arrays.asList(args.clone()));
    }

    public List<Object> args() {
        return args;
    }
}
