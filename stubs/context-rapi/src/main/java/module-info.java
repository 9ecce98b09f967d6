// Stand-in for the host runtime's context module, which can't be had.
module com.e1c.g5rt.appengine.core.context.rapi {
    exports com.e1c.g5.runtime.core.context.rapi;
}
