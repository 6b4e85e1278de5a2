package dev.jalravel.launcher

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

val app: Application get() = ApplicationProvider.getApplicationContext()

/** Installs an app with a MAIN/LAUNCHER activity, as a user's device would have it. */
fun installApp(packageName: String, label: String, activity: String = "$packageName.Main") {
    val packages = shadowOf(app.packageManager)
    packages.addOrUpdateActivity(
        ActivityInfo().apply {
            this.packageName = packageName
            name = activity
            nonLocalizedLabel = label
            exported = true
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
        },
    )
    packages.addIntentFilterForActivity(
        ComponentName(packageName, activity),
        IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
    )
}

/** The activity's own view model, as its screens see it. */
val AndroidComposeTestRule<*, out ComponentActivity>.model: LauncherViewModel
    get() = ViewModelProvider(activity)[LauncherViewModel::class.java]

/**
 * AndroidViewModelFactory keeps the first Application it is given in a static, and Robolectric
 * makes a new Application for each test: without this, view models would see the first test's.
 */
class FreshApplication : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
    }
}
