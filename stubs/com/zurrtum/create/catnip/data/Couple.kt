// Stand-in for Create, which no registry serves: only what the mod calls.
package com.zurrtum.create.catnip.data

/**
 * Two values of one type.
 */
class Couple<T>(val first: T, val second: T)
