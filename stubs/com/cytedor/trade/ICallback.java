// Stand-in for the trade SDK's ICallback (com.cytedor.trade.ICallback): the answer to a command or a
// balance change.
package com.cytedor.trade;

import android.os.Bundle;

public interface ICallback {
	void onResult(boolean success, Bundle data, String message);
}
