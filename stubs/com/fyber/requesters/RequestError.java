// Stand-in for the Fyber SDK's request error, getDescription() its text; the stand-ins always
// fill, so none is ever made.
package com.fyber.requesters;

public class RequestError {
    private final String description;

    RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
