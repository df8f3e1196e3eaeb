/*
 * Holds the state of one rewarded ad slot, shared by the code that loads the ad and the code that
 * shows it. Callbacks update ad, readiness, pending and isShowing together.
 */
package ads

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

enum class AdReadiness { NOT_READY, READY }

/**
 * What a rewarded ad slot knows: the loaded ad, whether it is ready, a show the user asked for
 * (pending) and whether one is showing.
 */
class RewardedAdState(
    @JvmField val activity: Activity,
    @JvmField val adEventListener: RewardedAdEventListener,
) {
    @JvmField var ad: RewardedAd? = null
    /**
     * Starts with no value, so readers see null until the first load or failure sets it.
     */
    @JvmField val readiness = MutableLiveData<AdReadiness>()
    @JvmField var pending: Any? = null
    @JvmField var isShowing = false
}
