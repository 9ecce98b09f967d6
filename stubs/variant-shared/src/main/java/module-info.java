// Stand-in for the host runtime's shared module, which can't be had.
module com.e1c.g5rt.appengine.core.variant.shared {
    requires transitive com.e1c.g5rt.utils.common;
    requires org.slf4j;

    exports com.e1c.g5rt.appengine.core.variant.shared;
    exports com.e1c.g5rt.appengine.core.variant.shared.application;
    exports com.e1c.g5rt.appengine.core.variant.shared.jobs;
    exports com.e1c.g5rt.bytes;
}
