/*
 * Subclass of BaseRequest that adds nothing; it builds exactly the same envelope.
 */
package com.mivinex.plugin.statistics.objects;

import android.content.Context;

public class ConfigPacket extends BaseRequest {
    public ConfigPacket(Context context, short type) {
        super(context, type);
    }
}
