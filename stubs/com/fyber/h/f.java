// Stand-in for the Fyber SDK's request error (minified as com.fyber.h.f), a() its text; the
// stand-ins always fill, so none is ever made.
package com.fyber.h;

public class f {
    private final String description;

    f(String description) {
        this.description = description;
    }

    public String a() {
        return description;
    }
}
