// Stand-in for the host runtime's dump utilities module, which can't be had.
module com.e1c.g5rt.utils.dump {
    exports com.e1c.g5rt.utils.dump;
}
