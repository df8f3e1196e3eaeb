// Stand-in for WorkManager's generational work id: a work spec's id and its generation.
package workid

data class WorkSpecId(val workSpecId: String, val generation: Int = 0)
