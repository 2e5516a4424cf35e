/*
 * Categories of request failure that ErrorHandler assigns to a KError.
 */
package dev.openmobile.network

enum class ErrorType {
    UNAUTHORIZED,
    CANCELED,
    OTHER;
}
