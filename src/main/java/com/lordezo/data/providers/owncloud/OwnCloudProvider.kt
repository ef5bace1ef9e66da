/*
 * ownCloud access reuses the WebDAV provider unchanged, pointing it at the server URL's
 * /remote.php/webdav endpoint.
 */
package com.lordezo.data.providers.owncloud

import com.lordezo.data.providers.webdav.WebDavProvider
import com.lordezo.domain.model.CloudAccount

/**
 * ownCloud provider — WebDAV-based, endpoint: {serverUrl}/remote.php/webdav
 */
class OwnCloudProvider(account: CloudAccount) : WebDavProvider(account) {

    override val baseUrl: String
        get() = "${account.serverUrl?.trimEnd('/') ?: ""}/remote.php/webdav"
}
