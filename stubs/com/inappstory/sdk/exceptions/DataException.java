/*
 * Stand-in for the InAppStory SDK's DataException (the library is not served by Maven Central):
 * thrown when the manager is used without the data it needs.
 */
package com.inappstory.sdk.exceptions;

public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
