// Stand-in for the AdMob SDK's ad request (no registry serves it).
package com.google.ads;

public class AdRequest {
}
