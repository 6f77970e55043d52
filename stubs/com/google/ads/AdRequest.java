// Stand-in for the AdMob ads library's AdRequest, written for this project from its callers; it is
// neither the library's code nor recalled from it.
package com.google.ads;

/** A request for an ad; it carries nothing here. */
public class AdRequest {
	public AdRequest() {
	}
}
