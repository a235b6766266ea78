// Stand-in for the NAT library JNI type com.teltario.natapi.NatCallback, named by NatNativeAPI's native methods.
package com.teltario.natapi;

public class NatCallback {
}
