// Stand-in for the host runtime's localization module, which can't be had.
module com.e1c.g5i18n {
    exports com.e1c.g5.i18n;
}
