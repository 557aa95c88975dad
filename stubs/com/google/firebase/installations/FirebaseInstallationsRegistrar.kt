// Stand-in for Firebase's installations registrar: its factory builds the installations component.
package com.google.firebase.installations

import android.content.Context

import components.ComponentContainer

import java.util.concurrent.Executor

object FirebaseInstallationsRegistrar {
    class Installations(val context: Context, val executor: Executor)

    fun createInstallations(container: ComponentContainer) = Installations(
        container.get(Context::class.java) as Context,
        container.get(Executor::class.java) as Executor,
    )
}
