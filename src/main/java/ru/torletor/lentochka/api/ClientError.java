package ru.torletor.lentochka.api;

/**
 * Определяет возможные ошибки при обращении к backend-api
 */
public enum ClientError {
    /**
     * NO_ERROR and PENDING sit beside the failure kinds, so one value covers success, waiting and
     * each error.
     */
    NO_ERROR, PENDING, CONNECTION_ERROR, INTERNAL_SERVER_ERROR, JSON_ERROR, STATUS_ERROR, TECHNICAL_WORK, PARSING_ERROR
}
