/*
 * Click handler that starts saving through the view model's save().
 */
package com.lordezo.ui.auth

class SaveAction(
    private val vm: AccountSetupViewModel,
) : () -> Unit {

    override fun invoke() {
        vm.save()
    }
}
