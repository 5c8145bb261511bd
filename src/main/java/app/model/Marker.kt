/*
 * Empty interface with no members, so implementers provide nothing.
 */
package app.model

interface Marker {
}
