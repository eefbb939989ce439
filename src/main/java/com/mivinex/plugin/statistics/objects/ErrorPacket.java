/*
 * Adds no fields or behaviour to BaseRequest; it only forwards context and type.
 */
package com.mivinex.plugin.statistics.objects;

import android.content.Context;

public class ErrorPacket extends BaseRequest {
    public ErrorPacket(Context context, short type) {
        super(context, type);
    }
}
