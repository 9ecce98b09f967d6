// Stand-in for the host runtime's concurrency annotations module, which can't be had; the code uses none of it.
module com.e1c.jcip.annotations {
}
