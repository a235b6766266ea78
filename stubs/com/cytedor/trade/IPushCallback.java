// Stand-in for the trade SDK's IPushCallback (com.cytedor.trade.IPushCallback): the stand-in SDK
// receives no pushes, so nothing is ever called on it.
package com.cytedor.trade;

public interface IPushCallback {
}
