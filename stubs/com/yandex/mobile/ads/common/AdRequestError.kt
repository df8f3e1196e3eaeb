// Stand-in for the ad service's load error (a plain stand-in: no ads are served here).
package com.yandex.mobile.ads.common

class AdRequestError(@JvmField val description: String?)
