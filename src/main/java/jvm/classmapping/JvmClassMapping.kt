/*
 * Casts a b_2 to c_2 and reads the Class returned by c(). One function returns that class
 * unchanged, and the other replaces primitive classes with their boxed wrapper classes.
 */
package jvm.classmapping

import app.keyed.b_2
import xc.c_2

fun <T> b_2<T>.getJavaClass(): Class<T> = ((this as c_2).c() as Class<T>)

// Maps primitive classes to their boxed counterparts
fun <T> b_2<T>.getJavaObjectType(): Class<T> =
    (this as c_2).c().let {
        if (it.isPrimitive) {
            // For example, int becomes Integer and void becomes Void. Any primitive name not
            // listed is returned unchanged.
            when (it.name) {
                "int" -> java.lang.Integer::class.java
                "byte" -> java.lang.Byte::class.java
                "boolean" -> java.lang.Boolean::class.java
                "float" -> java.lang.Float::class.java
                "short" -> java.lang.Short::class.java
                "double" -> java.lang.Double::class.java
                "char" -> java.lang.Character::class.java
                "long" -> java.lang.Long::class.java
                "void" -> Void::class.java
                else -> it
            } as Class<T>
        } else {
            it as Class<T>
        }
    }
