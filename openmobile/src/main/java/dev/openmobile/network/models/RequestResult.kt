/*
 * Carries a call's status with an optional value or error.
 */
package dev.openmobile.network.models

import dev.openmobile.network.Status

class RequestResult<out T> (val status: Status, val value: T? = null, val error: KError? = null)
