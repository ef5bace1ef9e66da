/*
 * Builds the app's Material 3 theme. SyncFlowTheme picks the light or dark colour scheme and
 * applies the shared typography. After each successful composition it makes the activity window
 * draw edge to edge behind a transparent status bar, with icon colour matching the chosen mode.
 * Only five text styles are overridden, and every other Typography style keeps its Material
 * default.
 */
package com.lordezo.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

private val LightColors = lightColorScheme(
    primary          = Red700,
    onPrimary        = Color.White,
    primaryContainer = Red50,
    onPrimaryContainer = Red900,

    secondary        = Orange700,
    onSecondary      = Color.White,
    secondaryContainer = Orange100,

    tertiary         = Amber500,
    tertiaryContainer = Amber100,

    background       = Gray50,
    surface          = Color.White,
    onSurface        = Gray900,
    surfaceVariant   = Gray100,
    onSurfaceVariant = Gray600,

    error            = RedError,
    errorContainer   = Red50,

    outline          = Gray200
)

/**
 * Mostly uses literal colours, so editing Color.kt changes only the entries built from Red500,
 * Red900, Red100 and Amber500.
 */
private val DarkColors = darkColorScheme(
    primary          = Red500,
    onPrimary        = Color.White,
    primaryContainer = Red900,
    onPrimaryContainer = Red100,

    secondary        = Color(0xFFFF7043),
    onSecondary      = Color.White,
    secondaryContainer = Color(0xFF4E1500),

    tertiary         = Amber500,
    tertiaryContainer = Color(0xFF3E2700),

    background       = Color(0xFF0F0F0F),
    surface          = Color(0xFF1C1C1C),
    onSurface        = Color(0xFFEAEAEA),
    surfaceVariant   = Color(0xFF2A2A2A),
    onSurfaceVariant = Color(0xFF9E9E9E),

    error            = Color(0xFFFF5252),
    errorContainer   = Color(0xFF5C0000),

    outline          = Color(0xFF3D3D3D)
)

// ── Typography ──────────────────────────────────────────────────────────────────
private val AppTypography = Typography(
    titleLarge = TextStyle(
        fontWeight = FontWeight.Bold,
        fontSize = 22.sp, letterSpacing = (-0.5).sp
    ),
    titleMedium = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp, letterSpacing = (-0.25).sp
    ),
    titleSmall = TextStyle(
        fontWeight = FontWeight.SemiBold,
        fontSize = 14.sp, letterSpacing = 0.sp
    ),
    labelMedium = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 12.sp, letterSpacing = 0.1.sp
    ),
    labelSmall = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = 11.sp, letterSpacing = 0.1.sp
    )
)

@Composable
fun SyncFlowTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // darkTheme defaults to the system setting, but callers can force it. For example, passing
    // false under a dark system theme gives LightColors and dark status-bar icons.
    val colors = if (darkTheme) DarkColors else LightColors

    val view = LocalView.current
    // Skipped in layout previews. Otherwise the view's context must be an Activity, or the cast
    // below throws ClassCastException.
    if (!view.isInEditMode) {
        SideEffect {
            (view.context as Activity).window.apply {
                // Because decor fitting is disabled, content extends under the system bars, so
                // screens must handle insets themselves.
                WindowCompat.setDecorFitsSystemWindows(this, false)
                // Status bar icons: light on dark themes, dark on light themes
                statusBarColor = android.graphics.Color.TRANSPARENT
                // A true value requests dark icons, which is why the flag is the negation of
                // darkTheme.
                WindowCompat.getInsetsController(this, view)
                    .isAppearanceLightStatusBars = !darkTheme
            }
        }
    }

    // Shapes are not passed, so they keep Material defaults.
    MaterialTheme(
        colorScheme = colors,
        typography  = AppTypography,
        content     = content
    )
}
