/*
 * Maps each Screen route to its composable inside one NavHost, which opens on the main shell.
 * Every destination receives callbacks that either push a route built by Screen's route helpers or
 * pop the back stack. Argument routes declare pairId as a Long, so the text the helpers insert
 * must parse as one.
 */
package com.lordezo.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.lordezo.ui.addpair.AddPairScreen
import com.lordezo.ui.auth.AccountSetupScreen
import com.lordezo.ui.conflict.ConflictScreen
import com.lordezo.ui.main.MainShell
import com.lordezo.ui.pairdetail.PairDetailScreen

@Composable
fun SyncFlowNavGraph(navController: NavHostController) {
    NavHost(
        navController = navController,
        startDestination = Screen.Main.route,
    ) {
        composable(Screen.Main.route) {
            MainShell(
                onNavigateAddPair = { navController.navigate(Screen.AddPair.route()) },
                onNavigatePairDetail = { pairId -> navController.navigate(Screen.PairDetail.route(pairId)) },
                onNavigateAddAccount = { navController.navigate(Screen.AddAccount.route) },
            )
        }
        composable(
            route = Screen.AddPair.route,
            arguments = listOf(navArgument("pairId") {
                type = NavType.LongType
                // AddPair.route(null) yields bare "add_pair" with no query, so this optional
                // argument falls back to -1 for a new pair.
                defaultValue = -1L
            }),
        ) {
            AddPairScreen(onBack = { navController.popBackStack() })
        }
        composable(
            route = Screen.PairDetail.route,
            arguments = listOf(navArgument("pairId") { type = NavType.LongType }),
        ) {
            PairDetailScreen(
                onBack = { navController.popBackStack() },
                onEdit = { pairId -> navController.navigate(Screen.AddPair.route(pairId)) },
                onViewConflicts = { pairId -> navController.navigate(Screen.Conflicts.route(pairId)) },
            )
        }
        composable(
            route = Screen.Conflicts.route,
            arguments = listOf(navArgument("pairId") { type = NavType.LongType }),
        ) {
            ConflictScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.AddAccount.route) {
            AccountSetupScreen(
                onDismiss = { navController.popBackStack() },
            )
        }
    }
}
