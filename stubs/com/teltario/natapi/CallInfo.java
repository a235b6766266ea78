// Stand-in for the NAT library JNI type com.teltario.natapi.CallInfo, named by NatNativeAPI's native methods.
package com.teltario.natapi;

public class CallInfo {
}
