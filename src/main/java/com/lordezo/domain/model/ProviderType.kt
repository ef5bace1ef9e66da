/*
 * Backend kinds a cloud account can be connected to.
 */
package com.lordezo.domain.model

enum class ProviderType {
    GOOGLE_DRIVE,
    DROPBOX,
    ONEDRIVE,
    WEBDAV,
    SFTP,
    NEXTCLOUD,
    OWNCLOUD,
    SFTPGO,
}
