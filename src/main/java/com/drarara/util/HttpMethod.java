/*
 * The three verbs that HttpRequestTask dispatches to ApiUtils.
 */
package com.drarara.util;

enum HttpMethod {
	GET, PUT, POST;
}
