/*
 * A marker type with no members, taken by StateHolder's bind.
 */
package models

interface Bindable
