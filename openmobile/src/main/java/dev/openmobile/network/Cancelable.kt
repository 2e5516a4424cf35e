/*
 * Contract for anything whose ongoing work can be stopped on request.
 */
package dev.openmobile.network

interface Cancelable {
    fun cancel()
}
