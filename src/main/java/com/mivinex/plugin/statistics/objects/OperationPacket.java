/*
 * Same envelope as BaseRequest; the constructor simply delegates.
 */
package com.mivinex.plugin.statistics.objects;

import android.content.Context;

public class OperationPacket extends BaseRequest {
    public OperationPacket(Context context, short type) {
        super(context, type);
    }
}
