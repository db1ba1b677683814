/*
 * Stand-in for Facebook's SDK (com.facebook.HttpMethod), not project code: only the members the project
 * calls, written from its callers.
 */
package com.facebook;

public enum HttpMethod {
    GET
}
