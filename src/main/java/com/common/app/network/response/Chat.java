/*
 * Declares no fields or methods, so instances carry no data of their own.
 */
package com.common.app.network.response;

public class Chat {
}
