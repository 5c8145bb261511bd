/*
 * Empty interface with no members, so implementers take on nothing.
 */
package billing.cache

interface BillingEvents {
}
