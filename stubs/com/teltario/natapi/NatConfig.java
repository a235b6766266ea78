// Stand-in for the NAT library JNI type com.teltario.natapi.NatConfig, named by NatNativeAPI's native methods.
package com.teltario.natapi;

public class NatConfig {
}
