// Stand-in for WorkManager's database type.
package androidx.work.impl

open class WorkDatabase
