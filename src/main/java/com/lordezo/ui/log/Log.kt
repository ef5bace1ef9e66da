package com.lordezo.ui.log

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lordezo.ui.shared.SyncEventRow

/** The Log tab: the latest events of all pairs, newest first, each under its pair's name. */
@Composable
fun LogScreen(model: LogViewModel = hiltViewModel()) {
    val entries by model.entries.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize()) {
        Text("Sync log", style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(16.dp))
        if (entries.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No sync activity yet") }
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                itemsIndexed(entries, key = { _, entry -> entry.event.id }) { index, entry ->
                    Column(Modifier.padding(horizontal = 16.dp)) {
                        Text(entry.pairName, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                        SyncEventRow(entry.event, showDivider = index < entries.lastIndex)
                    }
                }
            }
        }
    }
}
