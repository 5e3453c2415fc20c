// Stand-in for the Vungle SDK's com.vungle.warren.InitCallback.
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);
}
