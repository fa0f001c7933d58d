/*
 * Runnable unit carrying an optional name. TaskQueue replaces a queued task when a new one has the
 * same non-null name.
 */
package com.belrozo.videobox.sdk;

import androidx.annotation.Nullable;

public abstract class NamedTask {

    @Nullable
    private String mName = null;

    public NamedTask(@Nullable String name) {
        mName = name;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    public abstract void run();
}
