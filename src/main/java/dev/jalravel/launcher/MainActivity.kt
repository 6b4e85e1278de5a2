/*
 * Hosts the launcher's Compose UI and connects it to the Android system: the view model holds
 * state and builds launch intents, while this activity performs the startActivity calls and window
 * flag changes. On create it starts a collector that mirrors the stage-mode flow into the
 * keep-screen-on window flag, then sets the themed LauncherApp content with callbacks for
 * launching entries and opening settings. onResume is forwarded to the model, and a Home-category
 * intent arriving while the activity already runs sends the model back to Home.
 */
package dev.jalravel.launcher

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import dev.jalravel.launcher.apps.AppEntry
import dev.jalravel.launcher.ui.LauncherApp
import dev.jalravel.launcher.ui.theme.JalraVelTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    private val model: LauncherViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Draw edge to edge.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Keep the screen awake while stage mode is on; release when not.
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED; it is cancelled on stop
            // and begins again on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                model.stageModeOn.collect { on ->
                    if (on) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }

        setContent {
            JalraVelTheme {
                LauncherApp(
                    model = model,
                    onLaunch = { launch(it) },
                    onOpenSettings = { openSettings(it) },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        model.onResume()
    }

    // Pressing Home while the launcher is already running returns to the
    // home screen.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasCategory(Intent.CATEGORY_HOME)) {
            model.show(Screen.Home)
        }
    }

    private fun launch(entry: AppEntry) {
        try {
            // A failed launch shows nothing to the user; both caught errors only trigger an app
            // list reload.
            startActivity(model.launchIntent(entry))
        } catch (e: ActivityNotFoundException) {
            // The entry may be stale; reload the app list.
            model.refreshApps()
        } catch (e: SecurityException) {
            model.refreshApps()
        }
    }

    private fun openSettings(action: String) {
        val intent = Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Falls back to the general settings screen when no activity handles the requested
            // action.
            startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
