package com.lordezo.ui.files

import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class FilesScreenLambda2(
    private val state0: MutableState<File?>,
    private val state1: MutableState<List<File>>,
    private val state2: MutableState<String>,
    private val state3: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val state4: MutableState<Boolean>,
    private val state5: MutableState<List<LocalEntry>>
) : () -> Any? {
    /**
     * Passes the seven captured values to r8Lambda in constructor order, with scope fifth.
     * Reordering the constructor parameters changes which value each argument receives.
     */
    public override fun invoke(): Any? {
        return r8Lambda(state0, state1, state2, state3, scope, state4, state5)
    }
}
