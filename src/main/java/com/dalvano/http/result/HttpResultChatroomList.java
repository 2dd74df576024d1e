package com.dalvano.http.result;

/**
 * Declares no fields of its own; it carries only what HttpResult holds.
 */
public class HttpResultChatroomList extends HttpResult {
}
