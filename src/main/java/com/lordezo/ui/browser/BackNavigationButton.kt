package com.lordezo.ui.browser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Goes up one folder; at the root level the dialog is dismissed instead.
@Composable
internal fun BackNavigationButton(model: RemoteBrowserViewModel, onDismiss: () -> Unit) { IconButton(onClick = { if (!model.navigateUp()) onDismiss() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") } }
