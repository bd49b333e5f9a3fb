/*
 * Returns the receiver unchanged unless it is null or empty, in which case it throws
 * IllegalArgumentException.
 */
package games.my.mrgs.internal.utils

fun String?.requireNotEmpty(): String {
    if (this == null || isEmpty()) {
        throw IllegalArgumentException("Required value was null or empty.")
    }
    return this
}
