package com.fr.script;

/**
 * The context a table data is evaluated in; the table data here take no parameters from it.
 */
public class Calculator {

    /**
     * A fresh, empty context each call.
     */
    public static Calculator createCalculator() {
        return new Calculator();
    }
}
