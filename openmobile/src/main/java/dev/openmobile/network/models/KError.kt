/*
 * Pairs an error category with an optional message.
 */
package dev.openmobile.network.models

import dev.openmobile.network.ErrorType

data class KError(val type: ErrorType, val message: String? = null)
