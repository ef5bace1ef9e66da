/*
 * Adds one full-width, error-tinted button to a lazy list that shows how many unresolved conflicts
 * a sync pair has. Tapping it passes the pair's id to the caller's handler. The pair and the count
 * are read from State inside the item, so the button follows their latest values.
 */
package com.lordezo.ui.pairdetail

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lordezo.data.db.entities.SyncPairEntity

internal fun LazyListScope.itemConflicts(pair: State<SyncPairEntity?>, onConflicts: (Long) -> Unit, conflictCount: State<Int>) {
    item {
        // A tap does nothing while the pair is still null, because onConflicts is only called with
        // a loaded pair's id.
        FilledTonalButton(
            onClick = { pair.value?.let { onConflicts(it.id) } },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.filledTonalButtonColors(
                containerColor = MaterialTheme.colorScheme.errorContainer
            )
        ) {
            Icon(Icons.Default.Warning, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            // Plural suffix example: a count of 1 gives "1 unresolved conflict", while 0 or 3
            // gives "0 unresolved conflicts" or "3 unresolved conflicts".
            Text("${conflictCount.value} unresolved conflict${if (conflictCount.value != 1) "s" else ""}")
        }
    }
}
