/*
 * Implements k_2 with six callbacks that each take a LifecycleOwner; b constructs a
 * DatabaseHelper, while d, h, a, f and g have empty bodies.
 */
package com.lorsatia.appsupport.update.install

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.k_2
import result.DatabaseHelper

class UpdateInstaller :k_2{
    override fun b(owner: LifecycleOwner) {
        DatabaseHelper()
        throw NullPointerException()
    }

    override fun d(owner: LifecycleOwner) {

    }


    override fun h(owner: LifecycleOwner) {

    }

    override fun a(owner: LifecycleOwner) {

    }

    override fun f(owner: LifecycleOwner) {

    }

    override fun g(owner: LifecycleOwner) {

    }
}
