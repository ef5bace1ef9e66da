package com.lordezo.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.lordezo.ui.files.FilesScreen
import com.lordezo.ui.home.HomeScreen
import com.lordezo.ui.log.LogScreen
import com.lordezo.ui.settings.SettingsScreen

private enum class Tab(val label: String, val icon: ImageVector) {
    HOME("Home", Icons.Default.Home),
    FILES("Files", Icons.Default.Folder),
    LOG("Log", Icons.Default.History),
    SETTINGS("Settings", Icons.Default.Settings),
}

/**
 * The main screen: the four tabs behind a bottom navigation bar. Destinations outside the tabs
 * are reached through the callbacks, which the nav graph turns into routes.
 */
@Composable
fun MainShell(
    onNavigateAddPair: () -> Unit,
    onNavigatePairDetail: (Long) -> Unit,
    onNavigateAddAccount: () -> Unit,
) {
    var tab by rememberSaveable { mutableStateOf(Tab.HOME) }
    Scaffold(
        bottomBar = {
            NavigationBar {
                Tab.entries.forEach {
                    NavigationBarItem(
                        selected = tab == it,
                        onClick = { tab = it },
                        icon = { Icon(it.icon, null) },
                        label = { Text(it.label) },
                    )
                }
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            when (tab) {
                Tab.HOME -> HomeScreen(onAddPair = onNavigateAddPair, onPairClick = onNavigatePairDetail)
                Tab.FILES -> FilesScreen()
                Tab.LOG -> LogScreen()
                Tab.SETTINGS -> SettingsScreen(onAddAccount = onNavigateAddAccount)
            }
        }
    }
}
