// Stand-in for WorkManager's start token for one work spec id.
package worktoken

import workid.WorkSpecId

class WorkSpec(@JvmField val id: WorkSpecId)
