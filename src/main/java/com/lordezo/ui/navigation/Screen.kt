package com.lordezo.ui.navigation

sealed class Screen(val route: String) {
    object Main : Screen("main")
    /**
     * Pass route() to navigate, never this template; the braces are placeholders the NavHost fills
     * from the path.
     */
    object AddPair : Screen("add_pair?pairId={pairId}") {
        /** Route for a new pair when [pairId] is null, otherwise for editing that pair. */
        fun route(pairId: Long? = null) =
            if (pairId != null) "add_pair?pairId=$pairId" else "add_pair"
    }
    object PairDetail : Screen("pair/{pairId}") {
        fun route(pairId: Long) = "pair/$pairId"
    }
    object Conflicts : Screen("conflicts/{pairId}") {
        fun route(pairId: Long) = "conflicts/$pairId"
    }
    object AddAccount : Screen("add_account")
}
