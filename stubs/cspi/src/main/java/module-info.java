// Stand-in for the host runtime's application engine module, which can't be had.
module com.e1c.g5rt.appengine.core.backgroundjob.cspi {
    requires transitive com.e1c.g5rt.appengine.core.backgroundjob.espi;
    requires transitive com.e1c.g5rt.appengine.core.context.rapi;

    exports com.e1c.g5rt.appengine.core.backgroundjob.cspi;
}
