/*
 * Draws one clickable card per ProviderType, with its drawable stacked over its friendlyName in a
 * centred column; iconRes maps each provider type to its drawable.
 */
package com.lordezo.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.lordezo.R
import com.lordezo.domain.model.ProviderType

/** One tile of the provider grid: the provider's icon and name. */
@Composable
fun ProviderCard(type: ProviderType, onClick: () -> Unit) {
    // The whole card is the click target, and it fills the grid cell's width.
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The icon has a null description because the name shown below it already labels the
            // tile.
            Image(painterResource(type.iconRes()), contentDescription = null, modifier = Modifier.size(48.dp))
            Text(type.friendlyName())
        }
    }
}

/**
 * The when lists every ProviderType without an else, so a new provider type won't compile until it
 * gets an icon here.
 */
private fun ProviderType.iconRes(): Int = when (this) {
    ProviderType.GOOGLE_DRIVE -> R.drawable.ic_provider_googledrive
    ProviderType.DROPBOX      -> R.drawable.ic_provider_dropbox
    ProviderType.ONEDRIVE     -> R.drawable.ic_provider_onedrive
    ProviderType.WEBDAV       -> R.drawable.ic_provider_webdav
    ProviderType.SFTP         -> R.drawable.ic_provider_sftp
    ProviderType.NEXTCLOUD    -> R.drawable.ic_provider_nextcloud
    ProviderType.OWNCLOUD     -> R.drawable.ic_provider_owncloud
    ProviderType.SFTPGO       -> R.drawable.ic_provider_sftpgo
}
