/*
 * Declares fixed ARGB colour constants, written as 0xAARRGGBB with full alpha, that the light and
 * dark schemes in Theme.kt draw from, plus semantic success and error colours.
 */
package com.lordezo.ui.theme

import androidx.compose.ui.graphics.Color

// ── Red palette ────────────────────────────────────────────────────────────────
val Red900        = Color(0xFF7F0000)
val Red700        = Color(0xFFB71C1C)   // primary
val Red500        = Color(0xFFEF5350)
val Red100        = Color(0xFFFFCDD2)
val Red50         = Color(0xFFFFEBEE)

val Orange700     = Color(0xFFE64A19)
val Orange100     = Color(0xFFFBE9E7)

val Amber500      = Color(0xFFFFB300)
val Amber100      = Color(0xFFFFF8E1)

// ── Neutrals ────────────────────────────────────────────────────────────────────
val Gray50        = Color(0xFFF8F9FA)
val Gray100       = Color(0xFFF3F4F6)
val Gray200       = Color(0xFFE5E7EB)
val Gray600       = Color(0xFF6B7280)
val Gray900       = Color(0xFF111827)

// ── Semantic ────────────────────────────────────────────────────────────────────
val GreenSuccess  = Color(0xFF2E7D32)
/**
 * Holds the same value as Red500 but is a separate constant, so changing Red500 does not change
 * the light scheme's error colour.
 */
val RedError      = Color(0xFFEF5350)
