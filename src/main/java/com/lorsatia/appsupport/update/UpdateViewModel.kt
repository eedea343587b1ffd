/*
 * Defines the parcelable Input cases: Initial carries a download Uri, and InProgress carries a
 * Long download id.
 */
package com.lorsatia.appsupport.update

import android.net.Uri
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

class UpdateViewModel {

    sealed class Input : Parcelable {
        @Parcelize
        data class Initial(val downloadUrl: Uri) : Input()

        @Parcelize
        data class InProgress(val downloadId: Long) : Input()
    }
}
