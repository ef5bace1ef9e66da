package com.lordezo.ui.auth

import android.accounts.AccountManager
import android.app.Activity
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lordezo.domain.model.ProviderType

private val PROVIDERS = ProviderType.entries.toList()

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountSetupScreen(
    onDismiss: () -> Unit,
    vm: AccountSetupViewModel = hiltViewModel(),
) {
    val state = vm.state.collectAsState()
    val s = state.value
    val context = LocalContext.current
    val activity = context as? Activity

    // Credentials are typed here: no screenshots or recent-apps thumbnail while the screen is open.
    DisposableEffect(activity) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        ClearSecureFlagOnDispose(activity)
    }
    LaunchedEffect(s.isSaved) { if (s.isSaved) onDismiss() }

    val googleChooser = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        it.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)?.let(vm::onGoogleAccountChosen)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AccountSetupTitle(state)() },
                navigationIcon = { NavButton(vm, onDismiss, state)() },
                actions = { with(TopBarSaveButton(vm, state)) { invoke() } },
            )
        },
    ) { padding ->
        val type = s.providerType
        if (type == null) {
            val onPick = remember(vm) { { picked: ProviderType -> vm.update { copy(providerType = picked) } } }
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.padding(padding),
                contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(
                    count = PROVIDERS.size,
                    key = ProviderItemsKey({ (it as ProviderType).name }, PROVIDERS),
                    span = ProviderItemsSpan({ _, _ -> GridItemSpan(1) }, PROVIDERS),
                    contentType = ProviderItemsContentType(ProviderItemsDefaultContentType, PROVIDERS),
                ) { index -> with(ProviderItemContent(PROVIDERS, onPick)) { invoke(index) } }
            }
            return@Scaffold
        }
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Field("Display name", s.displayName) { vm.update { copy(displayName = it) } }
            if (type.isOAuth()) {
                if (s.oauthToken.isNotBlank()) {
                    Text("Signed in as ${s.oauthEmail.ifBlank { type.friendlyName() }}")
                }
                OutlinedButton(onClick = {
                    if (type == ProviderType.GOOGLE_DRIVE) {
                        googleChooser.launch(
                            AccountManager.newChooseAccountIntent(null, null, arrayOf("com.google"), null, null, null, null),
                        )
                    } else {
                        startOAuthSignIn(context, vm.credentialStore, type)
                    }
                }) {
                    Text(if (type == ProviderType.GOOGLE_DRIVE) "Choose Google account" else "Sign in with ${type.friendlyName()}")
                }
            } else {
                val sftp = type == ProviderType.SFTP
                Field(if (sftp) "Host" else "Server URL", s.serverUrl, KeyboardType.Uri) { vm.update { copy(serverUrl = it) } }
                if (s.isPlainHttp) {
                    Text(
                        "Plain http: the password is sent unencrypted. Use https if the server has it.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (sftp) Field("Port", s.port, KeyboardType.Number) { vm.update { copy(port = it) } }
                Field("Username", s.username) { vm.update { copy(username = it) } }
                val visible = remember { mutableStateOf(false) }
                OutlinedTextField(
                    value = s.password,
                    onValueChange = { vm.update { copy(password = it) } },
                    label = { Text("Password") },
                    singleLine = true,
                    visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    trailingIcon = { IconButton(onClick = { visible.value = !visible.value }) { PasswordVisibilityIcon(visible)() } },
                    modifier = Modifier.fillMaxWidth(),
                )
                if (sftp) {
                    OutlinedTextField(
                        value = s.privateKey,
                        onValueChange = { vm.update { copy(privateKey = it) } },
                        label = { Text("Private key (PEM, optional)") },
                        minLines = 3,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            Button(onClick = vm::testConnection, enabled = !s.isTesting, modifier = Modifier.fillMaxWidth()) {
                if (s.isTesting) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text("Test connection")
            }
            when (val result = s.testResult) {
                TestResult.Success -> Text("Connection successful", color = MaterialTheme.colorScheme.primary)
                is TestResult.Failure -> Text("Connection failed: ${result.message}", color = MaterialTheme.colorScheme.error)
                null -> Unit
            }
            s.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

@Composable
private fun Field(label: String, value: String, type: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        modifier = Modifier.fillMaxWidth(),
    )
}
