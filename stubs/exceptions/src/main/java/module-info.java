// Stand-in for the host runtime's exceptions module, which can't be had.
module com.e1c.g5rt.exceptions {
    exports com.e1c.g5rt.exceptions.common;
}
