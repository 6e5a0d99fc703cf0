package com.dalvalio.entity;

/**
 * Kind of failure reported with a CallHomeException by the message and transport code.
 */
public enum ErrorType {
    CH_ERR_BAD_ARG,
    CH_ERR_BAD_URL,
    CH_ERR_MSG_CONVERT,
    CH_ERR_MSG_CREATE,
    CH_ERR_MSG_PARSE,
    CH_ERR_NO_DATA,
    CH_ERR_UNREACHABLE_HOST
}
