// Stand-in for the ad service's rewarded ad (a plain stand-in: show() only tells the ad's listener).
package com.yandex.mobile.ads.rewarded

import android.app.Activity
import com.yandex.mobile.ads.common.AdRequestError

interface RewardedAdEventListener {
    fun onAdShown()
}

interface RewardedAdLoadListener {
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdLoaded(ad: RewardedAd)
}

class RewardedAd {
    private var listener: RewardedAdEventListener? = null

    fun setAdEventListener(listener: RewardedAdEventListener?) {
        this.listener = listener
    }

    fun show(activity: Activity) {
        listener?.onAdShown()
    }
}
