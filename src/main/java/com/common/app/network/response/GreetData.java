/*
 * Wraps the list of automatic greeting groups, each one a Greet.
 */
package com.common.app.network.response;

import java.util.List;

/**
 * 自动打招呼
 */
public class GreetData {

    public List<Greet> automatic;

}
