// Stand-in for the host runtime's common utilities module, which can't be had.
module com.e1c.g5rt.utils.common {
    exports com.e1c.g5rt.utils.common;
}
