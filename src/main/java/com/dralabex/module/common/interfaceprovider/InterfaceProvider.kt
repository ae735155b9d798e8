/*
 * Holds one implementation object per interface Class in a process-wide concurrent map.
 */
package com.dralabex.module.common.interfaceprovider

import java.util.concurrent.ConcurrentHashMap

internal class InterfaceProvider {
    companion object {
        private val instances = ConcurrentHashMap<Class<*>, Any>(4)

        @Suppress("UNCHECKED_CAST")
        fun <T> getService(clazz: Class<T>): T? {
            return if (instances[clazz] != null) (instances[clazz] as T?) else null
        }

        /**
         * The first registration wins; later calls for the same class are ignored until unregister
         * removes it.
         */
        fun <T> register(clazz: Class<T>, o: T) {
            if (instances[clazz] == null) {
                instances[clazz] = o as Any
            }
        }

        fun <T> unregister(clazz: Class<T>) {
            instances.remove(clazz)
        }
    }
}
