/*
 * An exception that carries a status code alongside its message.
 */
package games.my.mrgs.age.gate.internal.exceptions

class ApiException(val statusCode: Int, message: String) : Exception(message)
