/*
 * An exception that carries an integer error code alongside its message.
 */
package games.my.mrgs.age.gate.internal.exceptions

class AgeRangeApiException(val errorCode: Int, message: String) : Exception(message)
