// A plain stand-in for the ads SDK, written for this project: no ad ever loads or shows.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
