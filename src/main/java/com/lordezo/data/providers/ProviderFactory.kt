package com.lordezo.data.providers

import android.content.Context
import com.lordezo.data.providers.dropbox.DropboxProvider
import com.lordezo.data.providers.google.GoogleDriveProvider
import com.lordezo.data.providers.nextcloud.NextcloudProvider
import com.lordezo.data.providers.onedrive.OneDriveProvider
import com.lordezo.data.providers.owncloud.OwnCloudProvider
import com.lordezo.data.providers.sftp.SftpProvider
import com.lordezo.data.providers.webdav.WebDavProvider
import com.lordezo.data.security.CredentialStore
import com.lordezo.domain.model.CloudAccount
import com.lordezo.domain.model.ProviderType
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Creates the correct [CloudProvider] implementation at runtime based on
 * [CloudAccount.providerType].
 */
@Singleton
class ProviderFactory @Inject constructor(
    private val credentialStore: CredentialStore,
    @ApplicationContext private val context: Context,
) {
    /**
     * There is no else branch, so adding a ProviderType stops compiling until it gets a case here.
     * Every call builds a new provider instance.
     */
    fun create(account: CloudAccount): CloudProvider = when (account.providerType) {
        ProviderType.GOOGLE_DRIVE -> GoogleDriveProvider(account, context)
        ProviderType.DROPBOX      -> DropboxProvider(account)
        ProviderType.ONEDRIVE     -> OneDriveProvider(account)
        ProviderType.WEBDAV       -> WebDavProvider(account)
        // SFTP is the only provider given the credential store; Google Drive gets the device's
        // account manager through the context, the others just the account.
        ProviderType.SFTP         -> SftpProvider(account, credentialStore)
        ProviderType.NEXTCLOUD    -> NextcloudProvider(account)
        ProviderType.OWNCLOUD     -> OwnCloudProvider(account)
        // SFTPGO accounts are served by the WebDAV implementation.
        ProviderType.SFTPGO       -> WebDavProvider(account)
    }
}
