/* Stand-in for Facebook's callback manager: hands activity results to the handler registered for their request code. */
package com.facebook;

import android.content.Intent;
import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void registerCallback(int requestCode, Handler handler);

    interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager a() {
            final Map<Integer, Handler> handlers = new HashMap<>();
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Handler handler = handlers.get(requestCode);
                    // When no handler is registered for the request code, this stub returns false,
                    // whereas Facebook's own manager first tries its static callbacks.
                    if (handler == null) {
                        return false;
                    }
                    handler.onActivityResult(resultCode, data);
                    return true;
                }

                @Override
                public void registerCallback(int requestCode, Handler handler) {
                    handlers.put(requestCode, handler);
                }
            };
        }
    }
}
