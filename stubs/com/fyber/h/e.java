// Stand-in for the Fyber SDK's request callback (minified as com.fyber.h.e): an Intent to open, no
// ad of a format, or a request error.
package com.fyber.h;

import android.content.Intent;

import com.fyber.ads.b_2;

public interface e {
    void a(Intent intent);

    void a(b_2 adFormat);

    void a(f requestError);
}
