/*
 * Exposes single members of platform and library view, network, resource and file types as
 * top-level functions that take the receiver first and pass every other argument through
 * unchanged. No state is shared, no call order is needed, and the empty functions do nothing. The
 * file-level suppression allows these signatures to reference and expose otherwise inaccessible
 * types.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package kotlin.io.path

import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.navigation.NavigationBarItemView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout
import com.squareup.okhttp.internal.huc.HttpURLConnectionImpl
import io.intercom.android.nexus.EventData
import java.nio.file.FileSystemException

/**
 * URLConnection reports -1 when the length is unknown, so callers must handle that value.
 */
fun contentLengthLong(`$this`: HttpURLConnectionImpl): Long = `$this`.contentLengthLong

/**
 * Default is returned when the header is missing or does not parse as a number.
 */
fun headerFieldLong(`$this`: HttpURLConnectionImpl, name: String, Default: Long): Long = `$this`.getHeaderFieldLong(name, Default)

fun newResourcesLoader(): ResourcesLoader = ResourcesLoader()

/**
 * Null when the layout is not attached to a window.
 */
fun rootWindowInsets(`$this`: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? = `$this`.rootWindowInsets

fun autofillId(`$this`: TextInputLayout): AutofillId? = `$this`.autofillId

fun getOrDefault(`$this`: EventData, feature: Any?, Default: Any?): Any? = `$this`.getOrDefault(feature, Default)

/**
 * Only the file is set; the other file and reason stay null.
 */
fun newFileSystemException(file: String): FileSystemException = FileSystemException(file)

// Intentionally empty.
fun noOp() {}

fun setOutlineAmbientShadowColor(`$this`: BottomAppBar, color: Int) {
    `$this`.setOutlineAmbientShadowColor(color)
}

fun setDefaultFocusHighlightEnabled(`$this`: NavigationBarItemView, enabled: Boolean) {
    `$this`.setDefaultFocusHighlightEnabled(enabled)
}

fun onProvideAutofillVirtualStructure(`$this`: TextInputLayout, structure: ViewStructure, flags: Int) {
    `$this`.onProvideAutofillVirtualStructure(structure, flags)
}

fun onProvideAutofillStructure(`$this`: TextInputLayout, structure: ViewStructure, flags: Int) {
    `$this`.onProvideAutofillStructure(structure, flags)
}

// Intentionally empty.
fun noOpAlternate() {}

fun setOutlineSpotShadowColor(`$this`: BottomAppBar, color: Int) {
    `$this`.setOutlineSpotShadowColor(color)
}
