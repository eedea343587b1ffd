/*
 * Blocks the caller until the consent state is read; context must be a MyDataManagerService, else
 * the cast throws.
 */
package com.velnovel.android.mdm.service.utils

import android.content.Context

import com.velnovel.android.mdm.service.MyDataManagerService

import kotlinx.coroutines.runBlocking

fun getConsentStatesBlocking(context: Context) = runBlocking {
    val service = context as MyDataManagerService
    service.consentManager.getConsentState()
}
