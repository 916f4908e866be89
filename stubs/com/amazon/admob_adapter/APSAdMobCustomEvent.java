// Stand-in for com.amazon.admob_adapter.APSAdMobCustomEvent (Amazon APS adapter for AdMob
// mediation), which is not served. Only its class is used, as the key of the request's network
// extras.
package com.amazon.admob_adapter;

public class APSAdMobCustomEvent {
}
