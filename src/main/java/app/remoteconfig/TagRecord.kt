package app.remoteconfig

/** The record kept for a LogTag once it has been seen. */
class TagRecord
