package dev.jalravel.launcher

import android.app.Application
import android.content.Intent

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import dev.jalravel.launcher.apps.AppCatalog
import dev.jalravel.launcher.apps.AppEntry
import dev.jalravel.launcher.apps.SelahCue
import dev.jalravel.launcher.apps.StageDock
import dev.jalravel.launcher.diagnostics.DeviceReport
import dev.jalravel.launcher.diagnostics.DeviceReportCollector
import dev.jalravel.launcher.stage.StageModeController
import dev.jalravel.launcher.status.StageStatus
import dev.jalravel.launcher.status.StatusMonitor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Holds the launcher's screen state and the installed-app catalog. App loading
 * and the diagnostics capture run on IO; screens just observe the flows.
 */
class LauncherViewModel(application: Application) : AndroidViewModel(application) {

    private val prefs = LauncherPrefs(application)
    private val catalog = AppCatalog(application)
    private val stageMode = StageModeController(application, prefs)

    private val _screen = MutableStateFlow(Screen.Home)
    val screen = _screen.asStateFlow()

    /**
     * Raw catalog list. Null means "not loaded yet" — apps load asynchronously off the
     * main thread, so the dock is empty until the first load resolves.
     */
    private val _apps = MutableStateFlow<List<AppEntry>?>(null)

    /** Everything the catalog loaded; empty until the first load resolves. */
    val apps: StateFlow<List<AppEntry>> = _apps
        .map { it ?: emptyList() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private val _favorites = MutableStateFlow(prefs.favorites)
    val favorites = _favorites.asStateFlow()

    /** Dock entries resolved from the catalog and the favorites. */
    val dock = combine(apps, _favorites) { list, favs ->
        val byApp = list.associateBy { it.app }
        // Order follows StageDock.build. Favorites missing from the loaded catalog are dropped.
        StageDock.build(list.map { it.app }, favs).mapNotNull { byApp[it] }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Whether Selah Cue is installed. Null until the first catalog load resolves. */
    val selahCueInstalled = _apps
        .map { list -> list?.any { it.app.packageName in SelahCue.packages } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Device status, collected while observed. */
    val status = StatusMonitor(application)
        .status()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MILLIS), StageStatus())

    /**
     * Snapshots taken at construction. They change only through setStageMode and onResume.
     */
    private val _stageModeOn = MutableStateFlow(stageMode.isOn())
    val stageModeOn = _stageModeOn.asStateFlow()

    private val _dndAccess = MutableStateFlow(stageMode.hasDndAccess)
    val dndAccess = _dndAccess.asStateFlow()

    private val _report = MutableStateFlow<DeviceReport?>(null)
    val report = _report.asStateFlow()

    fun show(screen: Screen) {
        _screen.value = screen
        // Captured only on the first visit. Later visits show the cached report until
        // refreshReport runs.
        if (screen == Screen.Diagnostics && _report.value == null) refreshReport()
    }

    /** Called when the launcher regains the foreground (e.g. returning from an app). */
    fun onResume() {
        refreshApps()
        stageMode.resume()
        // Re-read on every resume because nothing observes DND access, and it can change while
        // another app is in front.
        _dndAccess.value = stageMode.hasDndAccess
    }

    /**
     * Must not be called from an earlier property initializer, because iconSizePx is declared
     * below and would still be 0. When loads overlap, whichever finishes last sets the list.
     */
    fun refreshApps() {
        viewModelScope.launch {
            _apps.value = withContext(Dispatchers.IO) { catalog.load(iconSizePx) }
        }
    }

    fun refreshReport() {
        viewModelScope.launch {
            // Clearing first lets Diagnostics show a loading state, and makes show() treat the
            // report as not yet captured until this capture finishes.
            _report.value = null
            _report.value = withContext(Dispatchers.IO) { DeviceReportCollector(getApplication()).collect() }
        }
    }

    fun toggleFavorite(packageName: String) {
        val updated = StageDock.toggle(_favorites.value, packageName)
        // Saved before publishing, so observers only ever see a list that prefs already hold.
        prefs.favorites = updated
        _favorites.value = updated
    }

    fun setStageMode(on: Boolean) {
        if (on) stageMode.enable() else stageMode.disable()
        // Reads back from the controller, so the flow shows the mode it reports rather than the
        // one requested.
        _stageModeOn.value = stageMode.isOn()
    }

    /** Launch intent for [entry]. */
    fun launchIntent(entry: AppEntry): Intent = catalog.launchIntent(entry.app)

    /** Launcher icon edge length in device pixels (64dp). */
    private val iconSizePx: Int =
        (ICON_SIZE_DP * application.resources.displayMetrics.density).toInt()

    private companion object {
        /** The status flow keeps collecting briefly after the UI stops observing. */
        const val STOP_TIMEOUT_MILLIS = 5_000L

        // Truncated to whole pixels, e.g. density 2.625 gives 168 px and density 1.33 gives 85 px.
        const val ICON_SIZE_DP = 64
    }
}
