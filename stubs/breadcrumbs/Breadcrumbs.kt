// Stand-in for the crash reporter's breadcrumb receiver interfaces.
package breadcrumbs

interface BreadcrumbRecorder {
    fun record(breadcrumb: String)
}

interface EventReceiverRegistrar {
    fun registerBreadcrumbReceiver(recorder: BreadcrumbRecorder)
}
