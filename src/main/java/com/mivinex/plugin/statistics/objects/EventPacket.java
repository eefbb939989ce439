/*
 * Inherits everything from BaseRequest; its constructor just passes context and type through.
 */
package com.mivinex.plugin.statistics.objects;

import android.content.Context;

public class EventPacket extends BaseRequest {
    public EventPacket(Context context, short type) {
        super(context, type);
    }
}
