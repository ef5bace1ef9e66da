/*
 * Holds ready-made composable values for an add-pair form: icons, field labels, placeholders and
 * hint texts, plus a row body with an icon and text. Each property wraps a parameterless
 * composable lambda with composableLambdaInstance when the object is first initialized, then casts
 * the result to a composable function type. Every property is built once and reused, so reading
 * one during recomposition creates no new lambda. None of them reads or holds state, and their
 * text and icons never change.
 */
package com.lordezo.ui.addpair

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DriveFileRenameOutline
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared, state-free composable lambdas used by the add-pair screen.
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$AddPairScreenKt` {
  /**
   * A null contentDescription gives accessibility services no text for this icon.
   */
  internal val closeIcon: @Composable () -> Unit = composableLambdaInstance(-903313027, false,
      @Composable { Icon(Icons.Default.Close, contentDescription = null) }) as @Composable () -> Unit

  internal val renameIcon: @Composable () -> Unit = composableLambdaInstance(1017080773, false,
      @Composable { Icon(Icons.Default.DriveFileRenameOutline, contentDescription = null) }) as @Composable () -> Unit

  /**
   * This draws the same Close glyph as closeIcon, but its description lets accessibility services
   * announce what tapping it does.
   */
  internal val removeFolderIcon: @Composable () -> Unit = composableLambdaInstance(2049728600, false,
      @Composable { Icon(Icons.Default.Close, contentDescription = "Remove folder") }) as @Composable () -> Unit

  /**
   * The only property typed with a RowScope receiver, so a Row can place it directly. The lambda
   * takes the scope as an ignored parameter. Its result goes through rowContent rather than a
   * plain as cast.
   */
  internal val addFolderContent: @Composable RowScope.() -> Unit =
      composableLambdaInstance(590763931, false,
          @Composable { _: RowScope ->
            Icon(Icons.Default.Add, contentDescription = null)
            // The 6.dp gap keeps the Add icon from touching the "Add folder" text.
            Spacer(Modifier.width(6.dp))
            Text("Add folder")
          }).let { rowContent(it) }

  /**
   * A cast to a function type checks the arity a ComposableLambda reports, which is 2 whatever it
   * is invoked with; this unchecked cast lets the RowScope lambda through.
   */
  private fun <T> rowContent(lambda: Any): T = lambda as T

  /**
   * Plain text with no styling, so whatever draws it supplies the typography.
   */
  internal val localFolderLabel: @Composable () -> Unit = composableLambdaInstance(-1121508398, false,
      @Composable { Text("Local folder") }) as @Composable () -> Unit

  internal val chooseFolderPlaceholder: @Composable () -> Unit = composableLambdaInstance(-1128888719, false,
      @Composable { Text("Tap to choose folder\u2026") }) as @Composable () -> Unit

  internal val phoneIcon: @Composable () -> Unit = composableLambdaInstance(-1136269040, false,
      @Composable { Icon(Icons.Default.PhoneAndroid, contentDescription = null) }) as @Composable () -> Unit

  /**
   * Decorative, like phoneIcon; only removeFolderIcon and browseRemoteIcon carry descriptions.
   */
  internal val folderOpenIcon: @Composable () -> Unit = composableLambdaInstance(-1143649361, false,
      @Composable { Icon(Icons.Default.FolderOpen, contentDescription = null) }) as @Composable () -> Unit

  internal val cloudIcon: @Composable () -> Unit = composableLambdaInstance(-705832082, false,
      @Composable { Icon(Icons.Default.Cloud, contentDescription = null) }) as @Composable () -> Unit

  /**
   * Uses the Folder glyph with a description, unlike the undescribed FolderOpen icon above.
   */
  internal val browseRemoteIcon: @Composable () -> Unit = composableLambdaInstance(886319632, false,
      @Composable { Icon(Icons.Default.Folder, contentDescription = "Browse remote") }) as @Composable () -> Unit

  /**
   * The "min 15" is only text shown to the user; nothing in this object checks an entered
   * interval.
   */
  internal val intervalLabel: @Composable () -> Unit = composableLambdaInstance(-172382148, false,
      @Composable { Text("Interval (minutes, min 15)") }) as @Composable () -> Unit

  internal val timerIcon: @Composable () -> Unit = composableLambdaInstance(1685938042, false,
      @Composable { Icon(Icons.Default.Timer, contentDescription = null) }) as @Composable () -> Unit

  /**
   * The HH:mm in the label and the "02:00" placeholder below show the same two-digit, 24-hour
   * style.
   */
  internal val timeLabel: @Composable () -> Unit = composableLambdaInstance(55548019, false,
      @Composable { Text("Time (HH:mm)") }) as @Composable () -> Unit

  internal val timePlaceholder: @Composable () -> Unit = composableLambdaInstance(-374798254, false,
      @Composable { Text("02:00") }) as @Composable () -> Unit

  internal val clockIcon: @Composable () -> Unit = composableLambdaInstance(-805144527, false,
      @Composable { Icon(Icons.Default.AccessTime, contentDescription = null) }) as @Composable () -> Unit

  /**
   * Label text only; it holds no network value.
   */
  internal val wifiNetworkLabel: @Composable () -> Unit = composableLambdaInstance(-1542096987, false,
      @Composable { Text("Specific Wi-Fi network (SSID)") }) as @Composable () -> Unit

  /**
   * This text says a blank field means any Wi-Fi, but nothing here reads or checks the field.
   */
  internal val wifiNetworkHint: @Composable () -> Unit = composableLambdaInstance(-1491053372, false,
      @Composable { Text("Leave blank for any Wi-Fi") }) as @Composable () -> Unit

  internal val wifiIcon: @Composable () -> Unit = composableLambdaInstance(-1440009757, false,
      @Composable { Icon(Icons.Default.Wifi, contentDescription = null) }) as @Composable () -> Unit

  /**
   * The examples are given without dots, matching the space-separated format described by
   * includeExtensionsHint.
   */
  internal val includeExtensionsLabel: @Composable () -> Unit = composableLambdaInstance(1993481132, false,
      @Composable { Text("Include only (e.g. jpg png pdf)") }) as @Composable () -> Unit

  internal val includeExtensionsHint: @Composable () -> Unit = composableLambdaInstance(1917642571, false,
      @Composable { Text("Space-separated, blank = all") }) as @Composable () -> Unit

  /**
   * This reuses the same example style as the include label; no separate exclude hint exists in
   * this object.
   */
  internal val excludeExtensionsLabel: @Composable () -> Unit = composableLambdaInstance(-408623261, false,
      @Composable { Text("Exclude extensions (e.g. tmp bak log)") }) as @Composable () -> Unit

  /**
   * The hint says each line holds one pattern and * may be used; that is only what the text tells
   * the user.
   */
  internal val excludePatternsHint: @Composable () -> Unit = composableLambdaInstance(1730216612, false,
      @Composable { Text("One pattern per line (supports *)") }) as @Composable () -> Unit

  /**
   * The label gives sizes in kilobytes; this object does no unit conversion.
   */
  internal val minSizeLabel: @Composable () -> Unit = composableLambdaInstance(-1715306352, false,
      @Composable { Text("Min size (KB)") }) as @Composable () -> Unit

  /**
   * This is the upper bound that pairs with minSizeLabel, and it uses the same KB unit.
   */
  internal val maxSizeLabel: @Composable () -> Unit = composableLambdaInstance(1102799879, false,
      @Composable { Text("Max size (KB)") }) as @Composable () -> Unit
}
