/*
 * Outcome flag of a RequestResult: SUCCESS comes with data, FAIL with an error.
 */
package dev.openmobile.network

enum class Status {
    SUCCESS,
    FAIL
}
