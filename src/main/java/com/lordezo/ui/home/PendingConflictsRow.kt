/*
 * Draws a small warning line for one pair: an error-tinted warning icon followed by a text giving
 * the pair's pending conflict count, both centred vertically in a padded horizontal row.
 */
package com.lordezo.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lordezo.data.db.entities.SyncPairEntity

// Warning row showing the number of pending conflicts of a pair.
@Composable
internal fun PendingConflictsRow(
	pair: SyncPairEntity,
) {
	  Row(
	      modifier =
	      Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
	      horizontalArrangement = Arrangement.spacedBy(4.dp),
	      verticalAlignment = Alignment.CenterVertically,
	  ) {
	    // With a null contentDescription, accessibility services skip the icon, so only the text
	    // is read.
	    Icon(
	        imageVector = Icons.Default.Warning,
	        contentDescription = null,
	        modifier = Modifier.size(12.dp),
	        tint = MaterialTheme.colorScheme.error,
	    )
	    // The count is printed as it is, so 1 gives "1 conflicts" and 0 gives "0 conflicts"; the
	    // row itself makes no check on the count.
	    Text(
	        "${pair.pendingConflicts} conflicts",
	        style = MaterialTheme.typography.labelSmall,
	        color = MaterialTheme.colorScheme.error,
	    )
	  }
}
