/**
 * Declares the module's dependencies and exports only the public standalone package, so the
 * internal package holding the service and future implementations stays inaccessible to other
 * modules.
 */
module com.e1c.g5rt.backgroundjob.standalone {
	requires org.slf4j;
	requires com.e1c.annotations;
	requires com.e1c.g5i18n;
	requires com.e1c.g5rt.appengine.core.backgroundjob.cspi;
	requires com.e1c.g5rt.appengine.core.backgroundjob.espi;
	requires com.e1c.g5rt.appengine.core.variant.shared;
	requires com.e1c.g5rt.eventlog.clientapi;
	requires com.e1c.jcip.annotations;
	requires org.threeten.bp;
	requires streamsupport_all;
	requires com.e1c.g5rt.appengine.core.context.rapi;
	requires com.e1c.g5rt.exceptions;
	requires com.e1c.g5rt.utils.common;
	requires com.e1c.g5rt.utils.dump;

	exports com.e1c.g5rt.backgroundjob.standalone;

	// Lets the i18n module reach IMessageList reflectively to build its messages.
	opens com.e1c.g5rt.backgroundjob.standalone to com.e1c.g5i18n;
}
