/*
 * A BaseRequest under another name; no extra state or overrides.
 */
package com.mivinex.plugin.statistics.objects;

import android.content.Context;

public class FlowPacket extends BaseRequest {
    public FlowPacket(Context context, short type) {
        super(context, type);
    }
}
