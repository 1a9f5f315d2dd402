// Stand-in for the Facebook Audience Network SDK (com.facebook.ads); it never touches the network.
package com.facebook.ads;

public interface Ad {
}
