// Stand-in for the crash reporter's settings transforms: the legacy defaults and the version-3 fields.
package settings

import appconfig.AppSettings
import org.json.JSONObject

class SettingsData(
    @JvmField val settingsVersion: Int,
    @JvmField val cacheDurationSeconds: Int,
    @JvmField val collectReports: Boolean,
    @JvmField val expiresAtMillis: Long,
)

interface SettingsTransform {
    fun transform(appSettings: AppSettings, json: JSONObject): SettingsData?
}

class LegacySettingsTransform : SettingsTransform {
    override fun transform(appSettings: AppSettings, json: JSONObject) =
        SettingsData(0, 3600, true, appSettings.currentTimeMillis() + 3600 * 1000L)
}

class SettingsTransformV3 : SettingsTransform {
    override fun transform(appSettings: AppSettings, json: JSONObject): SettingsData {
        val cacheDuration = json.optInt("cache_duration", 3600)
        val features = json.optJSONObject("features") ?: JSONObject()
        return SettingsData(
            json.getInt("settings_version"),
            cacheDuration,
            features.optBoolean("collect_reports", true),
            json.optLong("expires_at", appSettings.currentTimeMillis() + cacheDuration * 1000L),
        )
    }
}
