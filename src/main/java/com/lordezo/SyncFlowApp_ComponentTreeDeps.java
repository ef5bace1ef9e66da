/*
 * Empty final class with no members, state or behavior of its own.
 */
package com.lordezo;

public final class SyncFlowApp_ComponentTreeDeps {
}
