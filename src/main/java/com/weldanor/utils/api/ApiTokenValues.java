/*
 * Outcome codes that request tasks such as HtmlAdverts record to tell how a call ended.
 */
package com.weldanor.utils.api;

public enum ApiTokenValues {
    UNAUTHORIZED_TOKEN,
    SERVER_ERROR_TOKEN,
    UNKNOWN_ERROR_TOKEN,
    NO_INTERNET_CONNECTION,
    SUCCESS_TOKEN,
    ALREADY_SENDED,
    SPECIAL_ERROR,
    SPECIAL_ERROR_2,
    BAD_REQUEST_ERROR,
    HTTP_FORBIDDEN
}
