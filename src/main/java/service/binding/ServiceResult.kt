/*
 * The possible outcomes of a call to the companion service.
 */
package service.binding

enum class ServiceResult {
    OPERATION_SUCCESS,
    SERVICE_NOT_AVAILABLE,
    SERVICE_ERROR,
}
