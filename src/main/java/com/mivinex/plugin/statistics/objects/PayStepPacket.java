/*
 * Pure BaseRequest subclass; context and type go straight to super.
 */
package com.mivinex.plugin.statistics.objects;

import android.content.Context;

public class PayStepPacket extends BaseRequest {
    public PayStepPacket(Context context, short type) {
        super(context, type);
    }
}
