// Stand-in for the library's timeout value.
package timeouts

import java.util.concurrent.TimeUnit

data class TimeoutSpec(val amount: Long, val unit: TimeUnit)
