// Stand-in for the Unity Ads SDK's com.unity3d.services.UnityServices (only its error type); the
// stand-ins always fill, so no error is ever given.
package com.unity3d.services;

public class UnityServices {

    /**
     * No constants here, unlike the SDK's error enum.
     */
    public enum UnityServicesError {
    }
}
