// Stand-in for the host runtime's background job service module, which can't be had.
module com.e1c.g5rt.appengine.core.backgroundjob.espi {
    requires transitive com.e1c.g5rt.appengine.core.variant.shared;
    requires transitive com.e1c.g5rt.eventlog.clientapi;
    requires transitive org.threeten.bp;

    exports com.e1c.g5rt.appengine.core.backgroundjob.espi;
}
