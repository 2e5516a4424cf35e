/*
 * Marker type for the action enums that ManagerType.getAction searches.
 */
package dev.openmobile.core

interface ActionType
