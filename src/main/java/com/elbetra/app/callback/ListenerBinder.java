package com.elbetra.app.callback;

import com.elbetra.app.util.area.AreaItem;

public interface ListenerBinder {
    void bindListeners(AreaItem Province, AreaItem Province2, AreaItem Province3);
}
