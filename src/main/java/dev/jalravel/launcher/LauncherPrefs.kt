package dev.jalravel.launcher

import android.content.Context
import androidx.core.content.edit

/**
 * Local preferences for launcher chrome, kept in the app's private
 * SharedPreferences.
 */
class LauncherPrefs(context: Context) {

    /**
     * Renaming this file makes every setting read back its default.
     */
    private val prefs = context.getSharedPreferences("jalravel_launcher", Context.MODE_PRIVATE)

    /** Favorite entries, in display order, stored one per line. */
    var favorites: List<String>
        get() = prefs.getString(KEY_FAVORITES, null)
            ?.split('\n')
            ?.filter { it.isNotBlank() }
            ?: emptyList()
        set(value) = prefs.edit { putString(KEY_FAVORITES, value.joinToString("\n")) }

    /** Whether stage mode is on. */
    var stageMode: Boolean
        get() = prefs.getBoolean(KEY_STAGE_MODE, false)
        set(value) = prefs.edit { putBoolean(KEY_STAGE_MODE, value) }

    /**
     * The filter that was active before stage mode. A nullable `Int` can't
     * live in SharedPreferences, so [NO_FILTER] stands for `null`.
     */
    var filterBeforeStage: Int
        get() = prefs.getInt(KEY_FILTER_BEFORE_STAGE, NO_FILTER)
        set(value) = prefs.edit { putInt(KEY_FILTER_BEFORE_STAGE, value) }

    companion object {
        /**
         * Real filter values must never equal this, or they read back as no filter.
         */
        const val NO_FILTER = -1

        /**
         * Favorites are newline-joined; an entry containing a newline returns split, and blank
         * ones are dropped.
         */
        private const val KEY_FAVORITES = "favorites"
        private const val KEY_STAGE_MODE = "stage_mode"
        private const val KEY_FILTER_BEFORE_STAGE = "filter_before_stage"
    }
}
